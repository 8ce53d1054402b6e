package eu.janmuller.android.dao.api;

/**
 * The fields that the DAO manages on every model.
 */
public enum SimpleDaoSystemFieldsEnum {
    ID
}
