/*
 * Stand-in for libAmSecurity.so, the native half of
 * kr.co.zalsania.attalk.base.security.SecurityUtil.
 * checkFrida examines its own process for an instrumentation toolkit: a mapped library whose
 * path names "frida" (agent or gadget), or a thread named like the toolkit's own threads
 * ("gum-js-loop", "frida..."). It returns true when it finds one.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <string.h>

static int mapsNameFrida(void)
{
    FILE *maps = fopen("/proc/self/maps", "r");
    if (maps == NULL)
        return 0;
    char line[1024];
    int found = 0;
    while (!found && fgets(line, sizeof line, maps) != NULL) {
        if (strstr(line, "frida") != NULL)
            found = 1;
    }
    fclose(maps);
    return found;
}

static int threadNamedFrida(void)
{
    DIR *tasks = opendir("/proc/self/task");
    if (tasks == NULL)
        return 0;
    struct dirent *entry;
    int found = 0;
    while (!found && (entry = readdir(tasks)) != NULL) {
        if (entry->d_name[0] == '.')
            continue;
        char path[300], name[64] = "";
        snprintf(path, sizeof path, "/proc/self/task/%s/comm", entry->d_name);
        FILE *comm = fopen(path, "r");
        if (comm == NULL)
            continue;
        if (fgets(name, sizeof name, comm) != NULL
                && (strncmp(name, "gum-js-loop", 11) == 0 || strncmp(name, "frida", 5) == 0))
            found = 1;
        fclose(comm);
    }
    closedir(tasks);
    return found;
}

JNIEXPORT jboolean JNICALL
Java_kr_co_zalsania_attalk_base_security_SecurityUtil_checkFrida(JNIEnv *env, jobject self)
{
    return (mapsNameFrida() || threadNamedFrida()) ? JNI_TRUE : JNI_FALSE;
}
