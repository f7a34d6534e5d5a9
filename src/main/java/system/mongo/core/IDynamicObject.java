package system.mongo.core;

import java.io.Serializable;
import java.util.Map;

import org.bson.Document;

/**
 * Dynamic Object is dynamic json object wrap of MongoDB.
 * The type parameters are named String and Object and shadow the java.lang types inside this interface.
 */
public interface IDynamicObject<String, Object> extends Map<String, Object>, Serializable {

    /**
     * Implementations are expected to map this to the document's "id" field, which is what the
     * connector matches on for get, update and removeDocument.
     */
    public String getId();

    public String getString(String key);

    public Double getDouble(String key);

    public Integer getInt(String key);

    public String getName();

    public Document getObject();

    public Document getObject(String propertyName);

}
