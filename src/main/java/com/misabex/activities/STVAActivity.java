/*
 * Base activity behaviour for the app's screens: session and logout handling, dialogs, photo
 * capture and picking, and server error routing. onCreate registers a receiver for the logout
 * broadcast that onDisconnectUser sends, so each registered activity finishes when the user logs
 * out. Between onStart and onStop the shared connectivity receiver and the analytics tracker are
 * active, and onResume either reports an expired session or sets the per-user cache directory.
 * Dialogs are fragments looked up by tag, so a second call with the same tag is dropped while one
 * is shown. Shared state lives in static fields of HomeActivity and Constant and in the singleton
 * managers.
 */
package com.misabex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.analytics.tracking.android.EasyTracker;
import com.misabex.R;
import com.misabex.models.DataManager;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.ErrorResponse;
import com.misabex.models.basetype.NetworkResult;
import com.misabex.network.NetworkUtils;
import com.misabex.network.STVANetworkManager;
import com.misabex.utils.AlertDialogClickListener;
import com.misabex.utils.AlertDialogFragment;
import com.misabex.utils.AlertDialogOneCLickListener;
import com.misabex.utils.Constant;
import com.misabex.utils.ProgressDialogFragment;

import fr.obrerex.common.activities.BaseActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.UUID;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.apache.log4j.Logger;

/**
 * Activity de base gérant la connexion Internet
 */
@EActivity
public class STVAActivity extends BaseActivity {

    /**
     * Request code lors de l'ouverture de l'appareil photo
     */
    public static final int SCAN_REQUEST_CODE_TAKE_PICTURE = 4;

    /**
     * Request code lors de la sélection de l'image dans la galerie proposée par android
     */
    public static final int SCAN_REQUEST_CODE_SELECT_PICTURE = 5;

    /**
     * Set in onCreate, so it is null before super.onCreate returns; the enterMethod/exitMethod
     * helpers and the logout receiver all depend on it.
     */
    public Logger logger;
    /**
     * Registered in onCreate for the logout action and removed in onDestroy. The activity that
     * sends the broadcast is registered too, so it also finishes through this receiver.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("Logout in progress");
            finish();
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass() gives the runtime subclass, so log lines name the concrete screen rather than
        // this base class. This must run before enterMethod, which logs through this field.
        logger = Logger.getLogger(getClass());
        enterMethod("onCreate");
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one sent in onDisconnectUser exactly, or the receiver
        // never fires.
        intentFilter.addAction("com.misabex.ACTION_LOGOUT");
        registerReceiver(receiver, intentFilter);


    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            // Pairs with the registration in onCreate. Unregistering is done before
            // super.onDestroy while the context is still fully valid.
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }


    /**
     * Méthode d'enter standardisé pour les logs permettant de connaitre le fichier et la méthode appelant
     * @param methodSignature signature de la méthode
     */
    public void enterMethod(String methodSignature) {
        logger.debug(methodSignature + ": enter");
    }

    /**
     * Méthode d'exit standardisé pour les logs permettant de connaitre le fichier et la méthode appelant
     * @param methodSignature signature de la méthode
     */
    public void exitMethod(String methodSignature) {
        logger.debug(methodSignature + ": exit");
    }

    /**
     * Méthode d'enter  standardisée pour les logs  permettant de connaitre le fichier et la méthode appelant
     * @param methodSignature signature de la méthode
     * @param parameters paramètres
     */
    public void enterMethod(String methodSignature, String parameters) {
        logger.debug(methodSignature + ": enter, " + parameters);
    }

    /**
     * Méthode d'exit standardisée pour les logs permettant de connaitre le fichier et la méthode appelant
     * @param methodSignature signature de la méthode
     * @param result résultat de la méthode
     */
    public void exitMethod(String methodSignature, String result) {
        logger.debug(methodSignature + ": exit, " + result);
    }

