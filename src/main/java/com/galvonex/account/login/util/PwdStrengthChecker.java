/*
 * Scores a password in one pass. A length below MIN_LENGTH, or null, settles it as WEAK; otherwise
 * each character marks one of four kinds, and the number of kinds picks the level.
 */
package com.galvonex.account.login.util;

/**
 * Rates a password: 0 weak, 1 normal, 2 strong, from its length and the kinds of characters it
 * mixes (lower case, upper case, digits, symbols).
 */
public final class PwdStrengthChecker {

    public static final int WEAK = 0;
    public static final int NORMAL = 1;
    public static final int STRONG = 2;

    /** Shorter than this is weak whatever it mixes: the screen asks for at least 8 characters. */
    private static final int MIN_LENGTH = 8;

    private PwdStrengthChecker() {
    }

    public static int getStrength(String pwd) {
        if (pwd == null || pwd.length() < MIN_LENGTH) {
            return WEAK;
        }
        boolean lower = false, upper = false, digit = false, symbol = false;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                // Anything outside ASCII letters and digits counts as a symbol, so a space or an
                // accented letter adds the symbol kind.
                symbol = true;
            }
        }
        int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (symbol ? 1 : 0);
        // For example "abcdefgh" has one kind and is WEAK, "abcd1234" has two and is NORMAL, and
        // "Abcd1234" has three and is STRONG.
        if (kinds >= 3) {
            return STRONG;
        }
        return kinds == 2 ? NORMAL : WEAK;
    }
}
