/*
 * Exposes MagicSE2 key exchange and data encryption to JavaScript in a WebView and returns every
 * outcome as a JSON string with code and message fields. A success gives code "0" with the result.
 * A thrown exception with a message like "[code]text" is split into those two fields. Other
 * failures map to the fixed codes 777, 888 or 999. The verify certificate is a static field that
 * only Java sets, through setVerifyCert. Any call whose verify flag parses as true needs it to be
 * set first.
 */
package com.soltato.e2e;

import android.util.Pair;
import android.webkit.JavascriptInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicSEJSInterface {
    private final MagicSE2 magicSE2;

    /**
     * This field is static, so every instance shares the last certificate set, and it stays null
     * until setVerifyCert is called.
     */
    private static byte[] verifyCert;

    public MagicSEJSInterface(MagicSE2 magicSE2) {
        this.magicSE2 = magicSE2;
    }

    /**
     * Set verify certificate
     *
     * @param verifyCert
     */
    public void setVerifyCert(byte[] verifyCert) {
        // Only the array reference is stored, so later changes to the caller's array are seen
        // here.
        MagicSEJSInterface.verifyCert = verifyCert;
    }

    /**
     * get version of MagicSE
     */
    @JavascriptInterface
    public String getVersion() {
        // Unlike the other bridge methods, this returns the bare version string, not JSON.
        return magicSE2.MagicSE_GetVersion();
    }


    /**
     * Make SessionKey
     *
     * @param userInfo
     */
    @JavascriptInterface
    public String makeSessionKey(String userInfo) {

        try {
            // The one-argument form sends no server component and no verify certificate.
            String result = magicSE2.MagicSE_MakeSessionKey(userInfo, null, null);

            return makeResult("0", result);
        } catch (Exception e) {
            // An exception with a null message falls through to the generic 999 response. A
            // message without a "[code]" prefix also ends as 999, through parseErrorMessage.
            String msg = e.getMessage();
            if (msg != null) {
                final Pair<String, String> pair = parseErrorMessage(msg);
                return makeResult(pair.first, pair.second);
            }
        }

        return unexpectedExceptionToJson();
    }

    @JavascriptInterface
    public String makeSessionKey(String userInfo, String verifyFlag) {
        try {
            String result;

            // Only a case-insensitive "true" enables verification. A null flag, "yes" or "1" all
            // take the unverified path.
            boolean verify = Boolean.parseBoolean(verifyFlag);
            if (verify) {
                // The static field is read once into a local, so the null check and the call use
                // the same array.
                byte[] verifyCert = MagicSEJSInterface.verifyCert;
                if (verifyCert == null) {
                    // Returns 777 without calling the native layer.
                    return noVerifyCertExceptionToJson();
                }
                result = magicSE2.MagicSE_MakeSessionKey(userInfo, null, verifyCert);
            } else {
                result = magicSE2.MagicSE_MakeSessionKey(userInfo, null, null);
            }

            return makeResult("0", result);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null) {
                final Pair<String, String> pair = parseErrorMessage(msg);
                return makeResult(pair.first, pair.second);
            }
        }

        return unexpectedExceptionToJson();
    }

    @JavascriptInterface
    public String makeSessionKey(String userInfo, String svrText, String verifyFlag) {
        try {
            String result;

            boolean verify = Boolean.parseBoolean(verifyFlag);
            if (verify) {
                byte[] verifyCert = MagicSEJSInterface.verifyCert;
                if (verifyCert == null) {
                    return noVerifyCertExceptionToJson();
                }
                result = magicSE2.MagicSE_MakeSessionKey(userInfo, svrText, verifyCert);
            } else {
                result = magicSE2.MagicSE_MakeSessionKey(userInfo, svrText, null);
            }

            return makeResult("0", result);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null) {
                final Pair<String, String> pair = parseErrorMessage(msg);
                return makeResult(pair.first, pair.second);
            }
        }

        return unexpectedExceptionToJson();
    }

    /**
     * Handshake SessionKey
     *
     * @param info
     */
    @JavascriptInterface
    public String handshakeSessionKey(String info) {

        try {
            String result;

            // This form always performs the handshake without a verify certificate.
            result = magicSE2.MagicSE_HandShakeSessionKey(info);

            return makeResult("0", result);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null) {
                final Pair<String, String> pair = parseErrorMessage(msg);
                return makeResult(pair.first, pair.second);
            }
        }

        return unexpectedExceptionToJson();
    }

    /**
     * Handshake SessionKey
     *
     * @param info
     */
    @JavascriptInterface
    public String handshakeSessionKey(String info, String verifyFlag) {
        try {
            String result;

            boolean verify = Boolean.parseBoolean(verifyFlag);
            if (verify) {
                byte[] verifyCert = MagicSEJSInterface.verifyCert;
                if (verifyCert == null) {
                    return noVerifyCertExceptionToJson();
                }
                result = magicSE2.MagicSE_HandShakeSessionKey(info, verifyCert);
            } else {
                // When the flag is not true, this delegates to the certificate-less overload.
                result = magicSE2.MagicSE_HandShakeSessionKey(info);
            }

            return makeResult("0", result);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null) {
                final Pair<String, String> pair = parseErrorMessage(msg);
                return makeResult(pair.first, pair.second);
            }
        }

        return unexpectedExceptionToJson();
    }

    /**
     * Encrypt SessionKey
     *
     * @param userSecret
     */
    @JavascriptInterface
    public String encryptSessionKey(String userSecret) {
        try {
            String result;

            // The given string is handed to MagicSE2, which passes its bytes as the cert argument,
            // together with the Context stored by MagicSE_Init.
            result = magicSE2.MagicSE_GetEncSessionKey(userSecret);

            return makeResult("0", result);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null) {
                final Pair<String, String> pair = parseErrorMessage(msg);
                return makeResult(pair.first, pair.second);
            }
        }

        return unexpectedExceptionToJson();
    }

    /**
     * Encrypt Data
     *
     * @param plainData
     * @param sessionKey
     */
    @JavascriptInterface
    public String encryptData(String plainData, String sessionKey) {
        try {
            // The session key string is turned into bytes with the platform default charset and
            // used as the key.
            String result = magicSE2.MagicSE_EncData(plainData, sessionKey.getBytes());

            return makeResult("0", result);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null) {
                final Pair<String, String> pair = parseErrorMessage(msg);
                return makeResult(pair.first, pair.second);
            }
        }

        return unexpectedExceptionToJson();
    }

    /**
     * Decrypt Data
     *
     * @param target
     * @param sessionKey
     */
    @JavascriptInterface
    public String decryptData(String target, String sessionKey) {
        try {
            byte[] result = this.magicSE2.MagicSE_DecData(target, sessionKey);
            // The decrypted bytes are decoded with the platform default charset.
            String plainData = new String(result);

            return makeResult("0", plainData);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null) {
                final Pair<String, String> pair = parseErrorMessage(msg);
                return makeResult(pair.first, pair.second);
            }
        }

        return unexpectedExceptionToJson();
    }

    /**
     * Splits "[code]message" into its parts. For example, "[104]License expired" gives ("104",
     * "License expired"). Because find() is used, leading text is allowed, so "fail [12]x" gives
     * ("12", "x"). Empty brackets "[]x" do not match, since the code needs at least one character.
     * The message part stops at the first line break.
     */
    private Pair<String, String> parseErrorMessage(String msg) {
        // error message format: [code]message

        final String ERROR_PATTERN = "\\[([^]]+)](.*)";

        Pattern pattern = Pattern.compile(ERROR_PATTERN);
        Matcher matcher = pattern.matcher(msg);
        // These defaults are returned whenever the pattern does not match.
        String errorCode = "999";
        String errorMessage = "Unexpected error";
        if (matcher.find()) {
            // For error code
            errorCode = matcher.group(1);
            // For error message
            errorMessage = matcher.group(2);
        }

        return new Pair<>(errorCode, errorMessage);
    }

    private String makeResult(String code, String message) {
        try {
            // JSONObject escapes quotes and control characters, so any native message still
            // produces valid JSON.
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            obj.put("message", message);

            return obj.toString();
        } catch (JSONException je) {
            // Code 888 marks a failure while building the response, as distinct from a failure in
            // the native call.
            return jsonCreatingExceptionToJson();
        }
    }

    private String noVerifyCertExceptionToJson() {
        // The fixed error responses are literal strings, so they need no JSONObject and cannot
        // throw.
        return "{\"code\": \"777\", \"message\": \"There is no certificate for verify\"}";
    }

    private String jsonCreatingExceptionToJson() {
        return "{\"code\": \"888\", \"message\": \"Error creating JSON response\"}";
    }

    private String unexpectedExceptionToJson() {
        return "{\"code\": \"999\", \"message\": \"Unexpected error\"}";
    }
}
