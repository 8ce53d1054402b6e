/*
 * Serializable identifier contract: its value and whether it is the primary key.
 */
package eu.janmuller.android.dao.api;

import java.io.Serializable;

public interface Id<U> extends Serializable {

    U getId();

    boolean isPrimaryKey();

}
