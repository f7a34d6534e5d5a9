/*
 * Default factory that wraps each fetched Document in a MongoDynamicObject, without copying it.
 */
package system.mongo.core.data;

import org.bson.Document;

public class DynamicMongoObjectFactory implements IMongoObjectFactory {
    @Override
    public Object createObject(Document document) {
        return new MongoDynamicObject(document);
    }
}
