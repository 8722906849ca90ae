/*
 * Stand-in for libMagicSEv2.so, the native half of com.soltato.e2e.MagicSE2 (end-to-end session keys and
 * encryption). The library works only once MagicSE_JInit has found a licence in the DSToolkit; the toolkit's
 * stand-in (com.soltato.dstoolkit.License in stubs/java) refuses every licence, so:
 *  - MagicSE_JInit throws "[-114]..." (MagicSE2_Exception.isLicenseNOTExist()) and the library stays uninitialised;
 *  - every key and data call then returns null with "[-110]..." (MAGICSE_NOT_INITIALIZED) as the error text that
 *    MagicSE_JGetErrMessage hands back, which MagicSE2 throws as a MagicSE2_Exception;
 *  - MagicSE_JGetVersion needs no licence and returns this stand-in's version.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAGICSE_VERSION "MagicSE2 2.0 (stand-in)"
#define MAGICSE_LICENSE_NOT_EXIST (-114)
#define MAGICSE_NOT_INITIALIZED (-110)

static char lastError[256] = "";

static jbyteArray toBytes(JNIEnv *env, const char *text)
{
    jsize len = (jsize) strlen(text);
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out != NULL)
        (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) text);
    return out;
}

static jbyteArray fail(int code, const char *message)
{
    snprintf(lastError, sizeof lastError, "[%d]%s", code, message);
    return NULL;
}

static jbyteArray notInitialized(void)
{
    return fail(MAGICSE_NOT_INITIALIZED, "MagicSE is not initialized");
}

JNIEXPORT void JNICALL
Java_com_soltato_e2e_MagicSE2_MagicSE_1JInit(JNIEnv *env, jclass cls)
{
    fail(MAGICSE_LICENSE_NOT_EXIST, "License does not exist");
    jclass exception = (*env)->FindClass(env, "java/lang/Exception");
    if (exception != NULL)
        (*env)->ThrowNew(env, exception, lastError);
}

JNIEXPORT jbyteArray JNICALL
Java_com_soltato_e2e_MagicSE2_MagicSE_1JGetVersion(JNIEnv *env, jclass cls)
{
    return toBytes(env, MAGICSE_VERSION);
}

JNIEXPORT jbyteArray JNICALL
Java_com_soltato_e2e_MagicSE2_MagicSE_1JMakeSessionKey(JNIEnv *env, jclass cls, jbyteArray keyA, jbyteArray keyB, jbyteArray verifyCert)
{
    return notInitialized();
}

JNIEXPORT jbyteArray JNICALL
Java_com_soltato_e2e_MagicSE2_MagicSE_1JGetEncSessionKey(JNIEnv *env, jclass cls, jobject context, jbyteArray code)
{
    return notInitialized();
}

JNIEXPORT jbyteArray JNICALL
Java_com_soltato_e2e_MagicSE2_MagicSE_1JHandShakeSessionKey(JNIEnv *env, jclass cls, jbyteArray code, jbyteArray verifyCert)
{
    return notInitialized();
}

JNIEXPORT jbyteArray JNICALL
Java_com_soltato_e2e_MagicSE2_MagicSE_1JEncData(JNIEnv *env, jclass cls, jobject context, jbyteArray input, jbyteArray skey)
{
    return notInitialized();
}

JNIEXPORT jbyteArray JNICALL
Java_com_soltato_e2e_MagicSE2_MagicSE_1JDecData(JNIEnv *env, jclass cls, jbyteArray input, jbyteArray skey)
{
    return notInitialized();
}

JNIEXPORT jbyteArray JNICALL
Java_com_soltato_e2e_MagicSE2_MagicSE_1JGetErrMessage(JNIEnv *env, jclass cls)
{
    return toBytes(env, lastError);
}
