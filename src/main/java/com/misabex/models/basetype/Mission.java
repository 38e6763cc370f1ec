/*
 * Holds one mission record as a serializable bean: issuing and chartered company ids and names, a
 * third party, a three-line address with postcode and city, safety info, two vehicle counts, a
 * finished flag and two long dates. Every field has a plain getter and setter, and only
 * getTypeMission changes what it hands back. equals and hashCode both cover all twenty-two
 * instance fields, so two instances match only when every field matches. A field added later must
 * go into both methods, or equal objects could produce different hashes.
 */
package com.misabex.models.basetype;

import java.io.Serializable;

public class Mission implements Serializable {

	/**
	 * Fixed so that instances written with Java serialization can be read back while the class
	 * stays compatible; changing it makes older streams fail with InvalidClassException on read.
	 */
	private static final long serialVersionUID = 1789396853160573334L;

	private int idMission;

	private String codeOrganisation;

	private String idSocieteEmettrice;

	private String raisonSocialeSocieteEmettrice;

	private String idSocieteAffretee;

	private String raisonSocialeSocieteAffretee;

	/**
	 * Kept as a bare long with no unit enforced here, and it is 0 when never set, as is
	 * dateReelleMission.
	 */
	private long datePrevueMission;

	private String typeMission;

	private String idTiers;

	private String raisonSocialeTiers;

	private String adresse1;

	private String adresse2;

	private String adresse3;

	private String codePostal;

	private int idVille;

	private String ville;

	private String infosSecurite;

	private int nbVehiculeATraiter;

	private int vehiculesEnPlus;

	/**
	 * Defaults to false for a new instance and feeds hashCode as 1231 or 1237.
	 */
	private boolean termine;

	private long dateReelleMission;
	
	private String tiers;

