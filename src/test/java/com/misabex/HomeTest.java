/*
 * Tests the home screen end to end against a local HTTPS stub server, each test waiting for the
 * mission list to hold an expected list of ids before it acts. Helpers read the list through its
 * adapter and treat a row as done when its green check is visible. They require at most one tab
 * indicator to be visible, and treat a visible refresh menu item as the sign that no fetch is
 * running. validateOnServer changes server state behind the app's back, so a row turns done only
 * after the app fetches again. Time is advanced on the main looper to trigger the timed refreshes.
 */
package com.misabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.misabex.activities.ConnexionActivity_;
import com.misabex.activities.HomeActivity_;
import com.misabex.activities.MissionDetailActivity_;
import com.misabex.activities.ParametersActivity_;
import com.misabex.models.DataManager;
import com.misabex.models.basetype.DataMissionList;
import com.misabex.models.basetype.Mission;
import com.misabex.network.NetworkUtils;
import com.misabex.utils.SharedPreferencesManager;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() {
        Ui.freshStart();
    }

    /** No list request of this test is left to reach the server after the next test's reset. */
    private static ListView list(HomeActivity_ home) {
        // Every helper goes through the adapter, not the laid-out children, so rows that are off
        // screen still count.
        return home.findViewById(R.id.list);
    }

    /** Waits until the list shows these missions, in this order. */
    private static void waitShows(HomeActivity_ home, int... ids) {
        Ui.waitFor(() -> Arrays.equals(ids, shown(home)));
    }

    private static int[] shown(HomeActivity_ home) {
        ListView list = list(home);
        // The array is sized from the adapter count, and every item is cast to Mission.
        int[] ids = new int[list.getAdapter().getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Mission) list.getAdapter().getItem(i)).getIdMission();
        }
        return ids;
    }

    private static View row(HomeActivity_ home, int position) {
        // A new row is built with a null convertView each time, so it reflects the adapter's data
        // even if the list has not been laid out.
        return list(home).getAdapter().getView(position, null, list(home));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean done(HomeActivity_ home, int position) {
        // The position is checked against the count first, so a row past the end reads as not done
        // instead of throwing.
        return position < list(home).getAdapter().getCount() && row(home, position).findViewById(R.id.green_check).getVisibility() == View.VISIBLE;
    }

    private static int selected(HomeActivity_ home) {
        int[] ids = {R.id.home_selected_previous, R.id.home_selected_today, R.id.home_selected_next};
        int visible = -1;
        for (int id : ids) {
            if (home.findViewById(id).getVisibility() == View.VISIBLE) {
                // Asserts that no more than one indicator is visible; the method returns -1 when
                // none is visible.
                assertEquals(-1, visible);
                visible = id;
            }
        }
        return visible;
    }

    private static boolean refreshShown(HomeActivity_ home) {
        // The main looper is idled first so that any pending menu invalidation is applied before
        // the visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getOptionsMenu().findItem(R.id.MENU_REFRESH).isVisible();
    }

    /** Another client validates this mission on the server. */
    private static void validateOnServer(int idMission) throws Exception {
        // The request goes straight to the server with the logged-in user's bearer token, so the
        // app learns of the change only by fetching again.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.service.example/wsFrontOffice/ValidationMission").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + NetworkUtils.getInstance().getConnectedUser().getToken());
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"idMission\":" + idMission + ",\"detailsMission\":[]}").getBytes());
        }
        // The status must be 200, and the body is read out to complete the exchange.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
    }

    /** A server that takes connections and never answers, in place of the stand-in. */
    private static ServerSocket silentServer() throws Exception {
        // After the stub stops, a socket is bound to port 443 of the API host with a backlog of
        // 50; since accept is never called, connections queue and get no answer, keeping a fetch
        // in flight until the caller closes the socket.
        StubServer.stop();
        return new ServerSocket(443, 50, InetAddress.getByName("api.service.example"));
    }

    private static void idleFor(Duration duration) {
        // Advances the main looper's clock by the given duration, running every timed task that
        // falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The driver's home screen, once today's list is in and not being fetched. */
    private static ActivityController<HomeActivity_> home() {
        // With the default account, today's list holds missions 201 and 202.
        ActivityController<HomeActivity_> controller = Ui.login(Ui.LOGIN, Ui.PASSWORD);
        waitShows(controller.get(), 201, 202);
        Ui.waitFor(() -> refreshShown(controller.get()));
        return controller;
    }

    /** Another client validates the mission of this row: the row shows it done once this delay has passed, not before. */
    private static void validatedShowsAfter(HomeActivity_ home, int position, Duration delay) throws Exception {
        // The row stays not done one minute before the delay, after any fetch has ended, and turns
        // done one minute later, so the refresh period is checked to within one minute.
        validateOnServer(shown(home)[position]);
        idleFor(delay.minusMinutes(1));
        Ui.waitFor(() -> refreshShown(home));
        assertFalse(done(home, position));
        idleFor(Duration.ofMinutes(1));
        Ui.waitFor(() -> done(home, position));
    }

    /** Opens Settings from the home menu, the home screen going to the back. */
    private static ParametersActivity_ openSettings(ActivityController<HomeActivity_> home) {
        // The started intent is captured and launched by hand through Robolectric; home is paused
        // and stopped as if hidden behind it.
        assertTrue(shadowOf(home.get()).clickMenuItem(R.id.MENU_PARAMETERS));
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ParametersActivity_.class.getName(), intent.getComponent().getClassName());
        home.pause().stop();
        return Robolectric.buildActivity(ParametersActivity_.class, intent).setup().get();
    }

    private static String button(ParametersActivity_ settings, int id) {
        return ((Button) settings.findViewById(id)).getText().toString();
    }

    /** Taps this button, picks this entry of the list shown, goes back home; gives the number of entries. */
    private static int pick(ParametersActivity_ settings, int button, String choice, ActivityController<HomeActivity_> home) {
        Ui.tap(settings, button);
        // The choices appear in a dialog fragment tagged "dialog"; the entry is found by its text
        // anywhere in the dialog's view tree.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog");
        View entry = findText(dialog.getDialog().getWindow().getDecorView(), choice);
        assertTrue(entry.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(choice, button(settings, button));
        // The up arrow finishes Settings, and home is restarted and resumed so that it reads the
        // new value.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        home.restart().resume();
        // The entry's siblings in its parent give the number of choices offered.
        return ((ViewGroup) entry.getParent()).getChildCount();
    }

    private static View findText(View root, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // text, or null.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void opensOnTodayWithTheServersMissionsAndFetchesTheOtherDays() {
        HomeActivity_ home = home().get();
        // Today's tab is selected first, and no fragment (no error dialog) is showing.
        assertEquals(R.id.home_selected_today, selected(home));
        assertTrue(home.getSupportFragmentManager().getFragments().isEmpty());
        View delivery = row(home, 0);
        // Row 0 is a delivery and row 1 a pick-up, each told apart by the icon resource its
        // background was created from.
        assertEquals(R.drawable.livraison_icon, shadowOf(delivery.findViewById(R.id.mission_img).getBackground()).getCreatedFromResId());
        assertEquals("42 - Saint-\u00c9tienne", text(delivery, R.id.mission_title));
        assertEquals("08:30", text(delivery, R.id.planified_text));
        assertEquals("3", text(delivery, R.id.mission_number));
        assertFalse(done(home, 0));
        View pickUp = row(home, 1);
        assertEquals(R.drawable.enlevement_icon, shadowOf(pickUp.findViewById(R.id.mission_img).getBackground()).getCreatedFromResId());
        assertEquals("13 - Marseille", text(pickUp, R.id.mission_title));
        assertEquals("14:00", text(pickUp, R.id.planified_text));
        // The lists at cache keys 1 and 2 must arrive without any tab being tapped.
        Ui.waitFor(() -> DataManager.getInstance().getDataFromCache(1) != null && DataManager.getInstance().getDataFromCache(2) != null);
    }

    @Test
    public void tabsMoveTheIndicatorAndShowTheirDay() {
        HomeActivity_ home = home().get();
        Ui.tap(home, R.id.home_previous);
        assertEquals(R.id.home_selected_previous, selected(home));
        waitShows(home, 101, 102);
        // On the previous day, mission 101 is done and shows its validation as a day/month/year
        // date followed by 09:30.
        assertTrue(done(home, 0));
        assertFalse(done(home, 1));
        assertTrue(text(row(home, 0), R.id.valid_text).matches("\\d\\d/\\d\\d/\\d{4} - 09:30"));
        Ui.tap(home, R.id.home_next);
        assertEquals(R.id.home_selected_next, selected(home));
        waitShows(home, 301);
        Ui.tap(home, R.id.home_today);
        assertEquals(R.id.home_selected_today, selected(home));
        waitShows(home, 201, 202);
    }

    @Test
    public void aDayWithoutMissionShowsItsTextLoadingWhileFetched() throws Exception {
        // The "other" account has only mission 901 today.
        HomeActivity_ home = Ui.login("other", "other").get();
        waitShows(home, 901);
        TextView empty = home.findViewById(R.id.no_mission);
        try (ServerSocket silent = silentServer()) {
            Ui.tap(home, R.id.home_next);
            // While the silent server holds the next day's fetch, the empty view shows the loading
            // text.
            Ui.waitFor(() -> empty.isShown() && empty.getText().toString().equals(home.getString(R.string.general_loading)));
        }
        StubServer.start();
        Ui.tap(home, R.id.home_previous);
        // After the stub starts again, the previous day has no missions: its own empty text shows
        // and the adapter is empty.
        Ui.waitFor(() -> empty.getText().toString().equals(home.getString(R.string.home_no_mission_previous)));
        assertTrue(empty.isShown());
        assertEquals(0, list(home).getAdapter().getCount());
    }

    @Test
    public void refreshFetchesAgainOnTodayAndNextDayOnly() throws Exception {
        HomeActivity_ home = home().get();
        // Validating mission 202 on the server and then refreshing marks row 1 done.
        validateOnServer(202);
        assertTrue(shadowOf(home).clickMenuItem(R.id.MENU_REFRESH));
        Ui.waitFor(() -> done(home, 1));
        Ui.tap(home, R.id.home_previous);
        waitShows(home, 101, 102);
        // The refresh item is hidden on the previous day and shown on the next.
        assertFalse(refreshShown(home));
        Ui.tap(home, R.id.home_next);
        waitShows(home, 301);
        Ui.waitFor(() -> refreshShown(home));
        try (ServerSocket silent = silentServer()) {
            assertTrue(shadowOf(home).clickMenuItem(R.id.MENU_REFRESH));
            // With the silent server, clicking refresh hides the item while the fetch is pending;
            // it shows again once the stub is back.
            assertFalse(refreshShown(home));
        }
        StubServer.start();
        Ui.waitFor(() -> refreshShown(home));
    }

    @Test
    public void listsAreFetchedAgainAfterTheDelayAndNeverWhenOff() throws Exception {
        ActivityController<HomeActivity_> controller = home();
        HomeActivity_ home = controller.get();
        // The default period is five minutes.
        validatedShowsAfter(home, 1, Duration.ofMinutes(5));
        // A refresh_freq of 0 turns timed refreshes off; the pause and resume make home read the
        // new value.
        SharedPreferencesManager.getInstance().saveInteger(home, "refresh_freq", 0);
        controller.pause().resume();
        idleFor(Duration.ofMinutes(5)); // the refresh already planned runs once more
        Ui.waitFor(() -> refreshShown(home));
        validateOnServer(201);
        // Two hours pass and mission 201, validated on the server, never shows done.
        idleFor(Duration.ofHours(2));
        Ui.waitFor(() -> refreshShown(home));
        assertFalse(done(home, 0));
    }

    @Test
    public void aClosedHomeFetchesNoMore() throws Exception {
        ActivityController<HomeActivity_> controller = home();
        // Once home is destroyed, five minutes pass and no fetch updates today's cached list at
        // key 0, so validated mission 202 is not marked finished.
        controller.pause().stop().destroy();
        validateOnServer(202);
        idleFor(Duration.ofMinutes(5));
        Ui.waitForRequests();
        DataMissionList today = (DataMissionList) DataManager.getInstance().getDataFromCache(0);
        assertFalse(today.getMissions().stream().anyMatch(Mission::isTermine));
    }

    @Test
    public void settingsShowsTheChoicesSavesThePickAndHomeUsesIt() throws Exception {
        ActivityController<HomeActivity_> controller = home();
        ParametersActivity_ settings = openSettings(controller);
        // The defaults read back as five minutes for the refresh period and four hours when
        // roaming.
        assertEquals("5 minutes", button(settings, R.id.spinner_refresh));
        assertEquals("4 hours", button(settings, R.id.spinner_roaming));
        // The refresh choice offers six entries, and "10 minutes" is saved as index 2; the default
        // of 1 passed when reading it back would make the check fail if nothing was saved.
        assertEquals(6, pick(settings, R.id.spinner_refresh, "10 minutes", controller));
        assertEquals(2, SharedPreferencesManager.getInstance().getInteger(settings, "refresh_freq", 1));
        Ui.waitFor(() -> refreshShown(controller.get()));
        validatedShowsAfter(controller.get(), 1, Duration.ofMinutes(10));
    }

    @Test
    public void logoutClosesEveryScreenAndDropsTheSession() {
        HomeActivity_ home = home().get();
        // A Settings screen is opened separately to check that logout finishes it too.
        ParametersActivity_ settings = Robolectric.buildActivity(ParametersActivity_.class).setup().get();
        assertTrue(shadowOf(home).clickMenuItem(R.id.MENU_DISCONNECTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnexionActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
        // Logout drops the connected user and the cached list at key 0.
        assertNull(NetworkUtils.getInstance().getConnectedUser());
        assertNull(DataManager.getInstance().getDataFromCache(0));
        ParametersActivity_ again = Robolectric.buildActivity(ParametersActivity_.class).setup().get();
        // With no session, a new Settings screen shows the HTTP 401 message, and confirming it
        // leads to the login screen.
        assertEquals(home.getString(R.string.error_http_401), Ui.dialogMessage(again));
        Ui.tapDialog(again, "dialog", R.id.bmessageDialogYes);
        assertEquals(ConnexionActivity_.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errorsShowOnTheSelectedTabOnly() throws Exception {
        HomeActivity_ home = Ui.login("other", "other").get();
        waitShows(home, 901);
        StubServer.stop();
        Ui.tap(home, R.id.home_next);
        // With the stub stopped, tapping the next tab shows the server-unavailable dialog tagged
        // "erreur connexion".
        assertEquals(home.getString(R.string.error_server_unvailable), Ui.dialogMessage(home, "erreur connexion"));
        Ui.tapDialog(home, "erreur connexion", R.id.bmessageDialogYes);
        idleFor(Duration.ofMinutes(5)); // every list is fetched again in the background, in vain
        Ui.tap(home, R.id.home_today);
        Ui.waitFor(() -> refreshShown(home));
        // Back on today's tab after the failed background fetches, mission 901 still shows from
        // the cache and no dialog is open.
        assertEquals(901, shown(home)[0]);
        assertTrue(home.getSupportFragmentManager().getFragments().isEmpty());
        Ui.waitForRequests();
        StubServer.start();
        StubServer.reset(); // the server no longer knows the session
        Ui.tap(home, R.id.home_previous);
        // After the reset the server rejects the session, so the previous tab's fetch shows the
        // 401 message.
        assertEquals(home.getString(R.string.error_http_401), Ui.dialogMessage(home));
    }

    @Test
    public void tappingAMissionOpensItsDetail() {
        HomeActivity_ home = home().get();
        // Tapping row 1 starts the detail screen, with mission 202 passed as the serializable
        // extra "extraMission".
        list(home).performItemClick(row(home, 1), 1, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MissionDetailActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(202, ((Mission) intent.getSerializableExtra("extraMission")).getIdMission());
    }

    @Test
    public void tappingTheSelectedTabShowsTheCacheAnotherTabFetches() throws Exception {
        HomeActivity_ home = home().get();
        validateOnServer(202);
        // Tapping the tab that is already selected fetches nothing: the refresh item is visible at
        // once and row 1 is still not done.
        Ui.tap(home, R.id.home_today);
        assertTrue(refreshShown(home));
        assertFalse(done(home, 1));
        Ui.tap(home, R.id.home_next);
        waitShows(home, 301);
        // Returning to today from another tab fetches again, so the server's validation appears.
        Ui.tap(home, R.id.home_today);
        Ui.waitFor(() -> done(home, 1));
    }

    @Test
    public void roamingUsesTheRoamingDelayAndSettingsReadsBackTheSavedChoice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The active network is a connected mobile network in roaming, with the SIM country fr and
        // the network country de.
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        roaming.setRoaming(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(roaming);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setIsNetworkRoaming(true);
        telephony.setSimCountryIso("fr");
        telephony.setNetworkCountryIso("de");
        ActivityController<HomeActivity_> controller = home();
        // While roaming, the four-hour roaming delay applies instead of the five-minute one.
        validatedShowsAfter(controller.get(), 1, Duration.ofHours(4));
        // After "15 minutes" is picked for roaming, the next validation shows after fifteen
        // minutes.
        pick(openSettings(controller), R.id.spinner_roaming, "15 minutes", controller);
        Ui.waitFor(() -> refreshShown(controller.get()));
        validatedShowsAfter(controller.get(), 0, Duration.ofMinutes(15));
        ParametersActivity_ again = openSettings(controller);
        // Reopening Settings reads back the saved roaming choice, and the refresh choice keeps its
        // default.
        assertEquals("15 minutes", button(again, R.id.spinner_roaming));
        assertEquals("5 minutes", button(again, R.id.spinner_refresh));
    }
}
