/*
 * Watches connectivity broadcasts and, when a network is connected and a user is logged in, drains
 * the on-disk cache on one background thread: first the serialized mission validations, then the
 * queued photo batches. sendDataMission sends each "send_" file through MissionManager and, from
 * the reply, deletes it, re-saves it as refused, or keeps it for a later pass. sendPhotos uploads
 * each photo of a batch and splits the failures into two retry files. Both passes update the
 * static status lists on HomeActivity and notify the registered callback, while the AtomicBoolean
 * lets only one worker thread start at a time.
 */
package com.misabex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.misabex.activities.HomeActivity;
import com.misabex.models.DataManager;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.CoupleDataNetworkResult;
import com.misabex.models.basetype.Data;
import com.misabex.models.basetype.DataPhotoReturn;
import com.misabex.models.basetype.DataPhotoSend;
import com.misabex.models.basetype.DataResponseListener;
import com.misabex.models.basetype.DataSendMissionValidation;
import com.misabex.models.basetype.DataValidationMissionReturn;
import com.misabex.models.basetype.NetworkResult;
import com.misabex.models.basetype.PhotoSend;
import com.misabex.models.basetype.STVABaseType;
import com.misabex.models.basetype.SerializationDataUtils;
import com.misabex.utils.Constant;
import com.misabex.utils.Constants;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * 
 * The main purpose are to manage connectivity state and send data
 * 
 */

public class STVANetworkManager {

	/**
	 * Created on the first call to getSTVANetworkManager and reused afterwards.
	 */
	private static STVANetworkManager instance;

	static Logger logger = Logger.getLogger(STVANetworkManager.class);

	/**
	 * Static and set to true here, but the constructor sets it to false, and each broadcast then
	 * overwrites it with the result of isNetworkAvailable.
	 */
	static boolean isConnected = true;

	NetworkManagerCallback callback;

	/**
	 * Set to true by compareAndSet just before the worker starts, and cleared in the worker's
	 * finally block.
	 */
	AtomicBoolean isSendingRunning;

	private STVANetworkManager() {
		// Until the first broadcast arrives, the shared flag reports no connection.
		isConnected = false;
		isSendingRunning = new AtomicBoolean();
		isSendingRunning.set(false);
	}

	public static STVANetworkManager getSTVANetworkManager() {
		if (instance == null) {
			instance = new STVANetworkManager();
		}
		return instance;
	}

