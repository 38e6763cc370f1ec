package fr.obrerex.common.tools;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * A toolbox containing many common regex methods where the regex is already created.<br>
 */
public final class RegexUtils {

    private RegexUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Check if an email matches the default pattern.
     * <p>
     * Pattern is imported from {@link android.util.Patterns#EMAIL_ADDRESS}
     *
     * @param email the email
     * @return {@code true} if the regex matches, {@code false} if not.
     */
    public static boolean isEmailValid(final String email) {
        // Pattern.matches requires the whole input to match, not just a substring. It recompiles
        // the regex on every call, and a null input throws NullPointerException rather than
        // returning false. The same holds for every method here.
        return Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), email);
    }

    /**
     * Check if a domain name is written in a good manner.
     * <p>
     * Pattern is imported from {@link android.util.Patterns#DOMAIN_NAME}
     *
     * @param domainName the domain name
     * @return {@code true} if the regex matches, {@code false} if not.
     */
    public static boolean isDomainNameValid(final String domainName) {
        return Pattern.matches(Patterns.DOMAIN_NAME.pattern(), domainName);
    }

    /**
     * Check if an IP address is valid.
     * <p>
     * Pattern is imported from {@link android.util.Patterns#IP_ADDRESS}
     *
     * @param ip the ip address
     * @return {@code true} if the regex matches, {@code false} if not.
     */
    public static boolean isIpValid(final String ip) {
        return Pattern.matches(Patterns.IP_ADDRESS.pattern(), ip);
    }

    /**
     * Check if an URL is valid.
     * <p>
     * Pattern is imported from {@link android.util.Patterns#WEB_URL}
     *
     * @param url the url address
     * @return {@code true} if the regex matches, {@code false} if not.
     */
    public static boolean isWebUrlValid(final String url) {
        return Pattern.matches(Patterns.WEB_URL.pattern(), url);
    }

    /**
     * Check if a phone number is valid.
     * <p>
     * Pattern is imported from {@link android.util.Patterns#PHONE}
     *
     * @param phoneNumber the phone number
     * @return {@code true} if the regex matches, {@code false} if not.
     */
    public static boolean isPhoneNumberValid(final String phoneNumber) {
        return Pattern.matches(Patterns.PHONE.pattern(), phoneNumber);
    }

    /**
     * Check if a string matches a custom pattern.
     *
     * @param pattern The pattern with the regex rules
     * @param stringToTest The string to test
     * @return {@code true} if the string matches the pattern, {@code false} if not.
     */
    public static boolean isRegexValid(final String pattern, final String stringToTest) {
        // pattern is raw regex source; invalid syntax throws PatternSyntaxException.
        return Pattern.matches(pattern, stringToTest);
    }

}
