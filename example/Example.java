/*
 * Runs a MongoObjectConnector through a full round trip on database "example", collection
 * "people", printing each result: it inserts three people, reads one back as JSON, changes a
 * field, queries and counts by that field, lists everything, then removes by id and by field. The
 * connector comes from MongoGatewayConnector, which takes its settings from the file named by the
 * mongo.config.path property. Each step relies on the ones before it, so the printed counts assume
 * the collection starts empty.
 */
import java.util.Arrays;

import com.mongodb.BasicDBObject;

import system.mongo.core.IDynamicObject;
import system.mongo.core.connector.MongoGatewayConnector;
import system.mongo.core.connector.MongoObjectConnector;
import system.mongo.core.data.MongoDynamicObject;

/**
 * Uses the library as a caller does; run with -Dmongo.config.path=mongo.properties.
 */
public class Example {

    /**
     * The id goes to the constructor; name and city are stored as ordinary fields.
     */
    private static MongoDynamicObject person(String id, String name, String city) {
        MongoDynamicObject person = new MongoDynamicObject(id);
        person.put("name", name);
        person.put("city", city);
        return person;
    }

    public static void main(String[] args) {
        MongoObjectConnector connector = MongoGatewayConnector.getMongoObjectConnector("example", "people");
        connector.insert(person("1", "ann", "rome"));
        // The type witness makes the list a List<IDynamicObject> rather than a
        // List<MongoDynamicObject>.
        connector.insertMany(Arrays.<IDynamicObject>asList(person("2", "bob", "oslo"), person("3", "cid", "rome")));

        System.out.println("get 1: " + connector.get("1").getObject().toJson());
        connector.update("1", "city", "oslo");
        System.out.println("city of 1 after update: " + connector.get("1").getString("city"));
        for (Object match : connector.getObjectMatchProperty("city", "oslo")) {
            System.out.println("lives in oslo: " + ((IDynamicObject) match).getName());
        }
        System.out.println("count in oslo: " + connector.count(new BasicDBObject("city", "oslo")));
        System.out.println("list all: " + connector.listAll().size() + " people");
        // After the update, people 1 and 2 both live in oslo, so once 3 is removed the next line
        // removes two and "left" prints 0.
        System.out.println("removed by id 3: " + connector.removeDocument("3"));
        System.out.println("removed in oslo: " + connector.removeDocument("city", "oslo"));
        System.out.println("left: " + connector.count(new BasicDBObject()));
    }
}
