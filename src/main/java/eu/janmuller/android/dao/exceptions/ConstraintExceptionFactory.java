package eu.janmuller.android.dao.exceptions;

import android.database.sqlite.SQLiteConstraintException;

public final class ConstraintExceptionFactory {

    private ConstraintExceptionFactory() {
    }

    public static SimpleDroidDaoException getException(SQLiteConstraintException cause) {
        // The message text decides the type. "unique" is checked first, and matching is
        // case-sensitive.
        return cause.getMessage().contains("unique") ?
                new SimpleDroidDaoUniqueConstraintException(cause) :
                cause.getMessage().contains("NULL") ?
                        new SimpleDroidDaoNotnullConstraintException(cause) :
                        new SimpleDroidDaoException(cause);
    }

}
