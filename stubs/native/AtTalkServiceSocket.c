/* Stand-in for the app's native messenger socket libAtTalkServiceSocket
 * (kr.co.zalsania.attalk.service.AtTalkServiceSocket: login, send, receive, logout, getMyId, getMyNameByte,
 * setEncMode, setRcvTimeout, setLogDebugMessages). A plain TCP connection to the messenger server (the stand-in
 * in stubs/server on 127.0.0.1), framed and encoded as the Java variant AtTalkServiceJSocket does: each frame is
 * the text encrypted with the AmCodec cipher keyed by the login key, as Base64, ended by a form feed (clear text
 * when setEncMode turns encryption off). receive() hands back one decoded frame, and null once the connection has
 * ended or nothing arrived within the receive timeout; a "Name\t<id>\t<name>" frame records the own id and name.
 * With runLinger, "noop" goes out every 20 s while the session lasts. Sessions are named by threadId. */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

/* ---- the AmCodec cipher (stubs/native/amcipher.h): PKCS#7 padding, Base64 text, no filler ---- */
#include "amcipher.h"

/* ---- sessions ---- */
typedef struct session {
    int id, fd, enc, closed, refs, linger;
    uint64_t keys[ROUNDS];
    char *buf;
    size_t len, cap;
    pthread_t lingerThread;
    pthread_mutex_t lock;     /* writes and the linger wait */
    pthread_cond_t wake;
    struct session *next;
} session;

static pthread_mutex_t table = PTHREAD_MUTEX_INITIALIZER;
static session *sessions;
static int debug;
static char myId[256], myName[1024];

static session *get(int id) {
    pthread_mutex_lock(&table);
    session *s = sessions;
    while (s && (s->id != id || s->closed)) s = s->next;
    if (s) s->refs++;
    pthread_mutex_unlock(&table);
    return s;
}

static void put(session *s) {
    pthread_mutex_lock(&table);
    int last = --s->refs == 0 && s->closed;
    if (last) {
        session **p = &sessions;
        while (*p != s) p = &(*p)->next;
        *p = s->next;
    }
    pthread_mutex_unlock(&table);
    if (last) {
        close(s->fd);
        pthread_mutex_destroy(&s->lock);
        pthread_cond_destroy(&s->wake);
        free(s->buf);
        free(s);
    }
}

static int write_all(int fd, const char *p, size_t n) {
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w < 0 && errno == EINTR) continue;
        if (w <= 0) return 0;
        p += w;
        n -= (size_t) w;
    }
    return 1;
}

static int send_frame(session *s, const uint8_t *data, size_t n) {
    size_t len = n;
    char *text = s->enc ? encrypt_text(s->keys, data, n, 0, &len) : (char *) data;
    pthread_mutex_lock(&s->lock);
    int ok = !s->closed && write_all(s->fd, text, len) && write_all(s->fd, "\f", 1);
    pthread_mutex_unlock(&s->lock);
    if (debug) fprintf(stderr, "[AtTalkServiceSocket] SEND(%d) %.*s\n", s->id, (int) n, (const char *) data);
    if (s->enc) free(text);
    return ok;
}

static void *linger_run(void *arg) {
    session *s = arg;
    pthread_mutex_lock(&s->lock);
    while (!s->closed) {
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_sec += 20;
        if (pthread_cond_timedwait(&s->wake, &s->lock, &until) == ETIMEDOUT && !s->closed) {
            pthread_mutex_unlock(&s->lock);
            send_frame(s, (const uint8_t *) "noop", 4);
            pthread_mutex_lock(&s->lock);
        }
    }
    pthread_mutex_unlock(&s->lock);
    put(s);
    return NULL;
}

