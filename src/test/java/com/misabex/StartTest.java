/*
 * Checks the first screens a user meets. The login screen opened through Ui.openLogin shows its
 * fields, its buttons and its action bar. Its about link starts the about screen, which shows the
 * version and build and closes on Up.
 */
package com.misabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.misabex.activities.AboutActivity_;
import com.misabex.activities.ConnexionActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // Resets the stub service and the app's session, cache and current mission so nothing from
        // an earlier test carries over.
        Ui.freshStart();
    }

    @Test
    public void launcherShowsTheLoginScreen() {
        ConnexionActivity_ activity = Ui.openLogin();
        for (int id : new int[]{R.id.connexion_edit_ids, R.id.connexion_edit_pswds, R.id.connexion_edit_lnumbers,
                R.id.connexion_edit_mileage, R.id.connexion_button, R.id.connexion_about}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void aboutShowsVersionAndBuildAndUpCloses() {
        ConnexionActivity_ login = Ui.openLogin();
        Ui.tap(login, R.id.connexion_about);
        // The tap only queues the intent in Robolectric, so the about screen is then built by hand
        // from that intent.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(AboutActivity_.class.getName(), intent.getComponent().getClassName());
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class, intent).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().endsWith(" 1.2"));
        assertTrue(((TextView) about.findViewById(R.id.about_build)).getText().toString().endsWith(" 23"));
        ShadowActivity shadow = shadowOf(about);
        // android.R.id.home is the action bar's Up item, so this acts as the user pressing Up.
        shadow.clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
