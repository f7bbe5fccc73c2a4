package com.garrator.sugermarry.utils;

import java.util.regex.Pattern;

/** Checks of what the member types in. */
public final class RegexUtils {

    /** A mainland China mobile number: 11 digits, starting with 1 and then 3 to 9. */
    private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");

    private RegexUtils() {
    }

    public static boolean isMobileExact(CharSequence input) {
        // null is false; matches() needs the whole input, so a space or +86 prefix fails.
        return input != null && MOBILE_EXACT.matcher(input).matches();
    }
}
