/*
 * Holds one mission's validation while the user works on it and sends it: send() posts the object
 * through the shared NetworkUtils instance to the validation URL and asks for the reply as
 * DataValidationMissionReturn. getName gives the text that names the saved copy, and isEmpty
 * returning false keeps every save from being skipped. equals and hashCode take in every field,
 * sent or local, so any edit to one of them makes the working copy differ from the one taken at
 * load time.
 */
package com.misabex.models.basetype;

import com.google.gson.annotations.Expose;
import com.misabex.network.NetworkUtils;
import com.misabex.utils.Constants;

import java.util.List;
import java.util.Objects;

/**
 * A mission as the user validates it. The @Expose fields are what the validation web service
 * receives; the address fields and hasMissionDtRelle stay on the device.
 */
public class DataSendMissionValidation extends DataSend {

	private static final long serialVersionUID = -3658845358296046998L;

	@Expose
	private int idMission;
	@Expose
	private long dtReelleMission;
	/**
	 * Not exposed, so the service never receives it, yet equals and hashCode include it: changing
	 * only this flag still counts as an edit.
	 */
	private boolean hasMissionDtRelle;
	@Expose
	private List<DataSendDetailMission> detailsMission;
	@Expose
	private String langue;
	/**
	 * The network fields below have setters but no getters; outside this class only serialization
	 * reads them.
	 */
	@Expose
	private String radioNetworkType;
	@Expose
	private String activeNetworkType;
	@Expose
	private boolean networkRoaming;
	@Expose
	private int nbVehiculesATraiter;
	@Expose
	private int nbVehiculesEnPlus;
	/**
	 * Local address and third-party fields: never sent, but each one takes part in equals, so
	 * editing any of them marks the mission as changed.
	 */
	private String adresse1;
	private String adresse2;
	private String adresse3;
	private String codePostal;
	private String ville;
	private String raisonSocialeTiers;
	private String infosSecurite;

	/**
	 * The mission id as text, for example 42 gives "42". It suffixes the save file name.
	 */
	@Override
	public String getName() {
		// Concatenating with "" turns the int into its decimal text; a negative id keeps its sign,
		// so -3 gives "-3".
		return "" + idMission;
	}

	@Override
	public CoupleDataNetworkResult send() {
		// Whatever postData returns is handed back unchanged; this method adds no handling of its
		// own.
		return NetworkUtils.getInstance().postData(Constants.URL_MISSION_VALIDATION, this,
				DataValidationMissionReturn.class);
	}

	/**
	 * Never empty, so DataGenericManager.save always writes it.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public Class<DataSendMissionValidation> getDataClass() {
		return DataSendMissionValidation.class;
	}

	/**
	 * Over the same fields as equals: MissionManager compares the mission with a copy taken when
	 * it was loaded to detect the user's changes.
	 */
	@Override
	public int hashCode() {
		// Takes the same seventeen fields as equals, so two equal objects always hash alike.
		return Objects.hash(idMission, dtReelleMission, hasMissionDtRelle, detailsMission, langue, radioNetworkType,
				activeNetworkType, networkRoaming, nbVehiculesATraiter, nbVehiculesEnPlus, adresse1, adresse2, adresse3,
				codePostal, ville, raisonSocialeTiers, infosSecurite);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing getClass instead of using instanceof means a subclass instance never equals
		// this class, which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass())
			return false;
		DataSendMissionValidation other = (DataSendMissionValidation) obj;
		// Primitives are compared with ==, references with Objects.equals, so two null fields
		// count as equal and nothing throws on null.
		return idMission == other.idMission && dtReelleMission == other.dtReelleMission
				&& hasMissionDtRelle == other.hasMissionDtRelle && networkRoaming == other.networkRoaming
				&& nbVehiculesATraiter == other.nbVehiculesATraiter && nbVehiculesEnPlus == other.nbVehiculesEnPlus
				&& Objects.equals(detailsMission, other.detailsMission) && Objects.equals(langue, other.langue)
				&& Objects.equals(radioNetworkType, other.radioNetworkType)
				&& Objects.equals(activeNetworkType, other.activeNetworkType)
				&& Objects.equals(adresse1, other.adresse1) && Objects.equals(adresse2, other.adresse2)
				&& Objects.equals(adresse3, other.adresse3) && Objects.equals(codePostal, other.codePostal)
				&& Objects.equals(ville, other.ville) && Objects.equals(raisonSocialeTiers, other.raisonSocialeTiers)
				&& Objects.equals(infosSecurite, other.infosSecurite);
	}

	public int getIdMission() {
		return idMission;
	}

	public void setIdMission(int idMission) {
		this.idMission = idMission;
	}

	public long getDtReelleMission() {
		return dtReelleMission;
	}

	public void setDtReelleMission(long dtReelleMission) {
		this.dtReelleMission = dtReelleMission;
	}

	public boolean isHasMissionDtRelle() {
		return hasMissionDtRelle;
	}

	public void setHasMissionDtRelle(boolean hasMissionDtRelle) {
		this.hasMissionDtRelle = hasMissionDtRelle;
	}

	/**
	 * Returns the held list itself, not a copy, so a caller can edit vehicles in place and those
	 * edits show up in equals.
	 */
	public List<DataSendDetailMission> getDetailsMission() {
		return detailsMission;
	}

	/**
	 * Stores the caller's list reference as it is; later changes to that list change this object
	 * too.
	 */
	public void setDetailsMission(List<DataSendDetailMission> detailsMission) {
		this.detailsMission = detailsMission;
	}

	public void setLangue(String langue) {
		this.langue = langue;
	}

	public void setRadioNetworkType(String radioNetworkType) {
		this.radioNetworkType = radioNetworkType;
	}

	public void setActiveNetworkType(String activeNetworkType) {
		this.activeNetworkType = activeNetworkType;
	}

	public void setNetworkRoaming(boolean networkRoaming) {
		this.networkRoaming = networkRoaming;
	}

	public void setNbVehiculesATraiter(int nbVehiculesATraiter) {
		this.nbVehiculesATraiter = nbVehiculesATraiter;
	}

	public void setNbVehiculesEnPlus(int nbVehiculesEnPlus) {
		this.nbVehiculesEnPlus = nbVehiculesEnPlus;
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

	public String getVille() {
		return ville;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}

	public String getRaisonSocialeTiers() {
		return raisonSocialeTiers;
	}

	public void setRaisonSocialeTiers(String raisonSocialeTiers) {
		this.raisonSocialeTiers = raisonSocialeTiers;
	}

	public String getInfosSecurite() {
		return infosSecurite;
	}

	public void setInfosSecurite(String infosSecurite) {
		this.infosSecurite = infosSecurite;
	}
}
