/*
 * Serializable holder pairing a file path with a detail-mission id, a reserve number and a photo
 * number. With no equals or hashCode of its own, two instances are equal only when they are the
 * same object.
 */
package com.misabex.models.basetype;

import java.io.Serializable;

public class PhotoSend implements Serializable {

	private static final long serialVersionUID = 1990644973058734098L;

	private String pathToFile;
	private int idDetailMission;
	private int numeroReserve;
	private int numeroPhoto;

	/**
	 * Arguments map in order onto the four fields; the path is stored as passed, null included.
	 */
	public PhotoSend(String path, int idDetailMission, int numReserv, int numPhoto) {
		this.pathToFile = path;
		this.idDetailMission = idDetailMission;
		this.numeroReserve = numReserv;
		this.numeroPhoto = numPhoto;
	}

	public String getPathToFile() {
		return pathToFile;
	}

	public void setPathToFile(String pathToFile) {
		this.pathToFile = pathToFile;
	}

	public int getIdDetailMission() {
		return idDetailMission;
	}

	public void setIdDetailMission(int idDetailMission) {
		this.idDetailMission = idDetailMission;
	}

	public int getNumeroReserve() {
		return numeroReserve;
	}

	public void setNumeroReserve(int numeroReserve) {
		this.numeroReserve = numeroReserve;
	}

	public int getNumeroPhoto() {
		return numeroPhoto;
	}

	public void setNumeroPhoto(int numeroPhoto) {
		this.numeroPhoto = numeroPhoto;
	}

}
