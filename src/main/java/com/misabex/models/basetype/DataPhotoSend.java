/*
 * Batch of photos for one mission, stored by DataGenericManager.save under a file name suffixed
 * with the mission id.
 */
package com.misabex.models.basetype;

import java.util.ArrayList;

public class DataPhotoSend extends DataSend{
	
	
	private static final long serialVersionUID = -2525142632616858875L;
private ArrayList<PhotoSend> listOfPhoto;
private int idMission;

public DataPhotoSend() {
	super();
	this.listOfPhoto = new ArrayList<PhotoSend>();
}

public ArrayList<PhotoSend> getListOfPhoto() {
	return listOfPhoto;
}

public void setListOfPhoto(ArrayList<PhotoSend> listOfPhoto) {
	this.listOfPhoto = listOfPhoto;
}

public int getIdMission() {
	return idMission;
}

public void setIdMission(int idMission) {
	this.idMission = idMission;
}

/**
 * The mission id as text, so a save with name "photo" and id 12 uses "photo12".
 */
public String getName() {
	return idMission+"";
}

@Override
public CoupleDataNetworkResult send() {
	return null;
}

@Override
public boolean isEmpty() {
	return listOfPhoto.isEmpty();
}

@Override
public Class<?> getDataClass() {
	return null;
}
}
