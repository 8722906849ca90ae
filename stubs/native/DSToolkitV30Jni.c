/*
 * Stand-in for libDSToolkitV30Jni.so, the DSToolkit crypto library that com.soltato.e2e.MagicSE2 loads before
 * libMagicSEv2. MagicSE2 declares no native method of this library; its only call into the toolkit is
 * com.soltato.dstoolkit.License.setInfo, whose stand-in (stubs/java) refuses every licence. So the toolkit holds
 * no licence, and this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