	/**
	 * Starts at 1 and, for each field in a fixed order, multiplies the running value by 31 and
	 * adds that field's hash, using 0 for a null String; reordering these lines changes the values
	 * but not their agreement with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((adresse1 == null) ? 0 : adresse1.hashCode());
		result = prime * result + ((adresse2 == null) ? 0 : adresse2.hashCode());
		result = prime * result + ((adresse3 == null) ? 0 : adresse3.hashCode());
		result = prime * result + ((codeOrganisation == null) ? 0 : codeOrganisation.hashCode());
		result = prime * result + ((codePostal == null) ? 0 : codePostal.hashCode());
		// A long is folded to an int by XOR of its two 32-bit halves, e.g. 0x100000001L gives 1 ^
		// 1 = 0, the same result as Long.hashCode.
		result = prime * result + (int) (datePrevueMission ^ (datePrevueMission >>> 32));
		result = prime * result + (int) (dateReelleMission ^ (dateReelleMission >>> 32));
		// int fields are added as they are, so idMission 7 adds 7 before the next multiply by 31.
		result = prime * result + idMission;
		result = prime * result + ((idSocieteAffretee == null) ? 0 : idSocieteAffretee.hashCode());
		result = prime * result + ((idSocieteEmettrice == null) ? 0 : idSocieteEmettrice.hashCode());
		result = prime * result + ((idTiers == null) ? 0 : idTiers.hashCode());
		result = prime * result + idVille;
		result = prime * result + ((infosSecurite == null) ? 0 : infosSecurite.hashCode());
		result = prime * result + nbVehiculeATraiter;
		result = prime * result + ((raisonSocialeSocieteAffretee == null) ? 0 : raisonSocialeSocieteAffretee.hashCode());
		result = prime * result + ((raisonSocialeSocieteEmettrice == null) ? 0 : raisonSocialeSocieteEmettrice.hashCode());
		result = prime * result + ((raisonSocialeTiers == null) ? 0 : raisonSocialeTiers.hashCode());
		// Uses the same constants as Boolean.hashCode, so true and false add different terms.
		result = prime * result + (termine ? 1231 : 1237);
		result = prime * result + ((tiers == null) ? 0 : tiers.hashCode());
		result = prime * result + ((typeMission == null) ? 0 : typeMission.hashCode());
		result = prime * result + vehiculesEnPlus;
		result = prime * result + ((ville == null) ? 0 : ville.hashCode());
		return result;
	}

	/**
	 * Compares every field, Strings null-safely and primitives with !=, and returns false at the
	 * first difference found.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof means a subclass instance never equals a plain Mission,
		// which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		// The cast cannot fail here because the class check above has already passed.
		Mission other = (Mission) obj;
		if (adresse1 == null) {
			if (other.adresse1 != null)
				return false;
		} else if (!adresse1.equals(other.adresse1))
			return false;
		if (adresse2 == null) {
			if (other.adresse2 != null)
				return false;
		} else if (!adresse2.equals(other.adresse2))
			return false;
		if (adresse3 == null) {
			if (other.adresse3 != null)
				return false;
		} else if (!adresse3.equals(other.adresse3))
			return false;
		if (codeOrganisation == null) {
			if (other.codeOrganisation != null)
				return false;
		} else if (!codeOrganisation.equals(other.codeOrganisation))
			return false;
		if (codePostal == null) {
			if (other.codePostal != null)
				return false;
		} else if (!codePostal.equals(other.codePostal))
			return false;
		// Dates are compared as exact long values, so a difference of 1 makes the missions
		// unequal.
		if (datePrevueMission != other.datePrevueMission)
			return false;
		if (dateReelleMission != other.dateReelleMission)
			return false;
		if (idMission != other.idMission)
			return false;
		if (idSocieteAffretee == null) {
			if (other.idSocieteAffretee != null)
				return false;
		} else if (!idSocieteAffretee.equals(other.idSocieteAffretee))
			return false;
		if (idSocieteEmettrice == null) {
			if (other.idSocieteEmettrice != null)
				return false;
		} else if (!idSocieteEmettrice.equals(other.idSocieteEmettrice))
			return false;
		if (idTiers == null) {
			if (other.idTiers != null)
				return false;
		} else if (!idTiers.equals(other.idTiers))
			return false;
		if (idVille != other.idVille)
			return false;
		if (infosSecurite == null) {
			if (other.infosSecurite != null)
				return false;
		} else if (!infosSecurite.equals(other.infosSecurite))
			return false;
		if (nbVehiculeATraiter != other.nbVehiculeATraiter)
			return false;
		if (raisonSocialeSocieteAffretee == null) {
			if (other.raisonSocialeSocieteAffretee != null)
				return false;
		} else if (!raisonSocialeSocieteAffretee.equals(other.raisonSocialeSocieteAffretee))
			return false;
		if (raisonSocialeSocieteEmettrice == null) {
			if (other.raisonSocialeSocieteEmettrice != null)
				return false;
		} else if (!raisonSocialeSocieteEmettrice.equals(other.raisonSocialeSocieteEmettrice))
			return false;
		if (raisonSocialeTiers == null) {
			if (other.raisonSocialeTiers != null)
				return false;
		} else if (!raisonSocialeTiers.equals(other.raisonSocialeTiers))
			return false;
		if (termine != other.termine)
			return false;
		if (tiers == null) {
			if (other.tiers != null)
				return false;
		} else if (!tiers.equals(other.tiers))
			return false;
		if (typeMission == null) {
			if (other.typeMission != null)
				return false;
		} else if (!typeMission.equals(other.typeMission))
			return false;
		if (vehiculesEnPlus != other.vehiculesEnPlus)
			return false;
		if (ville == null) {
			if (other.ville != null)
				return false;
		} else if (!ville.equals(other.ville))
			return false;
		return true;
	}

	public int getIdMission() {
		return idMission;
	}

	public void setIdMission(int idMission) {
		this.idMission = idMission;
	}

	public String getCodeOrganisation() {
		return codeOrganisation;
	}

	public void setCodeOrganisation(String codeOrganisation) {
		this.codeOrganisation = codeOrganisation;
	}

	public String getIdSocieteEmettrice() {
		return idSocieteEmettrice;
	}

	public void setIdSocieteEmettrice(String idSocieteEmettrice) {
		this.idSocieteEmettrice = idSocieteEmettrice;
	}

	public String getRaisonSocialeSocieteEmettrice() {
		return raisonSocialeSocieteEmettrice;
	}

	public void setRaisonSocialeSocieteEmettrice(String raisonSocialeSocieteEmettrice) {
		this.raisonSocialeSocieteEmettrice = raisonSocialeSocieteEmettrice;
	}

	public String getIdSocieteAffretee() {
		return idSocieteAffretee;
	}

	public void setIdSocieteAffretee(String idSocieteAffretee) {
		this.idSocieteAffretee = idSocieteAffretee;
	}

	public String getRaisonSocialeSocieteAffretee() {
		return raisonSocialeSocieteAffretee;
	}

	public void setRaisonSocialeSocieteAffretee(String raisonSocialeSocieteAffretee) {
		this.raisonSocialeSocieteAffretee = raisonSocialeSocieteAffretee;
	}

	public long getDatePrevueMission() {
		return datePrevueMission;
	}

	public void setDatePrevueMission(long datePrevueMission) {
		this.datePrevueMission = datePrevueMission;
	}

	/**
	 * Substitutes an empty string for null, but equals and hashCode read the raw field, so a
	 * mission with a null type and one with "" return the same value here and still compare
	 * unequal.
	 */
	public String getTypeMission() {
		if (typeMission == null) {
			return "";
		}
		return typeMission;
	}

