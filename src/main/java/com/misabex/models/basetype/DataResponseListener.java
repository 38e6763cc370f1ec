/*
 * Callback for DataGenericManager; olddataloaded returning true stops the refresh of stale data.
 */
package com.misabex.models.basetype;

public abstract class DataResponseListener {
	public abstract void finaldataloaded(final Data data,
			final NetworkResult networkresult);

	public boolean olddataloaded(final Data data) {
		return false;
	}

}
