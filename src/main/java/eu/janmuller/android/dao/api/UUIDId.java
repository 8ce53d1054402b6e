/*
 * String Id holding a UUID, randomly generated by the no-argument constructor or supplied by the
 * caller. The create flag selects CREATE, otherwise UPDATE; both flags are transient, so after
 * deserialization they are false and the id reports UPDATE.
 */
package eu.janmuller.android.dao.api;

import java.util.UUID;

public class UUIDId extends AbstractId<String> {

    transient boolean create;
    transient boolean manuallySet;

    public UUIDId(String id) {
        super(id);
    }

    public UUIDId() {
        super(UUIDId.getUUID());
    }

    private static String getUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    public void manuallySetId(boolean manuallySet) {
        this.manuallySet = manuallySet;
    }


    @Override
    public String toString() {
        return this.getId();
    }

    @Override
    OperationType operationType() {
        return create ? OperationType.CREATE : OperationType.UPDATE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UUIDId uuidId = (UUIDId) o;

        // Ids are equal when both are the same class and both values are null, or when their
        // strings match; hashCode uses the same String, so the two agree.
        return mId != null ? uuidId.mId != null && mId.toString().equals(uuidId.mId.toString()) : uuidId.mId == null;
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }
}
