/*
 * Holds one seriousness choice for a reserve: an id and a label, both read-only, with equals and
 * hashCode over both fields.
 */
package com.misabex.models.basetype;

import java.io.Serializable;
import java.util.Objects;

public class ReservationSeriousness implements Serializable {

	private static final long serialVersionUID = -8338216166162975241L;

	private int idGravite;
	private String libelle;

	public int getIdGravite() {
		return idGravite;
	}

	public String getLibelle() {
		return libelle;
	}

	/**
	 * Over the same fields as equals (DataReservation compares its lists).
	 */
	@Override
	public int hashCode() {
		// 31 times the id plus the label's hash, and a null label adds 0. For example, id 1 with a
		// null label gives 31. Overflow wraps around.
		return 31 * idGravite + Objects.hashCode(libelle);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ReservationSeriousness other = (ReservationSeriousness) obj;
		return idGravite == other.idGravite && Objects.equals(libelle, other.libelle);
	}
}
