/*
 * Stand-in for libemulatordetector.so, the native half of
 * kr.co.zalsania.attalk.base.emulatordetection.EmulatorDetection.
 * It examines the device it runs on: the emulator's device files and the hardware name in
 * /proc/cpuinfo ("Goldfish", "ranchu"). getResult names every hit, separated by ", " ("" when
 * there is none); isDetected is true when there is at least one.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static const char *emulatorFiles[] = {
    "/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe", "/sys/qemu_trace",
    "/system/bin/qemu-props", "/system/lib/libc_malloc_debug_qemu.so",
    "/dev/socket/genyd", "/dev/socket/baseband_genyd", NULL
};

static void addHit(char *result, size_t size, const char *hit)
{
    if (result[0] != '\0')
        strncat(result, ", ", size - strlen(result) - 1);
    strncat(result, hit, size - strlen(result) - 1);
}

static void examine(char *result, size_t size)
{
    result[0] = '\0';
    struct stat st;
    for (int i = 0; emulatorFiles[i] != NULL; i++) {
        if (stat(emulatorFiles[i], &st) == 0)
            addHit(result, size, emulatorFiles[i]);
    }

    FILE *cpuinfo = fopen("/proc/cpuinfo", "r");
    if (cpuinfo != NULL) {
        char line[512];
        while (fgets(line, sizeof line, cpuinfo) != NULL) {
            if (strncmp(line, "Hardware", 8) == 0 && (strstr(line, "Goldfish") || strstr(line, "goldfish") || strstr(line, "ranchu"))) {
                line[strcspn(line, "\n")] = '\0';
                addHit(result, size, line);
            }
        }
        fclose(cpuinfo);
    }
}

JNIEXPORT jboolean JNICALL
Java_kr_co_zalsania_attalk_base_emulatordetection_EmulatorDetection_isDetected(JNIEnv *env, jobject self)
{
    char result[2048];
    examine(result, sizeof result);
    return result[0] != '\0' ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_kr_co_zalsania_attalk_base_emulatordetection_EmulatorDetection_getResult(JNIEnv *env, jobject self)
{
    char result[2048];
    examine(result, sizeof result);
    return (*env)->NewStringUTF(env, result);
}
