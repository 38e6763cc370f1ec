/*
 * Pairs a parsed Data object with the NetworkResult of the request that produced it, so a
 * DataParser can return both from one call; either part may be null.
 */
package com.misabex.models.basetype;

public class CoupleDataNetworkResult {
	private Data mData;
	private  NetworkResult mNetworkResult;

	public CoupleDataNetworkResult(Data mData, NetworkResult mNetworkResult) {
		super();
		this.mData = mData;
		this.mNetworkResult = mNetworkResult;
	}

	public Data getData() {
		return mData;
	}

	public void setData(Data mData) {
		this.mData = mData;
	}

	public  NetworkResult getNetworkResult() {
		return mNetworkResult;
	}

	public void setNetworkResult( NetworkResult mNetworkResult) {
		this.mNetworkResult = mNetworkResult;
	}

	

}
