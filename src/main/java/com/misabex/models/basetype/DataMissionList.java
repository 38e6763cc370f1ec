package com.misabex.models.basetype;

import java.util.List;

public class DataMissionList extends STVABaseType {

	private static final long serialVersionUID = -7558928678150302086L;

	private List<Mission> missions;

	public List<Mission> getMissions() {
		return missions;
	}

	@Override
	public Class<DataMissionList> getDataClass() {
		return DataMissionList.class;
	}

	/**
	 * Empty when there is no mission, so DataGenericManager does not write it to disk.
	 */
	@Override
	public boolean isEmpty() {
		return missions == null || missions.isEmpty();
	}
}
