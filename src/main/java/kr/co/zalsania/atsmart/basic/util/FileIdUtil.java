package kr.co.zalsania.atsmart.basic.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File ids for the document conversion server: the same name always gives the same id, made of
 * hex digits only, whatever letters the name holds.
 */
public class FileIdUtil {

    /** The MD5 of the name's UTF-8 bytes in lower-case hex, e.g. 32 digits for "m1_a.pdf". */
    public static String toFileId(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (byte b : digest) {
                id.append(String.format("%02x", b & 0xff));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
