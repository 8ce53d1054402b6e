package eu.janmuller.android.dao.exceptions;

import android.database.sqlite.SQLiteConstraintException;

/**
 * Wraps a SQLite constraint failure as a not-null DAO exception, keeping its message but not the
 * cause.
 */
public class SimpleDroidDaoNotnullConstraintException extends SimpleDroidDaoException {

    public SimpleDroidDaoNotnullConstraintException(SQLiteConstraintException e) {
        super(e.getMessage());
    }
}
