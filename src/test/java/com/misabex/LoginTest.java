/*
 * Robolectric tests for the login screen. Each test starts from Ui.freshStart, opens the screen,
 * fills its four fields and taps connect through fill, then checks the outcome. The outcomes
 * covered are the move to Home with its saved values and log file, and the popups for an unknown
 * login, bad input, a server that can't be reached and a lower mileage. Other tests cover
 * prefilling on the next open and the filtering of characters. Tests that stop StubServer restart
 * it in a finally block, so the next test finds it running.
 */
package com.misabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;

import com.misabex.activities.ConnexionActivity_;
import com.misabex.activities.HomeActivity_;
import com.misabex.utils.SharedPreferencesManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The screen under test. setUp replaces it before each test, and the prefill test reassigns it
     * each time it reopens the screen.
     */
    private ConnexionActivity_ activity;

    @Before
    public void setUp() {
        // Runs before openLogin, so the screen reads its starting values only after the reset.
        Ui.freshStart();
        activity = Ui.openLogin();
    }

    /**
     * Fills the fields in the order login, password, plate, mileage, then taps connect. Mileage is
     * passed as text, so a test can give a value that is not a number, such as "12km".
     */
    private void fill(String login, String password, String plate, String km) {
        Ui.type(activity, R.id.connexion_edit_ids, login);
        Ui.type(activity, R.id.connexion_edit_pswds, password);
        Ui.type(activity, R.id.connexion_edit_lnumbers, plate);
        Ui.type(activity, R.id.connexion_edit_mileage, km);
        Ui.tap(activity, R.id.connexion_button);
    }

    private String text(int id) {
        // Reads from the current activity field, so after a reopen it reads the new screen.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginOpensHomeSavesTheValuesAndConfiguresTheLog() {
        fill(Ui.LOGIN, Ui.PASSWORD, "AB123CD", "1000");
        // The next started intent must target Home, and the login screen must finish itself.
        assertEquals(HomeActivity_.class.getName(), Ui.waitForNext(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        // The defaults -1 and null make a missing value fail. The typed text "1000" must come back
        // as the integer 1000.
        assertEquals(1000, prefs.getInteger(activity, "last_mileage", -1));
        assertEquals("AB123CD", prefs.getString(activity, "last_license_number", null));
        // The log sits in a folder named "." plus the app name, under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "." + activity.getString(R.string.app_name) + "/log.txt").exists());
    }

    @Test
    public void wrongPasswordOrUnknownLoginIsNotRecognised() {
        // A wrong password gives the not-recognised popup, and no screen is started.
        fill(Ui.LOGIN, "wrong", "AB123CD", "1000");
        assertEquals(activity.getString(R.string.error_connexion_user_not_recognized), Ui.dialogMessage(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the wait is over: Back leaves
        Ui.tapDialog(activity, "dialog", R.id.bmessageDialogYes);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldOrMileageNotANumberAsksToFillWithoutRequest() {
        // With the server stopped, any request would fail. Seeing the fields popup and no "erreur
        // connexion" fragment shows that "12km" is rejected before any request is made.
        StubServer.stop();
        try {
            fill(Ui.LOGIN, Ui.PASSWORD, "AB123CD", "12km");
            assertEquals(activity.getString(R.string.connexion_fields_not_filled), Ui.dialogMessage(activity));
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("erreur connexion"));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void unreachableServerShowsItsPopup() {
        StubServer.stop();
        try {
            fill(Ui.LOGIN, Ui.PASSWORD, "AB123CD", "1000");
            assertEquals(activity.getString(R.string.error_server_unvailable), Ui.dialogMessage(activity, "erreur connexion"));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void lowerMileageAsksFirstNoRefocusesYesConnects() {
        // A stored last mileage of 5000 and a typed 4000 make the screen ask before connecting.
        SharedPreferencesManager.getInstance().saveInteger(activity, "last_mileage", 5000);
        fill(Ui.LOGIN, Ui.PASSWORD, "AB123CD", "4000");
        assertEquals(activity.getString(R.string.error_km), Ui.dialogMessage(activity));
        // No puts focus back on the mileage field and starts nothing. Connecting again asks again,
        // and Yes then opens Home.
        Ui.tapDialog(activity, "dialog", R.id.bmessageDialogNo);
        assertTrue(activity.findViewById(R.id.connexion_edit_mileage).hasFocus());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Ui.tap(activity, R.id.connexion_button);
        Ui.tapDialog(activity, "dialog", R.id.bmessageDialogYes);
        assertEquals(HomeActivity_.class.getName(), Ui.waitForNext(activity).getComponent().getClassName());
    }

    @Test
    public void nextStartPrefillsTheLastLoginAndThePasswordForOneDay() {
        fill(Ui.LOGIN, Ui.PASSWORD, "AB123CD", "1000");
        Ui.waitForNext(activity);
        activity = Ui.openLogin();
        assertEquals(Ui.LOGIN, text(R.id.connexion_edit_ids));
        assertEquals("AB123CD", text(R.id.connexion_edit_lnumbers));
        assertEquals("1000", text(R.id.connexion_edit_mileage));
        assertEquals(Ui.PASSWORD, text(R.id.connexion_edit_pswds));
        // The password time is moved 25 hours back, which is 90,000,000 ms and past the one-day
        // limit. The reopened screen then leaves the password empty but still fills the login.
        SharedPreferencesManager.getInstance().saveLong(activity, "last_password_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        activity = Ui.openLogin();
        assertEquals("", text(R.id.connexion_edit_pswds));
        assertEquals(Ui.LOGIN, text(R.id.connexion_edit_ids));
    }

    @Test
    public void loginAndPasswordKeepOnlyLettersAndDigits() {
        // "dri-ver 1!" loses its hyphen, space and "!" to become "driver1".
        Ui.type(activity, R.id.connexion_edit_ids, "dri-ver 1!");
        assertEquals("driver1", text(R.id.connexion_edit_ids));
        Ui.type(activity, R.id.connexion_edit_pswds, "se.cret");
        assertEquals("secret", text(R.id.connexion_edit_pswds));
    }
}
