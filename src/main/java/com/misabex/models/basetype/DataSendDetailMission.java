/*
 * Serializable record of one detail-mission vehicle: its ids, its reserve and photo flags, its
 * text fields and a list of DataSendRerservation entries. All fields but the local picture path
 * are marked for Gson. Equality and hashing cover every field, that path included, so two objects
 * that differ only in path are unequal. getIdDetailMission resolves the local id, then the remote
 * id, then -1.
 */
package com.misabex.models.basetype;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class DataSendDetailMission implements Serializable {

	private static final long serialVersionUID = -7235272977136464389L;

	/**
	 * Boxed so that an unset id stays null and getIdDetailMission can fall back to the remote id.
	 */
	@Expose
	private Integer idDetailMission;

	@Expose
	private Integer idDetailMissionRemote;

	/**
	 * Flag returned by hasReserves; it is set separately from reserveVehicules.
	 */
	@Expose
	private boolean reserve;

	@Expose
	private boolean nouveauVehicule;

	@Expose
	private String noChassis;

	@Expose
	private String immat;

	@Expose
	private String marque;

	@Expose
	private String modele;

	@Expose
	private String numeroLot;

	@Expose
	private String tiersLivraison;

	@Expose
	private boolean photo;

	private String pathToPicutre;

	@Expose
	private String enleveLivre;

	@Expose
	private String vin;

	
	@Expose
	private List<DataSendRerservation> reserveVehicules;

	@Override
	public int hashCode() {
		// Mixes all fifteen fields with prime 31 in alphabetical order of field name; a null field
		// adds 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((enleveLivre == null) ? 0 : enleveLivre.hashCode());
		result = prime * result + ((idDetailMission == null) ? 0 : idDetailMission.hashCode());
		result = prime * result + ((idDetailMissionRemote == null) ? 0 : idDetailMissionRemote.hashCode());
		result = prime * result + ((immat == null) ? 0 : immat.hashCode());
		result = prime * result + ((marque == null) ? 0 : marque.hashCode());
		result = prime * result + ((modele == null) ? 0 : modele.hashCode());
		result = prime * result + ((noChassis == null) ? 0 : noChassis.hashCode());
		// Booleans add 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
		result = prime * result + (nouveauVehicule ? 1231 : 1237);
		result = prime * result + ((numeroLot == null) ? 0 : numeroLot.hashCode());
		result = prime * result + ((pathToPicutre == null) ? 0 : pathToPicutre.hashCode());
		result = prime * result + (photo ? 1231 : 1237);
		result = prime * result + (reserve ? 1231 : 1237);
		result = prime * result + ((reserveVehicules == null) ? 0 : reserveVehicules.hashCode());
		result = prime * result + ((tiersLivraison == null) ? 0 : tiersLivraison.hashCode());
		result = prime * result + ((vin == null) ? 0 : vin.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass with identical fields is unequal.
		if (getClass() != obj.getClass())
			return false;
		DataSendDetailMission other = (DataSendDetailMission) obj;
		if (enleveLivre == null) {
			if (other.enleveLivre != null)
				return false;
		} else if (!enleveLivre.equals(other.enleveLivre))
			return false;
		if (idDetailMission == null) {
			if (other.idDetailMission != null)
				return false;
		} else if (!idDetailMission.equals(other.idDetailMission))
			return false;
		if (idDetailMissionRemote == null) {
			if (other.idDetailMissionRemote != null)
				return false;
		} else if (!idDetailMissionRemote.equals(other.idDetailMissionRemote))
			return false;
		if (immat == null) {
			if (other.immat != null)
				return false;
		} else if (!immat.equals(other.immat))
			return false;
		if (marque == null) {
			if (other.marque != null)
				return false;
		} else if (!marque.equals(other.marque))
			return false;
		if (modele == null) {
			if (other.modele != null)
				return false;
		} else if (!modele.equals(other.modele))
			return false;
		if (noChassis == null) {
			if (other.noChassis != null)
				return false;
		} else if (!noChassis.equals(other.noChassis))
			return false;
		if (nouveauVehicule != other.nouveauVehicule)
			return false;
		if (numeroLot == null) {
			if (other.numeroLot != null)
				return false;
		} else if (!numeroLot.equals(other.numeroLot))
			return false;
		if (pathToPicutre == null) {
			if (other.pathToPicutre != null)
				return false;
		} else if (!pathToPicutre.equals(other.pathToPicutre))
			return false;
		if (photo != other.photo)
			return false;
		if (reserve != other.reserve)
			return false;
		// The reserve list compares in order through List.equals, relying on
		// DataSendRerservation.equals.
		if (reserveVehicules == null) {
			if (other.reserveVehicules != null)
				return false;
		} else if (!reserveVehicules.equals(other.reserveVehicules))
			return false;
		if (tiersLivraison == null) {
			if (other.tiersLivraison != null)
				return false;
		} else if (!tiersLivraison.equals(other.tiersLivraison))
			return false;
		if (vin == null) {
			if (other.vin != null)
				return false;
		} else if (!vin.equals(other.vin))
			return false;
		return true;
	}

	/**
	 * Local id first, then remote, then -1: local null and remote 42 gives 42, and both null gives
	 * -1; the chosen Integer is unboxed to int.
	 */
	public int getIdDetailMission() {
		if(idDetailMission == null){
			if(idDetailMissionRemote != null)
				return idDetailMissionRemote;
			else
				return -1;
		}else
			return idDetailMission;
		
	}

	/**
	 * Accepts null, which makes getIdDetailMission fall back to the remote id.
	 */
	public void setIdDetailMission(Integer idDetailMission) {
		this.idDetailMission = idDetailMission;
	}

	/**
	 * Reports only the flag, not whether getReserves holds entries.
	 */
	public boolean hasReserves() {
		return  reserve;
	}

	/**
	 * Sets the flag that hasReserves returns and leaves the reserve list untouched.
	 */
	public void setHasReserves(boolean reserve) {
		this.reserve = reserve;
	}

	public boolean isNouveauVehicule() {
		return nouveauVehicule;
	}

	public void setNouveauVehicule(boolean nouveauVehicule) {
		this.nouveauVehicule = nouveauVehicule;
	}

	public String getNoChassis() {
		return noChassis;
	}

	public void setNoChassis(String noChassis) {
		this.noChassis = noChassis;
	}

	public String getImmat() {
		return immat;
	}

	public void setImmat(String immat) {
		this.immat = immat;
	}

	public String getMarque() {
		return marque;
	}

	public void setMarque(String marque) {
		this.marque = marque;
	}

	public String getModele() {
		return modele;
	}

	public void setModele(String modele) {
		this.modele = modele;
	}

	public String getNumeroLot() {
		return numeroLot;
	}

	public void setNumeroLot(String numeroLot) {
		this.numeroLot = numeroLot;
	}

	public String getTiersLivraison() {
		return tiersLivraison;
	}

	public void setTiersLivraison(String tiersLivraison) {
		this.tiersLivraison = tiersLivraison;
	}

	public boolean isPhoto() {
		return photo;
	}

	public void setPhoto(boolean photo) {
		this.photo = photo;
	}
	
	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	/**
	 * Changing this path changes equals and hashCode but not the Gson form.
	 */
	public String getPathToPicutre() {
		return pathToPicutre;
	}

	public void setPathToPicutre(String pathToPicutre) {
		this.pathToPicutre = pathToPicutre;
	}

	public String getEnleveLivre() {
		return enleveLivre;
	}

	public void setEnleveLivre(String enleveLivre) {
		this.enleveLivre = enleveLivre;
	}

	
	/**
	 * Returns the stored reserveVehicules list itself, which may be null.
	 */
	public List<DataSendRerservation> getReserves() {
		return reserveVehicules;
	}

	public void setReserves(List<DataSendRerservation> reserve) {
		this.reserveVehicules = reserve;
	}
	

	/**
	 * Unlike getIdDetailMission, this returns the boxed value, so callers see null when the remote
	 * id is unset.
	 */
	public Integer getIdDetailMissionRemote() {
		return idDetailMissionRemote;
	}

	public void setIdDetailMissionRemote(Integer idDetailMissionRemote) {
		this.idDetailMissionRemote = idDetailMissionRemote;
	}

	
}
