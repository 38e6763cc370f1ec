/*
 * Holds four lists of reservation positions, natures, position-nature links and seriousness
 * levels, with value equality over all four. isEmpty always reports false and getDataClass names
 * this class, which DataGenericManager relies on when deciding what to cache.
 */
package com.misabex.models.basetype;

import java.util.List;

public class DataReservation extends STVABaseType{

	private static final long serialVersionUID = 2474611832693579539L;
	
	/**
	 * All four lists start null and the getters hand back the stored list itself, so callers must
	 * handle null.
	 */
	private List<ReservationPosition> positionAvarieReserves;
	private List<ReservationNature> natureReserves;
	private List<ReservationPositionNatureLink> correspondancePositionNatureReserves;
	private List<ReservationSeriousness> graviteReserves;
	public List<ReservationPosition> getPositionAvarieReserves() {
		return positionAvarieReserves;
	}
	public void setPositionAvarieReserves(
			List<ReservationPosition> positionAvarieReserves) {
		this.positionAvarieReserves = positionAvarieReserves;
	}
	public List<ReservationNature> getNatureReserves() {
		return natureReserves;
	}
	public void setNatureReserves(List<ReservationNature> natureReserves) {
		this.natureReserves = natureReserves;
	}
	public List<ReservationPositionNatureLink> getCorrespondancePositionNatureReserves() {
		return correspondancePositionNatureReserves;
	}
	public void setCorrespondancePositionNatureReserves(
			List<ReservationPositionNatureLink> correspondancePositionNatureReserves) {
		this.correspondancePositionNatureReserves = correspondancePositionNatureReserves;
	}
	public List<ReservationSeriousness> getGraviteReserves() {
		return graviteReserves;
	}
	public void setGraviteReserves(List<ReservationSeriousness> graviteReserves) {
		this.graviteReserves = graviteReserves;
	}
	@Override
	public Class<DataReservation> getDataClass() {
		return DataReservation.class;
	}
	@Override
	public int hashCode() {
		// Mixes the fields in the order links, seriousness, natures, positions, not declaration
		// order; a null list adds 0, so with all four null the result is 31^4 = 923521.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((correspondancePositionNatureReserves == null) ? 0
						: correspondancePositionNatureReserves.hashCode());
		result = prime * result
				+ ((graviteReserves == null) ? 0 : graviteReserves.hashCode());
		result = prime * result
				+ ((natureReserves == null) ? 0 : natureReserves.hashCode());
		result = prime
				* result
				+ ((positionAvarieReserves == null) ? 0
						: positionAvarieReserves.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass never compares equal to a DataReservation.
		if (getClass() != obj.getClass())
			return false;
		DataReservation other = (DataReservation) obj;
		// Each list counts as equal when both are null and otherwise goes through List.equals,
		// which is ordered: the same elements in another order are not equal.
		if (correspondancePositionNatureReserves == null) {
			if (other.correspondancePositionNatureReserves != null)
				return false;
		} else if (!correspondancePositionNatureReserves
				.equals(other.correspondancePositionNatureReserves))
			return false;
		if (graviteReserves == null) {
			if (other.graviteReserves != null)
				return false;
		} else if (!graviteReserves.equals(other.graviteReserves))
			return false;
		if (natureReserves == null) {
			if (other.natureReserves != null)
				return false;
		} else if (!natureReserves.equals(other.natureReserves))
			return false;
		if (positionAvarieReserves == null) {
			if (other.positionAvarieReserves != null)
				return false;
		} else if (!positionAvarieReserves.equals(other.positionAvarieReserves))
			return false;
		return true;
	}
	@Override
	public boolean isEmpty() {
		return false;
	}
	
}
