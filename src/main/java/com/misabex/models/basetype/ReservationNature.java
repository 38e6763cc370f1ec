/*
 * Holds one nature choice for a reserve: an id and a label, both read-only, with equals and
 * hashCode over both.
 */
package com.misabex.models.basetype;

import java.io.Serializable;
import java.util.Objects;

public class ReservationNature implements Serializable {

	private static final long serialVersionUID = 5447905836993868939L;

	private int idNature;
	private String libelle;

	public int getIdNature() {
		return idNature;
	}

	public String getLibelle() {
		return libelle;
	}

	/**
	 * Over the same fields as equals (DataReservation compares its lists).
	 */
	@Override
	public int hashCode() {
		// 31 times the id plus the label's hash, and a null label adds 0. For example, id 2 with a
		// null label gives 62. Overflow simply wraps around.
		return 31 * idNature + Objects.hashCode(libelle);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ReservationNature other = (ReservationNature) obj;
		return idNature == other.idNature && Objects.equals(libelle, other.libelle);
	}
}
