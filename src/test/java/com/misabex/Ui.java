package com.misabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.misabex.activities.ConnexionActivity_;
import com.misabex.activities.HomeActivity;
import com.misabex.activities.HomeActivity_;
import com.misabex.activities.MissionDetailActivity_;
import com.misabex.models.DataManager;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.Mission;
import com.misabex.network.NetworkUtils;
import com.misabex.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** What the tests do as the user: start screens, type, tap, wait, read dialogs. */
public final class Ui {
    public static final String LOGIN = "driver", PASSWORD = "secret";

    private Ui() {
    }

    /** The stand-in service with its seed data, and no session left by an earlier test. */
    public static void freshStart() {
        // a request of an earlier test still under way would answer 401 into this one
        waitForRequests();
        StubServer.start();
        StubServer.reset();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        NetworkUtils.getInstance().removeConnectedUser();
        DataManager.getInstance().removeMemoryCache();
        MissionManager.getInstance().setCurrentMission(null);
        HomeActivity.forceRefresh = false;
        Constant.urlcachedirectory = null;
    }

    /** Waits until no work of the app is under way on another thread. */
    public static void waitForRequests() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t != Thread.currentThread()
                && Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("com.misabex."))));
    }

    /** Idles the main looper until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The launcher screen, with the permissions it asks for granted as the user would. */
    public static ConnexionActivity_ openLogin() {
        ConnexionActivity_ activity = Robolectric.buildActivity(ConnexionActivity_.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(activity).getNextStartedActivity(); // the permission request's own screen
        return activity;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the seed's driver through the login screen and opens the home screen. */
    public static HomeActivity_ login() {
        return login(LOGIN, PASSWORD).get();
    }

    /** Logs in as this user through the login screen and opens the home screen. */
    public static ActivityController<HomeActivity_> login(String user, String password) {
        ConnexionActivity_ login = openLogin();
        type(login, R.id.connexion_edit_ids, user);
        type(login, R.id.connexion_edit_pswds, password);
        type(login, R.id.connexion_edit_lnumbers, "AB123CD");
        type(login, R.id.connexion_edit_mileage, "1000");
        tap(login, R.id.connexion_button);
        Intent next = waitForNext(login);
        return Robolectric.buildActivity(HomeActivity_.class, next).setup();
    }

    /** The mission's position in Home's list, once it shows there. */
    public static int homePosition(HomeActivity_ home, int idMission) {
        ListView list = home.findViewById(R.id.list);
        int[] pos = {-1};
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (((Mission) list.getAdapter().getItem(i)).getIdMission() == idMission) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        });
        return pos[0];
    }

    /** Taps the mission on Home and opens the detail screen it starts. */
    public static ActivityController<MissionDetailActivity_> openMission(HomeActivity_ home, int idMission) {
        ((ListView) home.findViewById(R.id.list)).performItemClick(null, homePosition(home, idMission), 0);
        return Robolectric.buildActivity(MissionDetailActivity_.class, waitForNext(home)).setup();
    }

    /** The next activity started by this one, once it is started. */
    public static Intent waitForNext(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The message of the dialog shown under the tag "dialog", once it shows. */
    public static String dialogMessage(FragmentActivity activity) {
        return dialogMessage(activity, "dialog");
    }

    /** The message of the dialog shown under this tag, once it shows. */
    public static String dialogMessage(FragmentActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getArguments().getString("message");
    }

    /** Taps a button (bmessageDialogYes, bmessageDialogNo...) of the dialog shown under this tag. */
    public static void tapDialog(FragmentActivity activity, String tag, int buttonId) {
        dialogMessage(activity, tag);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().findViewById(buttonId).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the dialog's popup (delete / gallery / camera) that shows this text. */
    public static TextView popupRow(FragmentActivity activity, int textId) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ArrayList<View> found = new ArrayList<>();
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    /** What a camera does with the file it was given: writes a small picture into it. */
    public static void writePicture(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The device's media scanner, which a camera intent with a file output goes through: the file stays as it is. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
