package eu.janmuller.android.dao.exceptions;

import android.database.sqlite.SQLiteConstraintException;

public final class ConstraintExceptionFactory {

    private ConstraintExceptionFactory() {
    }

    public static SimpleDroidDaoException getException(SQLiteConstraintException cause) {
        // The message text decides the type. "unique" is checked first, in any case: older SQLite
        // says "is not unique", newer "UNIQUE constraint failed".
        return cause.getMessage().toLowerCase().contains("unique") ?
                new SimpleDroidDaoUniqueConstraintException(cause) :
                cause.getMessage().contains("NULL") ?
                        new SimpleDroidDaoNotnullConstraintException(cause) :
                        new SimpleDroidDaoException(cause);
    }

}
