/*
 * Serializable pair of an int position id and an int nature id; equality and hash depend on both
 * values, so it can serve as a set element or map key.
 */
package com.misabex.models.basetype;

import java.io.Serializable;

public class ReservationPositionNatureLink implements Serializable {

	private static final long serialVersionUID = -7960311842499456489L;

	private int idPosition;
	private int idNature;

	public int getIdPosition() {
		return idPosition;
	}

	public void setIdPosition(int idPosition) {
		this.idPosition = idPosition;
	}

	public int getIdNature() {
		return idNature;
	}

	public void setIdNature(int idNature) {
		this.idNature = idNature;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: idNature 2 and idPosition 5 give 31*(31+2)+5 = 1028, while the swapped pair
		// gives 31*(31+5)+2 = 1118, so swapped pairs hash apart.
		result = prime * result + idNature;
		result = prime * result + idPosition;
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
		ReservationPositionNatureLink other = (ReservationPositionNatureLink) obj;
		if (idNature != other.idNature)
			return false;
		if (idPosition != other.idPosition)
			return false;
		return true;
	}

}