	/**
	 * Stores the value as given, null included; only the getter above maps null to "".
	 */
	public void setTypeMission(String typeMission) {
		this.typeMission = typeMission;
	}

	public String getIdTiers() {
		return idTiers;
	}

	public void setIdTiers(String idTiers) {
		this.idTiers = idTiers;
	}

	public String getRaisonSocialeTiers() {
		return raisonSocialeTiers;
	}

	public void setRaisonSocialeTiers(String raisonSocialeTiers) {
		this.raisonSocialeTiers = raisonSocialeTiers;
	}

	public String getAdresse1() {
		return adresse1;
	}

	public void setAdresse1(String adresse1) {
		this.adresse1 = adresse1;
	}

	public String getAdresse2() {
		return adresse2;
	}

	public void setAdresse2(String adresse2) {
		this.adresse2 = adresse2;
	}

	public String getAdresse3() {
		return adresse3;
	}

	public void setAdresse3(String adresse3) {
		this.adresse3 = adresse3;
	}

	public String getCodePostal() {
		return codePostal;
	}

	public void setCodePostal(String codePostal) {
		this.codePostal = codePostal;
	}

	public int getIdVille() {
		return idVille;
	}

	public void setIdVille(int idVille) {
		this.idVille = idVille;
	}

	public String getVille() {
		return ville;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}

	public String getInfosSecurite() {
		return infosSecurite;
	}

	public void setInfosSecurite(String infosSecurite) {
		this.infosSecurite = infosSecurite;
	}

	public int getNbVehiculeATraiter() {
		return nbVehiculeATraiter;
	}

	public void setNbVehiculeATraiter(int nbVehiculeATraiter) {
		this.nbVehiculeATraiter = nbVehiculeATraiter;
	}

	public int getVehiculesEnPlus() {
		return vehiculesEnPlus;
	}

	public void setVehiculesEnPlus(int vehiculesEnPlus) {
		this.vehiculesEnPlus = vehiculesEnPlus;
	}

	public boolean isTermine() {
		return termine;
	}

	public void setTermine(boolean termine) {
		this.termine = termine;
	}

	public long getDateReelleMission() {
		return dateReelleMission;
	}

	public void setDateReelleMission(long dateReelleMission) {
		this.dateReelleMission = dateReelleMission;
	}

	public String getTiers() {
		return tiers;
	}

	public void setTiers(String tiers) {
		this.tiers = tiers;
	}
}
