/*
 * Wraps one MongoDB collection. The constructor opens a client, either from the `mongo.uri` entry
 * of a properties file named by the `mongo.config.path` system property or from a given URI, then
 * picks the database and collection. Each read builds a filter, adds an optional sort and limit,
 * runs `find` and turns every returned document into an object through a factory; without a
 * factory it makes a `MongoDynamicObject`. Single-record reads, updates and deletes match on the
 * application field "id", not on `_id`. One client serves every call on an instance until `close`
 * releases it.
 */
package system.mongo.core.connector;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.result.DeleteResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.bson.Document;
import org.bson.conversions.Bson;

import system.mongo.core.IDynamicObject;
import system.mongo.core.data.DynamicMongoObjectFactory;
import system.mongo.core.data.IMongoObjectFactory;
import system.mongo.core.data.MongoDynamicObject;

/**
 * Object Connector
 */
public class MongoObjectConnector {

    /**
     * Owned by this instance and released only by close.
     */
    private MongoClient client;
    private MongoDatabase database;
    /**
     * Set once in the constructor; every read, write and delete below targets this collection.
     */
    private MongoCollection<Document> collection = null;

    /**
     * Reads the properties file on each construction. If the system property is unset, the null
     * path fails inside the `FileInputStream` constructor before the catch can wrap it.
     */
    private void initConnection(String db){
        String mongoConfig  =  System.getProperty("mongo.config.path");
        try (FileInputStream inputStream = new FileInputStream(mongoConfig)) {
            Properties properties = new Properties();
            properties.load(inputStream);
            client = new MongoClient(new MongoClientURI(properties.getProperty("mongo.uri")));
            database = client.getDatabase(db);
        } catch (IOException ex) {
            // Only the config path goes into the message; the original IOException is not
            // attached.
            throw new RuntimeException("Error load file mongo config file at:"+mongoConfig);
        }
    }

    /**
     * Catches any exception from parsing the URI or creating the client, and reports it with the
     * URI in the message.
     */
    private void initConnection(String uri,String db){
        try {
            client = new MongoClient(new MongoClientURI(uri));
            database = client.getDatabase(db);
        } catch (Exception ex) {
            throw new RuntimeException("Error connect mongo by uri:"+uri);
        }
    }

    /**
     * `MongoGatewayConnector` uses this constructor and passes its connection name as the
     * collection name. `initConnection` must run first because it sets `database`.
     */
    public MongoObjectConnector(String db, String collection) {
        initConnection(db);
        this.collection =  database.getCollection(collection);
    }

    public MongoObjectConnector(String uri,String db, String collection) {
        initConnection(uri,db);
        this.collection =  database.getCollection(collection);
    }

    public void close(){
        client.close();
    }

    /**
     * Raw types let the list hold whatever the factory returns. The loop drains the cursor, so the
     * whole result set sits in memory at once. No matches give an empty list, never null.
     */
    private <T> List getObjectFromCursor(FindIterable iterator,IMongoObjectFactory<T> objectFactory){
        List list = new ArrayList<T>();
        for (Iterator cursorIterator = iterator.iterator(); cursorIterator.hasNext(); ) {
            Document document = (Document) cursorIterator.next();
            list.add(objectFactory.createObject(document));
        }
        return list;
    }

    /**
     * With no factory, each document is wrapped in a MongoDynamicObject.
     */
    private  <T> List getObjectFromCursor(FindIterable iterator){
        return  getObjectFromCursor(iterator,new DynamicMongoObjectFactory());
    }


    public long  count(BasicDBObject inQuery){
        return collection.count(inQuery);
    }

    /**
     * Takes the first document whose "id" field equals the argument; with no sort, the server's
     * order decides which one. Returns null when nothing matches.
     */
    public IDynamicObject get(String id){
        FindIterable itr =  collection.find(new BasicDBObject().append("id",id));
        Document document = (Document)itr.first();
        return  null == document ? null : new MongoDynamicObject(document);
    }

