/*
 * Stand-in for libmdm.so, the native half of com.pelvomex.mdm.library.utils.Util.
 *  - getString(1) gives the library's name; getString(2) the User-Agent of Util.doPost, which names the app's
 *    package as ContextHelper recorded it (ContextHelper.packageName); any other index gives null.
 *  - checkRooted looks for an "su" file in the usual system folders and reports whether it found one.
 */
#include <jni.h>
#include <stdio.h>
#include <sys/stat.h>

#define MDM_NAME "MDMLib"
#define MDM_VERSION "1.0"

static const char *SU_PATHS[] = {
    "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
    "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", NULL
};

JNIEXPORT jstring JNICALL
Java_com_pelvomex_mdm_library_utils_Util_getString(JNIEnv *env, jclass cls, jint si)
{
    if (si == 1)
        return (*env)->NewStringUTF(env, MDM_NAME);
    if (si != 2)
        return NULL;

    const char *pkg = NULL;
    jstring packageName = NULL;
    jclass helper = (*env)->FindClass(env, "com/pelvomex/mdm/library/utils/ContextHelper");
    if (helper != NULL) {
        jfieldID field = (*env)->GetStaticFieldID(env, helper, "packageName", "Ljava/lang/String;");
        if (field != NULL)
            packageName = (jstring) (*env)->GetStaticObjectField(env, helper, field);
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    if (packageName != NULL)
        pkg = (*env)->GetStringUTFChars(env, packageName, NULL);

    char agent[512];
    snprintf(agent, sizeof agent, "%s/%s (Linux; Android; %s)", MDM_NAME, MDM_VERSION, pkg != NULL ? pkg : "unknown");
    if (pkg != NULL)
        (*env)->ReleaseStringUTFChars(env, packageName, pkg);
    return (*env)->NewStringUTF(env, agent);
}

JNIEXPORT jboolean JNICALL
Java_com_pelvomex_mdm_library_utils_Util_checkRooted(JNIEnv *env, jclass cls, jobject context)
{
    struct stat st;
    for (int i = 0; SU_PATHS[i] != NULL; i++) {
        if (stat(SU_PATHS[i], &st) == 0)
            return JNI_TRUE;
    }
    return JNI_FALSE;
}
