/*
 * Presents one BSON Document as a Map. Every Map operation is passed to the wrapped document, so
 * changes made through either are visible in both. The connector inserts and updates this same
 * document. Typed getters read by key and return null for a missing key.
 */
package system.mongo.core.data;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import system.mongo.core.IDynamicObject;

/**
 * Wrap mongo base object
 */
public class MongoDynamicObject implements IDynamicObject<String ,Object> {

    /**
     * Not copied here: both getObject and getInternalDocument hand out this same instance.
     */
    Document object = null;

    public MongoDynamicObject(Document object){
        this.object = object;
    }

    /**
     * Copies the map's entries into a new Document; later changes to the map are not reflected.
     */
    public MongoDynamicObject(Map<String ,Object> map){
        object = new Document(map);
    }

    /**
     * Starts a new record holding only "id" and a "createTime" set to the current time.
     */
    public MongoDynamicObject(String id){
        this.object = new Document("id" , id);
        this.object.put("createTime", new Date());
    }

    @Override
    public String getId() {
        return object.getString("id");
    }

    @Override
    public String getString(String key) {
        return object.getString(key);
    }

    /**
     * Document casts the stored value, so an Integer or String under this key throws
     * ClassCastException instead of being converted.
     */
    @Override
    public Double getDouble(String key) {
        return object.getDouble(key);
    }

    @Override
    public Integer getInt(String key) {
        return object.getInteger(key);
    }

    @Override
    public String getName() {
        return object.getString("name");
    }

    @Override
    public Document getObject() {
        return object;
    }

    /**
     * A missing key gives null, and a nested wrapper gives its own document. Any value that is
     * neither a wrapper nor a Document throws ClassCastException at the cast.
     */
    @Override
    public Document getObject(String propertyName) {
        // What about no map  ?
        Object value = object.get(propertyName);
        if(null == value) {
            return null;
        } else {
            return value instanceof IDynamicObject?((IDynamicObject)value).getObject():(Document)value;
        }
    }

    @Override
    public int size() {
        return object.size();
    }

    @Override
    public boolean isEmpty() {
        return object.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return object.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        throw new RuntimeException("This method should not call");
    }

    @Override
    public Object get(Object key) {
        return object.get(key);
    }

    @Override
    public Object put(String key, Object value) {
        return object.put(key,value);
    }

    @Override
    public Object remove(Object key) {
        return object.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        object.putAll(m);
    }

    @Override
    public void clear() {
        object.clear();
    }

    @Override
    public Set<String> keySet() {
        return object.keySet();
    }

    @Override
    public Collection<Object> values() {
        return object.values();
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return object.entrySet();
    }

    /**
     * Two wrappers are equal when their documents hold equal entries, regardless of whether they
     * are the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MongoDynamicObject that = (MongoDynamicObject) o;

        if (object != null ? !object.equals(that.object) : that.object != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return object != null ? object.hashCode() : 0;
    }

    public Document getInternalDocument() {
        return object;
    }
}