    /*
    On onStart, on enregistre le receiver de changement de connexion
    et on démarre le suivi analytics
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is the single instance held by the STVANetworkManager singleton. It is
        // registered only while this activity is started and must be unregistered in onStop with
        // the same object.
        registerReceiver(STVANetworkManager.getSTVANetworkManager().getBroadcastReceiver(), filter);

        // Analytics start and stop are paired with onStart and onStop so the tracker sees each
        // visible period of the activity.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Must mirror the onStart registration; unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered on this context.
        unregisterReceiver(STVANetworkManager.getSTVANetworkManager().getBroadcastReceiver());
        EasyTracker.getInstance(this).activityStop(this);
    }


    /**
     * Appelée lorsque l'utilisateur se déconnecte
     * Affiche la page de connexion et clot l'activité actuelle
     */
    public void onDisconnectUser() {
        // Resets the static mission status kept on HomeActivity and the current mission, so
        // nothing from the previous session is shown to the next user.
        HomeActivity.missionErrorSending = null;
        HomeActivity.missionErrorPhotoSending = null;
        HomeActivity.missionSending = null;
        HomeActivity.missionSendSuccess = null;
        HomeActivity.missionSendTime = null;
        HomeActivity.missionNumberVehicle = null;
        MissionManager.getInstance().setCurrentMission(null);

        // Once the user is cleared, onResume treats any screen other than login and about as
        // having an expired session.
        NetworkUtils.getInstance().removeConnectedUser();
        //suppresion des données en memoire
        DataManager.getInstance().removeMemoryCache();
        //envoi du broadcast de déconnexion
        Intent intent = new Intent();
        // Every activity registered in onCreate receives this and finishes, including this one.
        intent.setAction("com.misabex.ACTION_LOGOUT");
        sendBroadcast(intent);

        // On the login screen itself no new login screen is opened. Elsewhere the login screen is
        // started before this activity is finished.
        if (!(this instanceof ConnexionActivity_)) {
            Intent connexionIntent = new Intent(this, ConnexionActivity_.class);
            startActivity(connexionIntent);
            finish();
        }
    }

    /**
     * With no connected user on a screen other than login or about, the session dialog is shown.
     * With a user whose login is set while the cache directory is still unset, the directory is
     * built from that login. Once Constant.urlcachedirectory is set it is kept for later resumes.
     */
    protected void onResume() {
        super.onResume();

        if (NetworkUtils.getInstance().getConnectedUser() == null &&
                !(this instanceof ConnexionActivity_) && !(this instanceof AboutActivity_))
            onSessionExpired();
        else if (NetworkUtils.getInstance().getConnectedUser() != null && Constant.urlcachedirectory == null && NetworkUtils.getInstance().getConnectedUser().getLogin() != null) {
            setCachePath(NetworkUtils.getInstance().getConnectedUser().getLogin());
        }

    }

    /**
     * Builds the per-user cache path under the app's internal files directory. For uid "jdoe" this
     * gives <filesDir>/cache/stva/jdoe/ and a photos/ subfolder inside it. The path is stored in
     * the static Constant field, so every activity shares it.
     */
    protected void setCachePath(String uid) {
        Constant.urlcachedirectory = getFilesDir().getAbsolutePath() + "/cache/stva/" + uid + "/";
        logger.debug("cache directory instantiated: " + Constant.urlcachedirectory);

        File dirs = new File(Constant.urlcachedirectory);
        // mkdirs also creates missing parents; its boolean result is not checked.
        dirs.mkdirs();
        //on créé le répertoire pour les photos
        dirs = new File(Constant.urlcachedirectory + "photos/");
        dirs.mkdirs();
    }


