/*
 * Drives the vehicle screens of mission 201 as a user would. setUp logs in and opens the mission
 * detail screen; each test then opens the creation form, the detail sheet or the popups from it
 * and checks the vehicle list that MissionManager holds for sending. Camera, gallery and scanner
 * results are fed back by hand through Robolectric's shadow, and the Gallery provider stands in
 * for the device's media store. Validation goes through the send button and its popup, after which
 * the stub server's ids and uploaded photo are checked.
 */
package com.misabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.client.android.CaptureActivity;
import com.misabex.activities.HomeActivity_;
import com.misabex.activities.MissionDetailActivity_;
import com.misabex.activities.VehicleCreationActivity_;
import com.misabex.activities.VehicleDetailSheetActivity_;
import com.misabex.activities.VehicleReservationActivity_;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.models.basetype.DataSendRerservation;
import com.misabex.views.widgets.Box;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest {
    /** The device's gallery: the picked image's Uri resolves to its file through the DATA column. */
    public static class Gallery extends Ui.MediaScanner {
        /**
         * Static so the test can set it before Robolectric creates the provider. Each test that
         * registers Gallery sets it first, because the provider instance reads it on every query.
         */
        static String picked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One DATA column and one row, so any Uri under the "gallery" authority resolves to
            // the single path held in picked.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }
    }

    /**
     * The popup row is found by its visible text, so this string resource is what selects the
     * camera row.
     */
    private static final int CAMERA = R.string.vehicle_creation_picutre_dialog_apn;
    /**
     * Set again in each setUp, so every test starts from a newly built detail screen for mission
     * 201.
     */
    private ActivityController<MissionDetailActivity_> controller;
    private MissionDetailActivity_ mission;

    /** Opens today's mission 201 (vehicles 2001-2003) from the home list. */
    @Before
    public void setUp() {
        Ui.freshStart();
        HomeActivity_ home = Ui.login();
        controller = Ui.openMission(home, 201);
        mission = controller.get();
        // The vehicle box may not exist right after setup, so the wait keeps tests from tapping a
        // view that is not there yet.
        Ui.waitFor(() -> mission.findViewById(R.id.box_vehicle) != null);
    }

    /** Taps the icon at the right of a box's title bar (add, edit). */
    private static void tapIcon(Activity activity, int boxId) {
        Box box = activity.findViewById(boxId);
        // Child 2 of the header is the right-hand group, and its first child is the icon, which is
        // the add icon on the vehicle box and the edit icon on the info box.
        assertTrue(((ViewGroup) box.getHeader().getChildAt(2)).getChildAt(0).performClick());
    }

    private static List<DataSendDetailMission> vehicles() {
        // The seed puts three vehicles at indexes 0 to 2, so a vehicle added by a test lands at
        // index 3.
        return MissionManager.getInstance().getMissionToSend().getDetailsMission();
    }

    /** The mission's row view for list position p (1 = first vehicle). */
    private View row(int p) {
        ListView rows = mission.findViewById(R.id.list_res);
        // A null convertView makes the adapter inflate a new row, and mainlayout is the part that
        // takes clicks and long clicks.
        return rows.getAdapter().getView(p, null, rows).findViewById(R.id.mainlayout);
    }

    private VehicleCreationActivity_ openCreation(Intent intent) {
        return Robolectric.buildActivity(VehicleCreationActivity_.class, intent).setup().get();
    }

    private VehicleCreationActivity_ addVehicle() {
        tapIcon(mission, R.id.box_vehicle);
        Intent add = shadowOf(mission).getNextStartedActivity();
        assertEquals(VehicleCreationActivity_.class.getName(), add.getComponent().getClassName());
        // The form opens for a new vehicle when this extra is absent; the edit paths pass the
        // vehicle's detail id in it.
        assertFalse(add.hasExtra("extraDetailMission"));
        return openCreation(add);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the image view shows the camera's 8x8 picture (else a placeholder). */
    private static boolean showsPicture(ImageView view) {
        Drawable d = view.getDrawable();
        // Ui.writePicture always writes an 8x8 bitmap, so a width of 8 tells that picture apart
        // from a placeholder or progress drawable.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 8;
    }

    /** Taps a row of the photo popup (delete / gallery / camera) and returns what it started for a result. */
    private static IntentForResult popup(FragmentActivity activity, int textId) {
        // Waiting for the dialog first ensures the row exists. The return value is null when the
        // row started nothing for a result, which the loop in
        // noCameraOpensWhenThePhotoFileCantBeMade relies on.
        Ui.dialogMessage(activity);
        Ui.popupRow(activity, textId).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Takes a picture with the camera the app started and returns its file. */
    private static File shoot(Activity activity, IntentForResult shot) throws IOException {
        // The app names the target file through EXTRA_OUTPUT, so the picture is written to that
        // path before reporting success.
        File file = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Ui.writePicture(file);
        // The data is null because a camera given an output file returns no data; the app must
        // read the file it named.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        return file;
    }

    private void validate() {
        // Pausing and resuming the detail screen mirrors coming back from the form before send is
        // tapped.
        controller.pause().resume();
        Ui.tap(mission, R.id.mission_send);
        Ui.tapDialog(mission, "validationPopup", R.id.bmessageDialogYes);
        // The screen finishes once validation has gone through, so this wait covers the round trip
        // to the stub server.
        Ui.waitFor(mission::isFinishing);
    }

    @Test
    public void addedVehicleJoinsTheMissionAndGetsTheServerIdOnValidation() {
        VehicleCreationActivity_ creation = addVehicle();
        Ui.type(creation, R.id.vehicle_number, "ch-42 x");
        Ui.type(creation, R.id.vehicle_vin, "vf1abcdefgh123456");
        Ui.type(creation, R.id.vehicle_licensenb, "ab-123-cd");
        Ui.type(creation, R.id.vehicle_mark, "Renault");
        Ui.type(creation, R.id.vehicle_model, "Clio V");
        Ui.type(creation, R.id.vehicle_lot, "Lot 7");
        Ui.type(creation, R.id.vehicle_tdelivery, "garage nord");
        shadowOf(creation).clickMenuItem(R.id.MENU_SAVE);
        assertTrue(creation.isFinishing());
        DataSendDetailMission added = vehicles().get(3);
        assertTrue(added.isNouveauVehicule());
        // Expected example: "ch-42 x" becomes "CH42X", the VIN and plate are upper-cased with the
        // dash removed, and "garage nord" becomes "GARAGENORD". Make, model and lot keep their
        // case and spaces.
        assertEquals("CH42X VF1ABCDEFGH123456 AB123CD Renault Clio V Lot 7 GARAGENORD", added.getNoChassis() + " " + added.getVin() + " "
                + added.getImmat() + " " + added.getMarque() + " " + added.getModele() + " " + added.getNumeroLot() + " " + added.getTiersLivraison());
        controller.pause().resume();
        // Six rows hold four vehicles; position 0 is not a vehicle, since row(1) is the first
        // vehicle.
        assertEquals(6, ((ListView) mission.findViewById(R.id.list_res)).getAdapter().getCount());
        validate();
        // After validation the added vehicle carries the server's ids. The remote id 2004 follows
        // the seed's vehicles 2001 to 2003.
        assertEquals(9002, added.getIdDetailMission());
        assertEquals(2004, added.getIdDetailMissionRemote().intValue());
    }

    @Test
    public void eachScanButtonFillsItsFieldAndACancelledScanLeavesIt() {
        VehicleCreationActivity_ creation = addVehicle();
        int[][] scans = {{R.id.scan_vehicle_number, R.id.vehicle_number, 1}, {R.id.scan_vehicle_vin, R.id.vehicle_vin, 2},
                {R.id.scan_vehicle_licensenb, R.id.vehicle_licensenb, 3}};
        for (int[] scan : scans) {
            Ui.tap(creation, scan[0]);
            IntentForResult started = shadowOf(creation).getNextStartedActivityForResult();
            assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
            // The scan buttons use request codes 1, 2 and 3 in order, and each result comes back
            // in the "scan_result" extra.
            assertEquals(scan[2], started.requestCode);
            shadowOf(creation).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", "CODE" + scan[2]));
            assertEquals("CODE" + scan[2], text(creation, scan[1]));
        }
        Ui.tap(creation, R.id.scan_vehicle_vin);
        // A cancelled scan of the VIN must leave the "CODE2" it got from the loop above.
        shadowOf(creation).receiveResult(shadowOf(creation).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("CODE2", text(creation, R.id.vehicle_vin));
    }

    @Test
    public void cameraPhotoIsKeptWithTheVehicleAndUploadedAfterValidation() throws IOException {
        VehicleCreationActivity_ creation = addVehicle();
        Ui.tap(creation, R.id.vehicule_picture);
        IntentForResult shot = popup(creation, CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera uses request code 4 and the gallery uses 5, which is checked in the gallery
        // test.
        assertEquals(4, shot.requestCode);
        File file = shoot(creation, shot);
        // Photos go in a folder named after mission 201 under external storage, and
        // noCameraOpensWhenThePhotoFileCantBeMade blocks this same path.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM_STVA/201"), file.getParentFile());
        Ui.waitFor(() -> showsPicture(creation.findViewById(R.id.vehicule_picture)));
        shadowOf(creation).clickMenuItem(R.id.MENU_SAVE);
        assertEquals(file.getAbsolutePath(), vehicles().get(3).getPathToPicutre());
        validate();
        // The connectivity broadcast prompts the pending upload, and the wait ends once the stub
        // server holds a photo for detail 9002.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Ui.waitFor(() -> StubServer.photo(9002, null, null) != null);
    }

    @Test
    public void galleryPictureResolvesToItsFileAndDeleteRestoresThePlaceholder() throws IOException {
        File picked = new File(Environment.getExternalStorageDirectory(), "Pictures/picked.jpg");
        picked.getParentFile().mkdirs();
        Ui.writePicture(picked);
        Gallery.picked = picked.getAbsolutePath();
        // Registering under "gallery" makes the content Uri below resolve through Gallery.query to
        // the picked file's path.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        VehicleCreationActivity_ creation = addVehicle();
        ImageView picture = creation.findViewById(R.id.vehicule_picture);
        Ui.tap(creation, R.id.vehicule_picture);
        IntentForResult pick = popup(creation, R.string.vehicle_creation_picutre_dialog_gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(5, pick.requestCode);
        shadowOf(creation).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        Ui.waitFor(() -> showsPicture(picture));
        // a second pick shows the progress until its picture is resolved
        Ui.tap(creation, R.id.vehicule_picture);
        pick = popup(creation, R.string.vehicle_creation_picutre_dialog_gallery);
        shadowOf(creation).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        // Right after the second result, before the path is resolved, the view shows an
        // AnimationDrawable as its progress indicator.
        assertTrue(picture.getDrawable() instanceof android.graphics.drawable.AnimationDrawable);
        Ui.waitFor(() -> showsPicture(picture));
        Ui.tap(creation, R.id.vehicule_picture);
        popup(creation, R.string.vehicle_creation_picutre_dialog_delete);
        assertFalse(showsPicture(picture));
        shadowOf(creation).clickMenuItem(R.id.MENU_SAVE);
        // Deleting the photo also clears the saved path, not only the image view.
        assertNull(vehicles().get(3).getPathToPicutre());
    }

    @Test
    public void modifyOpensTheFormFilledAndSavingChangesTheVehicle() {
        assertTrue(row(1).performLongClick());
        Ui.dialogMessage(mission);
        // The first vehicle's row is long-pressed, so the modify row applies to index 0.
        Ui.popupRow(mission, R.string.general_modify).performClick();
        Intent edit = shadowOf(mission).getNextStartedActivity();
        // Two activities are queued here. The first carries the vehicle id and is opened as the
        // form below, and the next one is checked to be the detail sheet.
        assertEquals(VehicleDetailSheetActivity_.class.getName(), shadowOf(mission).getNextStartedActivity().getComponent().getClassName());
        DataSendDetailMission first = vehicles().get(0);
        assertEquals(first.getIdDetailMission(), edit.getIntExtra("extraDetailMission", -1));
        VehicleCreationActivity_ creation = openCreation(edit);
        assertEquals(first.getVin(), text(creation, R.id.vehicle_vin));
        assertEquals(first.getMarque(), text(creation, R.id.vehicle_mark));
        assertEquals(first.getNumeroLot(), text(creation, R.id.vehicle_lot));
        Ui.type(creation, R.id.vehicle_model, "Scenic");
        shadowOf(creation).clickMenuItem(R.id.MENU_SAVE);
        assertEquals("Scenic", first.getModele());
        // Saving an edit changes the vehicle in place and adds no fourth entry.
        assertEquals(3, vehicles().size());
    }

    @Test
    public void sheetShowsTheVehicleWithItsPhotoReservesAndActions() throws IOException {
        DataSendDetailMission first = vehicles().get(0);
        // The reserve is put straight into the model, so the sheet's reserve list has content
        // without going through the reserve screen.
        DataSendRerservation reserve = new DataSendRerservation(); // as the reserve screen records one
        reserve.setGroupText(R.string.vehicle_reservation_front);
        reserve.setNatureText("Scratch");
        first.getReserves().add(reserve);
        assertTrue(row(1).performClick());
        Intent open = shadowOf(mission).getNextStartedActivity();
        assertEquals(first.getIdDetailMission(), open.getIntExtra("extraDetailMission", -1));
        // The default of true makes the check pass only when the extra is present and false.
        assertFalse(open.getBooleanExtra("extraConsultationDetailMission", true));
        VehicleDetailSheetActivity_ sheet = Robolectric.buildActivity(VehicleDetailSheetActivity_.class, open).setup().get();
        assertEquals(first.getVin(), text(sheet, R.id.vehicle_vin));
        assertEquals(first.getMarque(), text(sheet, R.id.vehicle_mark));
        // The first vehicle's delivery field is shown as the home_validate_nc string.
        assertEquals(sheet.getString(R.string.home_validate_nc), text(sheet, R.id.vehicle_tdelivery));
        ImageView picture = sheet.findViewById(R.id.vehicule_picture);
        assertTrue(picture.performLongClick());
        File file = shoot(sheet, popup(sheet, CAMERA));
        shadowOf(sheet).getNextStartedActivity(); // the camera's
        Ui.waitFor(() -> showsPicture(picture));
        assertEquals(file.getAbsolutePath(), first.getPathToPicutre());
        assertTrue(picture.performClick());
        Intent view = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        tapIcon(sheet, R.id.box_info);
        Intent edit = shadowOf(sheet).getNextStartedActivity();
        assertEquals(VehicleCreationActivity_.class.getName(), edit.getComponent().getClassName());
        assertEquals(first.getIdDetailMission(), edit.getIntExtra("extraDetailMission", -1));
        tapIcon(sheet, R.id.box_reservation);
        assertEquals(VehicleReservationActivity_.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
        ListView list = sheet.findViewById(R.id.list_res);
        // The list has one more row than the single reserve added, and that reserve sits at
        // position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Scratch", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.nature_text)).getText().toString());
        // Clicking and long-pressing the first row must start no screen and open no dialog, which
        // the two null checks below confirm.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertNull(shadowOf(sheet).getNextStartedActivity());
        assertNull(sheet.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void vinMustBeEmptyOrExactly17Characters() {
        VehicleCreationActivity_ creation = addVehicle();
        // "VF1 ABC" has seven characters, so the save stops on the "vintooshort" dialog, the form
        // stays open and no vehicle is added.
        Ui.type(creation, R.id.vehicle_vin, "VF1 ABC");
        shadowOf(creation).clickMenuItem(R.id.MENU_SAVE);
        assertEquals(creation.getString(R.string.error_vin_too_short), Ui.dialogMessage(creation, "vintooshort"));
        assertFalse(creation.isFinishing());
        assertEquals(3, vehicles().size());
        Ui.type(creation, R.id.vehicle_vin, "");
        shadowOf(creation).clickMenuItem(R.id.MENU_SAVE);
        // An empty VIN passes the check, so the form closes and the vehicle count goes from 3 to
        // 4.
        assertTrue(creation.isFinishing());
        assertEquals(4, vehicles().size());
    }

    /** The form is rebuilt while the camera is open, as when the device turns. */
    @Test
    public void cancelledShotRestoresThePreviousPhoto() throws IOException {
        tapIcon(mission, R.id.box_vehicle);
        ActivityController<VehicleCreationActivity_> form = Robolectric.buildActivity(VehicleCreationActivity_.class, shadowOf(mission).getNextStartedActivity()).setup();
        Ui.tap(form.get(), R.id.vehicule_picture);
        // The first shot succeeds and is the photo that must survive. The second camera intent is
        // kept so its result can be delivered to the rebuilt form.
        File kept = shoot(form.get(), popup(form.get(), CAMERA));
        Ui.tap(form.get(), R.id.vehicule_picture);
        Intent camera = popup(form.get(), CAMERA).intent;
        VehicleCreationActivity_ creation = form.recreate().get();
        // The cancel reaches the new instance, which must still show and save the first shot's
        // file.
        shadowOf(creation).receiveResult(camera, Activity.RESULT_CANCELED, null);
        Ui.waitFor(() -> showsPicture(creation.findViewById(R.id.vehicule_picture)));
        shadowOf(creation).clickMenuItem(R.id.MENU_SAVE);
        assertEquals(kept.getAbsolutePath(), vehicles().get(3).getPathToPicutre());
    }

    @Test
    public void noCameraOpensWhenThePhotoFileCantBeMade() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM_STVA/201");
        folder.getParentFile().mkdirs();
        // A plain file takes the place of the mission's photo folder, so the folder, and the photo
        // file in it, cannot be created.
        assertTrue(folder.createNewFile());
        VehicleCreationActivity_ creation = addVehicle();
        Ui.tap(creation, R.id.vehicule_picture);
        // Drains every intent started for a result after the camera row, and none may be an image
        // capture.
        for (IntentForResult started = popup(creation, CAMERA); started != null; started = shadowOf(creation).getNextStartedActivityForResult()) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        }
    }

    @Test
    public void aPickedFileThatIsGoneLeavesTheSheetWithoutPhoto() throws IOException {
        DataSendDetailMission first = vehicles().get(0);
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        Ui.writePicture(photo);
        // The vehicle starts with an existing photo, and the gallery then resolves to a path that
        // does not exist.
        first.setPathToPicutre(photo.getAbsolutePath());
        Gallery.picked = "/gone/picked.jpg";
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        assertTrue(row(1).performClick());
        VehicleDetailSheetActivity_ sheet = Robolectric.buildActivity(VehicleDetailSheetActivity_.class, shadowOf(mission).getNextStartedActivity()).setup().get();
        assertTrue(sheet.findViewById(R.id.vehicule_picture).performLongClick());
        IntentForResult pick = popup(sheet, R.string.vehicle_creation_picutre_dialog_gallery);
        shadowOf(sheet).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        // The wait ends once the path moves off the old photo, and the assertion then requires
        // that the new path is null rather than the missing file.
        Ui.waitFor(() -> !photo.getAbsolutePath().equals(first.getPathToPicutre()));
        assertNull(first.getPathToPicutre());
        assertTrue(sheet.findViewById(R.id.vehicule_picture).performClick());
        // Drains the queued starts; with no photo, a tap on the picture must not open a viewer.
        for (Intent started; (started = shadowOf(sheet).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    @Test
    public void backAsksToSaveOnlyAfterChangesAndCancelLeavesWithoutSaving() {
        // Vehicle 2001 is opened for editing and left unchanged, so back closes the form without
        // the save dialog.
        VehicleCreationActivity_ edit = openCreation(new Intent().putExtra("extraDetailMission", 2001));
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        assertNull(edit.getSupportFragmentManager().findFragmentByTag("dialog"));
        VehicleCreationActivity_ cancelled = addVehicle();
        Ui.type(cancelled, R.id.vehicle_mark, "Kia");
        // The cancel menu item closes the form even after a change, without asking.
        shadowOf(cancelled).clickMenuItem(R.id.MENU_CANCEL);
        assertTrue(cancelled.isFinishing());
        VehicleCreationActivity_ dropped = addVehicle();
        Ui.type(dropped, R.id.vehicle_mark, "Kia");
        dropped.onBackPressed();
        assertEquals(dropped.getString(R.string.mission_popup_save_message), Ui.dialogMessage(dropped));
        // "No" on the save dialog leaves without saving, so the count stays at the seed's three.
        Ui.tapDialog(dropped, "dialog", R.id.bmessageDialogNo);
        assertTrue(dropped.isFinishing());
        assertEquals(3, vehicles().size());
        VehicleCreationActivity_ saved = addVehicle();
        Ui.type(saved, R.id.vehicle_mark, "Kia");
        saved.onBackPressed();
        // "Yes" saves before closing, so "Kia" becomes the fourth vehicle.
        Ui.tapDialog(saved, "dialog", R.id.bmessageDialogYes);
        assertTrue(saved.isFinishing());
        assertEquals("Kia", vehicles().get(3).getMarque());
    }
}
