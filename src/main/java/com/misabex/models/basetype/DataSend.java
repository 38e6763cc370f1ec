/*
 * Data stored by DataGenericManager.save under getName, with send yielding a data and result pair.
 */
package com.misabex.models.basetype;

public abstract class DataSend extends Data {
	
	private static final long serialVersionUID = -4200779886948780234L;

	public abstract String  getName();
	
	public abstract CoupleDataNetworkResult send();
	
}
