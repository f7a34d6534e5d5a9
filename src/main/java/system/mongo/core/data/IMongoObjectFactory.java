/*
 * Turns one fetched Document into whatever result object the caller chooses.
 */
package system.mongo.core.data;

import org.bson.Document;

public interface IMongoObjectFactory<T> {
    public T createObject(Document document);
}
