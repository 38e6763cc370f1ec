/*
 * Holds the working copy of one mission's validation data in a single shared instance and moves it
 * between the screens, the cache files and the network. startWorkingOnMission builds the copy from
 * the loaded mission details, merges it with the first cached state found for that mission id, and
 * keeps a deep copy so hasUserChangeMissionContent can detect edits. The detail and reservation
 * methods then edit that copy by detail id. Saving, marking as sending and sending go through the
 * static helpers, which also keep HomeActivity's id lists and the "send_"/"error_send_" files in
 * step.
 */
package com.misabex.models;

import android.content.Context;
import android.util.SparseArray;

import com.misabex.R;
import com.misabex.activities.ConnexionActivity;
import com.misabex.activities.HomeActivity;
import com.misabex.models.basetype.DataCorrespondanceListValidationMission;
import com.misabex.models.basetype.DataDetailMission;
import com.misabex.models.basetype.DataResponseListener;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.models.basetype.DataSendMissionValidation;
import com.misabex.models.basetype.DataSendRerservation;
import com.misabex.models.basetype.DataValidationMissionReturn;
import com.misabex.models.basetype.DetailMission;
import com.misabex.models.basetype.SerializationDataUtils;
import com.misabex.network.NetworkUtils;
import com.misabex.utils.Constant;
import com.misabex.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class MissionManager {
	public static Logger logger = Logger.getLogger(MissionManager.class);
	/**
	 * Created on the first getInstance call and kept for the life of the process, so the working
	 * copy below survives between screens.
	 */
	private static MissionManager instance = null;

	/**
	 * Source mission as loaded; its address, city, third-party name and safety info are copied
	 * onto the working copy on every merge.
	 */
	private DataDetailMission currentMission;
	/**
	 * dataSendMission is the copy the screens edit; initdataSendMission is a serialized deep copy
	 * taken right after the initial merge and used only for change detection.
	 */
	private DataSendMissionValidation dataSendMission, initdataSendMission;
	/**
	 * Highest detail id seen in the loaded details and in the cached history; addDetail increments
	 * it for new vehicles, e.g. ids 12 and 15 loaded give the next added vehicle id 16.
	 */
	private int lastDetailid = 0;

	public static MissionManager getInstance() {
		if (instance == null)
			instance = new MissionManager();
		return instance;
	}

	private MissionManager() {
	}

	/**
	 * Drops every trace of an earlier sending attempt: removes the mission id from the sending and
	 * error lists (creating empty lists when null so later add calls work) and deletes the "send_"
	 * and "error_send_" cache files named after mission.getName().
	 */
	private static void clearSendInformations(DataSendMissionValidation mission) {
		logger.info("Enter clearSendInformations, mission : "
				+ mission.getName());
		if (HomeActivity.missionSending == null)
			HomeActivity.missionSending = new ArrayList<String>();
		// The lists hold ids as strings, so the int is concatenated to "" to match; this also
		// makes remove take an Object rather than an index.
		if (HomeActivity.missionSending.contains("" + mission.getIdMission()))
			HomeActivity.missionSending.remove("" + mission.getIdMission());

		if (HomeActivity.missionErrorSending == null)
			HomeActivity.missionErrorSending = new ArrayList<String>();
		if (HomeActivity.missionErrorSending.contains("" + mission.getIdMission()))
			HomeActivity.missionErrorSending.remove("" + mission.getIdMission());

		File f = new File(Constant.urlcachedirectory + "send_"
				+ mission.getName());
		if (f.exists())
			SerializationDataUtils.deleteFile(f);
		f = new File(Constant.urlcachedirectory + "error_send_"
				+ mission.getName());
		if (f.exists())
			SerializationDataUtils.deleteFile(f);
	}

	/**
	 * Fills the fields the request needs just before it goes out: language from resources, radio
	 * and active network type, roaming flag, then per-detail flags and totals; the result reaches
	 * the caller through rl.
	 */
	public static void sendMission(Context context,
			DataSendMissionValidation missionToSend, DataResponseListener rl) {
		logger.info("Enter sendMission");
		missionToSend.setLangue(context.getString(R.string.app_lang));
		missionToSend.setRadioNetworkType(NetworkUtils.getMobileType(context));
		missionToSend.setActiveNetworkType(NetworkUtils.getNetworkType(context));
		missionToSend.setNetworkRoaming(NetworkUtils.getConnectionType(context) == Constants.CONNECTION_TYPE.ROAMING);

		int totalVehiclecount = 0;
		int newVehiclecount = 0;
		for (DataSendDetailMission detail : missionToSend.getDetailsMission()) {
			// Photo is true only for a non-null, non-empty picture path; null or "" gives false.
			detail.setPhoto(detail.getPathToPicutre() != null
					&& detail.getPathToPicutre().length() > 0);
			if (detail.isNouveauVehicule()) {

				newVehiclecount++;
				// The local id of a user-added vehicle is cleared, but the same value stays in
				// idDetailMissionRemote (addDetail sets both), which saveDataAsSended uses to
				// match the server's correspondences.
				detail.setIdDetailMission(null);
			}
			totalVehiclecount++;

			// Reserves are renumbered 1..n in list order on each send, so removals leave no gaps:
			// three reserves with the second removed go out as 1 and 2.
			int noReserve = 1;
			for (DataSendRerservation reserve : detail.getReserves()) {
				reserve.setNoReserve(noReserve);
				noReserve++;
			}

			detail.setHasReserves(!detail.getReserves().isEmpty());
		}
		// The total includes the new vehicles, e.g. five details of which two were added give 5
		// and 2.
		missionToSend.setNbVehiculesATraiter(totalVehiclecount);
		missionToSend.setNbVehiculesEnPlus(newVehiclecount);

		DataManager.sendValidationMission(missionToSend, rl);
		logger.info("Exit sendMission");
		return;
	}

	/**
	 * Runs after a successful send. For each user-added vehicle it scans the correspondences for
	 * the entry whose remote id equals the detail's idDetailMissionRemote and takes that entry's
	 * idDetailMission, e.g. a vehicle added locally as 16 with a returned pair (16, 4031) ends up
	 * with id 4031. It then clears sending state, records success and serializes the mission under
	 * the "sended_" prefix.
	 */
	public static void saveDataAsSended(DataValidationMissionReturn dvmr,
			DataSendMissionValidation mission) {
		logger.info("Enter saveDataAsSended");
		// With a null or empty correspondence list the details are left untouched, including their
		// hasReserves flag.
		if (dvmr.getCorresIdRemote() != null
				&& !dvmr.getCorresIdRemote().isEmpty()) {
			for (DataSendDetailMission detail : mission.getDetailsMission()) {
				if (detail.isNouveauVehicule()) {
					logger.debug("saveDataAsSendedsize corres : "
							+ dvmr.getCorresIdRemote().size());

					for (DataCorrespondanceListValidationMission corresp : dvmr
							.getCorresIdRemote()) {
						logger.debug("saveDataAsSendedsize getIdDetailMissionRemote() : "
								+ detail.getIdDetailMissionRemote().intValue()
								+ " corresp.getIdDetailMission() : "
								+ corresp.getIdDetailMissionRemote());
						if (detail.getIdDetailMissionRemote().intValue() == corresp
								.getIdDetailMissionRemote()) {
							logger.debug("saveDataAsSendedsize new id set : "
									+ corresp.getIdDetailMission());
							detail.setIdDetailMission(corresp
									.getIdDetailMission());
							break;
						}
					}
				}
				detail.setHasReserves(!detail.getReserves().isEmpty());
			}
		}

		clearSendInformations(mission);

		mission.setTimestampcreation(System.currentTimeMillis());
		
		if (HomeActivity.missionSendSuccess == null)
			HomeActivity.missionSendSuccess = new ArrayList<String>();

		if(HomeActivity.missionSendTime == null)
			HomeActivity.missionSendTime =new SparseArray<>();
		
		// Success is recorded once per mission id; if the id is already present, the stored real
		// date is not updated.
		if (!HomeActivity.missionSendSuccess.contains("" + mission.getIdMission())) {
			HomeActivity.missionSendSuccess.add("" + mission.getIdMission());
			HomeActivity.missionSendTime.put(mission.getIdMission(), mission.getDtReelleMission());
		}
		// Marks the real date as confirmed, so a later savecurrentMission keeps it instead of
		// resetting it to 0.
		mission.setHasMissionDtRelle(true);

		ConnexionActivity.setNumberOfVehicle(mission);
		SerializationDataUtils.serialization(mission, "sended_"
				+ mission.getName(), Constant.urlcachedirectory, true);
		logger.info("Exit saveDataAsSended");
		return;
	}

	/**
	 * Deep copy by a Java serialization round trip; orig and every object it reaches must be
	 * Serializable. Any IOException or ClassNotFoundException is printed and null is returned,
	 * which leaves hasUserChangeMissionContent reporting no change.
	 */
	public static Object copy(Object orig) {
		try {
			// Write the object out to a byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(orig);
			out.flush();
			out.close();
			bos.close();

			// Make an input stream from the byte array and read
			// a copy of the object back in.
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(bos.toByteArray()));
			return in.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resets the state and rebuilds the working copy from the loaded details, copying identity
	 * fields and clearing photo, reserves and third party, then overlays any cached state. With a
	 * null argument, currentMission and the snapshot become null while the previous working copy
	 * is kept.
	 */
	public void startWorkingOnMission(DataDetailMission currentMission) {
		logger.info("Enter startWorkingOnMission");
		this.currentMission = currentMission;
		// Clearing the snapshot first means hasUserChangeMissionContent returns false until the
		// merge below stores a new one.
		this.initdataSendMission = null;
		lastDetailid = 0;
		if (this.currentMission != null) {
			dataSendMission = new DataSendMissionValidation();
			dataSendMission.setIdMission(this.currentMission.getMission()
					.getIdMission());
			dataSendMission.setDtReelleMission(this.currentMission.getMission()
					.getDateReelleMission());
			dataSendMission
					.setDetailsMission(new ArrayList<DataSendDetailMission>());
			DataSendDetailMission dataSendDetailMission;
			for (DetailMission detailMission : this.currentMission
					.getDetailMission()) {
				dataSendDetailMission = new DataSendDetailMission();

				// Normalises the pickup/delivery value: null or any case of "oui" gives "oui",
				// "NON" gives "non", "Alerte" gives "alerte"; any other value leaves the field
				// unset on the new object.
				if (detailMission.getEnleveLivre() == null
						|| detailMission.getEnleveLivre().equalsIgnoreCase(
								"oui"))
					dataSendDetailMission.setEnleveLivre("oui");
				else if (detailMission.getEnleveLivre().equalsIgnoreCase("non"))
					dataSendDetailMission.setEnleveLivre("non");
				else if (detailMission.getEnleveLivre().equalsIgnoreCase(
						"alerte"))
					dataSendDetailMission.setEnleveLivre("alerte");
				if (lastDetailid < detailMission.getIdDetailMission())
					lastDetailid = detailMission.getIdDetailMission();

				logger.debug("startWorkingOnMission lastDetailid : "
						+ lastDetailid);
				dataSendDetailMission.setIdDetailMission(detailMission
						.getIdDetailMission());
				dataSendDetailMission.setImmat(detailMission.getImmat());
				dataSendDetailMission.setMarque(detailMission.getMarque());
				dataSendDetailMission.setModele(detailMission.getModele());
				dataSendDetailMission.setNoChassis(detailMission.getNoChassis());
				dataSendDetailMission.setNouveauVehicule(false);
				dataSendDetailMission.setNumeroLot(detailMission.getNumeroLot());
				dataSendDetailMission.setPhoto(false);
				dataSendDetailMission.setPathToPicutre(null);
				dataSendDetailMission.setHasReserves(false);
				dataSendDetailMission
						.setReserves(new ArrayList<DataSendRerservation>());
				dataSendDetailMission.setTiersLivraison(null);
				dataSendDetailMission.setVin(detailMission.getVin());

				dataSendMission.getDetailsMission().add(dataSendDetailMission);
			}
			// Runs after the fresh list is complete, because mergeDatas matches cached details
			// against it.
			mergeWithSavedFiles(currentMission);
		}
		logger.info("Exit startWorkingOnMission");
	}

	/**
	 * Swaps in the refreshed mission and merges the working copy with itself, so the detail list
	 * is kept as edited and only the address, city, third-party name and safety info are
	 * refreshed; init is false, so the snapshot stays the one from the initial load.
	 */
	public void startWorkingAfterRefresh(DataDetailMission currentMission) {
		logger.info("Enter startWorkingAfterRefresh");
		this.currentMission = currentMission;
		mergeDatas(dataSendMission, false, false);
		logger.info("Exit startWorkingAfterRefresh");
	}

	/**
	 * Reads only one cached state, by priority: "sended_" first, then "send_", then "save_"; only
	 * the "sended_" case is treated as already sent.
	 */
	private void mergeWithSavedFiles(DataDetailMission currentMission) {
		logger.info("Enter mergeWithSavedFiles");
		File saveFile = new File(Constant.urlcachedirectory + "save_"
				+ currentMission.getMission().getIdMission());
		File sendFile = new File(Constant.urlcachedirectory + "send_"
				+ currentMission.getMission().getIdMission());
		File sendedFile = new File(Constant.urlcachedirectory + "sended_"
				+ currentMission.getMission().getIdMission());

		DataSendMissionValidation historyDetail = null;
		boolean alreadySent = false;
		if (sendedFile.exists()) {
			logger.debug("mergeWithSavedFiles sendedFile exist");
			historyDetail = (DataSendMissionValidation) SerializationDataUtils
					.deserialiser("sended_"
							+ currentMission.getMission().getIdMission());
			alreadySent = true;
		} else if (sendFile.exists()) {
			logger.debug("mergeWithSavedFiles sendFile exist");
			historyDetail = (DataSendMissionValidation) SerializationDataUtils
					.deserialiser("send_"
							+ currentMission.getMission().getIdMission());
		} else if (saveFile.exists()) {
			logger.debug("mergeWithSavedFiles savedFile exist : "
					+ saveFile.getAbsolutePath());
			historyDetail = (DataSendMissionValidation) SerializationDataUtils
					.deserialiser("save_"
							+ currentMission.getMission().getIdMission());
		} else {
			logger.debug("mergeWithSavedFiles no files exist");
		}
		// With no file, historyDetail is null, so the fresh copy is kept as is but is still
		// snapshotted.
		mergeDatas(historyDetail, alreadySent, true);
		logger.info("Exit mergeWithSavedFiles");
	}

	/*
	 * Merges a stored mission state with the current details. When alreadySent is
	 * true, the stored state comes from an already sent mission; when init is
	 * true, the result is kept as the reference for change detection.
	 */
	private void mergeDatas(DataSendMissionValidation historyDetail,
			boolean alreadySent, boolean init) {
		logger.info("Enter mergeDatas");
		if (historyDetail != null) {
			logger.debug("mergeDatas, historyDetail : " + historyDetail);
			DataSendMissionValidation mergedHistory = new DataSendMissionValidation();
			mergedHistory.setIdMission(currentMission.getMission()
					.getIdMission());

			logger.debug("mergeDatas historyDetail.getDtReelleMission() : "
					+ historyDetail.getDtReelleMission() + " alreadySent : " + alreadySent);
			mergedHistory.setDtReelleMission(historyDetail.getDtReelleMission());
			mergedHistory.setHasMissionDtRelle(historyDetail
					.isHasMissionDtRelle());

			mergedHistory
					.setDetailsMission(new ArrayList<DataSendDetailMission>());
			for (DataSendDetailMission history : historyDetail
					.getDetailsMission()) {
				// Vehicles from the server, and after a send all vehicles, are kept only if their
				// id is still in the fresh list; the rest are dropped. After a send the fresh
				// detail is kept with the reserves, picture and third party from history;
				// otherwise the cached detail replaces it whole, keeping the user's edits. Unsent
				// user-added vehicles are kept as cached.
				if (!history.isNouveauVehicule() || alreadySent) {
					logger.debug("mergeDatas check for existing vehicle");
					for (DataSendDetailMission detail : dataSendMission
							.getDetailsMission()) {
						logger.debug("mergeDatas detail.getIdDetailMission() : "
								+ detail.getIdDetailMission()
								+ ", history : "
								+ history.getIdDetailMission());
						if (detail.getIdDetailMission() == history
								.getIdDetailMission()) {
							logger.debug("mergeDatas add vehicle : "
									+ detail.getIdDetailMission());
							if (alreadySent) {
								detail.setReserves(history.getReserves());
								detail.setPathToPicutre(history
										.getPathToPicutre());
								detail.setTiersLivraison(history
										.getTiersLivraison());

								mergedHistory.getDetailsMission().add(detail);
							} else
								mergedHistory.getDetailsMission().add(history);
							break;
						}
					}
				} else {
					logger.debug("mergeDatas add vehicle created by user");
					mergedHistory.getDetailsMission().add(history);

				}

				// Raising lastDetailid past cached ids keeps added vehicles from reusing one:
				// fresh maximum 15 plus a cached added vehicle 16 makes the next addDetail use 17.
				if (lastDetailid < history.getIdDetailMission())
					lastDetailid = history.getIdDetailMission();
				logger.debug("mergeDatas set2 lastDetailid : " + lastDetailid);

			}

			// Fresh details with no cached counterpart, such as vehicles added to the mission
			// since the last save, are appended after the cached ones.
			for (DataSendDetailMission detail : dataSendMission
					.getDetailsMission()) {
				boolean found = false;

				for (DataSendDetailMission history : historyDetail
						.getDetailsMission()) {
					if (detail.getIdDetailMission() == history
							.getIdDetailMission()) {
						found = true;
						break;
					}
				}
				if (!found) {
					logger.debug("mergeDatas add new vehicle : "
							+ detail.getIdDetailMission());
					mergedHistory.getDetailsMission().add(detail);
				}
			}

			dataSendMission = mergedHistory;
		} else {
			logger.debug("mergeDatas null historyDetail : " + historyDetail);
		}
		
		// These fields always come from the loaded mission, overriding whatever the cached state
		// held.
		dataSendMission.setAdresse1(currentMission.getMission().getAdresse1());
		dataSendMission.setAdresse2(currentMission.getMission().getAdresse2());
		dataSendMission.setAdresse3(currentMission.getMission().getAdresse3());
		dataSendMission.setCodePostal(currentMission.getMission().getCodePostal());
		dataSendMission.setVille(currentMission.getMission().getVille());
		dataSendMission.setRaisonSocialeTiers(currentMission.getMission().getRaisonSocialeTiers());
		dataSendMission.setInfosSecurite(currentMission.getMission().getInfosSecurite());

		// Taking the snapshot after the merge makes a restored cached state count as unchanged.
		if (init){
			logger.debug("mergeDatas set the init data");
			this.initdataSendMission = (DataSendMissionValidation) copy(dataSendMission);
		}

		logger.info("Exit mergeDatas");
	}

	/**
	 * Overwrites the editable fields of the first detail with the given id; an unknown id or no
	 * working copy does nothing. A null pathToPicture clears the picture, and sendMission later
	 * derives photo = false from it.
	 */
	public void updateDetail(int currentDetailId, String noChassis,
			String vin, String immat, String marque, String modele,
			String numeroLot, String tiersLivraison, String pathToPicture) {
		logger.info("Enter updateDetail");
		if (dataSendMission != null) {
			for (DataSendDetailMission detailToSend : dataSendMission
					.getDetailsMission()) {
				logger.debug("updateDetail detailToSend.getIdDetailMission() : "
						+ detailToSend.getIdDetailMission()
						+ ", detailId : "
						+ currentDetailId);
				if (detailToSend.getIdDetailMission() == currentDetailId) {
					detailToSend.setImmat(immat);
					detailToSend.setMarque(marque);
					detailToSend.setModele(modele);
					detailToSend.setNoChassis(noChassis);
					detailToSend.setNumeroLot(numeroLot);
					detailToSend.setTiersLivraison(tiersLivraison);
					detailToSend.setVin(vin);
					detailToSend.setPathToPicutre(pathToPicture);

					break;
				}
			}
		}
		logger.info("Exit updateDetail");
	}

	/**
	 * Adds a user-created vehicle using the next lastDetailid as both local and remote id, "oui"
	 * as pickup/delivery value and an empty reserve list; hasReserves and the photo flag are left
	 * for sendMission to compute.
	 */
	public void addDetail(String noChassis, String vin, String immat,
			String marque, String modele, String numeroLot,
			String tiersLivraison, String pathToPicture) {
		logger.info("Enter addDetail");
		if (dataSendMission != null) {

			DataSendDetailMission dataSendDetailMission = new DataSendDetailMission();
			lastDetailid++;
			logger.info("addDetail, lastDetailid : " + lastDetailid);
			dataSendDetailMission.setIdDetailMission(lastDetailid);
			dataSendDetailMission.setIdDetailMissionRemote(lastDetailid);
			dataSendDetailMission.setImmat(immat);
			dataSendDetailMission.setMarque(marque);
			dataSendDetailMission.setModele(modele);
			dataSendDetailMission.setEnleveLivre("oui");
			dataSendDetailMission.setNoChassis(noChassis);
			dataSendDetailMission.setNumeroLot(numeroLot);
			dataSendDetailMission.setTiersLivraison(tiersLivraison);
			dataSendDetailMission.setVin(vin);
			dataSendDetailMission.setNouveauVehicule(true);
			dataSendDetailMission.setPathToPicutre(pathToPicture);
			dataSendDetailMission
					.setReserves(new ArrayList<DataSendRerservation>());
			dataSendMission.getDetailsMission().add(dataSendDetailMission);
		}
		logger.info("Exit addDetail");
	}

	/**
	 * Stopping right after the removal keeps the for-each loop from advancing over the changed
	 * list, which would throw ConcurrentModificationException.
	 */
	public void removeDetail(int detailId) {
		logger.info("Enter removeDetail, detailId : " + detailId);
		if (dataSendMission != null) {
			for (DataSendDetailMission detailToSend : dataSendMission
					.getDetailsMission()) {
				if (detailToSend.getIdDetailMission() == detailId) {
					dataSendMission.getDetailsMission().remove(detailToSend);
					break;
				}
			}
		}
	}

	/**
	 * Removes through the iterator, so every reserve whose id matches resId ignoring case is
	 * removed in one pass; remaining reserves are renumbered at send time.
	 */
	public synchronized void removeReservationDetail(int detailId,
			String resId) {
		logger.info("Enter removeReservationDetail, detailId : " + detailId
				+ ", resId : " + resId);
		DataSendDetailMission detailToSend = getDetail(detailId);
		if (detailToSend != null) {

			Iterator<DataSendRerservation> resIterator = detailToSend.getReserves().iterator();
			while (resIterator.hasNext()) {
				if (resIterator.next().getReserveId().equalsIgnoreCase(resId)) {
					resIterator.remove();
				}
			}

		}
	}

	/**
	 * Linear search returning the first detail with the id, or null when there is no working copy
	 * or no match.
	 */
	public DataSendDetailMission getDetail(int detailId) {
		logger.info("Enter getDetail, detailId : " + detailId);
		if (dataSendMission != null) {
			for (DataSendDetailMission detail : dataSendMission
					.getDetailsMission()) {
				if (detail.getIdDetailMission() == detailId) {

					logger.info("Exit getDetail with data");
					return detail;
				}
			}
		}
		logger.info("Exit getDetail with null");
		return null;
	}

	/**
	 * Reserve ids are compared ignoring case, matching removeReservationDetail.
	 */
	public DataSendRerservation getReservation(int detailId, String reserveId) {
		logger.info("Enter getReservation, detailId : " + detailId
				+ ", resId : " + reserveId);
		DataSendDetailMission detailToSend = getDetail(detailId);
		if (detailToSend != null) {

			for (DataSendRerservation resToSend : detailToSend.getReserves()) {
				if (resToSend.getReserveId().equalsIgnoreCase(reserveId)) {
					logger.info("Exit getReservation with data");
					return resToSend;
				}
			}

		}
		logger.info("Exit getReservation with null");
		return null;
	}

	public DataSendMissionValidation getMissionToSend() {
		return dataSendMission;
	}

	/**
	 * Replaces the working copy only; currentMission, the snapshot and lastDetailid are left as
	 * they were.
	 */
	public void setCurrentMission(DataSendMissionValidation missionToSend) {
		this.dataSendMission = missionToSend;
	}

	/**
	 * Relies on DataSendMissionValidation.equals; with no snapshot (not yet loaded, or copy
	 * returned null) or no working copy it reports no change.
	 */
	public boolean hasUserChangeMissionContent() {
		logger.info("Enter hasUserChangeMissionContent,  initdataSendMission : "
				+ initdataSendMission
				+ ", dataSendMission : "
				+ dataSendMission);

		if (initdataSendMission != null && dataSendMission != null) {
			boolean change = !initdataSendMission.equals(dataSendMission);
			logger.info("Exit hasUserChangeMissionContent change : "+change);

			return change;
		} else {
			logger.info("Exit hasUserChangeMissionContent initdataSendMission is null");
			return false;
		}
	}

	/**
	 * Saves a draft: clears any sending state, resets the date to 0 unless a real date was
	 * confirmed, then saves with the "save_" prefix.
	 */
	public void savecurrentMission() {
		logger.info("Enter savecurrentMission");

		clearSendInformations(dataSendMission);
		if (!dataSendMission.isHasMissionDtRelle())
			dataSendMission.setDtReelleMission(0L);

		ConnexionActivity.setNumberOfVehicle(dataSendMission);
		DataManager.saveData(dataSendMission, Constant.urlcachedirectory,
				"save_");
	}

	public void savecurrentMissionAsSend() {
		logger.info("Enter savecurrentMissionAsSend");
		clearSendInformations(dataSendMission);

		// clearSendInformations has just created missionSending if it was null, so the list exists
		// here; the id is added once.
		if (!HomeActivity.missionSending.contains("" + dataSendMission.getIdMission())) 
			HomeActivity.missionSending.add("" + dataSendMission.getIdMission());
		
		// The date is kept from here on, unlike a plain draft save.
		dataSendMission.setHasMissionDtRelle(true);
		ConnexionActivity.setNumberOfVehicle(dataSendMission);
		DataManager.saveData(dataSendMission, Constant.urlcachedirectory,
				"send_");
	}

	public void sendcurrentMission(Context context, DataResponseListener rl) {
		logger.info("Enter sendcurrentMission");
		// Sends the current working copy; the caller should then pass the response to
		// savecurrentAsSendedData so the same object gets the server ids.
		MissionManager.sendMission(context, dataSendMission, rl);
	}

	public void savecurrentAsSendedData(DataValidationMissionReturn dvmr) {
		logger.info("Enter savecurrentAsSendedData");
		MissionManager.saveDataAsSended(dvmr, dataSendMission);

	}
}
