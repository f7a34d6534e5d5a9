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
public class MongoDynamicObject implements IDynamicObject<java.lang.String ,java.lang.Object> {

    /**
     * Every Map operation and getter reads and writes this Document directly, so changes show up
     * in the Document and the other way round.
     */
    Document object = null;

    public MongoDynamicObject(Document object){
        this.object = object;
    }

    /**
     * Copies the entries of the map into a new Document.
     */
    public MongoDynamicObject(Map<java.lang.String ,java.lang.Object> map){
        object = new Document(map);
    }

    /**
     * New objects get an "id" plus a "createTime" set to the moment of construction.
     */
    public MongoDynamicObject(java.lang.String id){
        this.object = new Document("id" , id);
        this.object.put("createTime", new Date());
    }

    @Override
    public java.lang.String getId() {
        return object.getString("id");
    }

    @Override
    public java.lang.String getString(java.lang.String key) {
        return object.getString(key);
    }

    @Override
    public Double getDouble(java.lang.String key) {
        return object.getDouble(key);
    }

    @Override
    public Integer getInt(java.lang.String key) {
        return object.getInteger(key);
    }

    @Override
    public java.lang.String getName() {
        return object.getString("name");
    }

    @Override
    public Document getObject() {
        return object;
    }

    /**
     * A sub-object stored as an IDynamicObject is unwrapped to its Document; any other non-null
     * value that is not a Document makes the cast throw ClassCastException.
     */
    @Override
    public Document getObject(java.lang.String propertyName) {
        // What about no map  ?
        java.lang.Object value = object.get(propertyName);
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
    public boolean containsKey(java.lang.Object key) {
        return object.containsKey(key);
    }

    /**
     * Not supported; every call throws.
     */
    @Override
    public boolean containsValue(java.lang.Object value) {
        throw new RuntimeException("This method should not call");
    }

    @Override
    public java.lang.Object get(java.lang.Object key) {
        return object.get(key);
    }

    @Override
    public java.lang.Object put(java.lang.String key, java.lang.Object value) {
        return object.put(key,value);
    }

    @Override
    public java.lang.Object remove(java.lang.Object key) {
        return object.remove(key);
    }

    @Override
    public void putAll(Map<? extends java.lang.String, ?> m) {
        object.putAll(m);
    }

    @Override
    public void clear() {
        object.clear();
    }

    @Override
    public Set<java.lang.String> keySet() {
        return object.keySet();
    }

    @Override
    public Collection<java.lang.Object> values() {
        return object.values();
    }

    @Override
    public Set<Map.Entry<java.lang.String, java.lang.Object>> entrySet() {
        return object.entrySet();
    }

    /**
     * Two wrappers are equal only when both are MongoDynamicObject and their Documents are equal.
     */
    @Override
    public boolean equals(java.lang.Object o) {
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
