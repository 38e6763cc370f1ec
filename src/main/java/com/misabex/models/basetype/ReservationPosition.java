/*
 * Holds one position choice for a reserve: an id and a label, both read-only, with equals and
 * hashCode over both.
 */
package com.misabex.models.basetype;

import java.io.Serializable;
import java.util.Objects;

public class ReservationPosition implements Serializable {

	private static final long serialVersionUID = 7355700446133046347L;

	private int idPosition;
	private String libelle;

	public int getIdPosition() {
		return idPosition;
	}

	public String getLibelle() {
		return libelle;
	}

	/**
	 * Over the same fields as equals (DataReservation compares its lists).
	 */
	@Override
	public int hashCode() {
		// 31 times the id plus the label's hash, and a null label adds 0. For example, id 3 with a
		// null label gives 93. Overflow wraps around.
		return 31 * idPosition + Objects.hashCode(libelle);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ReservationPosition other = (ReservationPosition) obj;
		return idPosition == other.idPosition && Objects.equals(libelle, other.libelle);
	}
}
