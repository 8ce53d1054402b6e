package eu.janmuller.android.dao.exceptions;

import android.database.sqlite.SQLiteConstraintException;

/**
 * Wraps a SQLite constraint failure as a unique-violation DAO exception, keeping its message but
 * not the cause.
 */
public class SimpleDroidDaoUniqueConstraintException extends SimpleDroidDaoException {

    public SimpleDroidDaoUniqueConstraintException(SQLiteConstraintException e) {
        super(e.getMessage());
    }
}
