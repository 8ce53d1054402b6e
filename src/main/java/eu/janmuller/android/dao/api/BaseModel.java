/*
 * Base model type adding a public id field, annotated as the system ID field.
 */
package eu.janmuller.android.dao.api;

import java.io.Serializable;

public abstract class BaseModel<T extends BaseModel> extends GenericModel<T> implements Serializable {

	
	@InternalFieldType(type=SimpleDaoSystemFieldsEnum.ID)
	public Id id;

}
