/*
 * Stand-in for librootingdetector.so, the native half of
 * kr.co.zalsania.attalk.base.rootingdetection.RootingDetection (a RootBeer-style "su" check).
 * checkForRoot looks in each folder it is given for an "su" file (a path that does not end in
 * '/' is looked at as it is) and returns how many it found. setLogDebugMessages turns on a line
 * on stderr for each file found.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static int logDebugMessages = 0;

JNIEXPORT void JNICALL
Java_kr_co_zalsania_attalk_base_rootingdetection_RootingDetection_setLogDebugMessages(JNIEnv *env, jobject self, jboolean isDebug)
{
    logDebugMessages = isDebug ? 1 : 0;
}

JNIEXPORT jint JNICALL
Java_kr_co_zalsania_attalk_base_rootingdetection_RootingDetection_checkForRoot(JNIEnv *env, jobject self, jobjectArray pathsArray)
{
    int found = 0;
    if (pathsArray == NULL)
        return 0;

    jsize count = (*env)->GetArrayLength(env, pathsArray);
    for (jsize i = 0; i < count; i++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, pathsArray, i);
        if (item == NULL)
            continue;
        const char *path = (*env)->GetStringUTFChars(env, item, NULL);
        size_t len = strlen(path);
        char file[4096];
        snprintf(file, sizeof file, (len > 0 && path[len - 1] == '/') ? "%ssu" : "%s", path);
        struct stat st;
        if (stat(file, &st) == 0) {
            found++;
            if (logDebugMessages)
                fprintf(stderr, "rootingdetector: found %s\n", file);
        }
        (*env)->ReleaseStringUTFChars(env, item, path);
        (*env)->DeleteLocalRef(env, item);
    }
    return found;
}
