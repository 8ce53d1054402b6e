/*
 * Unchecked base exception for DAO errors, so callers are not forced to catch it; its four
 * constructors mirror those of RuntimeException.
 */
package eu.janmuller.android.dao.exceptions;

public class SimpleDroidDaoException extends RuntimeException {

    public SimpleDroidDaoException(String detailMessage) {
        super(detailMessage);
    }

    public SimpleDroidDaoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SimpleDroidDaoException(Throwable throwable) {
        super(throwable);
    }

    public SimpleDroidDaoException() {
        super();
    }
}