    private void onSessionExpired() {
        // Uses the "dialog" tag shared with the information dialogs, so removeInformationsDialog
        // can remove it and showInformationDialog will not stack another on top of it.
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                getString(R.string.error_title),
                getString(R.string.error_http_401),
                new AlertDialogOneCLickListener() {
                    @Override
                    public void onPositiveClick() {
                        onDisconnectUser();
                    }
                });
        // Not cancelable, so the positive button, which logs out, is the only way to close it.
        alertDialogFragment.setCancelable(false);
        alertDialogFragment.show(getSupportFragmentManager(), "dialog");
    }


    @UiThread
    public void showInformationDialog(String title, String message) {
        // With killOnDismiss false the dialog is cancelable and its button only closes it.
        showInformationDialogWithKill(title, message, false);
    }

    @UiThread
    public void showInformationDialog(String title, String message, String errorButtonText) {
        FragmentManager manager = getSupportFragmentManager();
        // Only one dialog with the "dialog" tag exists at a time; a call while one is shown is
        // silently dropped. isFinishing keeps dialogs off an activity that is closing.
        if (manager.findFragmentByTag("dialog") == null) {
            if (!isFinishing()) {
                AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                        title, message, errorButtonText,
                        new AlertDialogOneCLickListener() {
                            @Override
                            public void onPositiveClick() {

                            }
                        });
                alertDialogFragment.setCancelable(true);
                alertDialogFragment.show(getSupportFragmentManager(), "dialog");
            }
        }
    }


    @UiThread
    public void showInformationDialogWithCustomTag(String title, String message, String dialogTag) {
        FragmentManager manager = getSupportFragmentManager();
        // A distinct tag lets this dialog coexist with the "dialog" one; deduplication applies
        // only among dialogs that share the same tag.
        if (manager.findFragmentByTag(dialogTag) == null) {
            if (!isFinishing()) {
                AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                        title, message,
                        new AlertDialogOneCLickListener() {
                            @Override
                            public void onPositiveClick() {

                            }
                        });
                alertDialogFragment.setCancelable(true);
                alertDialogFragment.show(getSupportFragmentManager(), dialogTag);
            }
        }
    }

    @UiThread
    public void showInformationDialogWithKill(String title, String message, final boolean killOnDismiss) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag("dialog") == null) {
            if (!isFinishing()) {
                AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                        title, message,
                        new AlertDialogOneCLickListener() {
                            @Override
                            public void onPositiveClick() {
                                if (killOnDismiss)
                                    finish();
                            }
                        });
                // When killOnDismiss is true the dialog cannot be cancelled, so the user must
                // press the button, which finishes the activity. When it is false the dialog is
                // cancelable and the button just closes it.
                alertDialogFragment.setCancelable(!killOnDismiss);

                alertDialogFragment.show(getSupportFragmentManager(), "dialog");
            }
        }
    }


    /**
     * The synchronized block only covers posting the Runnable; the tag check and the show run
     * later on the UI thread. A null title or message falls back to the general loading strings.
     * doReset is passed to the fragment and also decides whether the dialog can be cancelled.
     */
    public synchronized void showProgressDialog(final boolean doReset, final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                // The "progress dialog" tag makes repeated calls show a single progress dialog
                // until removeProgressDialog removes it.
                if (!isFinishing() && manager.findFragmentByTag("progress dialog") == null) {
                    String t;
                    String m;
                    if (message == null)
                        m = getString(R.string.general_loading_message);
                    else
                        m = message;

                    if (title == null)
                        t = getString(R.string.general_loading);
                    else
                        t = title;

                    Fragment prev = manager.findFragmentByTag("progress dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    ProgressDialogFragment newFragment = ProgressDialogFragment.newInstance(
                            t, m,
                            doReset);
                    newFragment.setCancelable(doReset);
                    try {
                        // An exception from show, such as one raised after the state is saved, is
                        // logged and not rethrown.
                        newFragment.show(manager, "progress dialog");
                    } catch (Exception e) {
                        logger.error("showProgressDialog ProgressDialog exception occured", e);
                    } finally {
                        ft.commitAllowingStateLoss();
                    }
                }
            }
        });
    }

    @UiThread
    public void removeProgressDialog() {
        // Does nothing when the activity is finishing or no progress dialog is shown.
        // commitAllowingStateLoss lets the removal go through even after onSaveInstanceState.
        if (!isFinishing()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            Fragment fragment = manager.findFragmentByTag("progress dialog");

            if (fragment != null) {
                ft.remove(fragment);
            }
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                logger.error("removeProgressDialog exception occured", e);
            }
        }
    }

    @UiThread
    public void removeInformationsDialog() {
        // Removes whichever dialog holds the "dialog" tag, including the session-expired dialog,
        // and follows the same finishing and state-loss rules as removeProgressDialog.
        if (!isFinishing()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            Fragment fragment = manager.findFragmentByTag("dialog");

            if (fragment != null) {
                ft.remove(fragment);
            }
            try {

                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                logger.error("removeInformationsDialog exception occured", e);
            }
        }
    }


    /**
     * Affiche le popup de problèmes de communication avec le serveur
     *
     * @param blocking True si popup bloquant
     */
    @UiThread
    public void showErrorCommunicationPopUp(final boolean blocking) {
        if (!isFinishing()) {
            FragmentManager manager = getSupportFragmentManager();
            // The popup has its own tag, so it can appear alongside a "dialog" information dialog
            // but never twice at once.
            if (manager.findFragmentByTag("erreur connexion") == null) {
                AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                        getString(R.string.error_title),
                        getString(R.string.error_server_unvailable),
                        new AlertDialogOneCLickListener() {
                            @Override
                            public void onPositiveClick() {
                                // Only a blocking popup finishes the activity on its button;
                                // otherwise the button just closes it.
                                if (blocking)
                                    finish();
                            }
                        });
                try {

                    alertDialogFragment.setCancelable(false);
                    // It is not cancelable, so the button is the only way out. Any exception from
                    // show is ignored.
                    alertDialogFragment.show(getSupportFragmentManager(), "erreur connexion");
                } catch (Exception e) {
                }
            }

        }

    }


    /**
     * Affiche le popup d'absence de connexion Internet
     *
     * @param blocking True si popup bloquant
     */
    @UiThread
    public void showNoInternetPopUp(final boolean blocking) {
        if (!isFinishing()) {
            FragmentManager manager = getSupportFragmentManager();
            // Same pattern as the communication popup under its own "noInternet" tag: it is
            // non-cancelable, and blocking decides whether the button finishes the activity.
            if (manager.findFragmentByTag("noInternet") == null) {
                AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                        getString(R.string.error_title),
                        getString(R.string.error_no_internet_connexion),
                        new AlertDialogOneCLickListener() {
                            @Override
                            public void onPositiveClick() {
                                if (blocking)
                                    finish();
                            }
                        });
                try {

                    alertDialogFragment.setCancelable(false);
                    alertDialogFragment.show(getSupportFragmentManager(), "noInternet");
                } catch (Exception e) {
                }
            }

        }

    }


    /**
     * Affiche le popup de géolocalisation impossible, proposant d'activer le GPS
     */
    @UiThread
    public void showNoGpsPopUp() {
        if (!isFinishing()) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.findFragmentByTag("noGps") == null) {
                // Two-button dialog: the negative button just closes it, and the positive one
                // opens the system location settings screen.
                AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstanceTB(
                        getString(R.string.error_title),
                        getString(R.string.alert_geoloc_impossible),
                        getString(R.string.alert_activate_gps),
                        getString(R.string.global_cancel),
                        new AlertDialogClickListener() {
                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onPositiveClick() {
                                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(settingsIntent);
                            }
                        });
                try {
                    alertDialogFragment.setCancelable(false);
                    alertDialogFragment.show(getSupportFragmentManager(), "noGps");
                } catch (Exception e) {
                }
            }

        }

    }


    /*************************** GESTION DES PHOTOS ********************************/

    /**
     * Ouvre l'appareil photo de l'appareil pour prendre une photo et retourne le chemin disque de la photo.
     */
    public String takePicutre(int requestCode) {
        enterMethod("takePicutre", " requestcode : " + requestCode);
        // With no mission to send, the folder is named with the literal text "null". With mission
        // id 42 the photo goes to <external storage>/DCIM_STVA/42/<random uuid>.jpg.
        String dirName = "null";
        if (MissionManager.getInstance().getMissionToSend() != null) {
            dirName = "" + MissionManager.getInstance().getMissionToSend().getIdMission();
        }
        String filePath = Environment.getExternalStorageDirectory() + "/DCIM_STVA/" + dirName + "/";
        File dir = new File(filePath);
        dir.mkdirs();

        // The random UUID name keeps successive photos in the same mission folder from overwriting
        // each other.
        File photo = new File(dir, UUID.randomUUID() + ".jpg");

        try {
            // createNewFile returns false when the file already exists, and that case is only
            // logged; only an IOException stops the capture.
            boolean fileCreate = photo.createNewFile();
            logger.debug("takePicutre => file : " + photo.getAbsolutePath() + " create : " + fileCreate);
        } catch (IOException e) {
            // Without the file there is nothing for the camera to write into: it is not started.
            logger.error("takePicutre error", e);
            return null;
        }

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera app writes the full-size image into this file. The outcome arrives later in
        // onActivityResult with requestCode, not through this method.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(intent, requestCode);
        exitMethod("takePicutre", "path : " + photo);
        // The caller must keep this path to find the photo later. It is null when the file could
        // not be created, and the camera was then not started.
        return photo.getAbsolutePath();
    }

    /**
     * Résout le chemin disque d'une image à partir de son Uri.
     * Une image Google Photos est recopiée en JPEG dans un fichier local.
     * Le chemin obtenu (ou null en cas d'erreur) est transmis à onUriImageResolved().
     */
    @Background
    public void resolveImageUri(final Uri uri) {
        // Runs on a background thread. Each path handled here ends with onUriImageResolved, which
        // runs on the UI thread, receiving either a file path or null.
        if (isGooglePhotosUri(uri)) {
            try {
                // IOExceptions from opening or decoding the image go to the outer catch, which
                // reports null.
                Bitmap bm = getBitmapFromUri(uri);
                // Store assembled bitmap
                File dirs = new File(Environment.getExternalStorageDirectory()
                        + "/DCIM_STVA/ALERTS/");
                dirs.mkdirs();
                FileOutputStream out = null;

                // The copy goes to DCIM_STVA/ALERTS/ under external storage, with a random UUID
                // file name.
                File photo = new File(dirs, UUID.randomUUID() + ".jpg");
                try {
                    out = new FileOutputStream(photo);
                    // JPEG at quality 80. If decoding returned null, the call here throws, and the
                    // inner catch reports null.
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    // The bitmap is not used after compression, so its pixel memory is released
                    // right away.
                    bm.recycle();

                    onUriImageResolved(photo.getAbsolutePath());
                } catch (Exception e) {
                    logger.error(e);
                    onUriImageResolved(null);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            logger.error(e);
                        }
                    }
                }
            } catch (IOException e) {
                logger.error(e);
                onUriImageResolved(null);
            }
        } else {
            // Get the real path for non-google photo Uri; null when the provider gives no cursor,
            // no row or no DATA column
            String[] filePath = {MediaStore.Images.Media.DATA};
            String path = null;
            Cursor cursor = null;
            try {
                // Only the DATA column is requested; it holds the file path on providers that
                // expose one.
                cursor = getContentResolver().query(uri, filePath, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePath[0]);
                path = cursor.getString(columnIndex);
            } catch (Exception e) {
                logger.error(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Called after the cursor is closed; path is still null if the query failed.
            onUriImageResolved(path);
        }
    }


    /**
     * Empty hook for subclasses to receive the result of resolveImageUri; the annotation runs it
     * on the UI thread.
     */
    @UiThread
    public void onUriImageResolved(String path) {
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        // equals is called on the constant, so a Uri with a null authority gives false instead of
        // throwing.
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }


    /**
     * Decodes the whole image at full resolution through a read-only descriptor, which is closed
     * after decoding. BitmapFactory returns null when the data cannot be decoded.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }


    /**
     * Ouvre la galerie android pour sélectionner une photo.
     */
    public void selectPictureInGallery(int requestCode) {
        enterMethod("selectPictureInGallery", " requestcode : " + requestCode);
        try {
            // The pick result, an image Uri, comes back in onActivityResult with requestCode and
            // can be passed to resolveImageUri.
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, requestCode);
        } catch (Exception e) {
            // A failure to start the picker, for instance when no app handles it, is only logged
            // through the exit trace.
            exitMethod("selectPictureInGallery", "an error occured : " + e);
            return;
        }
        exitMethod("selectPictureInGallery");
    }


    /**
     * Copie le contenue d'un fichier vers un autre fichier
     *
     * @param src  chemin du fichier à copier
     * @param dest chemin de la destination
     */
    public void copy(File src, File dest) {
        enterMethod("copy", " src : " + src.getAbsolutePath() + ", dst : " + dest.getAbsolutePath());
        // The outcome is only logged; the method returns nothing, so callers cannot tell whether
        // the copy succeeded.
        boolean result = false;
        // Both streams are closed on every path.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of file. A 2500-byte file is
            // written as 1024, 1024 and 452 bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            result = true;
        } catch (Exception e) {
            logger.error(e);
        }
        exitMethod("copy", "success : " + result);
    }


    /**
     * Appends a full-width, clickable, grey text row to the given layout; the listener handles
     * taps.
     */
    public void addTextViewPopup(LinearLayout layout, String text, View.OnClickListener listener) {
        enterMethod("addTextViewPopup", " mainLayout : " + layout + ", title : " + text);
        TextView newTextView = new TextView(this);
        newTextView.setTextColor(getResources().getColor(R.color.color_grey));
        newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        newTextView.setText(text);
        newTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        newTextView.setBackgroundResource(R.drawable.white_grey_selector);

        // 10 dp is converted to pixels using the screen density; at density 2.0 this gives 20 px
        // of padding. Right padding stays 0.
        int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int paddingRight = 0;
        int paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        newTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        newTextView.setOnClickListener(listener);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.addView(newTextView, layoutParams);
        exitMethod("addTextViewPopup");
    }


    /**
     * Affiche une img dans la visionneuse d'images du système
     *
     * @param filePath le chemin de l'img
     */
    public void showPicture(final String filePath) {
        enterMethod("showPicture", " path : " + filePath);

        try {
            // A null path skips the viewer, and a missing viewer app or other start error is only
            // logged.
            if (filePath != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");

                startActivity(intent);
            }
        } catch (Exception e) {
            logger.error("showPicture", e);
        }
        exitMethod("showPicture");
    }


    /**
     * Handles network errors.
     *
     * @param allowedToQuit A boolean indicating if the activity is finished when the popup is closed.
     * @param result        Response from server.
     */
    public void handleNetworkErrors(NetworkResult result, boolean allowedToQuit) {
        // Status codes are checked in order: 401 goes to the session dialog, and 403 or 500 goes
        // to an information dialog that never finishes the activity. Any other code goes to the
        // no-Internet popup when the network is down, and otherwise to the communication popup.
        // allowedToQuit only matters for the null result and those last two popups. For example, a
        // 404 with the network up shows the communication popup.
        if (result == null) {
            enterMethod("handleNetworkErrors", "result null");
            showErrorCommunicationPopUp(allowedToQuit);
            exitMethod("handleNetworkErrors", "show no communication popup");
        } else {
            enterMethod("handleNetworkErrors", "result success : " + result.isSuccess() +
                    ", code : " + result.getStatusCode());
            if (result.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                onSessionExpired();
            } else if (result.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                showInformationDialog(getString(R.string.error_title_bloquant), getString(R.string.error_http_403));
            } else if (result.getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                showInformationDialog(getString(R.string.error_title_bloquant), getString(R.string.error_http_500));
            } else if (!STVANetworkManager.isNetworkAvailable(this)) {
                showNoInternetPopUp(allowedToQuit);
            } else {
                showErrorCommunicationPopUp(allowedToQuit);
            }
            exitMethod("handleNetworkErrors");
        }

    }

    /**
     * Handles web service errors.
     *
     * @param erreur        error.
     * @param allowedToQuit A boolean indicating if the activity may be finished when the popup is closed.
     * @return true si le traitement peut continuer
     */
    public boolean handleWSError(ErrorResponse erreur, boolean allowedToQuit) {
        // Returns whether the caller may go on. A null error or a missing network always gives
        // true. Otherwise type 2 or 3 gives false and any other type gives true. A missing network
        // shows the no-Internet popup before the error fields are looked at, so they are not
        // logged then.
        enterMethod("handleWSError");
        boolean canContinue = false;
        if (erreur == null) {
            logger.error("handleWSError - error : the error response is null ");
            canContinue = true;
        }

        if (!STVANetworkManager.isNetworkAvailable(this)) {
            showNoInternetPopUp(false);
            canContinue = true;
        } else if (erreur != null) {
            logger.info("handleWSError - error.getMessageErreurSysteme() : " + erreur.getMessageErreurSysteme());
            logger.info("handleWSError - error.getTypeErreur() : " + erreur.getTypeErreur());
            logger.info("handleWSError - error.getMessageErreurUser() : " + erreur.getMessageErreurUser());

            if (erreur.getMessageErreurSysteme() != null) {
                logger.error(erreur.getMessageErreurSysteme());
            }
            if (erreur.getTypeErreur() == 3 || erreur.getTypeErreur() == 2) {
                canContinue = false;
            } else {
                canContinue = true;
            }


            // Type 2 with code 100 sets HomeActivity.forceRefresh, closes this screen without a
            // dialog and returns false.
            if (erreur.getTypeErreur() == 2  && erreur.getCodeErreur() == 100) {
                HomeActivity.forceRefresh = true;
                finish();
                canContinue = false;
            } else if (erreur.getMessageErreurUser() != null &&
                    erreur.getMessageErreurUser().length() > 0 &&
                    erreur.getTypeErreur() != 4) {
                boolean killOnDismiss = false;
                if (erreur.getTypeErreur() == 3 ||
                        erreur.getTypeErreur() == 2) {
                    killOnDismiss = true;
                }


                String error_title = getString(R.string.error_title);
                // Type 1 uses the warning title; every other type keeps the general error title.
                if (erreur.getTypeErreur() == 1)
                    error_title = getString(R.string.error_title_warning);


                // Any progress dialog is taken down first, and the error dialog then goes under
                // the shared "dialog" tag, so it is dropped if one is already shown.
                removeProgressDialog();
                // The activity is finished on dismiss only when allowedToQuit is true and the type
                // is 2 or 3.
                showInformationDialogWithKill(error_title, erreur.getMessageErreurUser(),
                        allowedToQuit && killOnDismiss);
            }
        }
        exitMethod("handleWSError", "canContinue : " + canContinue);
        return canContinue;
    }


}
