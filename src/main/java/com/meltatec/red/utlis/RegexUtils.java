/*
 * Stateless checks and formatting for strings. Null input gives false, or "" for the formatting
 * methods.
 */
package com.meltatec.red.utlis;

import java.util.regex.Pattern;

/**
 * Checks and formats for phone numbers, passwords and addresses.
 */
public class RegexUtils {

    public static String getPhoneNumber(String phone) {
        return phone == null ? "" : phone.replace(" ", "");
    }

    /** A mainland mobile number: 11 digits starting 13-19. */
    public static boolean isMobileExact(CharSequence input) {
        return input != null && Pattern.matches("^1[3-9]\\d{9}$", input);
    }

    /** 6 to 20 characters holding both letters and digits. */
    public static boolean isPasswordTwoStrengthen(String password) {
        // The lookaheads require at least one letter and one digit, and the character class allows
        // printable ASCII without space. So "abc123" passes, while "abcdef" and "abc 123" fail.
        return password != null && Pattern.matches("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7e]{6,20}$", password);
    }

    /** "13800000000" as "138 0000 0000". */
    public static String setPhoneStyle(String phone) {
        String digits = getPhoneNumber(phone);
        // Spaces are stripped first, so formatted input is rebuilt from its digits: "1380" gives
        // "138 0", and 11 digits give "138 0000 0000". Characters past the eleventh stay in the
        // last group.
        if (digits.length() <= 3) {
            return digits;
        }
        if (digits.length() <= 7) {
            return digits.substring(0, 3) + " " + digits.substring(3);
        }
        return digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7);
    }

    public static boolean isURL(CharSequence input) {
        return input != null && Pattern.matches("^(https?|ftp)://[^\\s/$.?#].[^\\s]*$", input);
    }
}
