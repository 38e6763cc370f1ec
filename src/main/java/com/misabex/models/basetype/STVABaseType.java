/*
 * Abstract Data subtype adding one ErrorResponse field, marked @Expose so Gson includes it when
 * only exposed fields are serialized.
 */
package com.misabex.models.basetype;

import com.google.gson.annotations.Expose;

public abstract class STVABaseType extends Data {

	private static final long serialVersionUID = -8234600913747754680L;

	@Expose
	private ErrorResponse errorResponse;

	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}

	public void setErrorResponse(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}

}
