/*
 * Holds one Mission with its list of DetailMission entries and compares by both; isEmpty always
 * reports false, so DataGenericManager writes it to disk whenever its expiry is not negative.
 */
package com.misabex.models.basetype;

import java.util.List;

public class DataDetailMission extends STVABaseType {

	private static final long serialVersionUID = 1560154401123942458L;
	private Mission mission;
	private List<DetailMission> detailMission;
	
	public Mission getMission() {
		return mission;
	}
	public void setMission(Mission mission) {
		this.mission = mission;
	}
	public List<DetailMission> getDetailMission() {
		return detailMission;
	}
	public void setDetailMission(List<DetailMission> detailMission) {
		this.detailMission = detailMission;
	}
	@Override
	public int hashCode() {
		// Null fields add 0, so with both null the result is 31 * 31 = 961; the list hash depends
		// on element order.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((detailMission == null) ? 0 : detailMission.hashCode());
		result = prime * result + ((mission == null) ? 0 : mission.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataDetailMission other = (DataDetailMission) obj;
		// List equality is ordered and element by element, relying on DetailMission.equals; the
		// same entries in another order make the objects unequal.
		if (detailMission == null) {
			if (other.detailMission != null)
				return false;
		} else if (!detailMission.equals(other.detailMission))
			return false;
		if (mission == null) {
			if (other.mission != null)
				return false;
		} else if (!mission.equals(other.mission))
			return false;
		return true;
	}
	@Override
	public boolean isEmpty() {
		return false;
	}
	@Override
	public Class<DataDetailMission> getDataClass() {
		return DataDetailMission.class;
	}
}
