package fr.obrerex.common.tools;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Some String's tools.
 */
public final class StringUtils {

    private static final String STRING_IDENTIFIER = "string";

    private StringUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Return the String value giving its "nameString" instead of its android id.
     *
     * @param context The application's context
     * @param nameString The name of the string to get (inside the file's name).
     * @return The string
     */
    public static String getStringByResourceName(final Context context, final String nameString) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        final int resId = context.getResources().getIdentifier(nameString, STRING_IDENTIFIER, context.getPackageName());
        return context.getString(resId);
    }

    /**
     * Return the {@code str} string with the first character in upper case.<br>
     * Example, if str is "test", it returns "Test".
     * 
     * @param str The string
     * @return The string with the first character in upper case or null.
     */
    public static String capitalize(final String str) {
        return capitalize(str, false);
    }

    /**
     * Return the {@code str} string with the first character in upper case.<br>
     * Example, if str is "test", it returns "Test".
     * @param str The string
     * @param lowCaseRest If set to true, it will take all characters from the second character put in lower case.<br>
     *        Example, "teSt" with {@code lowCaseRest} set to {@code true} will produce "Test".
     * @return The string with the first character in upper case or null.
     */
    public static String capitalize(final String str, final boolean lowCaseRest) {
        
        // Whitespace-only input also returns null. Otherwise leading spaces are kept, so " ab"
        // comes back unchanged.
        if (StringUtils.isNullOrEmpty(str)) {
            return null;
        }
        // 2 is only the initial capacity; the builder grows for longer strings.
        final StringBuilder sb = new StringBuilder(2);
        // Locale.US keeps the result independent of the device locale, for example the Turkish
        // dotted and dotless i.
        sb.append(str.substring(0, 1).toUpperCase(Locale.US));
        
        if (str.length() > 1) {
            if (lowCaseRest) {
                sb.append(str.substring(1).toLowerCase(Locale.US));
            } else {
                sb.append(str.substring(1));
            }
        }
        return sb.toString();
    }
    
    /**
     * Check whether the {@code str} string is null or is empty.
     *
     * @param str The string to check. Can be null.
     * @return True if the string is effectively null or is empty
     */
    public static boolean isNullOrEmpty(final String str) {
        // Trimming makes a string of only spaces count as empty.
        return str == null || TextUtils.isEmpty(str.trim());
    }
}
