package com.garrator.sugermarry.utils;

/** Shows an identity card number without giving it away. */
public final class IDCardUtil {

    private IDCardUtil() {
    }

    /**
     * Keeps the first {@code front} and the last {@code end} characters and puts '*' for each one
     * between; a null number gives "".
     */
    public static String idMask(String idCard, int front, int end) {
        if (idCard == null) {
            return "";
        }
        // A number no longer than front + end is returned unmasked. For example, 18 characters
        // with front 3 and end 4 keep 7 and mask 11.
        if (front + end >= idCard.length()) {
            return idCard;
        }
        StringBuilder masked = new StringBuilder(idCard.substring(0, front));
        for (int i = front; i < idCard.length() - end; i++) {
            masked.append('*');
        }
        return masked.append(idCard.substring(idCard.length() - end)).toString();
    }
}
