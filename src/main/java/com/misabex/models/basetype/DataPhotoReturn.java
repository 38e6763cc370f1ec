/*
 * Result type for photos with no fields of its own that never reports itself empty.
 */
package com.misabex.models.basetype;

public class DataPhotoReturn extends STVABaseType {

	private static final long serialVersionUID = 5568925513443498979L;

	@Override
	public Class<?> getDataClass() {
		return DataPhotoReturn.class;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

}
