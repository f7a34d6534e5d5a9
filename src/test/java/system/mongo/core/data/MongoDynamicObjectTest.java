/*
 * Checks that values put on a MongoDynamicObject survive a round trip through MongoObjectConnector
 * and come back through the typed getters, including nested documents and nested dynamic objects.
 * One in-memory server and one connector on "shop"/"people" are shared by both tests, which use
 * different ids so their inserts do not collide.
 */
package system.mongo.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.net.InetSocketAddress;

import org.bson.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import system.mongo.core.IDynamicObject;
import system.mongo.core.connector.MongoObjectConnector;

public class MongoDynamicObjectTest {

    private static MongoServer server;
    private static MongoObjectConnector connector;

    @BeforeClass
    public static void startServer() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        connector = new MongoObjectConnector("mongodb://" + address.getHostString() + ":" + address.getPort(), "shop", "people");
    }

    @AfterClass
    public static void stopServer() {
        server.shutdownNow();
    }

    @Test
    public void gettersReadTheFetchedDocument() {
        MongoDynamicObject ann = new MongoDynamicObject("1");
        ann.put("name", "ann");
        ann.put("age", 30);
        ann.put("score", 1.5);
        ann.put("address", new Document("city", "rome"));
        MongoDynamicObject pet = new MongoDynamicObject("p1");
        ann.put("pet", pet);
        // Putting a MongoDynamicObject stores its underlying Document itself, the same instance,
        // so the pet is saved as a nested document.
        assertSame(pet.getObject(), ann.getObject("pet"));
        connector.insert(ann);

        IDynamicObject fetched = connector.get("1");
        assertEquals("1", fetched.getId());
        assertEquals("ann", fetched.getString("name"));
        assertEquals("ann", fetched.getName());
        assertEquals(Double.valueOf(1.5), fetched.getDouble("score"));
        assertEquals(Integer.valueOf(30), fetched.getInt("age"));
        // A nested Document comes back through getObject, whose string getter reads its fields.
        assertEquals("rome", fetched.getObject("address").getString("city"));
        // The nested pet is read back as a plain document that still holds its "id" field.
        assertEquals("p1", fetched.getObject("pet").getString("id"));
    }

    @Test
    public void mapCopyOfFetchedObjectKeepsItsFields() {
        MongoDynamicObject bob = new MongoDynamicObject("2");
        bob.put("name", "bob");
        connector.insert(bob);

        IDynamicObject fetched = connector.get("2");
        MongoDynamicObject copy = new MongoDynamicObject(fetched);
        // Four entries are expected although only id and name were put: the map copy takes every
        // key of the fetched document, and the next line compares the two documents whole.
        assertEquals(4, copy.size());
        assertEquals(fetched.getObject(), copy.getObject());
    }
}
