/*
 * Base for serializable business objects that carry an expiry time and a creation timestamp;
 * subclasses report their concrete class and whether they hold anything.
 */
package com.misabex.models.basetype;

import java.io.Serializable;

/**
 * Objet du métier qui sont normalement serializable. Des méthodes par défaut
 * sont définit ici
 * 
 * 
 */
public abstract class Data implements Serializable {
	
	private String lastHeader;
	/**
	 * Epoch milliseconds; the default 0 is already in the past, and DataGenericManager neither
	 * refreshes nor writes to disk data whose value is negative.
	 */
	private long expireTime;
	private long timestampcreation;
	public static final String EMPTY_STRING = "";


	/**
	 * Compares against the wall clock, e.g. expireTime 1000 is expired at every moment after epoch
	 * millisecond 1000.
	 */
	public boolean isExpired(){
		return getExpireTime() < System.currentTimeMillis() ;
	}
	
	public String getLastHeader() {
		return lastHeader;
	}

	public void setLastHeader(String lastHeader) {
		this.lastHeader = lastHeader;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}


	public long getTimestampcreation() {
		return timestampcreation;
	}

	public void setTimestampcreation(long timestampcreation) {
		this.timestampcreation = timestampcreation;
	}

	public abstract Class<?> getDataClass();
	
	
	public abstract boolean isEmpty();

	
	


	
}
