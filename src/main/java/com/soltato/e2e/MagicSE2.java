package com.soltato.e2e;

import android.content.Context;

import com.soltato.dstoolkit.License;

/**
 * MagicSE v2 sdk 을 사용하기 위한 java JNI interface 입니다.
 *
 * 1. {@link #MagicSE_Init(Context)} 로 초기화
 * 2. {@link #MagicSE_GetVersion()} 으로 버전 확인
 * 3. {@link #MagicSE_MakeSessionKey(String, String)} 혹은 
 *      {@link #MagicSE_MakeSessionKey(String, String, byte[])} 로 키 생성
 * 4. {@link #MagicSE_GetEncSessionKey(String)} 으로 상대방 서버에 전달할 키 생성
 * 5. {@link #MagicSE_HandShakeSessionKey(String)} 을 통해 생성한 키의 일치여부 확인
 * 6. {@link #MagicSE_EncData(String, byte[])} 으로 데이터 암호화
 * 7. {@link #MagicSE_DecData(String, String)} 으로 협상된 키로 데이터 복호화
 */

public class MagicSE2 {
    /**
     * Null until MagicSE_Init runs. MagicSE_EncData and MagicSE_GetEncSessionKey pass it to native
     * code, so Init must come first.
     */
    private Context context = null;
    /**
     * Created by MagicSE_Init, or on demand by setLicenseInfo. applyLicenseInfo dereferences it,
     * so one of those must run before it.
     */
    private MagicSE2_DB licenseDb = null;

    /*
     * JNI INTERFACE
     */

    /*
     * initialize
     */
    private static native void MagicSE_JInit();
    /*
     * get version
     */
    private static native byte[] MagicSE_JGetVersion();
    /*
     * make session key
     */
    private static native byte[] MagicSE_JMakeSessionKey(byte[] szSKeyA, byte[] szSKeyB, byte[] verifyCert);
    /*
     * get encrypted session key
     */
    private static native byte[] MagicSE_JGetEncSessionKey(Context context, byte[] code);
    /*
     * handshake session key
     */
    private static native byte[] MagicSE_JHandShakeSessionKey(byte[] code, byte[] verifyCert);
    /*
     * encrypt data
     */
    private static native byte[] MagicSE_JEncData(Context context, byte[] input, byte[] skey);
    /*
     * decrypt data
     */
    private static native byte[] MagicSE_JDecData(byte[] input, byte[] skey);
    /*
     * get error message
     */
    private static native byte[] MagicSE_JGetErrMessage();


    /*
     * static member
     */
    static {
        // Runs once, when the class is first loaded. If either library is absent, loadLibrary
        // throws UnsatisfiedLinkError and no method of this class can be used.
        System.loadLibrary("DSToolkitV30Jni");
        System.loadLibrary("MagicSEv2");
    }


    /*
     * member function
     */
    private void applyLicenseInfo(Context context) throws MagicSE2_Exception {
        // retrieveLicenseInfo returns "" when no row is stored. An empty or null value leaves the
        // toolkit license info unchanged.
        String licenseInfo = this.licenseDb.retrieveLicenseInfo();
        if (licenseInfo != null && licenseInfo.length() > 0) {
            License.setInfo(context, licenseInfo);
        }
    }

    /**
     * 데이터를 해독
     * 암호화된 데이터를 $skey 로 복호화한다.
     *
     * @param input : 복호화할 암호화된 데이터
     * @param skey : 복호화를 위한 키
     * @return 복호화된 데이터
     */
    public byte[] MagicSE_DecData(String input, String skey) throws Exception {
        System.currentTimeMillis();

        // Strings are encoded with the platform default charset. A null input or skey throws
        // NullPointerException before the native call.
        byte[] result = MagicSE_JDecData(input.getBytes(),
                skey.getBytes());

        // A null result means the native call failed. The native error text becomes the exception
        // message. MagicSE2_Exception takes its first run of digits as the code, and
        // MagicSEJSInterface splits it as "[code]message".
        if (result == null) {
            String errorMessage = new String(MagicSE_JGetErrMessage(), "UTF-8");
            throw new MagicSE2_Exception(errorMessage);
        }

        return result;
    }

    /**
     * 데이터를 암호화
     * $inputData 를 $cert 를 이용해 암호화한다.
     *
     * @param inputData : 암호화할 데이터
     * @param cert : 암호화에 사용할 키
     * @return 암호화된 데이터
     */
    public String MagicSE_EncData(String inputData, byte[] cert) throws Exception {
        System.currentTimeMillis();

        byte[] result = MagicSE_JEncData(context,
                inputData.getBytes(),
                cert);

        if (result == null) {
            String errString = new String(MagicSE_JGetErrMessage(), "UTF-8");
            throw new MagicSE2_Exception(errString);
        }

        // The result is decoded with the default charset, while error text here is decoded as
        // UTF-8.
        String output = new String(result);

        return output;
    }

    /**
     * 생성된 세션키로 상대방(서버)에 전송하기 위한 데이터 생성
     *
     * @return 서버 전송용 키
     */
    public String MagicSE_GetEncSessionKey(String cert) throws Exception {
        byte[] result = MagicSE_JGetEncSessionKey(context, cert.getBytes());

        if (result == null) {
            String errString = new String(MagicSE_JGetErrMessage(), "UTF-8");
            throw new MagicSE2_Exception(errString);
        }
        String key = new String(result);

        return key;
    }