static int connect_to(const char *host, int port) {
    char service[16];
    struct addrinfo hints = {0}, *res, *a;
    snprintf(service, sizeof service, "%d", port);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, service, &hints, &res) != 0) return -1;
    int fd = -1;
    for (a = res; a && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0) continue;
        /* connect within 5 s */
        int flags = fcntl(fd, F_GETFL, 0);
        fcntl(fd, F_SETFL, flags | O_NONBLOCK);
        int r = connect(fd, a->ai_addr, a->ai_addrlen), err = 0;
        if (r < 0 && errno == EINPROGRESS) {
            struct pollfd pfd = {fd, POLLOUT, 0};
            socklen_t l = sizeof err;
            r = poll(&pfd, 1, 5000) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &l) == 0 && err == 0 ? 0 : -1;
        }
        fcntl(fd, F_SETFL, flags);
        if (r < 0) { close(fd); fd = -1; }
    }
    freeaddrinfo(res);
    return fd;
}

JNIEXPORT jboolean JNICALL Java_kr_co_zalsania_attalk_service_AtTalkServiceSocket_login(JNIEnv *env, jobject self,
        jint threadId, jstring host, jint port, jbyteArray key, jstring instanceType, jboolean runLinger) {
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    int fd = connect_to(h, port);
    if (debug) fprintf(stderr, "[AtTalkServiceSocket] login(%d) %s:%d -> %s\n", threadId, h, port, fd < 0 ? "failed" : "connected");
    (*env)->ReleaseStringUTFChars(env, host, h);
    if (fd < 0) return JNI_FALSE;

    session *s = calloc(1, sizeof *s);
    s->id = threadId;
    s->fd = fd;
    s->enc = 1;
    s->refs = 1;
    s->cap = 8192;
    s->buf = malloc(s->cap);
    jsize n = key ? (*env)->GetArrayLength(env, key) : 0;
    uint8_t *k = malloc(n + 1);
    if (n) (*env)->GetByteArrayRegion(env, key, 0, n, (jbyte *) k);
    make_keys(s->keys, k, n);
    free(k);
    pthread_mutex_init(&s->lock, NULL);
    pthread_cond_init(&s->wake, NULL);
    pthread_mutex_lock(&table);
    s->next = sessions;
    sessions = s;
    if (runLinger) {
        s->refs++;
        s->linger = 1;
    }
    pthread_mutex_unlock(&table);
    if (runLinger && pthread_create(&s->lingerThread, NULL, linger_run, s) != 0) {
        s->linger = 0;
        put(s); /* the linger thread's reference */
    }
    return JNI_TRUE; /* the login reference is logout's */
}

JNIEXPORT jboolean JNICALL Java_kr_co_zalsania_attalk_service_AtTalkServiceSocket_send(JNIEnv *env, jobject self,
        jint threadId, jbyteArray message) {
    session *s = get(threadId);
    if (!s) return JNI_FALSE;
    jsize n = (*env)->GetArrayLength(env, message);
    uint8_t *data = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, message, 0, n, (jbyte *) data);
    int ok = send_frame(s, data, (size_t) n);
    free(data);
    put(s);
    return ok ? JNI_TRUE : JNI_FALSE;
}

static void remember_me(const char *frame, size_t n) {
    /* "Name\t<id>\t<name>": id without the concurrent-id suffix, name the rest */
    const char *id = frame + 5, *end = frame + n, *tab = memchr(id, '\t', (size_t) (end - id));
    if (!tab || tab == id) return;
    size_t idLen = (size_t) (tab - id), nameLen = (size_t) (end - tab - 1);
    const char *sep = memmem(id, idLen, "@^^@", 4);
    if (sep && sep > id) idLen = (size_t) (sep - id);
    pthread_mutex_lock(&table);
    snprintf(myId, sizeof myId, "%.*s", (int) idLen, id);
    snprintf(myName, sizeof myName, "%.*s", (int) nameLen, tab + 1);
    pthread_mutex_unlock(&table);
}

