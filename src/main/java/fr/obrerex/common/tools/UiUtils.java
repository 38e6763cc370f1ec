package fr.obrerex.common.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StyleRes;
import androidx.appcompat.text.AllCapsTransformationMethod;

import com.misabex.R;

/**
 * Static helpers for unit conversion, toasts, keyboard, orientation and text styling.
 */
public final class UiUtils {
    private static final int TOAST_DEFAULT_GRAVITY = Gravity.CENTER;
    private static final float BASE_DENSITY = DisplayMetrics.DENSITY_DEFAULT;

    /* Values of the android:typeface attribute. */
    private static final int SANS = 1;
    private static final int SERIF = 2;
    private static final int MONOSPACE = 3;

    private UiUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Uses the system display metrics, not those of any Context. The cast truncates: 10dp at
     * density 2.0 gives 20px, and 3dp at 1.5 gives 4px.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * BASE_DENSITY is a float, so the division keeps fractions. At 480 dpi the factor is 3.0, and
     * 300px becomes 100dp.
     */
    public static int pxToDp(float px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / (metrics.densityDpi / BASE_DENSITY));
    }

        /**
         * Displays a toast. The gravity and offsets are only applied when both offsetX and
         * offsetY differ from -1.
         *
         * @param context   The context to use
         * @param message   The message to display in toast
         * @param isLong    true for long duration, false for short duration
         * @param gravity   the gravity to use
         * @param offsetX   the offset to apply on x axis
         * @param offsetY   the offset to apply on y axis
         */
    public static void toast(Context context, String message, boolean isLong, int gravity, int offsetX, int offsetY) {
        Toast toast = Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

        // -1 on either axis leaves the platform's default position. The short overloads always
        // pass -1, so TOAST_DEFAULT_GRAVITY never takes effect through them.
        if (offsetX != -1 && offsetY != -1) {
            toast.setGravity(gravity, offsetX, offsetY);
        }

        toast.show();
    }

    public static void toast(Context context, String message, boolean isLong) {
        toast(context, message, isLong, TOAST_DEFAULT_GRAVITY, -1, -1);
    }

    /**
     * Defaults to the long duration.
     */
    public static void toast(Context context, String message) {
        toast(context, message, true);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Below API 18 the current rotation is mapped to a fixed orientation. From 18 on,
     * SCREEN_ORIENTATION_LOCKED keeps whatever orientation is showing.
     */
    public static void lockCurrentOrientation(Activity activity) {
        int orientation;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
            }
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        }
        // No request is made when the orientation is already the requested one.
        if (orientation == activity.getRequestedOrientation()) {
            return;
        }
        activity.setRequestedOrientation(orientation);
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Set the encapsulated textAppearance from the style given by {@code resId}.
     *
     * @param textView the TextView from which is retrieved the Context
     * @param resId    the style with textView textAppearance
     */
    public static void setTextAppearance(TextView textView, @StyleRes int resId) {
        Context context = textView.getContext();
        // Only attributes present in the style are applied. Unset ones leave the TextView's
        // current values.
        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.TextAppearance);
        int color;
        ColorStateList colorList;
        int size;

        // A highlight color of 0 counts as absent, so it is never applied.
        color = a.getColor(R.styleable.TextAppearance_android_textColorHighlight, 0);
        if (color != 0) {
            textView.setHighlightColor(color);
        }

        colorList = a.getColorStateList(R.styleable.TextAppearance_android_textColor);
        if (colorList != null) {
            textView.setTextColor(colorList);
        }

        // The size is read in pixels and set in pixels, so it is not scaled twice.
        size = a.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, 0);
        if (size != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        colorList = a.getColorStateList(R.styleable.TextAppearance_android_textColorHint);
        if (colorList != null) {
            textView.setHintTextColor(colorList);
        }

        colorList = a.getColorStateList(R.styleable.TextAppearance_android_textColorLink);
        if (colorList != null) {
            textView.setLinkTextColor(colorList);
        }

        // -1 marks a missing typeface or textStyle attribute.
        setTypefaceFromAttrs(
                textView,
                a.getString(R.styleable.TextAppearance_android_fontFamily),
                a.getInt(R.styleable.TextAppearance_android_typeface, -1),
                a.getInt(R.styleable.TextAppearance_android_textStyle, -1));

        // A shadow color of 0 means no shadow, and then the offsets and radius are not read.
        int shadowColor = a.getInt(R.styleable.TextAppearance_android_shadowColor, 0);
        if (shadowColor != 0) {
            float dx = a.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
            float dy = a.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
            float r = a.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
            textView.setShadowLayer(r, dx, dy, shadowColor);
        }

        if (a.getBoolean(R.styleable.TextAppearance_android_textAllCaps, false)) {
            textView.setTransformationMethod(new AllCapsTransformationMethod(context));
        }

        // These TextView setters exist only from API 21. hasValue keeps absent attributes from
        // resetting the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (a.hasValue(R.styleable.TextAppearance_android_elegantTextHeight)) {
                boolean elegant = a.getBoolean(
                        R.styleable.TextAppearance_android_elegantTextHeight, false);
                textView.setElegantTextHeight(elegant);
            }

            if (a.hasValue(R.styleable.TextAppearance_android_letterSpacing)) {
                float letterSpacing = a.getFloat(
                        R.styleable.TextAppearance_android_letterSpacing, 0);
                textView.setLetterSpacing(letterSpacing);
            }

            if (a.hasValue(R.styleable.TextAppearance_android_fontFeatureSettings)) {
                String fontFeatureSettings = a.getString(
                        R.styleable.TextAppearance_android_fontFeatureSettings);
                textView.setFontFeatureSettings(fontFeatureSettings);
            }
        }

        // Must stay last: the TypedArray cannot be read after it is recycled.
        a.recycle();
    }

    /**
     * Set the typeface and style in which the text should be displayed.
     *
     * @param textView    TextView from which we want to set the typeface
     * @param familyName  Family name, e.g. "monospace"
     * @param typefaceIndex index of the typefaceIndex from xml
     * @param styleIndex    index of the styleIndex from xml
     */
    private static void setTypefaceFromAttrs(TextView textView, String familyName, int typefaceIndex, int styleIndex) {
        Typeface tf = null;
        if (familyName != null) {
            tf = Typeface.create(familyName, styleIndex);
            if (tf != null) {
                textView.setTypeface(tf);
                return;
            }
        }
        switch (typefaceIndex) {
            case SANS:
                tf = Typeface.SANS_SERIF;
                break;

            case SERIF:
                tf = Typeface.SERIF;
                break;

            case MONOSPACE:
                tf = Typeface.MONOSPACE;
                break;
        }

        textView.setTypeface(tf, styleIndex);
    }
}
