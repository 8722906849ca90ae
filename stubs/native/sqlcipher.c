/* Stand-in for SQLCipher's native library libsqlcipher: an empty JNI library, so that the app's
 * System.loadLibrary("sqlcipher") succeeds. The Java stand-in in stubs/java/net/zetetic hands every
 * call on to android.database.sqlite. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