    /**
     * MagicSE2 버전 정보 확인
     *
     * @return MagicSE2 버전정보
     */
    public String MagicSE_GetVersion() {
        byte[] result = MagicSE_JGetVersion();

        // There is no null check, so a null from the native layer throws NullPointerException
        // here.
        return new String(result);
    }

    /**
     * 생성된 세션키가 서버에서 생성한 세션키와 같은 값인지 확인
     *
     * @return 확인 결과
     */
    public String MagicSE_HandShakeSessionKey(String cert) throws Exception {
        // Same as the two-argument overload called with a null verify certificate.
        byte[] result = MagicSE_JHandShakeSessionKey(cert.getBytes(), null);

        if (result == null) {
            // Unlike the other methods, this decodes the error text with the default charset
            // instead of UTF-8.
            throw new MagicSE2_Exception(new String(MagicSE_JGetErrMessage()));
        }

        String hash = new String(result);

        return hash;
    }

    /**
     * 생성된 세션키가 서버에서 생성한 세션키와 같은 값인지 확인
     *
     * @param skey 서버로부터 전달받은 값
     * @param verifyCert verify certificate
     * @return 확인 결과
     */
    public String MagicSE_HandShakeSessionKey(String skey, byte[] verifyCert) throws Exception {
        byte[] result = MagicSE_JHandShakeSessionKey(skey.getBytes(), verifyCert);

        if (result == null) {
            String errString = new String(MagicSE_JGetErrMessage(), "UTF-8");
            throw new MagicSE2_Exception(errString);
        }

        String hash = new String(result);
        return hash;
    }

    /**
     * MagicSE2 초기화
     * 라이선스 DB 객체를 생성하고 저장된 라이선스 정보를 적용한 뒤 라이브러리를 초기화한다.
     *
     * @param context : application context
     */
    public void MagicSE_Init(Context context) throws  MagicSE2_Exception {
        // Context is stored before the DB is built, because MagicSE2_DB and the later native calls
        // use it.
        this.context = context;
        this.licenseDb = new MagicSE2_DB(this.context);

        // apply stored license info
        this.applyLicenseInfo(context);

        // The stored license is applied before native initialization. Exceptions from
        // MagicSE_JInit are rewrapped with only their message kept. Errors such as
        // UnsatisfiedLinkError are not caught.
        try {
            MagicSE_JInit();
        }
        catch(Exception e) {
            throw new MagicSE2_Exception(e.getMessage());
        }
    }

    /**
     * 세션키를 생성
     *
     * @param clientComponent : Client Component
     * @param serverComponent : Server Component
     * @return 세션키
     */
    public String MagicSE_MakeSessionKey(String clientComponent, String serverComponent) throws Exception {
        byte[] result;

        byte[] component1 = clientComponent.getBytes();

        // A null serverComponent reaches native code as null, not as an empty array.
        // clientComponent must be non-null.
        if (serverComponent == null) {
            result = MagicSE_JMakeSessionKey(component1, null, null);
        } else {
            byte[] component2 = serverComponent.getBytes();
            result = MagicSE_JMakeSessionKey(component1, component2, null);
        }

        if (result == null) {
            String errString = new String(MagicSE_JGetErrMessage(), "UTF-8");
            throw new MagicSE2_Exception(errString);
        }

        String skey = new String(result);
        return skey;
    }

    /**
     * 세션키를 생성
     *
     * @param clientComponent : Client Component
     * @param serverComponent : Server Component
     * @param verifyCert : verify cert
     * @return 세션키
     */
    public String MagicSE_MakeSessionKey(String clientComponent, String serverComponent, byte[] verifyCert) throws Exception {
        // Same as the two-argument overload, but verifyCert, which may be null, is forwarded.
        byte[] result;

        byte[] component1 = clientComponent.getBytes();

        if (serverComponent == null) {
            result = MagicSE_JMakeSessionKey(component1, null, verifyCert);
        } else {
            byte[] component2 = serverComponent.getBytes();
            result = MagicSE_JMakeSessionKey(component1, component2, verifyCert);
        }

        if (result == null) {
            String errString = new String(MagicSE_JGetErrMessage(), "UTF-8");
            throw new MagicSE2_Exception(errString);
        }

        String skey = new String(result);
        return skey;
    }

    /**
     * Set license information
     *
     * @param context
     * @param licenseInfo
     */
    public void setLicenseInfo(Context context, String licenseInfo) throws MagicSE2_Exception {
        // A null license is ignored. Any failure below is printed and swallowed, so callers never
        // see an exception from this method.
        if (licenseInfo == null) {
            return;
        }
        try {
            if (this.licenseDb == null) {
                this.licenseDb = new MagicSE2_DB(context);
            }
            // MagicSE2_DB.setLicenseInfo returns true or throws, so the stored value is re-applied
            // even when it did not change.
            if (this.licenseDb.setLicenseInfo(licenseInfo)) {
                this.applyLicenseInfo(context);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
