/*
 * Holds the login, token and organisation code from the login reply; it has only getters, so its
 * fields can only be set by deserialization, and isEmpty always answers false.
 */
package com.misabex.models.basetype;

import com.google.gson.annotations.Expose;

/**
 * The login reply, read with an @Expose-only Gson.
 */
public class DataUserConnexion extends STVABaseType {

	private static final long serialVersionUID = 7083088123000014006L;

	@Expose
	private String login;
	@Expose
	private String token;
	@Expose
	private String codeOrganisation;

	public String getLogin() {
		return login;
	}

	public String getToken() {
		return token;
	}

	public String getCodeOrganisation() {
		return codeOrganisation;
	}

	@Override
	public Class<DataUserConnexion> getDataClass() {
		return DataUserConnexion.class;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
}
