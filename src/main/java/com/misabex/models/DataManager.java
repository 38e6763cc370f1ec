/*
 * Sends mission validations and photos to the server, keeps a disk record of photos still waiting
 * to be sent, and loads mission lists, mission details and reserve reference values on background
 * threads. Mission lists go through a three-slot in-memory cache indexed by the MISSION_LIST_*
 * constants: the first load for a type fills its slot, and later calls for that type answer from
 * the slot until removeMemoryCache replaces the array. Detail and reserve loads build a new
 * DataGenericManager with a GenericParser each time and keep nothing in memory. The photo path can
 * upload right away through sendPictures, or save a DataPhotoSend and move the mission id into
 * HomeActivity's missionSending list through savePhotosToSend.
 */
package com.misabex.models;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.misabex.R;
import com.misabex.activities.HomeActivity;
import com.misabex.models.basetype.CoupleDataNetworkResult;
import com.misabex.models.basetype.Data;
import com.misabex.models.basetype.DataDetailMission;
import com.misabex.models.basetype.DataGenericManager;
import com.misabex.models.basetype.DataMissionList;
import com.misabex.models.basetype.DataPhotoSend;
import com.misabex.models.basetype.DataReservation;
import com.misabex.models.basetype.DataResponseListener;
import com.misabex.models.basetype.DataSend;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.models.basetype.DataSendMissionValidation;
import com.misabex.models.basetype.DataSendRerservation;
import com.misabex.models.basetype.DataUserConnexion;
import com.misabex.models.basetype.PhotoSend;
import com.misabex.network.NetworkUtils;
import com.misabex.utils.Constant;
import com.misabex.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Classe principale, attention voir comment on met en cache les requettes en mémoire car
 * si il a trop de donnée lourde on risque d'avoir des problèmes
 */
public class DataManager {

	/**
	 * Logger
	 */
	public static Logger logger = Logger.getLogger(DataManager.class);
	
	/**
	 * Set by the constructor, so the object made by the first getInstance call is stored and
	 * returned by later calls.
	 */
	private static DataManager instance;
	
	/**
	 * Size of the pm array, one slot for each MISSION_LIST_* index from 0 to 2.
	 */
	private static final int NB_TYPE = 3;

	/**
	 * In-memory cache of mission lists, indexed by MISSION_LIST_* type
	 */
	DataGenericManager[] pm = new DataGenericManager[NB_TYPE];

	/**
	 * These indexes choose the pm slot and are also sent as typeLecture in the request URL and
	 * appended to the cache name, for example "missionlist0" followed by the language string.
	 */
	public static final int MISSION_LIST_TODAY = 0;
	public static final int MISSION_LIST_PREVIOUSDAY = 1;
	public static final int MISSION_LIST_NEXTDAY = 2;

	private DataManager() {
		instance = this;
	}

	public static DataManager getInstance() {
		if (instance == null) {
			return new DataManager();
		}
		return instance;
	}
	
	/**
	 * Runs on the caller's thread: sendData calls dsmv.send() directly and then notifies the
	 * listener.
	 */
	public static void sendValidationMission(DataSendMissionValidation dsmv, DataResponseListener dataResponseListener) {
		logger.info("Enter sendValidationMission");
		sendData(dsmv, dataResponseListener);
	}
	
	/**
	 * Uploads one photo at a time and ignores each result. A detail's main picture is sent with
	 * noReserve and noPhoto set to -1. Each reserve's photos are sent with that reserve's number
	 * and photo number 1 or 2.
	 */
	public static void sendPictures(DataSendMissionValidation dsmv) {
		logger.info("Enter sendPictures");
		for (DataSendDetailMission dsdm : dsmv.getDetailsMission()) {
			if (dsdm.getPathToPicutre() != null) {
				sendPicture(dsdm.getPathToPicutre(), dsdm.getIdDetailMission(), -1, -1);
			}
			if (dsdm.getReserves() != null && !dsdm.getReserves().isEmpty()) {
				for (DataSendRerservation dsr : dsdm.getReserves()) {
					if (dsr.getPathPhoto1() != null) {
						sendPicture(dsr.getPathPhoto1(), dsdm.getIdDetailMission(), dsr.getNoReserve(), 1);
					}
					if (dsr.getPathPhoto2() != null) {
						sendPicture(dsr.getPathPhoto2(), dsdm.getIdDetailMission(), dsr.getNoReserve(), 2);
					}
				}
			}
		}
	}
	
