/*
 * Runs the login screen. It first gets storage, camera and location permissions on Android 6.0 and
 * later; older versions skip this step. It then sets up file logging, fills the form from saved
 * preferences and starts a background purge of stored data older than five days. A click on the
 * connect button reads the fields, asks for confirmation when the mileage is lower than the last
 * saved one, and sends the credentials on a background thread. On success it rebuilds
 * HomeActivity's static mission lists and maps from cached file names, saves the form values and
 * opens the home screen on the UI thread. On failure it shows a network error or a
 * user-not-recognized dialog.
 */
package com.misabex.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.misabex.R;
import com.misabex.STVAApplication;
import com.misabex.models.DataManager;
import com.misabex.models.basetype.CoupleDataNetworkResult;
import com.misabex.models.basetype.Data;
import com.misabex.models.basetype.DataSendConnexion;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.models.basetype.DataSendMissionValidation;
import com.misabex.models.basetype.DataUserConnexion;
import com.misabex.models.basetype.NetworkResult;
import com.misabex.models.basetype.SerializationDataUtils;
import com.misabex.network.NetworkUtils;
import com.misabex.utils.AlertDialogClickListener;
import com.misabex.utils.AlertDialogFragment;
import com.misabex.utils.Constant;
import com.misabex.utils.Constants;
import com.misabex.utils.SharedPreferencesManager;
import com.misabex.utils.StringXOR;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

@EActivity(R.layout.connection_activity)
public class ConnexionActivity extends STVAActivity {
    /**
     * Identifies this activity's own permission request in onRequestPermissionsResult; results for
     * any other code go to the superclass.
     */
    private static final int REQUEST_PERMISSIONS = 35454;
    /**
     * Key given to StringXOR both when the password is encoded in onConnexionSucceed and when it
     * is decoded in initViews, so both sides must use the same value.
     */
    private static final String SECRET = "passwd";

    @ViewById(R.id.connexion_edit_ids)
    EditText editLogin;
    @ViewById(R.id.connexion_edit_pswds)
    EditText editPswd;
    @ViewById(R.id.connexion_edit_lnumbers)
    EditText editLicense;
    @ViewById(R.id.connexion_edit_mileage)
    EditText editKM;

    /**
     * Loads a cached mission by file name and passes it to the public overload, which does nothing
     * if deserialisation returns null.
     */
    private static void setNumberOfVehicle(String fileName) {
        setNumberOfVehicle((DataSendMissionValidation) SerializationDataUtils.deserialiser(fileName));
    }

    /**
     * Counts the mission details whose getEnleveLivre equals "oui" (case ignored) and stores that
     * count in HomeActivity.missionNumberVehicle under the mission id, replacing any earlier
     * count. Example: details marked "OUI", "non" and "oui" store 2. A null argument changes
     * nothing.
     */
    public static void setNumberOfVehicle(DataSendMissionValidation dataSendMissionValidation) {
        if (dataSendMissionValidation != null) {
            // Created lazily, so the method still works when no login has set up the map yet.
            if (HomeActivity.missionNumberVehicle == null) {
                HomeActivity.missionNumberVehicle = new SparseArray<>();
            }
            int nbrVehicle = 0;
            List<DataSendDetailMission> listDetail = dataSendMissionValidation.getDetailsMission();
            for (DataSendDetailMission dataSendDetailMission : listDetail) {
                if (dataSendDetailMission.getEnleveLivre().equalsIgnoreCase("oui")) {
                    nbrVehicle++;
                }
            }
            if (HomeActivity.missionNumberVehicle.get(dataSendMissionValidation.getIdMission()) != null) {
                HomeActivity.missionNumberVehicle.remove(dataSendMissionValidation.getIdMission());
            }
            HomeActivity.missionNumberVehicle.put(dataSendMissionValidation.getIdMission(), nbrVehicle);
        }
    }

    /**
     * The toolbar's home button just closes this screen.
     */
    @OptionsItem(android.R.id.home)
    void onItemSelected() {
        finish();
    }

