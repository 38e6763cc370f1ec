/*
 * Serializable pair of a local and a remote detail-mission id, both marked for Gson, with value
 * equality over the two ids.
 */
package com.misabex.models.basetype;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DataCorrespondanceListValidationMission implements Serializable {
	private static final long serialVersionUID = -5912420197347073951L;
	
	@Expose
	private int idDetailMissionRemote;
	@Expose
	private int idDetailMission;

	@Override
	public int hashCode() {
		// Mixes the ids with prime 31, local id first: idDetailMission 2 and remote 5 give (31 +
		// 2) * 31 + 5 = 1028.
		final int prime = 31;
		int result = 1;
		result = prime * result + idDetailMission;
		result = prime * result + idDetailMissionRemote;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals this one even with
		// the same ids.
		if (getClass() != obj.getClass())
			return false;
		DataCorrespondanceListValidationMission other = (DataCorrespondanceListValidationMission) obj;
		if (idDetailMission != other.idDetailMission)
			return false;
		if (idDetailMissionRemote != other.idDetailMissionRemote)
			return false;
		return true;
	}

	public int getIdDetailMissionRemote() {
		return idDetailMissionRemote;
	}

	public void setIdDetailMissionRemote(int idDetailMissionRemote) {
		this.idDetailMissionRemote = idDetailMissionRemote;
	}

	public int getIdDetailMission() {
		return idDetailMission;
	}

	public void setIdDetailMission(int idDetailMission) {
		this.idDetailMission = idDetailMission;
	}
}
