/*
 * Robolectric tests for the mission detail screen, reached from Home after Ui.login. Each test
 * opens a mission through open, which waits until the vehicle list has the expected row count and
 * the progress dialog is gone. The test then acts on rows, boxes, pickers, menus and popups. The
 * state checked lives in several places: the MissionManager mission being edited (working), the
 * files under Constant.urlcachedirectory that mark a save or a send, the server copy fetched
 * through serverDetail, and the status mark on Home's row. oneReply takes the stub's place with a
 * one-connection TLS socket when a test needs a failing or cut reply. Tests that stop the stub
 * start it again before waiting on queued work.
 */
package com.misabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.misabex.activities.ConnexionActivity_;
import com.misabex.activities.HomeActivity_;
import com.misabex.activities.MissionDetailActivity_;
import com.misabex.activities.ParametersActivity_;
import com.misabex.activities.VehicleCreationActivity_;
import com.misabex.activities.VehicleDetailSheetActivity_;
import com.misabex.models.DataManager;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.Data;
import com.misabex.models.basetype.DataDetailMission;
import com.misabex.models.basetype.DataResponseListener;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.models.basetype.DataSendMissionValidation;
import com.misabex.models.basetype.DataSendRerservation;
import com.misabex.models.basetype.DetailMission;
import com.misabex.models.basetype.NetworkResult;
import com.misabex.models.basetype.SerializationDataUtils;
import com.misabex.network.NetworkUtils;
import com.misabex.utils.Constant;
import com.misabex.views.widgets.Box;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Calendar;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MissionDetailTest {
    /**
     * Set by setUp for each test. ctl and a are replaced on every call to open.
     */
    HomeActivity_ home;
    ActivityController<MissionDetailActivity_> ctl;
    MissionDetailActivity_ a;

    @Before
    public void setUp() {
        Ui.freshStart();
        home = Ui.login();
    }

    /** Taps the mission on Home and waits for its detail screen with this many vehicle rows. */
    void open(int idMission, int rows) {
        ctl = Ui.openMission(home, idMission);
        a = ctl.get();
        ListView list = a.findViewById(R.id.list_res);
        // The count must match as well as the adapter existing, so that vehicles merged from saved
        // files are already in the list before any assertion runs.
        Ui.waitFor(() -> list.getAdapter() != null && rowCount() == rows
                && a.getSupportFragmentManager().findFragmentByTag("progress dialog") == null);
    }

    int rowCount() {
        ListView list = a.findViewById(R.id.list_res);
        // Counts only vehicle rows. For example, 4 adapter items with 1 header give 3.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of the vehicle with this plate, laid out as the list shows it. */
    View row(String immat) {
        ListView list = a.findViewById(R.id.list_res);
        // A ListView only creates child views for rows that fit once laid out. A 480×4000 exact
        // layout brings every row of these small missions into view, so a null result means the
        // plate is absent.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.mdetail_licensenb_text);
            // Children without a plate view, such as the header, are skipped.
            if (t != null && t.getText().toString().equals(immat)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    String text(int id) {
        // Searches the whole window, so ids outside the list are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    ToggleButton toggle(String immat) {
        return row(immat).findViewById(R.id.checkbox);
    }

    String boxTitle(int id) {
        // In a Box header, child 1 holds the title text and child 2 is a group whose first child
        // is the box's button.
        return ((TextView) ((Box) a.findViewById(id)).getHeader().getChildAt(1)).getText().toString();
    }

    View boxButton(int id) {
        return ((ViewGroup) ((Box) a.findViewById(id)).getHeader().getChildAt(2)).getChildAt(0);
    }

    void tap(View v) {
        v.performClick();
        // Idling the main looper runs the work posted by the click before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    File cache(String name) {
        // The path is built by string concatenation, so names like "photos/..." sit directly under
        // the cache directory.
        return new File(Constant.urlcachedirectory + name);
    }

    DataSendMissionValidation working() {
        // The in-memory mission the screen edits, shared through the MissionManager singleton.
        return MissionManager.getInstance().getMissionToSend();
    }

    /** The mission and its vehicles as the server now has them. */
    DataDetailMission serverDetail(int idMission) {
        // A one-slot array lets the listener hand back the data. The error argument is ignored, so
        // only a non-null result ends the wait.
        Data[] got = new Data[1];
        DataManager.getInstance().getDataMissionDetail(home, idMission, new DataResponseListener() {
            @Override
            public void finaldataloaded(Data data, NetworkResult error) {
                got[0] = data;
            }
        });
        Ui.waitFor(() -> got[0] != null);
        return (DataDetailMission) got[0];
    }

    @Test
    public void openShowsHeaderAndOneRowPerVehicle() {
        open(201, 3);
        assertEquals("Delivery", a.getSupportActionBar().getTitle());
        String address = text(R.id.txt_address);
        // The address text is checked for its street, place and town parts, not matched as a
        // whole.
        assertTrue(address, address.contains("Garage Müller") && address.contains("3 place de l'Église") && address.contains("42000 Saint-Étienne"));
        // The address box button shows the mission's note in a popup.
        tap(boxButton(R.id.box_address));
        assertEquals("Safety vest required on site. Gate code 4711.", Ui.dialogMessage(a));
        Calendar now = Calendar.getInstance();
        // The date and time buttons show the working real date, using these patterns in the
        // default locale.
        now.setTimeInMillis(working().getDtReelleMission());
        assertEquals(new java.text.SimpleDateFormat("E dd/MM/yyyy").format(now.getTime()), text(R.id.btn_date));
        assertEquals(new java.text.SimpleDateFormat("HH:mm").format(now.getTime()), text(R.id.btn_hours));
        // The title shows checked vehicles out of the total, here 2 of 3.
        assertEquals("Vehicles (2/3)", boxTitle(R.id.box_vehicle));
        View r = row("MN-012-OP");
        assertEquals("VF1BZ0B0H12345678", text(r, R.id.mdetail_number_text));
        assertEquals("Renault", text(r, R.id.mark_text));
        assertEquals("Megane", text(r, R.id.model_text));
        assertEquals("L-10", text(r, R.id.lot_text));
        assertTrue(toggle("MN-012-OP").isChecked());
        assertEquals(R.drawable.small_nocar_photo, shadowOf(((android.widget.ImageView) r.findViewById(R.id.vehicle_full_img)).getDrawable()).getCreatedFromResId());
        r = row("QR-345-ST");
        // This vehicle shows a chassis label and the number "CH2002" in the number slot.
        assertEquals("Chassis no.", text(r, R.id.mdetail_number_title_text));
        assertEquals("CH2002", text(r, R.id.mdetail_number_text));
        assertFalse(toggle("QR-345-ST").isChecked());
        assertNotNull(row("UV-678-WX"));
        tap(boxButton(R.id.box_vehicle));
        assertEquals(VehicleCreationActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toggleFollowsInHeaderAndFooter() {
        open(201, 3);
        Button save = a.findViewById(R.id.mission_save);
        // Unchecking vehicle 2001 sets it to "non", drops the count to 1/3 and enables save.
        // Tapping another row's layout_right marks 2002 "oui" and brings the count back to 2/3.
        tap(toggle("MN-012-OP"));
        assertEquals("non", MissionManager.getInstance().getDetail(2001).getEnleveLivre());
        assertEquals("Vehicles (1/3)", boxTitle(R.id.box_vehicle));
        assertTrue(save.isEnabled());
        tap(row("QR-345-ST").findViewById(R.id.layout_right));
        assertEquals("oui", MissionManager.getInstance().getDetail(2002).getEnleveLivre());
        assertEquals("Vehicles (2/3)", boxTitle(R.id.box_vehicle));
    }

    @Test
    public void datePickersSetTheRealDate() {
        open(202, 2);
        tap(a.findViewById(R.id.btn_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date 2030-03-04 and the time 17:45 are picked in separate dialogs, and one idle then
        // lets both land in the single real date.
        date.updateDate(2030, Calendar.MARCH, 4);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(a.findViewById(R.id.btn_hours));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(17, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar real = Calendar.getInstance();
        real.setTimeInMillis(working().getDtReelleMission());
        assertEquals(2030, real.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, real.get(Calendar.MONTH));
        assertEquals(4, real.get(Calendar.DAY_OF_MONTH));
        assertEquals(17, real.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, real.get(Calendar.MINUTE));
        assertEquals("17:45", text(R.id.btn_hours));
        assertTrue(((Button) a.findViewById(R.id.mission_save)).isEnabled());
    }

    @Test
    public void saveWritesTheMissionAndReopenMergesIt() {
        open(201, 3);
        tap(toggle("MN-012-OP"));
        tap(a.findViewById(R.id.mission_save));
        // Save finishes the screen, and the file appears later, so the test waits for it.
        // Reopening merges the file, so the vehicle stays unchecked at 1/3.
        assertTrue(a.isFinishing());
        Ui.waitFor(() -> cache("save_201").exists());
        open(201, 3);
        assertFalse(toggle("MN-012-OP").isChecked());
        assertEquals("Vehicles (1/3)", boxTitle(R.id.box_vehicle));
    }

    @Test
    public void backWithChangesAsksToSave() {
        open(201, 3);
        tap(toggle("MN-012-OP"));
        // Back after a change asks first. No leaves without writing save_201, and Yes leaves and
        // writes it.
        a.onBackPressed();
        Ui.tapDialog(a, "dialog", R.id.bmessageDialogNo);
        assertTrue(a.isFinishing());
        assertFalse(cache("save_201").exists());
        open(201, 3);
        tap(toggle("MN-012-OP"));
        a.onBackPressed();
        Ui.tapDialog(a, "dialog", R.id.bmessageDialogYes);
        assertTrue(a.isFinishing());
        Ui.waitFor(() -> cache("save_201").exists());
    }

    /** The status mark Home's row shows for the mission. */
    int homeMark(int idMission) {
        ListView homeList = home.findViewById(R.id.list);
        // Builds Home's row straight from the adapter at the mission's position. The background
        // resource of its check view tells the status.
        View homeRow = homeList.getAdapter().getView(Ui.homePosition(home, idMission), null, homeList);
        return shadowOf(homeRow.findViewById(R.id.green_check).getBackground()).getCreatedFromResId();
    }

    void send() {
        tap(a.findViewById(R.id.mission_send));
        // Send opens a confirmation tagged "validationPopup", and Yes confirms it.
        Ui.tapDialog(a, "validationPopup", R.id.bmessageDialogYes);
    }

    @Test
    public void sendAcceptedIsRecordedAndShownSentThenReadOnly() throws Exception {
        open(201, 3);
        // Adds a vehicle and a damage with a photo path, then pauses and resumes to refresh the
        // list. The title becomes 3/4, so the added vehicle counts as checked.
        MissionManager.getInstance().addDetail("CH9", "VF1NEW00000000009", "ZZ-999-ZZ", "Kia", "Rio", "L-99", null, null);
        DataSendRerservation damage = new DataSendRerservation();
        damage.setPathPhoto1(new File(a.getFilesDir(), "damage.jpg").getPath());
        MissionManager.getInstance().getDetail(2001).getReserves().add(damage);
        ctl.pause().resume();
        assertEquals("Vehicles (3/4)", boxTitle(R.id.box_vehicle));
        long real = working().getDtReelleMission();
        send();
        Ui.waitFor(a::isFinishing);
        DataDetailMission server = serverDetail(201);
        assertTrue(server.getMission().isTermine());
        assertEquals(real, server.getMission().getDateReelleMission());
        // The added vehicle comes back from the server at index 3 with id 9002, and the local
        // "sended_201" record carries the same id.
        DetailMission added = server.getDetailMission().get(3);
        assertEquals(9002, added.getIdDetailMission());
        assertEquals("ZZ-999-ZZ", added.getImmat());
        DataSendMissionValidation sended = (DataSendMissionValidation) SerializationDataUtils.deserialiser("sended_201");
        assertEquals(9002, sended.getDetailsMission().get(3).getIdDetailMission());
        // The damage photo leaves a photo-waiting file and a grey Home mark. The next test, which
        // has no photos, gets a green mark and no such file.
        assertTrue(cache("photos/photo_wait_send_201").exists());
        assertEquals(R.drawable.grey_check, homeMark(201));
        open(201, 4);
        // Reopening a sent mission shows the synchronizing popup and makes the screen read-only:
        // no send button, toggles disabled and the add button hidden.
        assertEquals(a.getString(R.string.error_currently_synchronizing), Ui.dialogMessage(a, "backgroundError"));
        assertNull(a.findViewById(R.id.mission_send));
        assertFalse(toggle("MN-012-OP").isEnabled());
        assertEquals(View.GONE, boxButton(R.id.box_vehicle).getVisibility());
    }

    @Test
    public void sentWithoutPhotosShowsDoneAndReopensReadOnly() {
        open(202, 2);
        send();
        Ui.waitFor(a::isFinishing);
        assertEquals(R.drawable.green_check, homeMark(202));
        assertFalse(cache("photos/photo_wait_send_202").exists());
        open(202, 2);
        assertNull(a.findViewById(R.id.mission_send));
        assertFalse(toggle("YZ-901-AB").isEnabled());
    }

    @Test
    public void sendRefusedShowsTheMessageAndStays() {
        open(201, 3);
        // Giving detail 2001 the id 9001 makes the server refuse. None of the three files is
        // written, and the server mission stays unfinished.
        MissionManager.getInstance().getDetail(2001).setIdDetailMission(9001);
        send();
        assertEquals("A vehicle doesn't belong to this mission.", Ui.dialogMessage(a));
        Ui.tapDialog(a, "dialog", R.id.bmessageDialogYes);
        assertFalse(a.isFinishing());
        assertFalse(cache("sended_201").exists() || cache("send_201").exists() || cache("save_201").exists());
        assertFalse(serverDetail(201).getMission().isTermine());
    }

    @Test
    public void sendWithServerDownIsQueued() {
        open(202, 2);
        // With the server down, send shows the timeout popup and queues send_202. The mission then
        // looks like one that was sent: a grey mark and a read-only screen.
        StubServer.stop();
        send();
        assertEquals(a.getString(R.string.error_network_timeout), Ui.dialogMessage(a));
        Ui.waitFor(() -> cache("send_202").exists());
        Ui.tapDialog(a, "dialog", R.id.bmessageDialogYes);
        assertTrue(a.isFinishing());
        assertEquals(R.drawable.grey_check, homeMark(202));
        open(202, 2);
        assertEquals(a.getString(R.string.error_currently_synchronizing), Ui.dialogMessage(a, "backgroundError"));
        assertNull(a.findViewById(R.id.mission_send));
        assertFalse(toggle("YZ-901-AB").isEnabled());
    }

    /** In place of the stand-in, a service that takes one request and gives this reply. */
    static SSLServerSocket oneReply(String reply) throws Exception {
        Ui.waitForRequests();
        // The stub is stopped so this socket can bind to port 443 on the same host name and
        // receive the app's next request.
        StubServer.stop();
        char[] pw = "changeit".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password opens the key store and its key.
        keys.init(KeyStore.getInstance(new File("stubs/server/stub.jks"), pw), pw);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers: the socket only presents its own key.
        tls.init(keys.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("api.service.example"));
        // Serves one connection. It reads header lines up to the blank line and keeps the
        // Content-Length value, then reads that many body bytes. substring(15) skips the 15
        // characters of "content-length:", so "Content-Length: 42" gives 42, and a request without
        // the header reads 0 bytes. The raw reply is then written and the socket is closed.
        new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                int length = 0;
                for (String line; !(line = in.readLine()).isEmpty(); ) {
                    length = line.toLowerCase().startsWith("content-length:") ? Integer.parseInt(line.substring(15).trim()) : length;
                }
                in.readFully(new byte[length]);
                s.getOutputStream().write(reply.getBytes());
            } catch (IOException e) {
                // The Runnable can't throw a checked exception, so the error is rethrown
                // unchecked.
                throw new UncheckedIOException(e);
            }
        }).start();
        // Returned so the caller's try-with-resources closes it, freeing the port before
        // StubServer.start.
        return server;
    }

    /** The connection drops partway through the reply's body: the validation is queued as when the service can't be reached. */
    @Test
    public void sendWhoseReplyIsCutIsQueued() throws Exception {
        open(202, 2);
        // The chunk header 40 is hex for 64 bytes, but only 18 follow before the socket closes, so
        // the body is cut short.
        try (SSLServerSocket cut = oneReply("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"corresIdRemote\":")) {
            send();
            assertEquals(a.getString(R.string.error_network_timeout), Ui.dialogMessage(a));
        }
        StubServer.start();
        // The queued file is awaited only after the stub restarts.
        Ui.waitFor(() -> cache("send_202").exists());
    }

    @Test
    public void reopeningMergesTheSavedFileWithTheServerDetail() {
        // Builds a saved file with three vehicles, all "non": 2001 from the server, 2099 that the
        // server lacks, and 5000 marked new.
        DataSendMissionValidation saved = new DataSendMissionValidation();
        saved.setIdMission(201);
        saved.setDetailsMission(new java.util.ArrayList<>());
        for (int id : new int[]{2001, 2099, 5000}) {
            DataSendDetailMission d = new DataSendDetailMission();
            d.setIdDetailMission(id);
            d.setImmat("P" + id);
            d.setEnleveLivre("non");
            d.setNouveauVehicule(id == 5000);
            d.setReserves(new java.util.ArrayList<>());
            saved.getDetailsMission().add(d);
        }
        SerializationDataUtils.serialization(saved, "save_201", Constant.urlcachedirectory, true);
        // The merge gives 4 rows: the saved 2001 replaces the server's, 2099 is dropped, 5000 is
        // added, and the two other server vehicles stay.
        open(201, 4);
        assertEquals("Vehicles (1/4)", boxTitle(R.id.box_vehicle));
        assertFalse(toggle("P2001").isChecked());
        assertNotNull(row("P5000"));
        assertNull(row("P2099"));
        assertNotNull(row("QR-345-ST"));
        assertNotNull(row("UV-678-WX"));
        MissionManager.getInstance().addDetail(null, null, "NEW", null, null, null, null, null);
        // The next added vehicle here gets 5001, one past the saved 5000.
        assertNotNull(MissionManager.getInstance().getDetail(5001));
    }

    /** A write that fails leaves the last good file; deleting a ".tmp" copy takes its file too, whatever the folders are named. */
    @Test
    public void savedFilesKeepTheirLastGoodContentAndGoWithTheirCopy() throws Exception {
        DataSendMissionValidation good = new DataSendMissionValidation();
        good.setIdMission(201);
        // Writes a good file with mission 201, then writes the object with the odd list through
        // both overloads. Reading afterwards must still give 201.
        SerializationDataUtils.serialization(good, Constant.urlcachedirectory, "save_201");
        DataSendMissionValidation unwritable = new DataSendMissionValidation();
        unwritable.setDetailsMission(new java.util.AbstractList<DataSendDetailMission>() {
            public DataSendDetailMission get(int i) {
                return null;
            }

            public int size() {
                return 0;
            }
        });
        SerializationDataUtils.serialization(unwritable, Constant.urlcachedirectory, "save_201");
        SerializationDataUtils.serialization(unwritable, "save_201", Constant.urlcachedirectory, true);
        assertEquals(201, ((DataSendMissionValidation) SerializationDataUtils.deserialiser("save_201")).getIdMission());
        // A plain file and its ".tmp" companion, made by appending to the file's path. Deleting
        // the companion must remove both.
        File saved = new File(Constant.urlcachedirectory + "atmp/save_201"), copy = new File(saved + ".tmp");
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile() && copy.createNewFile());
        SerializationDataUtils.deleteFile(copy);
        assertFalse(saved.exists() || copy.exists());
    }

    @Test
    public void vinRuleBlocksTheSend() {
        open(202, 2);
        // The 16- and 18-character VINs block the send. The 17-character VIN with spaces around it
        // and the empty VIN reach the confirmation, which is answered No, so nothing is sent.
        String[] vins = {"WVWZZZ1KZ6W12345", "WVWZZZ1KZ6W1234567", " WVWZZZ1KZ6W123456 ", ""};
        boolean[] blocks = {true, true, false, false};
        for (int i = 0; i < vins.length; i++) {
            MissionManager.getInstance().getDetail(2004).setVin(vins[i]);
            tap(a.findViewById(R.id.mission_send));
            String tag = blocks[i] ? "dialog" : "validationPopup";
            if (blocks[i]) {
                assertEquals(a.getString(R.string.error_vin_too_short), Ui.dialogMessage(a));
            }
            Ui.tapDialog(a, tag, blocks[i] ? R.id.bmessageDialogYes : R.id.bmessageDialogNo);
            // Waits for the fragment to go, so the next round doesn't find the old one.
            Ui.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) == null);
        }
        assertFalse(serverDetail(202).getMission().isTermine());
    }

    @Test
    public void longPressModifiesOrDeletesAnAddedVehicle() {
        open(201, 3);
        // A server vehicle's popup offers only Modify: its list has one row.
        assertTrue(row("MN-012-OP").findViewById(R.id.mainlayout).performLongClick());
        Ui.dialogMessage(a);
        assertEquals(1, ((ViewGroup) Ui.popupRow(a, R.string.general_modify).getParent()).getChildCount());
        tap(Ui.popupRow(a, R.string.general_modify));
        // Modify starts two screens. They are read back in start order, the creation form first
        // and then the sheet, and both get detail 2001, with the sheet in edit mode.
        Intent form = shadowOf(a).getNextStartedActivity(), sheet = shadowOf(a).getNextStartedActivity();
        assertEquals(VehicleDetailSheetActivity_.class.getName(), sheet.getComponent().getClassName());
        assertEquals(2001, sheet.getIntExtra("extraDetailMission", 0));
        assertFalse(sheet.getBooleanExtra("extraConsultationDetailMission", true));
        assertEquals(VehicleCreationActivity_.class.getName(), form.getComponent().getClassName());
        assertEquals(2001, form.getIntExtra("extraDetailMission", 0));
        MissionManager.getInstance().addDetail(null, null, "ZZ-999-ZZ", "Kia", "Rio", null, null, null);
        ctl.pause().resume();
        // Waits until no fragment tagged "dialog" remains, so the next popup read is the new one.
        Ui.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        assertTrue(row("ZZ-999-ZZ").findViewById(R.id.mainlayout).performLongClick());
        Ui.dialogMessage(a);
        // Delete, offered for the added vehicle, removes it after Yes: back to 3 rows at 2/3.
        tap(Ui.popupRow(a, R.string.general_delete));
        Ui.tapDialog(a, "dialog", R.id.bmessageDialogYes);
        assertEquals(3, rowCount());
        assertNull(row("ZZ-999-ZZ"));
        assertEquals("Vehicles (2/3)", boxTitle(R.id.box_vehicle));
    }

    @Test
    public void menuRefreshSettingsAndLogout() {
        open(201, 3);
        tap(toggle("MN-012-OP"));
        // Clearing the address and waiting for it to come back proves the refresh reloaded the
        // mission. The "non" change survives, and the list still has one header.
        working().setAdresse1(null);
        shadowOf(a).clickMenuItem(R.id.MENU_REFRESH);
        Ui.waitFor(() -> "3 place de l'Église".equals(working().getAdresse1()));
        assertEquals("non", MissionManager.getInstance().getDetail(2001).getEnleveLivre());
        assertEquals(3, rowCount());
        assertEquals(1, ((ListView) a.findViewById(R.id.list_res)).getHeaderViewsCount());
        shadowOf(a).clickMenuItem(R.id.MENU_PARAMETERS);
        assertEquals(ParametersActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Disconnecting starts the login screen, finishes this one and clears the connected user.
        shadowOf(a).clickMenuItem(R.id.MENU_DISCONNECTION);
        assertEquals(ConnexionActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertNull(NetworkUtils.getInstance().getConnectedUser());
    }

    @Test
    public void refreshAfterAFailedOpenShowsTheMission() throws Exception {
        // A 500 reply on open shows the HTTP 500 popup. The socket closes before the stub
        // restarts, so the later refresh loads both vehicles with a single header.
        try (SSLServerSocket failing = oneReply("HTTP/1.1 500 Server Error\r\nContent-Length: 0\r\n\r\n")) {
            ctl = Ui.openMission(home, 202);
            a = ctl.get();
            assertEquals(a.getString(R.string.error_http_500), Ui.dialogMessage(a));
        }
        StubServer.start();
        Ui.tapDialog(a, "dialog", R.id.bmessageDialogYes);
        shadowOf(a).clickMenuItem(R.id.MENU_REFRESH);
        Ui.waitFor(() -> ((ListView) a.findViewById(R.id.list_res)).getAdapter() != null && rowCount() == 2);
        assertEquals(1, ((ListView) a.findViewById(R.id.list_res)).getHeaderViewsCount());
    }

    @Test
    public void doneMissionIsReadOnly() {
        // Switches Home to its previous missions so mission 101 can be tapped. It opens read-only:
        // refresh hidden, no send, toggles and the date button inactive, and both box buttons
        // hidden.
        Ui.tap(home, R.id.home_previous);
        open(101, 2);
        assertEquals("Pick-up", a.getSupportActionBar().getTitle());
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.MENU_REFRESH).isVisible());
        assertNull(a.findViewById(R.id.mission_send));
        assertFalse(toggle("AB-123-CD").isEnabled());
        assertFalse(a.findViewById(R.id.btn_date).hasOnClickListeners());
        assertEquals("Vehicles (2/2)", boxTitle(R.id.box_vehicle));
        assertEquals(View.GONE, boxButton(R.id.box_vehicle).getVisibility());
        assertEquals(View.GONE, boxButton(R.id.box_address).getVisibility());
    }
}
