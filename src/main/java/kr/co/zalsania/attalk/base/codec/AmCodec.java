/*
 * A string wrapper around native Encrypt/Decrypt functions in the AmCodec library, which is loaded
 * when the class is initialised. The first call to getInstance() creates one instance, and its
 * constructor passes BaseDefine.key to the native init. The static helpers route every call
 * through that instance.
 */
package kr.co.zalsania.attalk.base.codec;

import kr.co.zalsania.attalk.base.BaseDefine;

public class AmCodec {

    static {
        System.loadLibrary( "AmCodec" );
    }

    public AmCodec() {
        init(BaseDefine.key);
    }

    public native void init(byte[] _key);
    public native byte[] Encrypt(byte[] data);
    public native byte[] Decrypt(byte[] data);

    public String EncryptSEED(String data) {
        // Input bytes come from the platform default charset, and the native output is turned back
        // into a String with the same charset.
        String encryptString = new String( Encrypt(data.getBytes()) );
        return encryptString;
    }

    public String DecryptSEED(String data) {
        String decryptString = new String( Decrypt(data.getBytes()) );
        return decryptString;
    }

    private static AmCodec instance;

    /**
     * Created lazily on first use; later calls reuse the same instance, so init runs once.
     */
    public static AmCodec getInstance() {
        if (instance == null) {
            instance = new AmCodec();
        }

        return instance;
    }

    public static String encrypt(String data) {
        return getInstance().EncryptSEED(data);
    }

    public static String decrypt(String data) {
        return getInstance().DecryptSEED(data);
    }

    public static String[] encrypt(String[] data) {
        // Each element is overwritten in place, so the caller's array is changed, and that same
        // array is returned.
        for (int i=0; i < data.length; i++) {
            data[i] = getInstance().EncryptSEED(data[i]);
        }

        return data;
    }

    public static String[] decrypt(String[] data) {
        for (int i=0; i < data.length; i++) {
            data[i] = getInstance().DecryptSEED(data[i]);
        }

        return data;
    }
}
