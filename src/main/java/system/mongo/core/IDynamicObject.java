package system.mongo.core;

import java.io.Serializable;
import java.util.Map;

import org.bson.Document;

/**
 * Dynamic Object is dynamic json object wrap of MongoDB.
 */
public interface IDynamicObject<K, V> extends Map<K, V>, Serializable {

    /**
     * Implementations are expected to map this to the document's "id" field, which is what the
     * connector matches on for get, update and removeDocument.
     */
    public K getId();

    public K getString(K key);

    public Double getDouble(K key);

    public Integer getInt(K key);

    public K getName();

    public Document getObject();

    public Document getObject(K propertyName);

}
