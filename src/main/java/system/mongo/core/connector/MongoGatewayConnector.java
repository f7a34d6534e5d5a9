package system.mongo.core.connector;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Databse gateway
 */
public class MongoGatewayConnector {

    private static Logger logger = Logger.getLogger(MongoGatewayConnector.class.getName());

    private static HashMap<String,MongoObjectConnector> mongoConnectorHashMap = new HashMap<String , MongoObjectConnector>();

    /**
     * Connectors are cached per "db:connectionName" key, so repeated calls share one client;
     * concurrent first calls wait for each other and share it too.
     */
    public static synchronized MongoObjectConnector getMongoObjectConnector(String db, String connectionName){
        String key = db + ":" +connectionName;
        MongoObjectConnector mongoConnector = mongoConnectorHashMap.get(key);
        if(null == mongoConnector){
            logger.info("Mongo Connector " + connectionName);
            mongoConnector = new MongoObjectConnector(db,connectionName);
            mongoConnectorHashMap.put(key,mongoConnector);
        }
        return  mongoConnector;
    }


    /**
     * Drops the cached entry and closes its client; the next get for the same key opens a new one.
     */
    public static synchronized void  close(String db, String connectionName){
        String key = db + ":" +connectionName;
        if(null != mongoConnectorHashMap){
            MongoObjectConnector mongoConnector = mongoConnectorHashMap.remove(key);
            if(null != mongoConnector){
                mongoConnector.close();
            }
        }
    }

    /**
     * Closes every cached client and empties the cache.
     */
    public static synchronized void  clearAll(){
        for(MongoObjectConnector mongoConnector : mongoConnectorHashMap.values()){
            mongoConnector.close();
        }
        mongoConnectorHashMap.clear();
    }

}
