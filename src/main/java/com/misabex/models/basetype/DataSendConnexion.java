/*
 * Carries langue, immat and kms values, all marked @Expose for Gson. It extends Data directly
 * rather than DataSend, so DataGenericManager.save does not accept it.
 */
package com.misabex.models.basetype;

import com.google.gson.annotations.Expose;

public class DataSendConnexion extends Data {
	
	private static final long serialVersionUID = 1745062271123895650L;

	@Expose 
	private String langue;
	

	@Expose 
	private String immat;
	

	@Expose 
	private int kms;

	 
	public DataSendConnexion(String langue, String immat, int kms) {
		super();
		this.langue = langue;
		this.immat = immat;
		this.kms = kms;
	}

	@Override
	public Class<DataSendConnexion> getDataClass() {
		return DataSendConnexion.class;
	}

	public String getLangue() {
		return langue;
	}

	public void setLangue(String langue) {
		this.langue = langue;
	}

	public String getImmat() {
		return immat;
	}

	public void setImmat(String immat) {
		this.immat = immat;
	}

	public int getKms() {
		return kms;
	}

	public void setKms(int kms) {
		this.kms = kms;
	}
	
	/**
	 * Never empty, so this object always counts as having content.
	 */
	public boolean isEmpty() {
		return false;
	}

}