    /**
     * Runs once the views are injected. On Android 6.0 and later, initViews waits for the
     * permission result. Older versions grant permissions at install time, so setup happens at
     * once.
     */
    @AfterViews
    protected void buildView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermissions();
        } else {
            initViews();
        }
    }

    private void initViews() {
        // The logger is configured first, so later log calls go to the file it sets up.
        initLogger();
        enterMethod("buildView");
        // The license field is capped at Constants.MAX_LENGTH_IMMAT characters and upper-cased as
        // the user types; login and password keep only what ALPHA_NUMERIC_FILTER accepts.
        editLicense.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constants.MAX_LENGTH_IMMAT), new InputFilter.AllCaps()});
        editLogin.setFilters(new InputFilter[]{Constants.ALPHA_NUMERIC_FILTER});
        editPswd.setFilters(new InputFilter[]{Constants.ALPHA_NUMERIC_FILTER});
        editLogin.setText(SharedPreferencesManager.getInstance().getLoginString(this, "last_login", ""));
        editLicense.setText(SharedPreferencesManager.getInstance().getString(this, "last_license_number", ""));
        // -1 marks "no mileage saved" and is shown as an empty field rather than "-1".
        int km = SharedPreferencesManager.getInstance().getInteger(this, "last_mileage", -1);
        editKM.setText(km == -1 ? "" : km + "");
        long lastPasswordTime = SharedPreferencesManager.getInstance().getLong(this, "last_password_time", 0);
        // The saved password is restored only within one day (86,400,000 ms) of the last
        // successful login. Example: saved at time T, it is filled in until T + 86,400,000; after
        // that both keys are removed. A time of 0 means nothing was saved.
        if (lastPasswordTime > 0 && (lastPasswordTime + TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)) > System.currentTimeMillis()) {
            String savedPassword = SharedPreferencesManager.getInstance().getString(this, "last_password", null);
            if (savedPassword != null) {
                savedPassword = StringXOR.decode(savedPassword, SECRET);
                editPswd.setText(savedPassword);
            }
        } else {
            SharedPreferencesManager.getInstance().removePreferences(this, "last_password");
            SharedPreferencesManager.getInstance().removePreferences(this, "last_password_time");
        }
        // deleteOldDatas is @Background, so the form can be used while the purge runs.
        deleteOldDatas();
        exitMethod("buildView");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only the request made by initPermissions; an empty result array falls through to
        // super. A single denied permission closes the activity; otherwise setup continues as on
        // older versions.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (!allGranted) {
                finish();
            } else {
                initViews();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initPermissions() {
        // All three permissions are asked for in one call, so their results arrive in one
        // callback.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS);
    }

    private void initLogger() {
        final LogConfigurator logConfigurator = new LogConfigurator();

        // Log file is log.txt in a hidden folder, named after the app_name string, at the root of
        // external storage.
        logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "." + getString(R.string.app_name) + File.separator + "log.txt");
        // DEBUG for everything except org.apache loggers, which log only ERROR and above.
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        // 5 × 1024 × 1024 = 5,242,880 bytes per log file; each line is flushed at once.
        logConfigurator.setMaxFileSize(1024 * 1024 * 5);
        logConfigurator.setImmediateFlush(true);
        logConfigurator.configure();

        final Logger log = Logger.getLogger(STVAApplication.class);
        log.info("My Application Created");
    }

    @Click(R.id.connexion_about)
    void clickAbout() {
        enterMethod("clickAbout");
        startActivity(new Intent(this, AboutActivity_.class));
    }

    @Click(R.id.connexion_button)
    void clickConnexion() {
        enterMethod("clickConnexion");
        int km;
        try {
            // An empty or non-integer mileage becomes -1, which connectTo treats as an unfilled
            // field.
            km = Integer.parseInt(editKM.getText().toString().trim());
        } catch (Exception e) {
            km = -1;
        }
        connectTo(editLogin.getText().toString().trim(), editPswd.getText().toString().trim(), editLicense.getText().toString().trim(), km);
    }

    public void connectTo(final String login, final String password, final String licenseNumber, final int mileage) {
        enterMethod("connectTo", "login : " + login + ", licenseNumber : " + licenseNumber + ", mileage : " + mileage);
        // All three text fields must be non-empty and the mileage must not be -1; otherwise the
        // "fields not filled" dialog is shown.
        if (login.length() > 0 && password.length() > 0 && licenseNumber.length() > 0 && mileage != -1) {
            int lastKm = SharedPreferencesManager.getInstance().getInteger(this, "last_mileage", -1);
            // A lower mileage than last time is not rejected outright. Example: last saved 12000
            // and typed 11950 opens the confirmation dialog, while typed 12000 connects directly.
            // Yes connects anyway; No brings up the keyboard and focuses the mileage field.
            if (mileage < lastKm) {
                logger.info("mileage < lastKm");
                AlertDialogFragment fragment = AlertDialogFragment.newInstanceTB(getString(R.string.connexion_title), getString(R.string.error_km), getString(R.string.global_yes), getString(R.string.global_no), new AlertDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        tryToConnect(login, password, licenseNumber, mileage);
                    }

                    @Override
                    public void onNegativeClick() {
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editKM, InputMethodManager.SHOW_FORCED);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        editKM.requestFocus();
                    }
                });
                // Not cancellable, so the dialog can only be closed with one of its two buttons.
                fragment.setCancelable(false);
                fragment.show(getSupportFragmentManager(), "dialog");
            } else {
                tryToConnect(login, password, licenseNumber, mileage);
            }
        } else {
            logger.info("all field not filled");
            onFieldNotFilled();
        }
    }

    @Background
    protected void tryToConnect(final String login, final String password, String licenseNumber, final int mileage) {
        enterMethod("tryToConnect", "login : " + login + ", licenseNumber : " + licenseNumber + ", mileage : " + mileage);
        showProgressDialog(false, null, null);
        // Clears the in-memory cache before a new login so data held in memory is not reused.
        DataManager.getInstance().removeMemoryCache();
        DataSendConnexion dataSendConnexion = new DataSendConnexion(getString(R.string.app_lang), licenseNumber, mileage);
        CoupleDataNetworkResult coupleDataNetworkResult = NetworkUtils.getInstance().connection(login, password, dataSendConnexion);
        logger.info("connexion success : " + coupleDataNetworkResult.getNetworkResult().isSuccess());
        // Needs both a successful network result and a non-null payload; otherwise
        // onConnexionFailed runs.
        if (coupleDataNetworkResult.getNetworkResult().isSuccess() && coupleDataNetworkResult.getData() != null) {
            DataUserConnexion data = (DataUserConnexion) coupleDataNetworkResult.getData();
            // When handleWSError returns false, neither callback is called from here.
            if (handleWSError(data.getErrorResponse(), false)) {
                // Called before the scan below, which reads Constant.urlcachedirectory.
                setCachePath(login);
                // init
                HomeActivity.missionErrorPhotoSending = new ArrayList<>();
                HomeActivity.missionErrorSending = new ArrayList<>();
                HomeActivity.missionSending = new ArrayList<>();
                HomeActivity.missionSendSuccess = new ArrayList<>();
                HomeActivity.missionSendTime = new SparseArray<>();
                HomeActivity.missionNumberVehicle = new SparseArray<>();
                // Each cached file's name is a state prefix followed by the mission id.
                // error_send_ goes to missionErrorSending. send_ goes to missionSending and also
                // gets a vehicle count. sended_ goes to missionSendSuccess with its real mission
                // date and vehicle count. save_ only gets a vehicle count. Example: "send_42" adds
                // "42" to missionSending.
                File cacheDir = new File(Constant.urlcachedirectory);
                cacheDir.mkdirs();
                File[] list = cacheDir.listFiles();
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        File f = list[i];
                        if (f.isFile()) {
                            logger.debug("file : " + f.getName());
                            if (f.getName().startsWith("error_send_")) {
                                String missionId = f.getName().replace("error_send_", "");
                                logger.debug("DATA_ERROR_WHEN_SEND_TAG : " + missionId);
                                // The contains checks keep each mission id at most once per list.
                                if (!HomeActivity.missionErrorSending.contains(missionId)) {
                                    HomeActivity.missionErrorSending.add(missionId);
                                }
                            } else if (f.getName().startsWith("send_")) {
                                String missionId = f.getName().replace("send_", "");
                                logger.debug("DATA_SEND_TAG : " + missionId);
                                if (!HomeActivity.missionSending.contains(missionId)) {
                                    HomeActivity.missionSending.add(missionId);
                                }
                                setNumberOfVehicle(f.getName());
                            } else if (f.getName().startsWith("sended_")) {
                                String missionId = f.getName().replace("sended_", "");
                                DataSendMissionValidation dataSendMissionValidation = (DataSendMissionValidation) SerializationDataUtils.deserialiser(f.getName());
                                logger.debug("DATA_SENDED_TAG : " + missionId);
                                if (!HomeActivity.missionSendSuccess.contains(missionId)) {
                                    HomeActivity.missionSendSuccess.add(missionId);
                                    if (dataSendMissionValidation != null) {
                                        // Integer.parseInt requires the text after "sended_" to be
                                        // numeric. The lists hold mission ids as strings, while
                                        // the SparseArrays use them as int keys.
                                        HomeActivity.missionSendTime.put(Integer.parseInt(missionId), dataSendMissionValidation.getDtReelleMission());
                                        setNumberOfVehicle(dataSendMissionValidation);
                                    }
                                }
                                setNumberOfVehicle(f.getName());
                            } else if (f.getName().startsWith("save_")) {
                                logger.debug("DATA_SAVE_TAG");
                                setNumberOfVehicle(f.getName());
                            }
                        }
                    }
                }
                logger.info("check for photos sending");
                // Second scan, over the photos subfolder. photo_errorws_send_ and
                // photo_problem_send_ both put the mission in missionErrorPhotoSending.
                // photo_wait_send_ puts it in missionSending, the same list used for pending
                // mission data, where the contains check keeps it once.
                File photosDir = new File(Constant.urlcachedirectory + "photos/");
                cacheDir.mkdirs();
                list = photosDir.listFiles();
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        File f = list[i];
                        if (f.isFile()) {
                            if (f.getName().startsWith("photo_errorws_send_") || f.getName().startsWith("photo_problem_send_")) {
                                String missionId;
                                if (f.getName().startsWith("photo_errorws_send_")) {
                                    missionId = f.getName().replace("photo_errorws_send_", "");
                                } else {
                                    missionId = f.getName().replace("photo_problem_send_", "");
                                }
                                logger.debug("DATA_PHOTOS_ERROR_TAG || DATA_PHOTOS_PROBLEM_TAG : " + missionId);
                                if (!HomeActivity.missionErrorPhotoSending.contains(missionId)) {
                                    HomeActivity.missionErrorPhotoSending.add(missionId);
                                }
                            } else if (f.getName().startsWith("photo_wait_send_")) {
                                String missionId = f.getName().replace("photo_wait_send_", "");
                                logger.debug("DATA_PHOTOS_WAIT_TAG : " + missionId);
                                if (!HomeActivity.missionSending.contains(missionId)) {
                                    HomeActivity.missionSending.add(missionId);
                                }
                            }
                        }
                    }
                }
                // Reached only after both scans, so the home screen sees the rebuilt lists.
                onConnexionSucceed(login, password, licenseNumber, mileage);
            }
        } else {
            onConnexionFailed(coupleDataNetworkResult);
        }
    }

    @UiThread
    public void onConnexionSucceed(String login, String password, String licenseNumber, int mileage) {
        enterMethod("onConnexionSucceed");
        removeProgressDialog();
        // Resets HomeActivity.lastLanguage to null before the home screen opens.
        HomeActivity.lastLanguage = null;
        Bundle extras = new Bundle();
        extras.putString("login", login);
        extras.putString("license_number", licenseNumber);
        // Encode password
        password = StringXOR.encode(password, SECRET);

        SharedPreferencesManager.getInstance().saveLoginString(this, "last_login", login);
        SharedPreferencesManager.getInstance().saveString(this, "last_license_number", licenseNumber);
        SharedPreferencesManager.getInstance().saveInteger(this, "last_mileage", mileage);
        // Save password for one day (checked in initViews)
        SharedPreferencesManager.getInstance().saveString(this, "last_password", password);
        SharedPreferencesManager.getInstance().saveLong(this, "last_password_time", System.currentTimeMillis());
        startActivity(new Intent(this, HomeActivity_.class));
        // finish removes the login screen, so Back from the home screen does not return here.
        finish();
        exitMethod("onConnexionSucceed");
    }

    @UiThread
    public void onFieldNotFilled() {
        enterMethod("onFieldNotFilled");
        showInformationDialog(getString(R.string.error_title), getString(R.string.connexion_fields_not_filled));
        exitMethod("onFieldNotFilled");
    }

    @UiThread
    public void onConnexionFailed(CoupleDataNetworkResult coupleDataNetworkResult) {
        enterMethod("onConnexionFailed");
        removeProgressDialog();
        // Shows a dialog only when there is no payload; otherwise only the progress dialog is
        // removed here.
        if (coupleDataNetworkResult.getData() == null) {
            handleNetworkErrors(coupleDataNetworkResult.getNetworkResult(), false);
        }
        exitMethod("onConnexionFailed");
    }

    @Override
    public void handleNetworkErrors(NetworkResult networkResult, boolean showError) {
        enterMethod("handleNetworkErrors");
        if (networkResult != null) {
            if (networkResult.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                showInformationDialog(getString(R.string.connexion_title), getString(R.string.error_connexion_user_not_recognized));
                exitMethod("handleNetworkErrors - 401");
            } else {
                exitMethod("handleNetworkErrors - super");
                super.handleNetworkErrors(networkResult, showError);
            }
        }
    }

    @Background
    protected void deleteOldDatas() {
        enterMethod("deleteOldDatas");
        final File rootDir = new File(getFilesDir().getAbsolutePath() + "/cache/stva/");
        rootDir.mkdirs();
        File photoDir = new File(getFilesDir().getAbsolutePath() + "/cache/stva/obrerex2/photos/photo_wait_send_10");
        photoDir.mkdirs();
        List<File> list = getListFiles(rootDir);
        if (list != null) {
            logger.debug("deleteOldDatas => list.length " + list.size());
            for (File f : list) {
                logger.debug("deleteOldDatas => file : " + f.getAbsolutePath() + ", name : " + f.getName());
                // For mission files (send_, save_, sended_), the mission's photo folder
                // DCIM_STVA/<idMission>/ on external storage is emptied and removed before the
                // data file is deleted.
                if (f.isFile() && (f.getName().startsWith("send_") || f.getName().startsWith("save_") || f.getName().startsWith("sended_"))) {
                    DataSendMissionValidation dataWithPhoto = (DataSendMissionValidation) SerializationDataUtils.deserialiserWithFullPath(f.getAbsolutePath());
                    if (dataWithPhoto != null) {
                        logger.debug("deleteOldDatas => dataWithPhoto.getTimestampcreation() : " + dataWithPhoto.getTimestampcreation() + " System.currentTimeMillis() : " + System.currentTimeMillis() + "");
                        if ((System.currentTimeMillis() - dataWithPhoto.getTimestampcreation()) > 5 * 24 * 60 * 60 * 1000) {
                            // delete images
                            File directory = new File(Environment.getExternalStorageDirectory() + "/DCIM_STVA/" + dataWithPhoto.getIdMission() + "/");
                            if (directory.isDirectory()) {
                                String[] children = directory.list();
                                // Files are deleted one by one first, because File.delete only
                                // removes empty directories.
                                for (int i = 0; i < children.length; i++) {
                                    logger.debug("deleteOldDatas => delete photo : " + children[i] + ", in dir : " + directory.getAbsolutePath());
                                    new File(directory, children[i]).delete();
                                }
                                directory.delete();
                            }
                            // delete serializeData
                            logger.debug("deleteOldDatas => delete misison data : " + f.getName());
                            SerializationDataUtils.deleteFile(f);
                        }
                    }
                } else if (f.isFile()) {
                    Data dataToCheck = SerializationDataUtils.deserialiserWithFullPath(f.getAbsolutePath());
                    if (dataToCheck != null) {
                        logger.debug("deleteOldDatas => " + " dataToCheck.getTimestampcreation() : " + dataToCheck.getTimestampcreation() + " System.currentTimeMillis() : " + System.currentTimeMillis() + "");
                        if ((System.currentTimeMillis() - dataToCheck.getTimestampcreation()) > 5 * 24 * 60 * 60 * 1000) {
                            logger.debug("deleteOldDatas => " + " delete data : " + f.getName() + "");
                            SerializationDataUtils.deleteFile(f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursive depth-first list of the plain files under parentDir; the directories themselves
     * are not included.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                inFiles.add(file);
            }
        }
        return inFiles;
    }
}
