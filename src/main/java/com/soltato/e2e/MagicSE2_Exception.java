/*
 * Carries an error from the native layer as a raw message and an integer code. The one-argument
 * constructor takes the first run of decimal digits in the message as the code, or 0 when there is
 * none. The two-argument constructor stores the code as given. The constants hold negative codes,
 * while the license checks compare against positive ones.
 */
package com.soltato.e2e;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MagicSE2_Exception extends Exception {

    public static final int MAGICSE_INVALID_INPUT_NULL = -201;
    public static final int MAGICSE_INVALID_INPUT_LEN = -202;
    public static final int MAGICSE_INVALID_INPUT_HASH = -203;
    public static final int MAGICSE_INVALID_INPUT_MUST_NULL = -205;
    public static final int MAGICSE_INVALID_INPUT_OVER_SIZE = -207;
    public static final int MAGICSE_INVALID_ENCRYPTDATA_OVER_SIZE = -208;
    public static final int MAGICSE_INVALID_HEADER_SIZE = -209;
    public static final int MAGICSE_INVALID_INPUT_FILE_SIZE = -210;
    public static final int MAGICSE_INVALID_INPUT_FILE_OPEN = -211;

    public static final int MAGICSE_ALG_NOT_EXIST                       = -401;
    public static final int MAGICSE_TYPE_NOT_EXIST                      = -301;
    public static final int MAGICSE_TYPE_WRONG_CASE                     = -302;
    public static final int MAGICSE_TYPE_NOT_SUPPORT                    = -303;
    public static final int MAGICSE_TYPE_VERSION                        = -304;
    public static final int MAGICSE_TYPE_INVALID_TAG                    = -305;

    public static final int MAGICSE_XSIGN_SESSIONKEY                    = -501;

    public static final int MAGICSE_SYSTEM_ALLOC_MEMORY                 = -601;

    public static  final int MAGICSE_APPLICATION_INFO                   = -701;

    public static final int MAGICSE_INVALID_LIBRARY				= -109;
    public static final int MAGICSE_NOT_INITIALIZED				= -110;

    private String errorMessage = null;

    /**
     * A parsed code is never negative because the pattern does not match a minus sign. For
     * example, "[-110] not initialized" gives 110, not MAGICSE_NOT_INITIALIZED.
     */
    public MagicSE2_Exception(String message) {
        super(message);

        errorMessage = message;
        errorCode = parseErrorCode(message);
    }

    public MagicSE2_Exception(String message, int code) {
        super(message);

        this.errorMessage = message;
        this.errorCode = code;
    }

    /**
     * Field initializers run before the constructor body, so the code assigned in a constructor is
     * not reset to 0.
     */
    private int errorCode = 0;
    /**
     * One or more digits, matched possessively. Only the first such run in the message is used.
     */
    private static String ERROR_CODE_PATTERN = "[0-9]++";

    private static int parseErrorCode(String message) {
        int errCode = 0;
        // A null message, or digits too long for an int, such as "99999999999", throws inside the
        // try and leaves the code at 0.
        try {
            Pattern pattern = Pattern.compile(ERROR_CODE_PATTERN);
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                errCode = Integer.parseInt(matcher.group());
            }
        } catch (Exception e) {}
        return errCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Compares against the digits parsed from the message, so a message whose first number is 104
     * counts as expired.
     */
    public boolean isLicenseExpired() {
        return getErrorCode() == 104;
    }

    public boolean isLicenseNOTExist() {
        return getErrorCode() == 114;
    }
}
