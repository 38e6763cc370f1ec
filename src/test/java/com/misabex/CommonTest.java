/*
 * Exercises the shared common library under Robolectric, one test per view class or tool class.
 * Custom views are built from attribute sets and measured through two helpers: the helpers give an
 * exact width and an at-most height. The base activity is driven through its lifecycle by a
 * controller. The static tools are called directly and their results compared with known values.
 * The preferences manager is a singleton whose chosen file persists between calls, so its test
 * selects the file again before clearing it.
 */
package com.misabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.text.AllCapsTransformationMethod;

import com.misabex.activities.AboutActivity_;
import com.misabex.utils.AndroidWifiConfig;

import fr.obrerex.common.tools.FileUtils;
import fr.obrerex.common.tools.RegexUtils;
import fr.obrerex.common.tools.Sha1;
import fr.obrerex.common.tools.SharedPreferencesManager;
import fr.obrerex.common.tools.StringUtils;
import fr.obrerex.common.tools.TimeUtils;
import fr.obrerex.common.tools.UiUtils;
import fr.obrerex.common.views.AspectImageView;
import fr.obrerex.common.views.CheckableLinearLayout;
import fr.obrerex.common.views.FixedSwipeRefreshLayout;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The shared library fr.obrerex.common, class by class. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    /**
     * Application from the Robolectric runtime, used as the Context for views, files, preferences,
     * resources and toasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Width is EXACTLY and height AT_MOST, so a view that keeps its width must choose a height
     * under the limit, while one that keeps its height takes the limit as its height.
     */
    private static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }

    /**
     * Both dimensions are compared as one "WxH" string, so a failure reports the whole measured
     * size at once.
     */
    private static void assertSize(View view, int width, int height) {
        assertEquals(width + "x" + height, view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }

    @Test
    public void aspectImageViewKeepsTheRatioOfItsXmlAttributes() {
        // The ratio is width over height: with keepWidth the exact 300 gives a height of 300 / 1.5
        // = 200, within the 1000 limit.
        AspectImageView view = new AspectImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratio, "1.5").addAttribute(R.attr.keepWidth, "true").build());
        measure(view, 300, 1000);
        assertSize(view, 300, 200);
        // Once the height is kept, the 100 limit becomes the height and the width shrinks to 100 *
        // 1.5 = 150, even though 300 was given as exact.
        view.keepHeight(true);
        measure(view, 300, 100);
        assertSize(view, 150, 100);
        // A ratio set in code replaces the XML one: the height stays 100 and the width becomes 100
        // * 2 = 200.
        view.setImageRatio(2f);
        measure(view, 300, 100);
        assertSize(view, 200, 100);
        // A ratio of 0 in XML falls back to 1.
        view = new AspectImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratio, "0").addAttribute(R.attr.keepHeight, "true").build());
        // With the ratio at 1 and the height kept, the 120 limit gives a 120 by 120 square.
        measure(view, 300, 120);
        assertSize(view, 120, 120);
    }

    @Test
    public void checkableLayoutTogglesItsCheckedAndDrawableState() {
        CheckableLinearLayout layout = new CheckableLinearLayout(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.orientation, "vertical").build());
        // The orientation comes from the standard LinearLayout attribute, so the custom layout
        // still passes its attributes to its parent class.
        assertEquals(CheckableLinearLayout.VERTICAL, layout.getOrientation());
        layout.toggle();
        assertTrue(layout.isChecked());
        // The checked state must reach the drawable state so that state selectors on the layout
        // react; the second toggle must remove it again.
        assertTrue(Arrays.stream(layout.getDrawableState()).anyMatch(s -> s == android.R.attr.state_checked));
        layout.toggle();
        assertFalse(layout.isChecked());
        assertFalse(Arrays.stream(layout.getDrawableState()).anyMatch(s -> s == android.R.attr.state_checked));
    }

    @Test
    public void refreshLayoutSetRefreshingBeforeMeasureAppliesAfterIt() {
        FixedSwipeRefreshLayout layout = new FixedSwipeRefreshLayout(app, Robolectric.buildAttributeSet().build());
        // A child view is added before refreshing is requested, so the layout has content when it
        // is measured.
        layout.addView(new View(app));
        // A request made before the first measure is held back: the layout reports not refreshing
        // until it has been measured.
        layout.setRefreshing(true);
        assertFalse(layout.isRefreshing());
        // Measuring applies the pending request, so the earlier true now shows.
        measure(layout, 300, 300);
        assertTrue(layout.isRefreshing());
        // After the first measure, setRefreshing takes effect at once.
        layout.setRefreshing(false);
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void baseActivityFollowsConnectivityWhileResumedAndSetsItsActionBar() {
        // setup() runs create, start and resume, so the base activity should already have
        // registered its receiver.
        ActivityController<AboutActivity_> controller = Robolectric.buildActivity(AboutActivity_.class).setup();
        // The receiver comes from the wifi config singleton; it must be registered for
        // CONNECTIVITY_ACTION only while the activity is resumed, gone after pause and back after
        // resume.
        BroadcastReceiver receiver = AndroidWifiConfig.getAndroidWifiConfig().getBroadcastReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(shadowOf(app).getReceiversForIntent(change).contains(receiver));
        controller.pause();
        assertFalse(shadowOf(app).getReceiversForIntent(change).contains(receiver));
        controller.resume();
        assertTrue(shadowOf(app).getReceiversForIntent(change).contains(receiver));
        ActionBar bar = controller.get().getSupportActionBar();
        // The base activity sets the title from the about_title string and enables the up arrow;
        // setActionBarTitle then replaces the title on the same bar.
        assertEquals(app.getString(R.string.about_title), bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        controller.get().setActionBarTitle("Other");
        assertEquals("Other", bar.getTitle());
    }

    @Test
    public void regexChecksAcceptValidAndRejectInvalidInput() {
        // Each validator gets one accepted and one rejected input.
        assertTrue(RegexUtils.isEmailValid("jean.dupont@example.com"));
        assertFalse(RegexUtils.isEmailValid("jean.dupont@"));
        assertTrue(RegexUtils.isDomainNameValid("www.example.com"));
        assertFalse(RegexUtils.isDomainNameValid("exa mple.com"));
        assertTrue(RegexUtils.isIpValid("192.168.1.20"));
        assertFalse(RegexUtils.isIpValid("192.168.1"));
        assertTrue(RegexUtils.isWebUrlValid("https://www.example.com/missions?id=1"));
        assertFalse(RegexUtils.isWebUrlValid("not a url"));
        assertTrue(RegexUtils.isPhoneNumberValid("+33 1 23 45 67 89"));
        assertFalse(RegexUtils.isPhoneNumberValid("phone"));
        // In the last pair a single extra letter fails, so isRegexValid must match the whole
        // input, not find the pattern inside it.
        assertTrue(RegexUtils.isRegexValid("[A-Z]{2}\\d{3}[A-Z]{2}", "AB123CD"));
        assertFalse(RegexUtils.isRegexValid("[A-Z]{2}\\d{3}[A-Z]{2}", "AB123CDE"));
    }

    @Test
    public void sha1GivesTheLowercaseHexDigest() throws Sha1.Sha1Exception {
        // These are the standard SHA-1 digests of "abc" and of the empty string, as 40 lowercase
        // hex digits; the empty input must not be rejected.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1.sha1("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", Sha1.sha1(""));
    }

    @Test
    public void stringUtilsCapitalizeEmptyChecksAndResourceNames() {
        // The one-argument form upper-cases only the first letter and keeps the rest; passing true
        // also lower-cases the rest.
        assertEquals("TeSt", StringUtils.capitalize("teSt"));
        assertEquals("Test", StringUtils.capitalize("teSt", true));
        assertEquals("A", StringUtils.capitalize("a"));
        // Blank input yields null rather than an empty string.
        assertNull(StringUtils.capitalize("  "));
        assertTrue(StringUtils.isNullOrEmpty(null));
        // Whitespace-only text counts as empty, but text with any non-blank character does not,
        // even when padded.
        assertTrue(StringUtils.isNullOrEmpty(" "));
        assertFalse(StringUtils.isNullOrEmpty(" x "));
        // Looking a string up by its resource name must give the same text as looking it up by its
        // id.
        assertEquals(app.getString(R.string.app_lang), StringUtils.getStringByResourceName(app, "app_lang"));
    }

    @Test
    public void timeUtilsFormatParseAndDifferences() throws ParseException {
        // The month comes from Calendar.MARCH because GregorianCalendar months start at zero; hour
        // 8 and minute 7 must print zero-padded as 08:07.
        Calendar morning = new GregorianCalendar(2024, Calendar.MARCH, 5, 8, 7);
        assertEquals("05/03/2024 08:07", TimeUtils.getDateAndHourFromCalendar(morning).toString());
        assertEquals("05/03/2024", TimeUtils.getDateFromCalendar(morning).toString());
        assertEquals("08:07", TimeUtils.getHourFromCalendar(morning).toString());
        assertEquals("08:07", TimeUtils.getHour(morning.getTimeInMillis()).toString());
        // The US format orders year-month-day, the EU format day/month/year.
        assertEquals("2024-03-05", TimeUtils.getTimeAsString(morning.getTimeInMillis(), TimeUtils.DATE_US_FORMAT_YEAR).toString());
        // Parsing in the EU format must give back the same milliseconds in the default time zone.
        assertEquals(morning.getTimeInMillis(), TimeUtils.getStringAsTime("05/03/2024 08:07", TimeUtils.DATE_EU_FORMAT_SLASH_YEAR_HOURS));
        assertEquals(morning, TimeUtils.getStringAsCalendar("2024-03-05 08:07", TimeUtils.DATE_US_FORMAT_YEAR_HOURS));
        try {
            // Text that cannot be parsed must throw ParseException; reaching fail() means it did
            // not.
            TimeUtils.getStringAsTime("mardi", TimeUtils.DATE_EU_FORMAT_YEAR);
            fail();
        } catch (ParseException expected) {
        }
        Calendar later = new GregorianCalendar(2024, Calendar.MARCH, 7, 0, 10);
        // The two moments are only 40 hours 3 minutes apart, yet the result is 2, so whole days
        // are counted from calendar dates, first argument minus second.
        assertEquals(2, TimeUtils.diffBetweenTwoDates(later, morning));
        assertEquals(-2, TimeUtils.diffBetweenTwoDates(morning, later));
        // The first calendar still reads hour 8 after the diffs, so computing days must not change
        // its argument.
        assertEquals(8, morning.get(Calendar.HOUR_OF_DAY));
        // The elapsed time runs from 08:07 to 00:10 two days later: 1 day, 16 hours and 3 minutes
        // in milliseconds.
        assertEquals(DateUtils.DAY_IN_MILLIS + 16 * DateUtils.HOUR_IN_MILLIS + 3 * DateUtils.MINUTE_IN_MILLIS,
                TimeUtils.diffBetweenTwoDateTime(later, morning));
        // Two hours and one minute ago, rounded at hour resolution, must read "2 hours ago" under
        // the default English locale.
        assertEquals("2 hours ago", TimeUtils.getRelativeTime(
                System.currentTimeMillis() - 2 * DateUtils.HOUR_IN_MILLIS - 60000, DateUtils.HOUR_IN_MILLIS));
    }

    @Test
    public void fileUtilsSavesLoadsSerializablesAndReadsAssets() throws Exception {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        // An ArrayList is Serializable, so it can be written and read back equal.
        FileUtils.saveSerializableInFile(app, "list.ser", list);
        assertEquals(list, FileUtils.loadSerializableInFile(app, "list.ser"));
        // A file that does not exist gives null instead of an exception.
        assertNull(FileUtils.loadSerializableInFile(app, "missing.ser"));
        // The framework's assets are the only ones the app's resources give.
        String asset = "geoid_map/README.md";
        // The asset is copied into the app's files directory, and the returned File is read back
        // as UTF-8.
        File copy = FileUtils.copyFileFromAssets(app, asset, new File(app.getFilesDir(), "readme").getPath());
        String text = new String(Files.readAllBytes(copy.toPath()), "UTF-8");
        // The asset must contain line breaks for the next check to mean anything.
        assertTrue(text.contains("\n"));
        // readAssetsFile drops the line breaks, so it must equal the copied text once every \r\n
        // or \n is removed.
        assertEquals(text.replaceAll("\r?\n", ""), FileUtils.readAssetsFile(app, asset));
    }

    @Test
    public void sharedPreferencesAreSavedAndReadBackInTheChosenFile() {
        // The manager is a singleton; initSharedPreferences picks the file name and mode used by
        // every later call.
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        prefs.initSharedPreferences("common", Context.MODE_PRIVATE);
        prefs.saveBoolean(app, "b", true);
        prefs.saveInteger(app, "i", 7);
        prefs.saveLong(app, "l", 1L << 40);
        prefs.saveFloat(app, "f", 1.5f);
        prefs.saveString(app, "s", "text");
        assertTrue(prefs.getBoolean(app, "b", false));
        assertEquals(7, prefs.getInteger(app, "i", 0));
        assertEquals(1L << 40, prefs.getLong(app, "l", 0));
        assertEquals(1.5f, prefs.getFloat(app, "f", 0), 0);
        // Reading through the platform API directly proves the values were written to the file
        // named "common".
        assertEquals("text", app.getSharedPreferences("common", Context.MODE_PRIVATE).getString("s", null));
        prefs.removePreferences(app, "s");
        assertEquals("none", prefs.getString(app, "s", "none"));
        // Selecting another file hides every value; selecting "common" again before clearAll
        // ensures that file is the one emptied.
        prefs.initSharedPreferences("other", Context.MODE_PRIVATE);
        assertEquals(0, prefs.getInteger(app, "i", 0));
        prefs.initSharedPreferences("common", Context.MODE_PRIVATE);
        prefs.clearAll(app);
        assertEquals(0, prefs.getInteger(app, "i", 0));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void uiUtilsConvertsDpAndPx() {
        // The xhdpi qualifier sets the density to 2: 10 dp gives 20 px and 300 px gives 150 dp.
        assertEquals(20, UiUtils.dpToPx(10));
        assertEquals(150, UiUtils.pxToDp(300));
    }

    @Test
    public void uiUtilsToastsWithOrWithoutGravity() {
        // Passing false gives LENGTH_SHORT; gravity TOP with offsets 0 and 40 must be applied to
        // the toast.
        UiUtils.toast(app, "placed", false, Gravity.TOP, 0, 40);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("placed", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals(40, toast.getYOffset());
        // The two-argument form falls back to LENGTH_LONG and leaves the gravity unset.
        UiUtils.toast(app, "default");
        assertEquals("default", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertFalse(Gravity.TOP == ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void uiUtilsKeyboardOrientationAndTextAppearance() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        // Focus is set through the shadow so that hideKeyboard has a focused view to hide the
        // keyboard from.
        shadowOf(activity).setCurrentFocus(edit);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so hiding it produces a visible change.
        imm.showSoftInput(edit, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        UiUtils.hideKeyboard(activity);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // On the current SDK level, locking requests SCREEN_ORIENTATION_LOCKED, and unlocking goes
        // back to UNSPECIFIED.
        UiUtils.lockCurrentOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        UiUtils.unlockOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // below API 18 the display's rotation gives the orientation, reverse landscape included
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        try {
            // A 270-degree rotation must map to reverse landscape when the display is used.
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
            UiUtils.lockCurrentOrientation(activity);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        } finally {
            // SDK_INT is set back to 35 inside finally, so a failed assertion does not leave level
            // 17 in place.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }

        TextView text = new TextView(activity);
        // This style sets all caps and the button text size: the caps show as an
        // AllCapsTransformationMethod, and the size is compared within half a pixel.
        UiUtils.setTextAppearance(text, R.style.TextAppearance_AppCompat_Button);
        assertTrue(text.getTransformationMethod() instanceof AllCapsTransformationMethod);
        assertEquals(activity.getResources().getDimension(R.dimen.abc_text_size_button_material), text.getTextSize(), 0.5f);
    }
}
