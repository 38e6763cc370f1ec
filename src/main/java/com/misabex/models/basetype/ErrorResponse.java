/*
 * Four read-only fields, each marked @Expose so that an @Expose-only Gson reads them: a numeric
 * type and code, plus a message for the user and one for the system.
 */
package com.misabex.models.basetype;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The error block of every web service reply; typeErreur 0 means no error.
 */
public class ErrorResponse implements Serializable {

	private static final long serialVersionUID = -7339135826562349479L;

	@Expose
	private int typeErreur;
	@Expose
	private int codeErreur;
	@Expose
	private String messageErreurUser;
	@Expose
	private String messageErreurSysteme;

	public int getTypeErreur() {
		return typeErreur;
	}

	public int getCodeErreur() {
		return codeErreur;
	}

	public String getMessageErreurUser() {
		return messageErreurUser;
	}

	public String getMessageErreurSysteme() {
		return messageErreurSysteme;
	}
}
