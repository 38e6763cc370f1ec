/*
 * Holds one vehicle read from the server: a detail id and seven text fields. There are no setters,
 * so deserialization is what fills it. equals and hashCode cover all eight fields, which lets
 * lists of vehicles be compared by content.
 */
package com.misabex.models.basetype;

import java.io.Serializable;
import java.util.Objects;

/**
 * One vehicle of a mission as the server lists it.
 */
public class DetailMission implements Serializable {

	private static final long serialVersionUID = -8163655640826589207L;

	/**
	 * The detail id is the only primitive field; it is compared with ==, and the seven Strings are
	 * compared with Objects.equals.
	 */
	private int idDetailMission;
	private String enleveLivre;
	private String immat;
	private String marque;
	private String modele;
	private String noChassis;
	private String numeroLot;
	private String vin;

	/**
	 * Over the same fields as equals (DataDetailMission compares its lists).
	 */
	@Override
	public int hashCode() {
		// Built from the same eight fields as equals, so vehicles that are equal hash alike.
		return Objects.hash(idDetailMission, enleveLivre, immat, marque, modele, noChassis, numeroLot, vin);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Using getClass instead of instanceof keeps the comparison symmetric even if a subclass
		// is added.
		if (obj == null || getClass() != obj.getClass())
			return false;
		DetailMission other = (DetailMission) obj;
		return idDetailMission == other.idDetailMission && Objects.equals(enleveLivre, other.enleveLivre)
				&& Objects.equals(immat, other.immat) && Objects.equals(marque, other.marque)
				&& Objects.equals(modele, other.modele) && Objects.equals(noChassis, other.noChassis)
				&& Objects.equals(numeroLot, other.numeroLot) && Objects.equals(vin, other.vin);
	}

	public int getIdDetailMission() {
		return idDetailMission;
	}

	public String getEnleveLivre() {
		return enleveLivre;
	}

	public String getImmat() {
		return immat;
	}

	public String getMarque() {
		return marque;
	}

	public String getModele() {
		return modele;
	}

	public String getNoChassis() {
		return noChassis;
	}

	public String getNumeroLot() {
		return numeroLot;
	}

	public String getVin() {
		return vin;
	}
}
