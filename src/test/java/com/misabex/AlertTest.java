/*
 * Robolectric tests of the alert screen, run against a shadow Geocoder that answers from a static
 * list and a shadow LocationManager holding a GPS fix. They check that the address field is filled
 * from that fix or left empty, that a no-location popup leads to the location settings, that
 * failed pictures leave the placeholder, and that Send depends on three inputs. Each test logs in
 * from a fresh state first, and the shared Geocoder answer is cleared before every test, so tests
 * do not depend on their order.
 */
package com.misabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.misabex.activities.AlertActivity_;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The shadow applies to every test in this class, so any Geocoder the screen creates answers from
 * DeviceGeocoder.answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlertTest.DeviceGeocoder.class)
public class AlertTest {
    /** The device's geocoder: answers with the addresses the test gives it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static and shared across tests. When a test adds nothing, the list stays empty, and
         * GetAddressTask turns an empty list into no address at all.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the whole list as it is.
            return answer;
        }
    }

    private ShadowLocationManager location;

    @Before
    public void setUp() {
        Ui.freshStart();
        Ui.login();
        // Cleared before every test so one test's addresses can't leak into the next.
        DeviceGeocoder.answer.clear();
        Context context = RuntimeEnvironment.getApplication();
        location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // GPS enabled with a last known fix, so the screen has a location to geocode as soon as it
        // opens.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.76);
        here.setLongitude(4.83);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private AlertActivity_ open() {
        // setup() runs create, start and resume, so the address lookup has started by the time
        // this returns.
        return Robolectric.buildActivity(AlertActivity_.class).setup().get();
    }

    private String address(Activity activity) {
        return ((EditText) activity.findViewById(R.id.address)).getText().toString();
    }

    @Test
    public void addressComesFromTheLocation() {
        Address found = new Address(Locale.FRANCE);
        // GetAddressTask joins the lines with ", ", so these two lines become "1 place Bellecour,
        // 69002 Lyon".
        found.setAddressLine(0, "1 place Bellecour");
        found.setAddressLine(1, "69002 Lyon");
        DeviceGeocoder.answer.add(found);
        AlertActivity_ activity = open();
        // The lookup runs in an AsyncTask, so wait until its result reaches the field on the UI
        // thread.
        Ui.waitFor(() -> !address(activity).isEmpty());
        assertEquals("1 place Bellecour, 69002 Lyon", address(activity));
    }

    @Test
    public void geocoderWithNoResultLeavesTheAddressToType() throws InterruptedException {
        AlertActivity_ activity = open();
        // There is nothing to wait for when no address comes back, so give the background lookup
        // time, then run the main looper's pending posts before checking.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", address(activity));
        // A fix was available, so the popup tagged noGps must not be shown.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("noGps") == null);
    }

    /** The GPS popup keeps its own action while another dialog opens; turning the device closes the dialogs, whose actions can't come back. */
    @Test
    public void locationOffShowsTheGpsPopupWhichOpensTheSettings() {
        // With both providers off there is no location source at all.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<AlertActivity_> screen = Robolectric.buildActivity(AlertActivity_.class).setup();
        AlertActivity_ activity = screen.get();
        assertEquals(activity.getString(R.string.alert_geoloc_impossible), Ui.dialogMessage(activity, "noGps"));
        // Opens the picture dialog on top of the noGps popup; that popup's Yes below must still
        // open the settings, not act for the later dialog.
        Ui.tap(activity, R.id.alert_img);
        Ui.dialogMessage(activity);
        Ui.tapDialog(activity, "noGps", R.id.bmessageDialogYes);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // recreate rebuilds the activity the way a rotation does; once the looper has run, no
        // fragment tagged dialog may remain.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** A gallery whose item has no file path, as a picker gives. */
    public static class Picker extends Ui.MediaScanner {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only a display-name column is returned, so the screen can't get a file path for the
            // picked item.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"picked.jpg"});
            return cursor;
        }
    }

    /** Cancelled camera, a picked image with no path, a picked file that is gone: the placeholder stays and a tap offers the popup. */
    @Test
    public void noPictureComesBackLeavesThePlaceholderAndThePopup() {
        Robolectric.setupContentProvider(Picker.class, "picker");
        // The gallery provider is given a path under /gone that the test never creates.
        VehicleTest.Gallery.picked = "/gone/picture.jpg";
        Robolectric.setupContentProvider(VehicleTest.Gallery.class, "gallery");
        AlertActivity_ activity = open();
        ImageView image = activity.findViewById(R.id.alert_img);
        Ui.tap(activity, R.id.alert_img);
        Ui.dialogMessage(activity);
        Ui.popupRow(activity, R.string.vehicle_creation_picutre_dialog_apn).performClick();
        // The camera is cancelled and returns no data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The first URI has no path; the second points to a missing file. In both cases the
        // nophoto placeholder must stay.
        for (String picked : new String[]{"content://picker/1", "content://gallery/1"}) {
            shadowOf(Looper.getMainLooper()).idle();
            Ui.tap(activity, R.id.alert_img);
            Ui.dialogMessage(activity);
            Ui.popupRow(activity, R.string.vehicle_creation_picutre_dialog_gallery).performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
            // The image loads asynchronously, so wait for the ImageView to show the nophoto
            // resource.
            Ui.waitFor(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.nophoto);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After every failure, a tap on the image still opens the picture popup.
        Ui.tap(activity, R.id.alert_img);
        Ui.dialogMessage(activity);
    }

    @Test
    public void sendIsEnabledOnlyWithTypeAddressAndCommentAndCancelUpClose() {
        AlertActivity_ activity = open();
        assertFalse(activity.findViewById(R.id.send).isEnabled());
        Ui.type(activity, R.id.address, "1 rue de la Paix");
        Ui.type(activity, R.id.comment, "Barrier closed");
        // An address and a comment alone are not enough while no alert type is chosen.
        assertFalse(activity.findViewById(R.id.send).isEnabled());
        RadioGroup group = activity.findViewById(R.id.alert_radigroup);
        // Checking the first radio button supplies the last missing input, which enables Send.
        group.check(group.getChildAt(0).getId());
        assertTrue(activity.findViewById(R.id.send).isEnabled());
        // Emptying the comment disables Send again, so the check runs on every edit.
        Ui.type(activity, R.id.comment, "");
        assertFalse(activity.findViewById(R.id.send).isEnabled());
        // Both Cancel and the action bar's home item finish the screen.
        Ui.tap(activity, R.id.cancel);
        assertTrue(activity.isFinishing());
        AlertActivity_ other = open();
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }

    /** The screen is rebuilt while the camera is open, as when the device turns. */
    @Test
    public void cameraPictureShows() throws IOException {
        // The controller is kept so the activity can be recreated while the camera is still open.
        ActivityController<AlertActivity_> screen = Robolectric.buildActivity(AlertActivity_.class).setup();
        Ui.tap(screen.get(), R.id.alert_img);
        Ui.dialogMessage(screen.get());
        TextView camera = Ui.popupRow(screen.get(), R.string.vehicle_creation_picutre_dialog_apn);
        camera.performClick();
        Intent shot = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The test writes a picture to the Uri given in EXTRA_OUTPUT, as a camera app would before
        // returning.
        File file = new File(((android.net.Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Ui.writePicture(file);
        // The result arrives at the new instance, so the output path has to survive the recreate
        // for the picture to show.
        AlertActivity_ activity = screen.recreate().get();
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
        ImageView image = activity.findViewById(R.id.alert_img);
        // Waits for a decoded bitmap 8 pixels wide, the width this test expects from the written
        // picture, rather than the placeholder.
        Ui.waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 8);
    }
}
