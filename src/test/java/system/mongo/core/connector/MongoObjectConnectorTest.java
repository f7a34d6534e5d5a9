/*
 * Tests the read, update, remove and count methods of MongoObjectConnector against an in-memory
 * server started once for the class. Before each test a connector is built straight from the URI,
 * without a config file, on a collection named after the test method. This gives every test the
 * same four people and none of the rows left by other tests. Many reads pass the names factory,
 * which turns each fetched document into its name, so results compare as plain string lists.
 */
package system.mongo.core.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.bson.Document;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import com.mongodb.BasicDBObject;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import system.mongo.core.IDynamicObject;
import system.mongo.core.data.IMongoObjectFactory;
import system.mongo.core.data.MongoDynamicObject;

public class MongoObjectConnectorTest {

    private static MongoServer server;
    private static String uri;
    /**
     * Methods that take this factory return its result, here the "name" string, in place of a
     * dynamic object.
     */
    private final IMongoObjectFactory<String> names = document -> document.getString("name");

    @Rule
    public TestName test = new TestName();
    private MongoObjectConnector connector;

    @BeforeClass
    public static void startServer() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        uri = "mongodb://" + address.getHostString() + ":" + address.getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.shutdownNow();
    }

    @Before
    public void insertPeople() {
        // The server is shared by all tests, so a fixed collection name would pile up inserts from
        // earlier tests.
        connector = new MongoObjectConnector(uri, "shop", test.getMethodName());
        // Fixture: ann rome 30, bob oslo 25, cid rome 40, dan oslo 35; the expected results below
        // are traced from these rows.
        connector.insertMany(Arrays.<IDynamicObject>asList(
                new MongoDynamicObject(new Document("id", "1").append("name", "ann").append("city", "rome").append("age", 30)),
                new MongoDynamicObject(new Document("id", "2").append("name", "bob").append("city", "oslo").append("age", 25)),
                new MongoDynamicObject(new Document("id", "3").append("name", "cid").append("city", "rome").append("age", 40)),
                new MongoDynamicObject(new Document("id", "4").append("name", "dan").append("city", "oslo").append("age", 35))));
    }

    @Test
    public void malformedUriIsCarried() {
        try {
            // A string with no mongodb scheme fails in the constructor, and the message carries
            // the URI it was given.
            new MongoObjectConnector("not-a-uri", "shop", "people");
            fail();
        } catch (RuntimeException ex) {
            assertEquals("Error connect mongo by uri:not-a-uri", ex.getMessage());
        }
    }

    @Test
    public void insertAndGet() {
        MongoDynamicObject eve = new MongoDynamicObject("5");
        eve.put("name", "eve");
        connector.insert(eve);
        assertEquals("eve", connector.get("5").getName());
        assertEquals("bob", connector.get("2", names));
        // A missing id gives null from both get forms rather than an exception.
        assertNull(connector.get("9"));
        assertNull(connector.get("9", names));
    }

    @Test
    public void updateWholeObjectAndOneField() {
        IDynamicObject ann = connector.get("1");
        ann.put("city", "lima");
        connector.update(ann);
        assertEquals("lima", connector.get("1").getString("city"));

        // The single-field form changes only age; the next lines check that city keeps its old
        // value.
        connector.update("2", "age", 26);
        IDynamicObject bob = connector.get("2");
        assertEquals(Integer.valueOf(26), bob.getInt("age"));
        assertEquals("oslo", bob.getString("city"));
    }

    @Test
    public void removeByIdFieldAndQuery() {
        assertEquals(1, connector.removeDocument("2"));
        // The return value is the number of documents deleted, so removing the same id again gives
        // 0.
        assertEquals(0, connector.removeDocument("2"));
        assertEquals(2, connector.removeDocument("city", "rome"));
        // Only dan (35) is left at this point, because bob was removed by id and ann and cid by
        // city, and 35 > 30.
        assertEquals(1, connector.removeDocument(new BasicDBObject("age", new BasicDBObject("$gt", 30))));
        assertEquals(0, connector.count(new BasicDBObject()));
    }

    @Test
    public void countByQueryAndByProperties() {
        assertEquals(2, connector.count(new BasicDBObject("city", "rome")));
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("city", "rome");
        properties.put("age", 30);
        // All entries must match: rome alone gives 2, and rome with age 30 leaves only ann.
        assertEquals(1, connector.countObjectMatchProperty(properties));
    }

    @Test
    public void listAllPlainSortedAndLimited() {
        List<IDynamicObject> all = connector.listAll();
        assertEquals(4, all.size());
        // Without a sort, this server returns documents in insertion order, so ann comes first.
        assertEquals("ann", all.get(0).getName());
        BasicDBObject byAge = new BasicDBObject("age", -1);
        // Descending by age: cid 40, dan 35, ann 30, bob 25.
        assertEquals(Arrays.asList("cid", "dan", "ann", "bob"), connector.listAll(byAge, names));
        assertEquals(Arrays.asList("cid", "dan"), connector.listAll(byAge, 2, names));
        // A limit of -1 still yields all four, so a negative limit does not cap the result here.
        assertEquals(4, connector.listAll(byAge, -1, names).size());
        assertEquals(4, connector.listAll(names).size());
    }

    @Test
    public void getObjectMatchPropertyForms() {
        List<IDynamicObject> rome = connector.getObjectMatchProperty("city", "rome");
        assertEquals("ann", rome.get(0).getName());
        assertEquals(2, rome.size());

        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("city", "oslo");
        properties.put("name", "bob");
        assertEquals(Collections.singletonList("bob"), connector.getObjectMatchProperty(properties, names));

        // The list form matches any of the given values, and an empty list matches nothing.
        assertEquals(2, connector.getObjectMatchProperty("name", Arrays.asList("ann", "cid")).size());
        assertTrue(connector.getObjectMatchProperty("name", Collections.<String>emptyList()).isEmpty());

        // Filtered to rome, sorted by age descending and limited to 1, cid (40) comes before ann
        // (30).
        assertEquals(Collections.singletonList("cid"),
                connector.getObjectMatchProperty(new BasicDBObject("city", "rome"), new BasicDBObject("age", -1), 1, names));
        // Driver Bson builders are accepted too: age > 26 drops bob (25), and ascending order
        // gives ann 30, dan 35, cid 40.
        assertEquals(Arrays.asList("ann", "dan", "cid"),
                connector.getObjectMatchProperty(Filters.gt("age", 26), Sorts.ascending("age"), names));
    }
}
