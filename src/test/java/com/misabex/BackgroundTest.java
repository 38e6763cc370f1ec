/*
 * Tests the background sending pass end to end under Robolectric against StubServer. Each test
 * queues a mission validation by calling sendcurrentMission while the stub is stopped, then
 * broadcasts fake connectivity changes so STVANetworkManager's receiver tries the queue again, and
 * checks both the status mark on Home's row and the cache files send_, sended_, error_send_, save_
 * and photos/. login() has to register the receiver on Home before any broadcast is sent, and each
 * deliberate StubServer.stop is followed by a start so later steps and tests reach it. Helpers
 * write small JPEGs under DCIM_STVA, age saved files, and read marks from the list view.
 */
package com.misabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.misabex.activities.HomeActivity;
import com.misabex.activities.HomeActivity_;
import com.misabex.activities.MissionDetailActivity_;
import com.misabex.models.DataManager;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.Data;
import com.misabex.models.basetype.DataDetailMission;
import com.misabex.models.basetype.DataResponseListener;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.models.basetype.DataSendRerservation;
import com.misabex.models.basetype.Mission;
import com.misabex.models.basetype.NetworkResult;
import com.misabex.models.basetype.SerializationDataUtils;
import com.misabex.network.STVANetworkManager;
import com.misabex.utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** The background pass of STVANetworkManager: queued validations and photos, and their marks on Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {
    /**
     * The Home screen whose rows carry the marks; login() replaces it after a disconnection.
     */
    private HomeActivity_ home;

    @Before
    public void setUp() {
        Ui.freshStart();
        home = login();
    }

    @Test
    public void queuedValidationIsSentAndAcceptedWhenTheNetworkComesBack() throws IOException {
        String photo = jpeg(201);
        queue(201, d -> d.get(0).setPathToPicutre(photo));
        // With the stub stopped, the down-then-up broadcasts start a pass that can't reach it, so
        // the mission stays in send_201 and turns grey.
        StubServer.stop();
        network(false, false);
        network(true, false);
        waitMark(201, R.drawable.grey_check);
        assertTrue(file("send_201").exists());
        // With the stub back, the next up broadcast sends it: send_ becomes sended_, the photo
        // queue file goes away, and the mark turns green.
        StubServer.start();
        network(true, false);
        waitMark(201, R.drawable.green_check);
        assertTrue(file("sended_201").exists());
        assertFalse(file("send_201").exists() || file("photos/photo_wait_send_201").exists());
        // The stub now holds a non-empty photo for 2001.
        assertTrue(StubServer.photo(2001, null, null).length > 0);
    }

    @Test
    public void refusedValidationIsMarkedRedAndItsMessageShownOnTheMission() {
        // Giving mission 202 a vehicle id the stub refuses for it makes the validation fail with
        // the message checked below.
        queue(202, d -> d.get(0).setIdDetailMission(2001));
        network(true, false);
        waitMark(202, R.drawable.red_check);
        // After a refusal, save_ and error_send_ remain, while neither send_ nor sended_ is left.
        assertTrue(file("save_202").exists() && file("error_send_202").exists());
        assertFalse(file("send_202").exists() || file("sended_202").exists());
        ListView list = home.findViewById(R.id.list);
        int position = position(202);
        list.performItemClick(list.getChildAt(position), position, 0);
        // Clicking the row starts the detail screen; the test builds it from the intent Home
        // started.
        MissionDetailActivity_ detail = Robolectric.buildActivity(MissionDetailActivity_.class, Ui.waitForNext(home)).setup().get();
        // The dialog is added asynchronously under the tag backgroundError and carries the
        // server's user message.
        Ui.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("backgroundError") != null);
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("backgroundError");
        assertEquals("A vehicle doesn't belong to this mission.", dialog.getArguments().getString("message"));
    }

    @Test
    public void queuedPhotosAreUploadedOneByOneAndStoredByTheService() throws IOException {
        String vehicle = jpeg(201), first = jpeg(201), second = jpeg(201), added = jpeg(201);
        queue(201, d -> {
            d.get(0).setPathToPicutre(vehicle);
            // One reserve with no photos and one with two are added to the second vehicle.
            d.get(1).getReserves().add(reserve(null, null));
            d.get(1).getReserves().add(reserve(first, second));
            // This vehicle is added locally, so the stub knows it only after validation; its photo
            // is expected under 9002, which is the id the reply gives it.
            MissionManager.getInstance().addDetail("CH9", null, "XY-999-ZZ", "Fiat", "Panda", "L-10", null, added);
        });
        network(true, false);
        waitMark(201, R.drawable.green_check);
        // Compared with upload(), which reproduces the app's re-encoding, not with the raw file
        // bytes.
        assertArrayEquals(upload(vehicle), StubServer.photo(2001, null, null));
        assertArrayEquals(upload(first), StubServer.photo(2002, 2, 1));
        assertArrayEquals(upload(second), StubServer.photo(2002, 2, 2));
        assertArrayEquals(upload(added), StubServer.photo(9002, null, null));
        // Every queue file under photos/ is gone once the uploads are done.
        assertEquals(0, new File(Constant.urlcachedirectory + "photos/").list().length);
    }

    @Test
    public void marksAreRebuiltFromTheFilesAtTheNextLogin() throws IOException {
        String gone = jpeg(102);
        // The photo is deleted before queueing, so mission 102 can only end orange.
        new File(gone).delete();
        queue(102, d -> d.get(0).setPathToPicutre(gone));
        queue(202, d -> d.get(0).setIdDetailMission(2001));
        network(true, false);
        waitMark(202, R.drawable.red_check);
        // Wait for the pass to finish so that 201, queued next, stays unsent while the session
        // ends.
        pass();
        queue(201, d -> { });
        shadowOf(home).clickMenuItem(R.id.MENU_DISCONNECTION);
        assertTrue(home.isFinishing());
        // After a new login the marks can only come from the files: send_201 grey, error_send_202
        // red.
        home = login();
        waitMark(201, R.drawable.grey_check);
        waitMark(202, R.drawable.red_check);
        // Mission 102 is reached through home_previous, where its orange mark is checked.
        Ui.tap(home, R.id.home_previous);
        waitMark(102, R.drawable.orange_check);
    }

    /** Unreachable service: the validation stays queued, and the pass marks the mission as sending even when the list lacks it. */
    @Test
    public void unreachableServiceKeepsTheValidationAndMarksItSending() {
        queue(202, d -> { });
        // Home's static list of missions being sent is emptied, so the grey mark has to come from
        // the pass itself.
        HomeActivity.missionSending = new ArrayList<>();
        StubServer.stop();
        network(true, false);
        waitMark(202, R.drawable.grey_check);
        assertTrue(file("send_202").exists());
        assertFalse(file("error_send_202").exists() || file("sended_202").exists());
        // The stub is restarted for the tests that follow.
        StubServer.start();
    }

    /** A photo the service refuses (gone, or not a picture: sent empty) goes to photo_errorws_send_ and is not sent again. */
    @Test
    public void refusedPhotoIsKeptApartAndNotRetried() throws IOException {
        String photo = jpeg(201), broken = jpeg(201);
        File away = new File(photo + ".away");
        // One photo is moved away so it is missing; the next line makes the other one text that is
        // not a picture.
        assertTrue(new File(photo).renameTo(away));
        Files.write(Paths.get(broken), "not a picture".getBytes());
        queue(201, d -> {
            d.get(0).setPathToPicutre(photo);
            d.get(1).setPathToPicutre(broken);
        });
        network(true, false);
        waitMark(201, R.drawable.orange_check);
        assertTrue(file("photos/photo_errorws_send_201").exists());
        assertFalse(file("photos/photo_problem_send_201").exists() || file("photos/photo_wait_send_201").exists());
        // The missing file is restored and a new pass runs: the errorws file is still there and
        // the stub never receives 2001's photo.
        assertTrue(away.renameTo(new File(photo)));
        network(true, false);
        pass();
        assertNull(StubServer.photo(2001, null, null));
        assertTrue(file("photos/photo_errorws_send_201").exists());
    }

    /** Roaming: the mission is sent, its photos wait in photo_problem_send_ until the next pass at home. */
    @Test
    public void photosWaitWhileRoamingAndGoAtTheNextPass() throws IOException {
        String photo = jpeg(201);
        queue(201, d -> d.get(0).setPathToPicutre(photo));
        // The mission goes out while roaming, but its photo waits in photo_problem_send_201 and
        // turns the mark orange.
        network(true, true);
        waitMark(201, R.drawable.orange_check);
        assertTrue(file("sended_201").exists() && file("photos/photo_problem_send_201").exists());
        assertNull(StubServer.photo(2001, null, null));
        // A pass at home sends the waiting photo and removes the problem file.
        network(true, false);
        waitMark(201, R.drawable.green_check);
        assertTrue(StubServer.photo(2001, null, null).length > 0);
        assertFalse(file("photos/photo_problem_send_201").exists());
    }

    /** A new login screen purges files created more than five days ago, with the mission's DCIM photos. */
    @Test
    public void loginPurgesDataOlderThanFiveDays() throws IOException {
        String old = jpeg(201), young = jpeg(202);
        queue(201, d -> d.get(0).setPathToPicutre(old));
        queue(202, d -> d.get(0).setPathToPicutre(young));
        // Aged 121 and 119 hours, that is, just over and just under five days.
        age("send_201", 5 * 24 + 1);
        age("send_202", 5 * 24 - 1);
        Ui.openLogin();
        Ui.waitFor(() -> !file("send_201").exists());
        // The old mission's whole DCIM folder goes away with its files; the younger one's stays.
        assertFalse(new File(old).getParentFile().exists());
        assertTrue(file("send_202").exists() && new File(young).exists());
    }

    // ---- the user's device and the app's own code, as the tests drive them

    /** Logs in. Robolectric keeps one registration per receiver object, not per screen: the login screen, finished, has unregistered it. */
    private static HomeActivity_ login() {
        HomeActivity_ home = Ui.login();
        BroadcastReceiver receiver = STVANetworkManager.getSTVANetworkManager().getBroadcastReceiver();
        home.unregisterReceiver(receiver);
        // Registered on Home so the broadcasts that network() sends from Home reach
        // STVANetworkManager's receiver.
        home.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Tests rely on mission 202's row being present and laid out before they continue.
        Ui.waitFor(() -> position(home, 202) >= 0);
        return home;
    }

    /** A validation queued as MissionDetailActivity queues it when the service can't be reached. */
    private void queue(int idMission, Consumer<List<DataSendDetailMission>> userChanges) {
        // A one-element array lets the anonymous listener hand back the loaded detail.
        DataDetailMission[] detail = new DataDetailMission[1];
        DataManager.getInstance().getDataMissionDetail(home, idMission, new DataResponseListener() {
            @Override
            public void finaldataloaded(Data data, NetworkResult result) {
                detail[0] = (DataDetailMission) data;
            }
        });
        Ui.waitFor(() -> detail[0] != null);
        // This must run first: it sets up the mission to send, whose vehicles userChanges then
        // edits.
        MissionManager.getInstance().startWorkingOnMission(detail[0]);
        userChanges.accept(MissionManager.getInstance().getMissionToSend().getDetailsMission());
        StubServer.stop();
        Boolean[] unreachable = new Boolean[1];
        MissionManager.getInstance().sendcurrentMission(home, new DataResponseListener() {
            @Override
            public void finaldataloaded(Data data, NetworkResult error) {
                unreachable[0] = data == null && error == null;
            }
        });
        // The listener must have run before sendcurrentMission returned; otherwise unreachable[0]
        // is still null and unboxing it throws.
        assertTrue(unreachable[0]);
        // Queues the mission as send_<id>, written asynchronously; the stub is restarted only once
        // that file exists.
        MissionManager.getInstance().savecurrentMissionAsSend();
        Ui.waitFor(() -> file("send_" + idMission).exists());
        StubServer.start();
    }

    private static DataSendRerservation reserve(String photo1, String photo2) {
        // Group 1 with the given paths; both photo flags stay false.
        DataSendRerservation reserve = new DataSendRerservation();
        reserve.setIdGroupe(1);
        reserve.setPathPhoto1(photo1);
        reserve.setPathPhoto2(photo2);
        return reserve;
    }

    /** The device's network changes and the system says so with CONNECTIVITY_ACTION. */
    private void network(boolean up, boolean roaming) {
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Roaming uses a mobile network, home uses Wi-Fi.
        int type = roaming ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        info.setRoaming(roaming);
        TelephonyManager phone = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setIsNetworkRoaming(roaming);
        // The SIM country stays fr and the network country switches to ch only when roaming, so
        // the two differ exactly when roaming is set.
        shadowOf(phone).setSimCountryIso("fr");
        shadowOf(phone).setNetworkCountryIso(roaming ? "ch" : "fr");
        // Previous networks are cleared so only this one exists and is active.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setNetworkInfo(type, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up);
        home.sendBroadcast(intent);
        // The broadcast is only delivered once the main looper runs, which starts the pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background pass started by the last broadcast to end. */
    private static void pass() {
        // A pass counts as over when no thread's stack has a frame whose class name starts with
        // STVANetworkManager's name, inner classes included.
        Ui.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getClassName().startsWith(STVANetworkManager.class.getName()))));
    }

    /** A small JPEG under DCIM_STVA/<mission>/, where the app keeps the photos it takes. */
    private static String jpeg(int idMission) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM_STVA/" + idMission + "/");
        dir.mkdirs();
        File file = new File(dir, System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Height is 8 plus nanoTime mod 8, so it falls between 1 and 15 pixels; a nanoTime
            // ending in 5 mod 8 gives 13. Photos made this way usually differ byte for byte.
            Bitmap.createBitmap(8, 8 + (int) (System.nanoTime() % 8), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The bytes DataManager.sendPicture makes of a photo this small: the JPEG re-encoded at quality 60. */
    private static byte[] upload(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(path)) {
            // Decoding and re-encoding the same way the app does lets assertArrayEquals compare
            // exact bytes.
            BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.JPEG, 60, out);
        }
        return out.toByteArray();
    }

    private static void age(String name, int hours) {
        Data data = SerializationDataUtils.deserialiser(name);
        // The L keeps the product a long; 121 hours gives 435,600,000 ms before now.
        data.setTimestampcreation(System.currentTimeMillis() - hours * 3600_000L);
        SerializationDataUtils.serialization(data, Constant.urlcachedirectory, name);
    }

    private static File file(String name) {
        return new File(Constant.urlcachedirectory + name);
    }

    private void waitMark(int idMission, int drawable) {
        Ui.waitFor(() -> mark(idMission) == drawable);
    }

    /** The status mark drawn on the mission's row of Home (0 when none). */
    private int mark(int idMission) {
        ListView list = home.findViewById(R.id.list);
        // A row outside the visible window has no child view, so it gives -1; a hidden check gives
        // 0; otherwise the result is the background's resource id.
        int i = position(idMission) - list.getFirstVisiblePosition();
        ImageView check = i < 0 ? null : list.getChildAt(i).findViewById(R.id.green_check);
        return check == null ? -1 : check.getVisibility() != View.VISIBLE ? 0 : shadowOf(check.getBackground()).getCreatedFromResId();
    }

    private int position(int idMission) {
        return position(home, idMission);
    }

    private static int position(HomeActivity_ home, int idMission) {
        ListView list = home.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Only a row with a laid-out child counts, so a mission scrolled out of view reads as
            // -1.
            if (((Mission) list.getItemAtPosition(i)).getIdMission() == idMission && list.getChildAt(i - list.getFirstVisiblePosition()) != null) {
                return i;
            }
        }
        return -1;
    }
}