	/**
	 * Walks every NetworkInfo the system reports and returns true at the first one in CONNECTED
	 * state; with three entries where the second is connected, the third is never read. A null
	 * manager, a null array, no connected entry or any exception all give false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		logger.info("Enter isNetworkAvailable");
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				logger.debug("connectivity null");
				return false;
			} else {
				logger.debug("connectivity check");
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("Exception : " + "isNetworkAvailable exception occured : " + e);
		}
		return false;

	}

	/**
	 * Hands out the same instance through getBroadcastReceiver; registering it for connectivity
	 * changes is up to the caller.
	 */
	final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			isConnected = isNetworkAvailable(context);
			// checking network status
			logger.debug("broadcastReceiver isConnected : " + isConnected);
			if (isConnected) {
				// The flag is set here, before the worker starts, and cleared after both passes
				// whatever they throw, so a broadcast arriving during a pass does not start
				// another one.
				if (!isSendingRunning.get()) {
					// The get() check above only skips work cheaply; compareAndSet is the real
					// guard, so if two broadcasts race, only the one that flips false to true
					// starts a thread. Without a connected user, no pass starts.
					if (NetworkUtils.getInstance().getConnectedUser() != null && isSendingRunning.compareAndSet(false, true)) {

						new Thread(new Runnable() {
						 

							@Override
							public void run() {
								// Passed on as the folder for new files; both passes list their
								// folders from Constant.urlcachedirectory themselves.
								String urlcachedirectory = Constant.urlcachedirectory;

								try {
									// Missions go first, so an accepted mission's photos, queued
									// by DataManager.savePhotosToSend, are already on disk if its
									// listener has run before sendPhotos lists the photo folder.
									sendDataMission(context, urlcachedirectory);
									sendPhotos(context, urlcachedirectory);
								} finally {
									isSendingRunning.set(false);
								}

							}
						}).start();

					}
				}
			}

		}
	};

	/**
	 * onDataSendInBackground is called from the mission listener and from sendPhotos on the worker
	 * thread, so the callback must not assume it runs on the UI thread.
	 */
	public void setCallback(NetworkManagerCallback callback) {
		logger.debug("Enter setCallback");
		this.callback = callback;
	}

	/**
	 * Creates the cache folder if needed, then deserialises and sends each regular file whose name
	 * starts with "send_". Each file has its own try block, so a file that fails to read or send
	 * is logged and the loop moves on to the next one.
	 */
	void sendDataMission(final Context context, String path) {
		logger.debug("Enter sendDataMission");
		File dataDir = new File(Constant.urlcachedirectory);
		dataDir.mkdirs();
		File[] list = dataDir.listFiles();

		for (int i = 0; i < list.length; i++) {
			try {
				final File currentFile = list[i];
				if (currentFile.isFile()) {
					if (currentFile.getName().startsWith("send_")) {
						final DataSendMissionValidation dataSend = (DataSendMissionValidation) SerializationDataUtils
								.deserialiser(currentFile.getName());
						logger.debug("send mission : " + dataSend.getIdMission());
						MissionManager.sendMission(context, dataSend, new DataResponseListener() {

							@Override
							public void finaldataloaded(Data data, NetworkResult feedback) {

								// Non-null data means the web service answered, whether it
								// accepted or refused the mission.
								if (data != null) {
									// delete only send_XXX file
									SerializationDataUtils.deleteFile(currentFile);
									// delete save_XXX
									File fileSave = new File(Constant.urlcachedirectory + "save_"
											+ dataSend.getName());
									// The matching "save_" file is named from dataSend.getName(),
									// not from the cache file's name.
									if (fileSave.exists()) {
										SerializationDataUtils.deleteFile(fileSave);
									}
									// Error types 3 and 4 in the reply mean refusal; any other
									// type counts as accepted.
									DataValidationMissionReturn dvmr = (DataValidationMissionReturn) data;
									// test if the server has refused the
									// mission
									if (dvmr.getErrorResponse().getTypeErreur() == 3
											|| dvmr.getErrorResponse().getTypeErreur() == 4) {
										// Mission refused by the web service
										logger.debug("Mission not accepted : " + dataSend.getIdMission());
										// Strips the prefix for the new file names, so "send_abc"
										// gives "abc", which is stored as "save_abc" and
										// "error_send_abc", and "abc" is the key moved between the
										// HomeActivity lists.
										String fileName = currentFile.getName().replace("send_", "");
										// Timestamps are reset to now and the flag is set on the
										// mission before it is saved again.
										dataSend.setTimestampcreation(System.currentTimeMillis());
										dataSend.setHasMissionDtRelle(true);
										dvmr.setTimestampcreation(System.currentTimeMillis());
										// set new name with only "save_" and not
										// "_send_"
										SerializationDataUtils.serialization(dataSend, path, "save_" + fileName);
										SerializationDataUtils.serialization(dvmr, path, "error_send_" + fileName);
										// HomeActivity may leave these lists null, so each pass
										// creates them before use.
										if (HomeActivity.missionErrorSending == null) {
											HomeActivity.missionErrorSending = new ArrayList<String>();
										}
										if (HomeActivity.missionSending == null) {
											HomeActivity.missionSending = new ArrayList<String>();
										}
										if (HomeActivity.missionSending.contains(fileName)) {
											HomeActivity.missionSending.remove(fileName);
										}
										logger.debug("broadcastReceiver : error when sending mission : "
												+ fileName);
										HomeActivity.missionErrorSending.add(fileName);
										if (callback != null) {
											callback.onDataSendInBackground();
										}

									} else {
										// Mission ok
										logger.debug("Mission accepted : " + dataSend.getIdMission());
										// MissionManager records the reply and the mission as
										// sent, then the mission's photos are queued for
										// sendPhotos.
										MissionManager.saveDataAsSended(dvmr, dataSend);
										// send photos linked to the mission
										DataManager.savePhotosToSend(dataSend);

									}
								} else {
									// Null data means the web service could not be reached. The
									// send_ file is kept, so the mission is tried again on the
									// next pass, and it stays marked as sending.
									if (HomeActivity.missionSending == null) {
										HomeActivity.missionSending = new ArrayList<String>();
									}
									// The contains check keeps a mission from being listed twice
									// when it fails on several passes.
									if (!HomeActivity.missionSending.contains("" + dataSend.getIdMission())) {
										HomeActivity.missionSending.add("" + dataSend.getIdMission());
									}
									if (callback != null) {
										callback.onDataSendInBackground();
									}
									logger.debug("Problem to access WS for mission : "
											+ dataSend.getIdMission());
								}
							}
						});

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Exception occurred  : " + e);
			}
		}
		logger.debug("Exit sendDataMission");
	}

	/**
	 * Scans the "photos/" subfolder for batch files named "photo_wait_send_" or
	 * "photo_problem_send_", one DataPhotoSend per mission. Photos the server refuses (types 3 or
	 * 4), that get another status code, or that return no data go to the "photo_errorws_send_<id>"
	 * list, which this method never reads back; photos not tried, rejected with 401 or never
	 * answered go to "photo_problem_send_<id>", which the next pass picks up again.
	 */
	void sendPhotos(Context context, String path) {
		logger.debug("Enter sendPhotos");
		File photoDir = new File(Constant.urlcachedirectory + "photos/");
		photoDir.mkdirs();

		File[] list = photoDir.listFiles();
		logger.debug("sendPhotos list : " + list.length);

		for (int i = 0; i < list.length; i++) {
			try {

				File file = list[i];
				logger.debug("photo file : " + file);
				DataPhotoSend listOfPhoto = null;
				if (file.isFile()) {
					if ((file.getName().startsWith("photo_wait_send_"))
							|| (file.getName().startsWith("photo_problem_send_"))) {
						// pop photo for the given mission
						listOfPhoto = (DataPhotoSend) SerializationDataUtils.deserialiser("photos/"
								+ file.getName());

						DataPhotoSend listPhotoLater = null;

						// A null or empty batch is deleted in the else branch below without
						// sending anything.
						if (listOfPhoto != null && listOfPhoto.getListOfPhoto() != null
								&& !listOfPhoto.isEmpty()) {

							logger.debug("send photos for mission : " + listOfPhoto.getIdMission()
									+ ", number of photo = " + listOfPhoto.getListOfPhoto().size());

							// An earlier error list is loaded so new failures are appended to it
							// rather than replacing it; if it is missing or unreadable, the
							// exception is ignored and a fresh list is made.
							try {
								listPhotoLater = (DataPhotoSend) SerializationDataUtils
										.deserialiser("photos/photo_errorws_send_"
												+ listOfPhoto.getIdMission());
							} catch (Exception e) {
								// no previous error list: a new one is created below
							}

							if (listPhotoLater == null) {
								logger.debug("create a new list of photos errors ");
								listPhotoLater = new DataPhotoSend();
							} else {
								logger.debug("an old list of photos errors exist");
							}
							// Always fresh, so writing it replaces any earlier
							// "photo_problem_send_" file for the mission, including the batch
							// being read now, which is deleted after the loop.
							DataPhotoSend listPhotoWithProblem = new DataPhotoSend();

							// set mission number
							listPhotoWithProblem.setIdMission(listOfPhoto.getIdMission());
							listPhotoLater.setIdMission(listOfPhoto.getIdMission());

							// The roaming, user and network checks run again for every photo, so a
							// lost connection or a 401 partway through sends the remaining photos
							// to the problem list.
							for (PhotoSend photoSend : listOfPhoto.getListOfPhoto()) {
								// see if the connection is in roaming and
								// send the picture if it's possible
								if ((NetworkUtils.getConnectionType(context) != Constants.CONNECTION_TYPE.ROAMING)
										&& NetworkUtils.getInstance().getConnectedUser() != null
										&& isNetworkAvailable(context)) {

									logger.debug("send photosn, call WS for : " + photoSend.getPathToFile());
									CoupleDataNetworkResult sendPicture = DataManager.sendPicture(
											photoSend.getPathToFile(), photoSend.getIdDetailMission(),
											photoSend.getNumeroReserve(), photoSend.getNumeroPhoto());

									if (sendPicture != null && sendPicture.getNetworkResult() != null) {
										// HTTP 200 only means the server answered; the error type
										// in the body still decides whether the photo was taken.
										if (sendPicture.getNetworkResult().getStatusCode() == HttpURLConnection.HTTP_OK) {
											logger.debug("send photos errorResponse : "
													+ ((DataPhotoReturn) sendPicture.getData())
															.getErrorResponse().getTypeErreur());
											if (((DataPhotoReturn) sendPicture.getData())
													.getErrorResponse().getTypeErreur() == 3
													|| ((DataPhotoReturn) sendPicture.getData())
															.getErrorResponse().getTypeErreur() == 4) {
												logger.debug("Photos send error code : "
														+ ((DataPhotoReturn) sendPicture.getData())
																.getErrorResponse().getTypeErreur()
														+ ", message user : "
														+ ((STVABaseType) sendPicture.getData())
																.getErrorResponse().getMessageErreurUser()
														+ ", message system : "
														+ ((DataPhotoReturn) sendPicture.getData())
																.getErrorResponse().getMessageErreurSysteme());

												listPhotoLater.getListOfPhoto().add(photoSend);
											} else {
												logger.debug("send photos success mission : "
														+ listOfPhoto.getIdMission());

											}
										} else if (sendPicture.getNetworkResult().getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
											logger.debug("Photos send failed = 401");
											// Clearing the user also makes the check above fail
											// for the rest of the batch: with three photos and a
											// 401 on the first, all three end in the problem list.
											listPhotoWithProblem.getListOfPhoto().add(photoSend);
											// user not authentified
											NetworkUtils.getInstance().removeConnectedUser();
										} else {
											logger.debug("Photos send error : "
													+ sendPicture.getNetworkResult().getStatusCode());

											listPhotoLater.getListOfPhoto().add(photoSend);

										}
									} else {
										if (sendPicture == null) {
											logger.debug("Photos send problem to reach the WS ");
											listPhotoWithProblem.getListOfPhoto().add(photoSend);

										} else if (sendPicture.getData() == null) {
											logger.debug("Photos send problem to error no data ret ");
											listPhotoLater.getListOfPhoto().add(photoSend);

										}

									}
								} else {
									logger.debug("Can not send photos for mission : "
											+ listOfPhoto.getIdMission());
									listPhotoWithProblem.getListOfPhoto().add(photoSend);
								}
							}

							// delete the file photo_send
							SerializationDataUtils.deleteFile(file);
							// The batch file has just been deleted, so only the photos still
							// pending are written back below, under the two retry names.
							if (HomeActivity.missionErrorPhotoSending == null) {
								HomeActivity.missionErrorPhotoSending = new ArrayList<String>();
							}
							if (HomeActivity.missionSending == null) {
								HomeActivity.missionSending = new ArrayList<String>();
							}
							if (HomeActivity.missionSendSuccess == null) {
								HomeActivity.missionSendSuccess = new ArrayList<String>();
							}
							// The mission counts as done only when both lists are empty; its id
							// then moves out of the sending and error lists into the success list.
							if (listPhotoLater.getListOfPhoto().isEmpty()
									&& listPhotoWithProblem.getListOfPhoto().isEmpty()) {
								// all photo has been well send
								logger.debug("All photos have been send for mission : "
										+ listOfPhoto.getIdMission());

								if (HomeActivity.missionErrorPhotoSending.contains(""
										+ listOfPhoto.getIdMission())) {
									HomeActivity.missionErrorPhotoSending.remove("" + listOfPhoto.getIdMission());
								}
								if (HomeActivity.missionSending.contains("" + listOfPhoto.getIdMission())) {
									HomeActivity.missionSending.remove("" + listOfPhoto.getIdMission());
								}
								if (!HomeActivity.missionSendSuccess.contains("" + listOfPhoto.getIdMission())) {
									HomeActivity.missionSendSuccess.add("" + listOfPhoto.getIdMission());
								}
							} else {
								// This list may hold failures from earlier passes, so the logged
								// count can be higher than this batch's failures.
								if (!listPhotoLater.getListOfPhoto().isEmpty()) {
									logger.debug(listPhotoLater.getListOfPhoto().size()
											+ "  photo(s) on error for mission : "
											+ listOfPhoto.getIdMission());
									if (!HomeActivity.missionErrorPhotoSending.contains(""
											+ listPhotoWithProblem.getIdMission())) {
										// listPhotoWithProblem carries the same mission id as the
										// batch, set before the loop.
										HomeActivity.missionErrorPhotoSending.add(""
												+ listPhotoWithProblem.getIdMission());
									}
									// The timestamp is set to now before the list is written back.
									listPhotoLater.setTimestampcreation(System.currentTimeMillis());

									// The list is written under the mission id, merging this
									// pass's failures with the earlier ones loaded above.
									SerializationDataUtils.serialization(listPhotoLater, path,
											"photos/photo_errorws_send_" + listOfPhoto.getIdMission());
								}

								if (!listPhotoWithProblem.getListOfPhoto().isEmpty()) {
									logger.debug(listPhotoWithProblem.getListOfPhoto().size()
											+ "  photo(s) with a problem for mission : "
											+ listOfPhoto.getIdMission());
									if (!HomeActivity.missionErrorPhotoSending.contains(""
											+ listPhotoWithProblem.getIdMission())) {
										HomeActivity.missionErrorPhotoSending.add(""
												+ listPhotoWithProblem.getIdMission());
									}
									// The timestamp is set to now before the file that the next
									// pass reads again is written.
									listPhotoWithProblem.setTimestampcreation(System.currentTimeMillis());
									SerializationDataUtils.serialization(listPhotoWithProblem, path,
											"photos/photo_problem_send_" + listOfPhoto.getIdMission());
								}

							}
							// The callback runs once for each batch that held photos, whatever the
							// outcome.
							if (callback != null) {
								callback.onDataSendInBackground();
							}

						} else {
							// delete the file : empty photo
							SerializationDataUtils.deleteFile(file);

						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				logger.debug("Exception : " + e);
			}
		}
		logger.debug("Exit sendPhotos");
	}

	/**
	 * Lets a screen hear that background sending changed the status lists on HomeActivity.
	 */
	public static interface NetworkManagerCallback {

		void onDataSendInBackground();

	}

	/**
	 * Returns the same receiver on every call, so it can be registered and unregistered with one
	 * reference.
	 */
	public BroadcastReceiver getBroadcastReceiver() {
		return broadcastReceiver;
	}

}