JNIEXPORT jbyteArray JNICALL Java_kr_co_zalsania_attalk_service_AtTalkServiceSocket_receive(JNIEnv *env, jobject self,
        jint threadId) {
    session *s = get(threadId);
    if (!s) return NULL;
    jbyteArray result = NULL;
    for (;;) {
        char *ff = s->len ? memchr(s->buf, '\f', s->len) : NULL;
        if (ff) {
            size_t pos = (size_t) (ff - s->buf), n = pos;
            uint8_t *clear = (uint8_t *) s->buf;
            if (s->enc && pos > 0) clear = decrypt_text(s->keys, s->buf, pos, 0, &n);
            if (pos > 0) {
                if (debug) fprintf(stderr, "[AtTalkServiceSocket] RECV(%d) %.*s\n", s->id, (int) n, (char *) clear);
                if (n > 5 && memcmp(clear, "Name\t", 5) == 0) remember_me((char *) clear, n);
                result = (*env)->NewByteArray(env, (jsize) n);
                (*env)->SetByteArrayRegion(env, result, 0, (jsize) n, (jbyte *) clear);
            }
            if (clear != (uint8_t *) s->buf) free(clear);
            memmove(s->buf, ff + 1, s->len - pos - 1);
            s->len -= pos + 1;
            if (result) break;
            continue;
        }
        if (s->cap - s->len < 4096) s->buf = realloc(s->buf, s->cap *= 2);
        ssize_t r = recv(s->fd, s->buf + s->len, s->cap - s->len, 0);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) {
            if (debug) fprintf(stderr, "[AtTalkServiceSocket] receive(%d) ended: %s\n", s->id, r == 0 ? "closed" : strerror(errno));
            break;
        }
        s->len += (size_t) r;
    }
    put(s);
    return result;
}

JNIEXPORT void JNICALL Java_kr_co_zalsania_attalk_service_AtTalkServiceSocket_logout(JNIEnv *env, jobject self, jint threadId) {
    /* marked closed under the table lock, so only one logout ends a session */
    pthread_mutex_lock(&table);
    session *s = sessions;
    while (s && (s->id != threadId || s->closed)) s = s->next;
    if (s) {
        pthread_mutex_lock(&s->lock);
        s->closed = 1;
        shutdown(s->fd, SHUT_RDWR);
        pthread_cond_broadcast(&s->wake);
        pthread_mutex_unlock(&s->lock);
    }
    pthread_mutex_unlock(&table);
    if (!s) return;
    if (s->linger) pthread_join(s->lingerThread, NULL);
    if (debug) fprintf(stderr, "[AtTalkServiceSocket] logout(%d)\n", threadId);
    put(s); /* the login reference; a receive() still running frees the session when it returns */
}

JNIEXPORT void JNICALL Java_kr_co_zalsania_attalk_service_AtTalkServiceSocket_setEncMode(JNIEnv *env, jobject self,
        jint threadId, jboolean isEnc) {
    session *s = get(threadId);
    if (!s) return;
    s->enc = isEnc ? 1 : 0;
    put(s);
}

JNIEXPORT void JNICALL Java_kr_co_zalsania_attalk_service_AtTalkServiceSocket_setRcvTimeout(JNIEnv *env, jobject self,
        jint threadId, jint secs) {
    session *s = get(threadId);
    if (!s) return;
    struct timeval tv = {secs > 0 ? secs : 0, 0};
    setsockopt(s->fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    put(s);
}

JNIEXPORT void JNICALL Java_kr_co_zalsania_attalk_service_AtTalkServiceSocket_setLogDebugMessages(JNIEnv *env, jobject self,
        jboolean flag) {
    debug = flag ? 1 : 0;
}

JNIEXPORT jstring JNICALL Java_kr_co_zalsania_attalk_service_AtTalkServiceSocket_getMyId(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&table);
    jstring id = (*env)->NewStringUTF(env, myId);
    pthread_mutex_unlock(&table);
    return id;
}

JNIEXPORT jbyteArray JNICALL Java_kr_co_zalsania_attalk_service_AtTalkServiceSocket_getMyNameByte(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&table);
    jsize n = (jsize) strlen(myName);
    jbyteArray name = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, name, 0, n, (jbyte *) myName);
    pthread_mutex_unlock(&table);
    return name;
}
