/*
 * Fetches fresh data, receiving the current copy, which may be null.
 */
package com.misabex.models.basetype;

public abstract class DataParser {

	public abstract CoupleDataNetworkResult parser(Data oldData);
		
}