	/**
	 * Downsamples the photo and compresses it to JPEG quality 60 before upload. If the file is
	 * absent, can't be decoded as an image or reading throws IOException, the upload is still
	 * requested, with null bytes.
	 */
	public static CoupleDataNetworkResult sendPicture(final String pathToPhoto, final int idDetailMission
			, final int noReserve, final int noPhoto) {
		// This stays null unless a bitmap was decoded and compressed, and a null value makes the
		// upload carry null bytes.
		ByteArrayOutputStream baos = null;
		try {
			File file = new File(pathToPhoto);
			if (file.exists()) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass only fills outWidth and outHeight, without allocating pixels, so
				// the sample size can be chosen before the real decode.
				options.inJustDecodeBounds = true;
				FileInputStream fis = new FileInputStream(file);
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();
                
				// Power-of-two sample size bringing the larger side close to 600 px
				int scale = 1;
				if (options.outHeight > Constants.MAX_PHOTO_SIZE || options.outWidth > Constants.MAX_PHOTO_SIZE) {
				    // The exponent is log2 of the larger side divided by MAX_PHOTO_SIZE, rounded
				    // to the nearest integer. If MAX_PHOTO_SIZE is 600, a 2400 px side gives
				    // exponent 2 and scale 4, so the side becomes 600. A 1000 px side gives 0.74,
				    // which rounds to 1, so the scale is 2 and the side becomes 500. An 800 px
				    // side gives 0.42, which rounds to 0, so the scale is 1 and the side stays at
				    // 800.
				    scale = (int)Math.pow(2, (int) Math.round(Math.log(Constants.MAX_PHOTO_SIZE / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
				}
				
		        // Decode with inSampleSize
		        BitmapFactory.Options options2 = new BitmapFactory.Options();
		        // The decoder keeps one pixel in every scale pixels on each axis, so memory falls
		        // by about scale squared.
		        options2.inSampleSize = scale;
				FileInputStream fis2 = new FileInputStream(file);
		        // decodeStream returns null when the file is not a decodable image, which leaves
		        // baos null.
		        Bitmap bm = BitmapFactory.decodeStream(fis2, null, options2);
		        fis2.close();	        
		        
				if (bm != null) {
					baos = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
					// The pixel memory is released right after compression because only the JPEG
					// bytes are used afterwards.
					bm.recycle();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The argument order here is noPhoto before noReserve, the reverse of this method's
		// parameter order.
		return NetworkUtils.getInstance().sendPhoto("upload", idDetailMission, noPhoto, noReserve, baos != null ? baos.toByteArray() : null);
	}

	/**
	 * When dat is null, the listener is never called. Otherwise it gets exactly one normal call:
	 * (null, null) when send() returns null or throws, and the data with the network result in the
	 * other cases.
	 */
	private static void sendData(DataSend dat, DataResponseListener dataResponseListener) {
		logger.info("Enter sendData");
		if (dat != null) {
			try {
				CoupleDataNetworkResult result = dat.send();
				if (result == null) {
					dataResponseListener.finaldataloaded(null, null);
				} else if (result.getData() == null) {
					dataResponseListener.finaldataloaded(null, result.getNetworkResult());
				} else {
					dataResponseListener.finaldataloaded(result.getData(), result.getNetworkResult());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If the listener throws inside the try block, it is called again here with nulls.
				dataResponseListener.finaldataloaded(null, null);
			}
		}
	}

	/**
	 * Builds the same photo list as sendPictures, with the same -1 and 1/2 numbering, but saves it
	 * to the cache directory for a later upload instead of sending it. When the mission has no
	 * photos, nothing is saved and HomeActivity's lists are left unchanged.
	 */
	public static void savePhotosToSend(DataSendMissionValidation dsmv) {
		logger.info("Enter savePhotosToSend");
		DataPhotoSend pts = new DataPhotoSend();
		pts.setIdMission(dsmv.getIdMission());

		for (DataSendDetailMission dsdm : dsmv.getDetailsMission()) {
			if (dsdm.getPathToPicutre() != null) {
				logger.debug("savePhotosToSend => case 1 " + dsdm.getPathToPicutre() + ", " + dsdm.getIdDetailMission() + ",  -1, -1");
				pts.getListOfPhoto().add(new PhotoSend(dsdm.getPathToPicutre(), dsdm.getIdDetailMission(), -1, -1));
			}
			if (dsdm.getReserves() != null && !dsdm.getReserves().isEmpty()) {
				for (DataSendRerservation dsr : dsdm.getReserves()) {
					if (dsr.getPathPhoto1() != null) {
						logger.debug("savePhotosToSend => case 2 " + dsr.getPathPhoto1() + ", " + dsdm.getIdDetailMission() + ", " + dsr.getNoReserve() + ", 1");
						pts.getListOfPhoto().add(new PhotoSend(dsr.getPathPhoto1(), dsdm.getIdDetailMission(), dsr.getNoReserve(), 1));
					}
					if (dsr.getPathPhoto2() != null) {
						logger.debug("savePhotosToSend => case 3 " + dsr.getPathPhoto2() + ", " + dsdm.getIdDetailMission() + ", " + dsr.getNoReserve() + ", 2");
						pts.getListOfPhoto().add(new PhotoSend(dsr.getPathPhoto2(), dsdm.getIdDetailMission(), dsr.getNoReserve(), 2));
					}
				}
			}
		}
		if (!pts.getListOfPhoto().isEmpty()) {
			if (HomeActivity.missionSendSuccess == null) {
				HomeActivity.missionSendSuccess = new ArrayList<String>();
			}
			// The mission id is stored as a string. It moves from the success list to the sending
			// list, and the contains check keeps it from being added twice to missionSending.
			if (HomeActivity.missionSendSuccess.contains("" + dsmv.getIdMission())) {
				HomeActivity.missionSendSuccess.remove("" + dsmv.getIdMission());
			}
			if (HomeActivity.missionSending == null) {
				HomeActivity.missionSending = new ArrayList<String>();
			}
			if (!HomeActivity.missionSending.contains("" + dsmv.getIdMission())) {
				HomeActivity.missionSending.add("" + dsmv.getIdMission());
			}
			pts.setTimestampcreation(System.currentTimeMillis());
			DataGenericManager.save(pts, Constant.urlcachedirectory, "photos/photo_wait_send_");
		}
	}
	
	/**
	 * Returns at once, and the save happens on a new thread. Failures are only logged, so the
	 * caller cannot tell whether the save succeeded.
	 */
	public static void saveData(final DataSend dat, final String folderPath, final String tag) {
		logger.info("Enter saveData");
		Thread t = new Thread(new Runnable() {
			public void run() {
				// This prepares a Looper for the new thread so that code which needs one, such as
				// a Handler, can run there. loop() is never called.
				Looper.prepare();
				try {
					if (dat != null) {
						dat.setTimestampcreation(System.currentTimeMillis());
						DataGenericManager.save(dat, folderPath, tag);
						// On success, the method returns before the exit log, so "Exit saveData"
						// appears only when dat is null or the save threw.
						return;
					}
				} catch (Exception e) {
					logger.error("saveData : " + e);
				}
				logger.info("Exit saveData");
			}
		});
		t.start();
	}

	/**
	 * If missionsType matches none of the three branches, nothing is loaded and the listener is
	 * never called.
	 */
	public void getDataMissions(Activity activity, Constants.HOME_LIST_TYPE missionsType, DataResponseListener dataResponseListener) {
		logger.info("Enter getDataMissions, missionsType : " + missionsType);
		// This local pm hides the cache field of the same name.
		DataGenericManager pm = null;
		String key="";
		// The language is part of the URL and the cache name, but the memory slot is chosen by
		// type alone. A list loaded in one language therefore answers later calls for that type
		// until removeMemoryCache runs.
		String lang = activity.getResources().getString(R.string.app_lang);
		logger.debug("getDataMission lang : " + lang);
		if (missionsType == Constants.HOME_LIST_TYPE.TODAY) {
			key = String.format("LectureListeMissions?langue=%1$s&typeLecture=%2$s", lang, "" +MISSION_LIST_TODAY);
	        pm = new DataGenericManager("missionlist" +MISSION_LIST_TODAY + lang
	        		, new GenericParser(activity, key, DataMissionList.class), -1);
	        memoryCall(dataResponseListener, MISSION_LIST_TODAY, pm);
		} else if (missionsType == Constants.HOME_LIST_TYPE.NEXT_DAY) {
			key = String.format("LectureListeMissions?langue=%1$s&typeLecture=%2$s", lang, "" + MISSION_LIST_NEXTDAY);
	        pm = new DataGenericManager("missionlist" +MISSION_LIST_NEXTDAY + lang
	        		, new GenericParser(activity, key, DataMissionList.class), -1);
	        memoryCall(dataResponseListener, MISSION_LIST_NEXTDAY, pm);
		} else if (missionsType == Constants.HOME_LIST_TYPE.PREVIOUS_DAY) {
			key = String.format("LectureListeMissions?langue=%1$s&typeLecture=%2$s", lang, "" + MISSION_LIST_PREVIOUSDAY);
	        pm = new DataGenericManager("missionlist" +MISSION_LIST_PREVIOUSDAY + lang
	        		, new GenericParser(activity, key, DataMissionList.class), -1);
	        memoryCall(dataResponseListener, MISSION_LIST_PREVIOUSDAY, pm);
		}
		logger.info("Exit getDataMissions, missionsType : " + missionsType);
	}

	/**
	 * Mission details skip the memory slots: each call loads again under the cache name
	 * "missiondetail" followed by the id.
	 */
	public void getDataMissionDetail(Activity activity, int idMission, DataResponseListener dataResponseListener) {
		logger.info("Enter getDataMissionDetail, idMission : " + idMission);
		String key = String.format("LectureDetailMission?langue=%1$s&idMission=%2$s"
				, activity.getResources().getString(R.string.app_lang), "" + idMission);
        DataGenericManager pm = new DataGenericManager("missiondetail" + idMission
        		, new GenericParser(activity, key, DataDetailMission.class), -1);
        memoryCallwithId(dataResponseListener, pm);
		logger.info("Exit getDataMissionDetail, idMission : " + idMission);
	}

	public void getDataReservationValues(Activity activity, int idGroup, DataResponseListener dataResponseListener) {
		logger.info("Enter getDataReservationValues, idGroupe : " + idGroup);
		DataUserConnexion duc = NetworkUtils.getInstance().getConnectedUser();
		// With no connected user, nothing is requested and the listener is never called.
		if (duc != null) {
			String key = String.format("LectureReferenceReserve?langue=%1$s&idGroupe=%2$s&codeOrganisation=%3$s"
	    			, activity.getResources().getString(R.string.app_lang), "" + idGroup, "" + duc.getCodeOrganisation());
	        DataGenericManager pm = new DataGenericManager("reservation" + idGroup + duc.getCodeOrganisation()
	        		+ activity.getResources().getString(R.string.app_lang), new GenericParser(activity, key, DataReservation.class), -1);
	        memoryCallwithId(dataResponseListener, pm);
		}
		logger.info("Exit getDataReservationValues, idGroupe : " + idGroup);
	}

	/**
	 * Runs on a new thread. An already filled slot answers through compute(res), and the
	 * datamanager passed in is then ignored. The slot is chosen by idType alone, in the cache as
	 * it was when the thread started: removeMemoryCache may swap in a new one meanwhile.
	 */
	private void memoryCall(final DataResponseListener res, final int idType, final DataGenericManager datamanager) {
		logger.info("Enter memoryCall");
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				final DataGenericManager[] slots = pm;
				try {
					if (slots[idType] != null) {
						slots[idType].compute(res);
						return;
					} else {
						// The slot is filled before the load starts, so a second call for the same
						// type made during the load calls compute on this manager.
						slots[idType] = datamanager;
						datamanager.load(res);
						// Do not keep an empty result in the memory cache
						if (datamanager.getData() == null || datamanager.getData().isEmpty()) {
							slots[idType] = null;
						}
					}
				} catch (Exception e) {
					logger.error("memoryCall : " + e);
				}
				logger.info("Exit memoryCall");
			}
		});
		t.start();
	}
	
	/**
	 * Loads on a new thread every time and stores nothing in pm. If load throws, the error is only
	 * logged, and whether the listener was told depends on load.
	 */
	private void memoryCallwithId(final DataResponseListener res, final DataGenericManager datamanager) {
		logger.info("Enter memoryCallwithId");
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					datamanager.load(res);
				} catch (Exception e) {
					logger.error("memoryCallwithId : " + e);
				}
				logger.info("Exit memoryCallwithId");
			}
		});
		t.start();
	}
	
	public void removeMemoryCache() {
		logger.info("Enter removeMemoryCache");
		// The array is replaced rather than cleared. Threads already running keep writing to the
		// array they captured, so their results do not reach the new cache.
		pm = new DataGenericManager[NB_TYPE];
	}

	/**
	 * id is a MISSION_LIST_* index. Out-of-range ids and empty slots return null, and a slot whose
	 * load is still running returns whatever getData holds at that moment.
	 */
	public Data getDataFromCache(int id) {
		logger.info("Enter getDataFromCache, id : " + id + ", pm : " + pm);
		if (pm != null && id >= 0 && id < pm.length) {
			if (pm[id] != null) {
				logger.info("Exit getDataFromCache, pm.length : " + pm.length);
				return pm[id].getData();
			}
		}
		logger.info("Exit getDataFromCache null");
		return null;
	}
	
}
