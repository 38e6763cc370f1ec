/*
 * Drives the vehicle-damage reserve workflow under Robolectric, from a mission's vehicle sheet
 * through the zone picker to the reserve form, then back to the sheet's list and on to sending the
 * mission. Each test starts after Ui.freshStart and login, with mission 201 open and the sheet of
 * its vehicle 2001 built. Helpers chain the screens by building each next activity from the intent
 * the previous one started. Reserves are seeded and read directly through MissionManager's detail
 * for vehicle 2001, so the tests check both the screens and the stored model. The Gallery provider
 * answers image lookups with the path in its static field, which a test sets before picking from
 * the gallery.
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.misabex.activities.HomeActivity_;
import com.misabex.activities.MissionDetailActivity_;
import com.misabex.activities.VehicleDetailReservationActivity_;
import com.misabex.activities.VehicleDetailSheetActivity_;
import com.misabex.activities.VehicleReservationActivity_;
import com.google.gson.Gson;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.Data;
import com.misabex.models.basetype.DataReservation;
import com.misabex.models.basetype.DataResponseListener;
import com.misabex.models.basetype.DataSendMissionValidation;
import com.misabex.models.basetype.DataSendRerservation;
import com.misabex.models.basetype.NetworkResult;
import com.misabex.models.basetype.STVABaseType;
import com.misabex.models.basetype.SerializationDataUtils;
import com.misabex.utils.Constant;
import com.misabex.views.widgets.Box;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReserveTest {
    /**
     * Kept for the sending test, which presses its send button and waits for it to finish.
     */
    private MissionDetailActivity_ mission;
    /**
     * Controller of the last form opened by zone(); kept so a test can recreate that form as a
     * device rotation would.
     */
    private ActivityController<VehicleDetailReservationActivity_> formScreen;
    private VehicleDetailSheetActivity_ sheet;
    /**
     * Tests call pause().resume() on this controller to make the sheet reload its list after a
     * form has saved.
     */
    private ActivityController<VehicleDetailSheetActivity_> sheetScreen;

    @Before
    public void setUp() {
        Ui.freshStart();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        HomeActivity_ home = Ui.login();
        mission = Ui.openMission(home, 201).get();
        // reserves() and the sheet both read vehicle 2001's detail, so nothing may go on until it
        // is loaded.
        Ui.waitFor(() -> MissionManager.getInstance().getDetail(2001) != null);
        // vehicle 2001's sheet, started as the mission screen's row does
        sheetScreen = Robolectric.buildActivity(VehicleDetailSheetActivity_.class, new Intent().putExtra("extraDetailMission", 2001)).setup();
        sheet = sheetScreen.get();
    }

    /** The device's gallery: its content Uris resolve to the picture's file. */
    public static class Gallery extends Ui.MediaScanner {
        /**
         * Static because Robolectric creates the provider instance itself; a test must set it
         * before picking from the gallery, or the returned row holds null.
         */
        static String picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The row carries one value, so it fits a one-column projection, whatever the Uri or
            // selection asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture});
            return cursor;
        }
    }

    /**
     * stored() adds through this list and tests read saved reserves from it, so they rely on it
     * being the detail's own list.
     */
    private static List<DataSendRerservation> reserves() {
        return MissionManager.getInstance().getDetail(2001).getReserves();
    }

    /** The sheet's "+" (the right icon of its reserves box). */
    private void plus() {
        // Row 0 of the list is the header holding the reserves box, hence the
        // HeaderViewListAdapter and position 0.
        ListView list = sheet.findViewById(R.id.list_res);
        assertTrue(rightIcon(((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list)).performClick());
        // Runs the work the click posted, such as starting the picker or showing the limit dialog,
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "+" then the zone's toggle: the form of that zone, once its lists are loaded. */
    private VehicleDetailReservationActivity_ zone(int toggle) {
        plus();
        // The picker is built from the intent the sheet started on "+", so it gets the same extras
        // as on a device.
        VehicleReservationActivity_ picker = Robolectric.buildActivity(VehicleReservationActivity_.class, Ui.waitForNext(sheet)).setup().get();
        picker.findViewById(toggle).performClick();
        // Choosing a zone must close the picker; the form is then built from the intent the picker
        // started.
        assertTrue(picker.isFinishing());
        formScreen = Robolectric.buildActivity(VehicleDetailReservationActivity_.class, Ui.waitForNext(picker)).setup();
        return loaded(formScreen.get());
    }

    private static VehicleDetailReservationActivity_ loaded(VehicleDetailReservationActivity_ form) {
        // A click listener on the position button is the sign that the form's lists have arrived,
        // whether from the service or the cache.
        Ui.waitFor(() -> form.findViewById(R.id.spinner_position).hasOnClickListeners());
        return form;
    }

    /** The rows of the choice dialog opened by this button. */
    private static List<TextView> rows(FragmentActivity activity, int button) {
        Ui.tap(activity, button);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // Rows are the children of the first child of the dialog's addinglayout; each must be a
        // TextView or the cast fails.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.getDialog().findViewById(R.id.addinglayout)).getChildAt(0);
        List<TextView> rows = new ArrayList<>();
        // Each call taps the button again and opens a fresh dialog, so tests call rows() once to
        // read the texts and again to click one.
        for (int i = 0; i < layout.getChildCount(); i++) {
            rows.add((TextView) layout.getChildAt(i));
        }
        return rows;
    }

    private static String texts(List<TextView> rows) {
        // Every row is followed by ';', so two rows give "A;B;" and no rows give "".
        StringBuilder b = new StringBuilder();
        for (TextView row : rows) {
            b.append(row.getText()).append(';');
        }
        return b.toString();
    }

    /** Opens the choice dialog of this button and taps the row with this text. */
    private static void choose(FragmentActivity activity, int button, String text) {
        // Texts must match exactly, case included; no match throws an AssertionError naming the
        // missing text.
        for (TextView row : rows(activity, button)) {
            if (row.getText().toString().equals(text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text);
    }

    private static void describe(VehicleDetailReservationActivity_ form, String position, String nature, String gravity) {
        // Position goes first because the nature list follows the chosen position, as the offline
        // test shows; gravity comes last.
        choose(form, R.id.spinner_position, position);
        choose(form, R.id.spinner_nature, nature);
        choose(form, R.id.spinner_bad, gravity);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Camera for this slot: the camera writes the picture, the result comes back. */
    private static void shoot(VehicleDetailReservationActivity_ form, int slot) throws IOException {
        Ui.tap(form, slot);
        Ui.popupRow(form, R.string.vehicle_creation_picutre_dialog_apn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        // 4 is the request code the camera row uses; the gallery row uses 5.
        assertEquals(4, camera.requestCode);
        Intent shot = camera.intent;
        File file = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The picture must be in the EXTRA_OUTPUT file before the result arrives, since the form
        // reads that file to fill the slot.
        Ui.writePicture(file);
        shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null);
        // The slot counts as filled only once it shows a BitmapDrawable.
        Ui.waitFor(() -> ((ImageView) form.findViewById(slot)).getDrawable() instanceof BitmapDrawable);
    }

    /** A reserve as the form saves it: Front left, Headlight / Missing / Medium, "cracked". */
    private void addOne() {
        // checkBox2 is the zone the later tests see titled "Front left", saved with group id 3.
        VehicleDetailReservationActivity_ form = zone(R.id.checkBox2);
        describe(form, "Headlight", "Missing", "Medium");
        Ui.type(form, R.id.reservation_comment, "cracked");
        Ui.tap(form, R.id.reservation_add);
        assertTrue(form.isFinishing());
    }

    /** Stored reserves on vehicle 2001, as earlier forms left them: zone "Whole vehicle", Door / Dent / Light. */
    private static DataSendRerservation stored(int count) {
        // With count 0 the loop never runs and null is returned.
        DataSendRerservation r = null;
        for (int i = 0; i < count; i++) {
            r = new DataSendRerservation();
            // Ids come from the list size at the moment of adding: stored(3) on an empty list
            // gives r0, r1, r2 and returns r2.
            r.setReserveId("r" + reserves().size());
            // Group 12 is the whole-vehicle zone, matching the group text set on the next line.
            r.setIdGroupe(12);
            r.setGroupText(R.string.vehicle_reservation_all);
            r.setIdPosition(3);
            r.setIdNature(2);
            r.setIdGravite(1);
            r.setPositionText("Door");
            r.setNatureText("Dent");
            r.setGraviteText("Light");
            r.setCommentaire("");
            reserves().add(r);
        }
        return r;
    }

    /** The right icon of a reserves box: the sheet's "+", the form's edit icon. */
    private static View rightIcon(View in) {
        Box box = in.findViewById(R.id.box_reservation);
        // The header's child at index 2 is a ViewGroup whose first child is the icon; the same
        // layout serves the sheet's header row and the form's decor view.
        return ((ViewGroup) box.getHeader().getChildAt(2)).getChildAt(0);
    }

    @Test
    public void zoneOpensItsFormTitledWithTheZoneAndTenReservesShowTheLimit() {
        // Nine stored reserves still leave room for one more, so "+" must open the form.
        stored(9);
        VehicleDetailReservationActivity_ form = zone(R.id.checkBox7);
        assertEquals("Rear", form.getSupportActionBar().getTitle());
        assertEquals(2, form.getIntent().getIntExtra("extrareservationGroupId", 0));
        // Loading the lists for group 2 leaves a cache file whose name contains that group id; the
        // offline test reads such a file for group 1.
        assertTrue(new File(Constant.urlcachedirectory + "reservation2ORG1en").exists());
        // The tenth reserve reaches the limit: "+" now shows the limit message and starts no
        // activity.
        stored(1);
        plus();
        assertEquals(sheet.getString(R.string.vehicle_reservation_add_message), Ui.dialogMessage(sheet));
        assertNull(shadowOf(sheet).getNextStartedActivity());
    }

    @Test
    public void describeADamageAddItAndTheSheetListsIt() {
        VehicleDetailReservationActivity_ form = zone(R.id.checkBox2);
        assertEquals("Bumper;Headlight;Door;Wing;Wheel;", texts(rows(form, R.id.spinner_position)));
        // Index 1 picks Headlight; index 1 of the next lists picks Missing and then Medium.
        rows(form, R.id.spinner_position).get(1).performClick();
        assertEquals("Broken;Missing;", texts(rows(form, R.id.spinner_nature)));
        rows(form, R.id.spinner_nature).get(1).performClick();
        assertEquals("Light;Medium;Severe;", texts(rows(form, R.id.spinner_bad)));
        // Add stays disabled until position, nature and gravity are all chosen.
        assertFalse(form.findViewById(R.id.reservation_add).isEnabled());
        rows(form, R.id.spinner_bad).get(1).performClick();
        Ui.type(form, R.id.reservation_comment, " cracked ");
        Ui.tap(form, R.id.reservation_add);
        assertTrue(form.isFinishing());
        DataSendRerservation saved = reserves().get(0);
        // The stored ids are group 3, position 2, nature 4 and gravity 2, and the comment typed as
        // " cracked " comes back trimmed to "cracked".
        assertEquals("3 2 4 2 cracked", saved.getIdGroupe() + " " + saved.getIdPosition() + " " + saved.getIdNature() + " "
                + saved.getIdGravite() + " " + saved.getCommentaire());
        sheetScreen.pause().resume();
        ListView list = sheet.findViewById(R.id.list_res);
        // Row 1 is the first reserve, because row 0 is the header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Front left", ((TextView) row.findViewById(R.id.position_text)).getText().toString());
        assertEquals("Headlight", ((TextView) row.findViewById(R.id.position_description)).getText().toString());
        assertEquals("Missing", ((TextView) row.findViewById(R.id.nature_text)).getText().toString());
    }

    @Test
    public void twoPhotoSlotsWithTheirPopupAndViewer() throws IOException {
        VehicleDetailReservationActivity_ form = zone(R.id.checkBox1);
        shoot(form, R.id.reservation_img1);
        // A real temporary file, so the form can decode the picture the Gallery provider points
        // to.
        Gallery.picture = File.createTempFile("gallery", ".jpg").getAbsolutePath();
        Ui.writePicture(new File(Gallery.picture));
        Ui.tap(form, R.id.reservation_img2);
        Ui.popupRow(form, R.string.vehicle_creation_picutre_dialog_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(5, pick.requestCode);
        // The returned Uri falls under the "gallery" authority, so the form resolves it to
        // Gallery.picture.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        Ui.waitFor(() -> ((ImageView) form.findViewById(R.id.reservation_img2)).getDrawable() instanceof BitmapDrawable);
        // Tapping a filled slot opens a viewer on the picture's file rather than the photo popup.
        Ui.tap(form, R.id.reservation_img2);
        Intent viewer = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Gallery.picture, viewer.getData().getPath());
        assertTrue(form.findViewById(R.id.reservation_img1).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting slot 1 moves slot 2's photo up: after saving, photo 1 is the gallery picture
        // and photo 2 is null.
        Ui.popupRow(form, R.string.vehicle_creation_picutre_dialog_delete).performClick();
        describe(form, "Bumper", "Dent", "Light");
        Ui.tap(form, R.id.reservation_add);
        assertEquals(Gallery.picture, reserves().get(0).getPathPhoto1());
        assertNull(reserves().get(0).getPathPhoto2());
        sheetScreen.pause().resume();
        ListView list = sheet.findViewById(R.id.list_res);
        View row = list.getAdapter().getView(1, null, list);
        // The sheet's row shows the first photo as its thumbnail once it has loaded.
        Ui.waitFor(() -> ((ImageView) row.findViewById(R.id.vehicle_img)).getDrawable() instanceof BitmapDrawable);
    }

    /** The form is rebuilt while the camera is open, as when the device turns: the photo still lands in its slot. */
    @Test
    public void photoTakenWhileTheFormIsRebuiltFillsItsSlot() throws IOException {
        VehicleDetailReservationActivity_ form = zone(R.id.checkBox1);
        Ui.tap(form, R.id.reservation_img1);
        Ui.popupRow(form, R.string.vehicle_creation_picutre_dialog_apn).performClick();
        Intent shot = shadowOf(form).getNextStartedActivityForResult().intent;
        // The rebuilt form must load its lists again before it can be described and saved.
        VehicleDetailReservationActivity_ rebuilt = loaded(formScreen.recreate().get());
        File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Ui.writePicture(photo);
        // The result goes to the rebuilt instance, which still has to know which slot and which
        // output file the camera was started for.
        shadowOf(rebuilt).receiveResult(shot, Activity.RESULT_OK, null);
        describe(rebuilt, "Bumper", "Dent", "Light");
        Ui.tap(rebuilt, R.id.reservation_add);
        assertEquals(photo.getAbsolutePath(), reserves().get(0).getPathPhoto1());
    }

    @Test
    public void openFromTheSheetReadOnlyThenEditModifyAndDelete() {
        addOne();
        sheetScreen.pause().resume();
        ListView list = sheet.findViewById(R.id.list_res);
        // Position 1 is the reserve just added; row 0 is the header.
        list.performItemClick(null, 1, 0);
        VehicleDetailReservationActivity_ view = Robolectric.buildActivity(VehicleDetailReservationActivity_.class, Ui.waitForNext(sheet)).setup().get();
        // A reserve opened from the sheet is titled with its zone name.
        assertEquals("Front left", view.getSupportActionBar().getTitle());
        assertEquals("Headlight Missing Medium cracked", text(view, R.id.spinner_position) + " " + text(view, R.id.spinner_nature) + " "
                + text(view, R.id.spinner_bad) + " " + text(view, R.id.reservation_comment));
        // Opened by a plain click, the form is read-only: its choices are disabled and button_val
        // is hidden.
        assertFalse(view.findViewById(R.id.spinner_bad).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.button_val).getVisibility());
        // The edit icon closes the read-only view and starts an editable form from the intent it
        // sent.
        assertTrue(rightIcon(view.getWindow().getDecorView()).performClick());
        assertTrue(view.isFinishing());
        VehicleDetailReservationActivity_ edit = loaded(Robolectric.buildActivity(VehicleDetailReservationActivity_.class, Ui.waitForNext(view)).setup().get());
        assertEquals("Modify", text(edit, R.id.reservation_add));
        choose(edit, R.id.spinner_bad, "Severe");
        Ui.tap(edit, R.id.reservation_add);
        // Modify replaces the reserve in place, so the count stays 1 while gravity becomes Severe
        // with id 3.
        assertEquals(1, reserves().size());
        assertEquals("3 Severe", reserves().get(0).getIdGravite() + " " + reserves().get(0).getGraviteText());
        // A long click on the row opens a popup offering modify and delete.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Ui.popupRow(sheet, R.string.general_modify).performClick();
        Intent modify = shadowOf(sheet).getNextStartedActivity();
        assertEquals(reserves().get(0).getReserveId(), modify.getStringExtra("extraDetaiReservationId"));
        // The default passed is true, so false proves the intent carries an explicit editable
        // flag.
        assertFalse(modify.getBooleanExtra("extraDetaiReservationOnlyConsultation", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Ui.popupRow(sheet, R.string.general_delete).performClick();
        assertEquals(sheet.getString(R.string.vehicle_reservation_popup_delete_message), Ui.dialogMessage(sheet));
        // Confirming the delete empties the list, leaving the adapter with only its header row.
        Ui.tapDialog(sheet, "dialog", R.id.bmessageDialogYes);
        assertTrue(reserves().isEmpty());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void cancelBackAndUpWithChangesAskToSave() {
        VehicleDetailReservationActivity_ form = zone(R.id.checkBox3);
        describe(form, "Door", "Scratch", "Light");
        // Cancel with a complete, unsaved description asks whether to save; No closes without
        // storing anything.
        Ui.tap(form, R.id.reservation_cancel);
        assertEquals(form.getString(R.string.mission_popup_save_message), Ui.dialogMessage(form));
        Ui.tapDialog(form, "dialog", R.id.bmessageDialogNo);
        assertTrue(form.isFinishing());
        assertTrue(reserves().isEmpty());
        form = zone(R.id.checkBox3);
        describe(form, "Door", "Scratch", "Light");
        // The Up button asks the same question; Yes saves the reserve before closing.
        shadowOf(form).clickMenuItem(android.R.id.home);
        Ui.tapDialog(form, "dialog", R.id.bmessageDialogYes);
        assertTrue(form.isFinishing());
        assertEquals(1, reserves().size());
        form = zone(R.id.checkBox3);
        describe(form, "Door", "Scratch", "Light");
        // Back also asks before leaving.
        form.onBackPressed();
        assertEquals(form.getString(R.string.mission_popup_save_message), Ui.dialogMessage(form));
    }

    @Test
    public void serviceRefusalOrNoServiceShowsItsDialogAndCloses() {
        // Group 13 is an id the service refuses; the form shows its message, clears the progress
        // dialog and closes once the message is acknowledged.
        VehicleDetailReservationActivity_ refused = Robolectric.buildActivity(VehicleDetailReservationActivity_.class, new Intent()
                .putExtra("extrareservationGroupId", 13).putExtra("extrareservationGroupName", R.string.vehicle_reservation_all)
                .putExtra("extraDetailMission", 2001)).setup().get();
        assertEquals("Unknown vehicle zone.", Ui.dialogMessage(refused));
        Ui.tapDialog(refused, "dialog", R.id.bmessageDialogYes);
        assertNull(refused.getSupportFragmentManager().findFragmentByTag("progress dialog"));
        assertTrue(refused.isFinishing());
        // With the stub server stopped and no cache for this zone, the form shows the
        // server-unavailable message under its own tag and closes after it.
        StubServer.stop();
        plus();
        VehicleReservationActivity_ picker = Robolectric.buildActivity(VehicleReservationActivity_.class, Ui.waitForNext(sheet)).setup().get();
        picker.findViewById(R.id.checkBox5).performClick();
        VehicleDetailReservationActivity_ form = Robolectric.buildActivity(VehicleDetailReservationActivity_.class, Ui.waitForNext(picker)).setup().get();
        assertEquals(form.getString(R.string.error_server_unvailable), Ui.dialogMessage(form, "erreur connexion"));
        assertNull(form.getSupportFragmentManager().findFragmentByTag("progress dialog"));
        Ui.tapDialog(form, "erreur connexion", R.id.bmessageDialogYes);
        assertTrue(form.isFinishing());
    }

    @Test
    public void validationSendsTheReservesNumberedAndUploadsTheirPhotos() throws IOException {
        addOne();
        // The second reserve, in the whole-vehicle zone, is the only one given a photo.
        VehicleDetailReservationActivity_ form = zone(R.id.checkBox12);
        describe(form, "Wheel", "Scratch", "Severe");
        shoot(form, R.id.reservation_img1);
        Ui.tap(form, R.id.reservation_add);
        mission.findViewById(R.id.mission_send).performClick();
        // Confirming the validation popup sends the mission and closes its screen; the sent data
        // is read back from the serialized file.
        Ui.tapDialog(mission, "validationPopup", R.id.bmessageDialogYes);
        Ui.waitFor(mission::isFinishing);
        DataSendMissionValidation sent = (DataSendMissionValidation) SerializationDataUtils.deserialiser("sended_201");
        List<DataSendRerservation> r = sent.getDetailsMission().get(0).getReserves();
        // Reserves are numbered 1 and 2 in list order when sent, each keeping the ids and comment
        // the form saved.
        assertEquals("1 3 2 4 2 cracked", r.get(0).getNoReserve() + " " + r.get(0).getIdGroupe() + " " + r.get(0).getIdPosition() + " "
                + r.get(0).getIdNature() + " " + r.get(0).getIdGravite() + " " + r.get(0).getCommentaire());
        assertEquals("2 12 5 1 3", r.get(1).getNoReserve() + " " + r.get(1).getIdGroupe() + " " + r.get(1).getIdPosition() + " "
                + r.get(1).getIdNature() + " " + r.get(1).getIdGravite());
        // the network comes up: the background sender uploads the queued photo
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only the second reserve had a photo shot, so one lookup must fill after the broadcast
        // and the other must stay empty.
        Ui.waitFor(() -> StubServer.photo(2001, 2, 1) != null);
        assertNull(StubServer.photo(2001, 1, 1));
    }

    @Test
    public void offlineTheCachedListsServeAndNaturesFollowThePositionsLinksAddOnlyWhenComplete() {
        // Gson's fromJson accepts these unquoted keys and values because it parses leniently.
        DataReservation cached = new Gson().fromJson("{positionAvarieReserves:[{idPosition:7,libelle:Mirror},{idPosition:8,libelle:Sill}],"
                + "natureReserves:[{idNature:1,libelle:Scratch},{idNature:2,libelle:Dent},{idNature:3,libelle:Hole}],"
                + "correspondancePositionNatureReserves:[{idPosition:7,idNature:3},{idPosition:8,idNature:2},{idPosition:7,idNature:1}],"
                + "graviteReserves:[{idGravite:1,libelle:Light}]}", DataReservation.class);
        // Written under the cache name the form looks for when opening group 1.
        SerializationDataUtils.serialization(cached, Constant.urlcachedirectory, "reservation1ORG1en");
        StubServer.stop();
        VehicleDetailReservationActivity_ form = zone(R.id.checkBox1);
        // Nature stays disabled, and tapping it opens no dialog, until a position is chosen.
        assertFalse(form.findViewById(R.id.spinner_nature).isEnabled());
        Ui.tap(form, R.id.spinner_nature);
        assertNull(form.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("Mirror;Sill;", texts(rows(form, R.id.spinner_position)));
        rows(form, R.id.spinner_position).get(0).performClick();
        // Mirror's natures follow the link order, 3 then 1, giving "Hole;Scratch;" rather than the
        // order of the nature list.
        assertEquals("Hole;Scratch;", texts(rows(form, R.id.spinner_nature)));
        rows(form, R.id.spinner_nature).get(0).performClick();
        assertFalse(form.findViewById(R.id.reservation_add).isEnabled());
        choose(form, R.id.spinner_bad, "Light");
        assertTrue(form.findViewById(R.id.reservation_add).isEnabled());
        choose(form, R.id.spinner_position, "Mirror");
        // Choosing Mirror again keeps Hole, since it is still linked, and Add stays enabled.
        assertEquals("Hole", text(form, R.id.spinner_nature));
        assertTrue(form.findViewById(R.id.reservation_add).isEnabled());
        choose(form, R.id.spinner_position, "Sill");
        // Sill is not linked to Hole, so the nature is cleared and Add is disabled again until a
        // nature is chosen.
        assertEquals("", text(form, R.id.spinner_nature));
        assertFalse(form.findViewById(R.id.reservation_add).isEnabled());
        assertEquals("Dent;", texts(rows(form, R.id.spinner_nature)));
        // incomplete: Cancel closes without asking
        ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        // An incomplete form closes on Cancel without asking to save.
        Ui.tap(form, R.id.reservation_cancel);
        assertTrue(form.isFinishing());
        assertTrue(reserves().isEmpty());
    }

    @Test
    public void readOnlyHidesWhatIsEmptyAndAConsultedMissionOffersNoChange() {
        // The first reserve has a photo path and its photo1 flag; the second has neither, and both
        // have an empty comment.
        stored(1).setPathPhoto1(sheet.getFilesDir() + "/p.jpg");
        reserves().get(0).setPhoto1(true);
        stored(1);
        sheetScreen.pause().resume();
        ListView list = sheet.findViewById(R.id.list_res);
        list.performItemClick(null, 1, 0);
        VehicleDetailReservationActivity_ one = Robolectric.buildActivity(VehicleDetailReservationActivity_.class, Ui.waitForNext(sheet)).setup().get();
        // Read-only hides what is empty: the empty second slot and the empty comment with its
        // label.
        assertEquals(View.VISIBLE, one.findViewById(R.id.box_photos).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.reservation_img2).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.reservation_comment).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.txt_reservation_comment).getVisibility());
        Ui.tap(one, R.id.reservation_img1);
        // In read-only, tapping a photo opens no photo dialog.
        assertNull(one.getSupportFragmentManager().findFragmentByTag("dialog"));
        // The consultation extra opens the sheet of an already consulted mission.
        VehicleDetailSheetActivity_ done = Robolectric.buildActivity(VehicleDetailSheetActivity_.class, new Intent()
                .putExtra("extraDetailMission", 2001).putExtra("extraConsultationDetailMission", true)).setup().get();
        ListView doneList = done.findViewById(R.id.list_res);
        // A consulted mission hides the "+" icon.
        assertEquals(View.GONE, rightIcon(((HeaderViewListAdapter) doneList.getAdapter()).getView(0, null, doneList)).getVisibility());
        // The long click is consumed yet opens no popup; position 2 is the second reserve.
        assertTrue(doneList.getOnItemLongClickListener().onItemLongClick(doneList, null, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(done.getSupportFragmentManager().findFragmentByTag("dialog"));
        doneList.performItemClick(null, 2, 0);
        VehicleDetailReservationActivity_ two = Robolectric.buildActivity(VehicleDetailReservationActivity_.class, Ui.waitForNext(done)).setup().get();
        // The second reserve has no photo, so the whole photo box is hidden, and the edit icon is
        // hidden too.
        assertEquals(View.GONE, two.findViewById(R.id.box_photos).getVisibility());
        assertEquals(View.GONE, rightIcon(two.getWindow().getDecorView()).getVisibility());
        assertEquals("Door", text(two, R.id.spinner_position));
    }

    @Test
    public void reservesAreNumberedFromOnePerVehicleInListOrderBeforeSending() {
        // stored(3) gives r0, r1, r2 and returns r2, which gets 9; removing r0 leaves r1 and r2.
        stored(3).setNoReserve(9);
        reserves().remove(0);
        DataSendRerservation other = new DataSendRerservation();
        // A reserve on vehicle 2002 with number 4 checks that numbering restarts for each vehicle.
        other.setNoReserve(4);
        MissionManager.getInstance().getDetail(2002).getReserves().add(other);
        Data[] reply = new Data[1];
        // The assertion right after this call reads reply[0], so the test expects the listener to
        // have run before the call returns.
        MissionManager.getInstance().sendcurrentMission(mission, new DataResponseListener() {
            @Override
            public void finaldataloaded(Data data, NetworkResult result) {
                reply[0] = data;
            }
        });
        assertEquals(0, ((STVABaseType) reply[0]).getErrorResponse().getTypeErreur());
        // Earlier numbers are overwritten: r1 becomes 1 and r2, formerly 9, becomes 2, following
        // the list order.
        assertEquals("r1 1, r2 2", reserves().get(0).getReserveId() + " " + reserves().get(0).getNoReserve() + ", "
                + reserves().get(1).getReserveId() + " " + reserves().get(1).getNoReserve());
        // The other vehicle's only reserve becomes 1 instead of 4.
        assertEquals(1, other.getNoReserve());
    }
}