    public  <T> Object get(String id,IMongoObjectFactory<T> objectFactory){
        FindIterable itr =  collection.find(new BasicDBObject().append("id",id));
        Document document = (Document)itr.first();
        return  null == document ? null : objectFactory.createObject(document);
    }

    /**
     * `$set` with the whole object writes every key it holds, including "id", onto the first
     * matching document. Stored fields missing from the object are kept. If no document matches,
     * nothing is written, because there is no upsert.
     */
    public void update(IDynamicObject jsonObject){
        collection.updateOne(
                new Document("id",jsonObject.getId()),
                new Document("$set",jsonObject)  );
    }

    /**
     * Sets one field on the first document with this id. For example, ("42","state","done") leaves
     * every other field as it was.
     */
    public  void update(String id,String fieldKey,Object fieldValue){
        Document object = new Document();
        object.put(fieldKey,fieldValue);
        collection.updateOne(
                new Document("id",id),
                new Document("$set",object)  );
    }

    /**
     * Inserts the wrapped Document itself; the driver adds an `_id` to that same document when it
     * has none.
     */
    public void insert(IDynamicObject jsonObject){
        collection.insertOne(jsonObject.getObject());
    }

    public void insertMany(List<IDynamicObject> jsonObjects){
        List<Document> documents = new ArrayList<Document>();
        for(IDynamicObject iDynamicObject : jsonObjects){
            documents.add(iDynamicObject.getObject());
        }
        collection.insertMany(documents);
    }

    /**
     * deleteOne removes at most one match, so the result is 0 or 1.
     */
    public long removeDocument(String id) {
        DeleteResult result = collection.deleteOne(new Document("id",id));
        return result.getDeletedCount();
    }

    /**
     * Removes every document whose field equals the string exactly.
     */
    public long removeDocument(String name,String value) {
        DeleteResult result = collection.deleteMany(new Document(name,value));
        return result.getDeletedCount();
    }

    public long removeDocument(BasicDBObject inQuery){
        DeleteResult result = collection.deleteMany(inQuery);
        return result.getDeletedCount();
    }

    /**
     * Every document in the collection, unsorted.
     */
    public List<IDynamicObject> listAll(){
        return getObjectFromCursor(collection.find());
    }

    public <T> List listAll(IMongoObjectFactory<T> objectFactory){
        return getObjectFromCursor(collection.find(),objectFactory);
    }

    public  <T> List listAll(BasicDBObject sort,IMongoObjectFactory<T> objectFactory){
        return getObjectFromCursor(collection.find().sort(sort),objectFactory);
    }

    /**
     * A negative limit means no limit. For example, -1 falls back to the sorted listing, while 5
     * returns at most five documents. A limit of 0 also means no limit on the MongoDB side.
     */
    public <T> List listAll(BasicDBObject sort,int limit, IMongoObjectFactory<T> objectFactory){
        if(limit < 0) {
            return listAll(sort,objectFactory);
        } else {
            return getObjectFromCursor(collection.find().sort(sort).limit(limit),objectFactory);
        }
    }

    /**
     * Exact equality on one property, wrapped as MongoDynamicObject.
     */
    public  <T> List getObjectMatchProperty(String propertyName,String value){
        BasicDBObject query=new BasicDBObject(propertyName,value);
        return getObjectFromCursor(collection.find(query));
    }

    /**
     * Keys are combined with an implicit AND. For example, {"type":"a","state":1} matches only
     * documents that have both values.
     */
    public  <T> List getObjectMatchProperty(HashMap<String,Object> mapKeyValue){
        BasicDBObject inQuery = new BasicDBObject();
        for(String key : mapKeyValue.keySet()){
            inQuery.put(key, mapKeyValue.get(key));
        }
        return getObjectFromCursor(collection.find(inQuery));
    }

    public  List<IDynamicObject> getObjectMatchProperty(String propertyName,List<String> values){
        return getObjectMatchProperty(propertyName,values,new DynamicMongoObjectFactory());
    }

