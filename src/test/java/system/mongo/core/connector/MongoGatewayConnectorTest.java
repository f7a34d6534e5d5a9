/*
 * Tests the gateway's cache of one connector per database and collection pair, against an
 * in-memory mongo-java-server. startServer binds the server, writes a temporary properties file
 * holding mongo.uri for that address, and points the mongo.config.path property at it, which the
 * gateway reads when it builds a connector. stopServer clears the cache and the property before
 * shutting the server down. The tests check that a pair keeps returning the same instance until
 * close or clearAll, that both of these close the old client, and that an unreadable config path
 * is named in the error.
 */
package system.mongo.core.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mongodb.BasicDBObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import system.mongo.core.data.MongoDynamicObject;

public class MongoGatewayConnectorTest {

    private static MongoServer server;
    private static String configPath;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new MongoServer(new MemoryBackend());
        // The returned address gives the host and port actually bound, which are written into the
        // URI.
        InetSocketAddress address = server.bind();
        File config = File.createTempFile("mongo", ".properties");
        config.deleteOnExit();
        Files.write(config.toPath(), ("mongo.uri=mongodb://" + address.getHostString() + ":" + address.getPort()).getBytes());
        configPath = config.getPath();
        System.setProperty("mongo.config.path", configPath);
    }

    @AfterClass
    public static void stopServer() {
        // Clearing first closes every cached connector, so none outlives the server or carries
        // over to another test class.
        MongoGatewayConnector.clearAll();
        System.clearProperty("mongo.config.path");
        server.shutdownNow();
    }

    @Test
    public void cachesOneConnectorPerDbAndCollection() {
        MongoObjectConnector connector = MongoGatewayConnector.getMongoObjectConnector("shop", "people");
        connector.insert(new MongoDynamicObject("1"));
        assertEquals("1", connector.get("1").getId());
        assertSame(connector, MongoGatewayConnector.getMongoObjectConnector("shop", "people"));
        // A different collection name gets its own connector, and the untouched "orders"
        // collection counts zero.
        assertEquals(0, MongoGatewayConnector.getMongoObjectConnector("shop", "orders").count(new BasicDBObject()));

        MongoGatewayConnector.close("shop", "people");
        MongoObjectConnector reopened = MongoGatewayConnector.getMongoObjectConnector("shop", "people");
        assertNotSame(connector, reopened);
        // The document inserted through the now-closed connector is still counted, so close drops
        // the client but not the stored data.
        assertEquals(1, reopened.count(new BasicDBObject()));
        assertClosed(connector);

        MongoGatewayConnector.clearAll();
        assertNotSame(reopened, MongoGatewayConnector.getMongoObjectConnector("shop", "people"));
        assertClosed(reopened);
    }

    /**
     * fail throws an AssertionError, which the catch does not take, so the check fails if the call
     * succeeds; a closed client shows up as the driver's IllegalStateException with this message.
     */
    private static void assertClosed(MongoObjectConnector connector) {
        try {
            connector.count(new BasicDBObject());
            fail("client left open");
        } catch (IllegalStateException closed) {
            assertEquals("state should be: open", closed.getMessage());
        }
    }

    @Test
    public void unreadableConfigPathIsNamed() {
        System.setProperty("mongo.config.path", configPath + ".missing");
        try {
            // "unread" is a pair not used elsewhere in this class, so no connector for it was
            // cached earlier.
            MongoGatewayConnector.getMongoObjectConnector("shop", "unread");
            fail();
        } catch (RuntimeException ex) {
            assertEquals("Error load file mongo config file at:" + configPath + ".missing", ex.getMessage());
        } finally {
            // Restoring the path in finally lets later tests still find the config file.
            System.setProperty("mongo.config.path", configPath);
        }
    }
}
