/*
 * Base for Id implementations that stores the id value and a primary-key flag starting false. The
 * flag and operationType are package-private, so only classes in this package can set or implement
 * them.
 */
package eu.janmuller.android.dao.api;

abstract public class AbstractId<T> implements
        Id<T> {

    protected T mId;
    boolean mPrimaryKey = false;

    protected AbstractId(T id) {
        mId = id;
    }

    @Override
    public T getId() {
        return mId;
    }

    @Override
    public boolean isPrimaryKey() {
        return mPrimaryKey;
    }

    abstract OperationType operationType();

    public static enum OperationType {
        UPDATE,
        CREATE
    }

}
