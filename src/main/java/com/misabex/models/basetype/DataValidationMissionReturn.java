package com.misabex.models.basetype;

import java.util.List;

/**
 * The mission validation reply: the server id given to each vehicle added by the user.
 */
public class DataValidationMissionReturn extends STVABaseType {

	private static final long serialVersionUID = -8981011918048002631L;

	private List<DataCorrespondanceListValidationMission> corresIdRemote;

	public List<DataCorrespondanceListValidationMission> getCorresIdRemote() {
		return corresIdRemote;
	}

	@Override
	public Class<DataValidationMissionReturn> getDataClass() {
		return DataValidationMissionReturn.class;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
}