    public  <T> List getObjectMatchProperty(String propertyName,String value,IMongoObjectFactory<T> objectFactory){
        BasicDBObject query=new BasicDBObject(propertyName,value);
        return getObjectFromCursor(collection.find(query),objectFactory);
    }

    public  <T> List getObjectMatchProperty(String propertyName,String value,BasicDBObject sort,IMongoObjectFactory<T> objectFactory){
        BasicDBObject query=new BasicDBObject(propertyName,value);
        return getObjectFromCursor(collection.find(query).sort(sort),objectFactory);
    }



    public  <T> List getObjectMatchProperty(HashMap<String,Object> mapKeyValue, IMongoObjectFactory<T> objectFactory){
        BasicDBObject inQuery = new BasicDBObject();
        for(String key : mapKeyValue.keySet()){
            inQuery.put(key, mapKeyValue.get(key));
        }
        return getObjectFromCursor(collection.find(inQuery),objectFactory);
    }


    /**
     * Builds the same AND filter as the map lookups, but returns the server's count instead of the
     * documents.
     */
    public   long countObjectMatchProperty(HashMap<String,Object> mapKeyValue){
        BasicDBObject inQuery = new BasicDBObject();
        for(String key : mapKeyValue.keySet()){
            inQuery.put(key, mapKeyValue.get(key));
        }
        return collection.count(inQuery);
    }

    public  <T> List getObjectMatchProperty(HashMap<String,Object> mapKeyValue,BasicDBObject sort,IMongoObjectFactory<T> objectFactory){
        BasicDBObject inQuery = new BasicDBObject();
        for(String key : mapKeyValue.keySet()){
            inQuery.put(key, mapKeyValue.get(key));
        }
        return getObjectFromCursor(collection.find(inQuery).sort(sort),objectFactory);
    }


    /**
     * `$in` matches any listed value. For example, ["a","b"] returns documents whose property is
     * "a" or "b", and an empty list matches nothing.
     */
    public <T> List getObjectMatchProperty(String propertyName, List<String> values, IMongoObjectFactory<T> objectFactory) {
        BasicDBObject inQuery = new BasicDBObject();
        inQuery.put(propertyName, new BasicDBObject("$in", values));
        return getObjectFromCursor(collection.find(inQuery), objectFactory);
    }


    public  <T> List getObjectMatchProperty(BasicDBObject  inQuery,IMongoObjectFactory<T> objectFactory){
        return getObjectFromCursor(collection.find(inQuery),objectFactory);
    }

    public  <T> List getObjectMatchProperty(BasicDBObject inQuery,BasicDBObject sort, IMongoObjectFactory<T> objectFactory){
        return getObjectFromCursor(collection.find(inQuery).sort(sort),objectFactory);
    }

    /**
     * Same limit rule as listAll: a negative limit drops the limit and keeps the filter and sort.
     */
    public  <T> List getObjectMatchProperty(BasicDBObject inQuery,BasicDBObject sort,int limit, IMongoObjectFactory<T> objectFactory){
        if(limit < 0) {
            return getObjectMatchProperty(inQuery,sort,objectFactory);
        } else {
            return getObjectFromCursor(collection.find(inQuery).sort(sort).limit(limit),objectFactory);
        }
    }


    public  List<IDynamicObject> getObjectMatchProperty(BasicDBObject  inQuery){
        return getObjectFromCursor(collection.find(inQuery));
    }


    /**
     * The Bson overloads accept filters and sorts built with the driver's builders, not only
     * BasicDBObject.
     */
    public  <T> List getObjectMatchProperty(Bson bson,IMongoObjectFactory<T> objectFactory){
        return getObjectFromCursor(collection.find(bson),objectFactory);
    }

    public  <T> List getObjectMatchProperty(Bson bson,Bson sort,IMongoObjectFactory<T> objectFactory){
        return getObjectFromCursor(collection.find(bson).sort(sort),objectFactory);
    }
}
