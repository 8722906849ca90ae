/* Stand-in for the app's native proxy socket libjniSocket (kr.co.zalsania.attalk.base.socket.JNISocket: init,
 * connect, send, receive, close, isConnected, getLastError). A plain TCP connection to the file proxy (the
 * stand-in in stubs/server), behaving as the Java variant JavaSocket does: connect within 5 s, reads time out after
 * 300 s, send writes all given bytes and returns their count, receive returns what one read brings into the direct
 * buffer and -1 at the end of the stream or on an error. Each Java object has its own connection. */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

typedef struct conn {
    jweak owner;
    int fd, closed, refs;
    char error[256];
    struct conn *next;
} conn;

static pthread_mutex_t table = PTHREAD_MUTEX_INITIALIZER;
static conn *conns;

static conn *get(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&table);
    conn *c = conns;
    while (c && !(*env)->IsSameObject(env, c->owner, self)) c = c->next;
    if (c) c->refs++;
    pthread_mutex_unlock(&table);
    return c;
}

static void put(JNIEnv *env, conn *c) {
    pthread_mutex_lock(&table);
    int last = --c->refs == 0 && c->closed;
    if (last) {
        conn **p = &conns;
        while (*p != c) p = &(*p)->next;
        *p = c->next;
    }
    pthread_mutex_unlock(&table);
    if (last) {
        if (c->fd >= 0) close(c->fd);
        (*env)->DeleteWeakGlobalRef(env, c->owner);
        free(c);
    }
}

static void fail(conn *c, const char *what) {
    snprintf(c->error, sizeof c->error, "%s: %s", what, strerror(errno));
}

JNIEXPORT jboolean JNICALL Java_kr_co_zalsania_attalk_base_socket_JNISocket_init(JNIEnv *env, jobject self, jint bufferSize) {
    conn *c = calloc(1, sizeof *c);
    if (!c) return JNI_FALSE;
    c->owner = (*env)->NewWeakGlobalRef(env, self);
    c->fd = -1;
    c->refs = 1;
    pthread_mutex_lock(&table);
    c->next = conns;
    conns = c;
    pthread_mutex_unlock(&table);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_kr_co_zalsania_attalk_base_socket_JNISocket_connect(JNIEnv *env, jobject self, jstring ip, jint port) {
    conn *c = get(env, self);
    if (!c) return JNI_FALSE;
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    char service[16];
    struct addrinfo hints = {0}, *res = NULL, *a;
    snprintf(service, sizeof service, "%d", port);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    int fd = -1, rc = getaddrinfo(host, service, &hints, &res);
    if (rc != 0) snprintf(c->error, sizeof c->error, "%s: %s", host, gai_strerror(rc));
    (*env)->ReleaseStringUTFChars(env, ip, host);
    for (a = res; a && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0) { fail(c, "socket"); continue; }
        int flags = fcntl(fd, F_GETFL, 0), err = 0, r;
        fcntl(fd, F_SETFL, flags | O_NONBLOCK);
        r = connect(fd, a->ai_addr, a->ai_addrlen);
        if (r < 0 && errno == EINPROGRESS) {
            struct pollfd pfd = {fd, POLLOUT, 0};
            socklen_t l = sizeof err;
            r = poll(&pfd, 1, 5000) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &l) == 0 && err == 0 ? 0 : -1;
            if (err) errno = err;
            else if (r < 0) errno = ETIMEDOUT;
        }
        fcntl(fd, F_SETFL, flags);
        if (r < 0) { fail(c, "connect"); close(fd); fd = -1; }
    }
    if (res) freeaddrinfo(res);
    if (fd >= 0) {
        struct timeval tv = {300, 0};
        int one = 1;
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_KEEPALIVE, &one, sizeof one);
        pthread_mutex_lock(&table);
        if (c->closed) { close(fd); fd = -1; } else c->fd = fd;
        pthread_mutex_unlock(&table);
    }
    put(env, c);
    return fd >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_kr_co_zalsania_attalk_base_socket_JNISocket_send(JNIEnv *env, jobject self, jbyteArray bytes, jint length) {
    conn *c = get(env, self);
    if (!c) return -1;
    jint sent = -1;
    if (c->fd >= 0 && length >= 0 && length <= (*env)->GetArrayLength(env, bytes)) {
        jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
        sent = 0;
        while (sent < length) {
            ssize_t w = send(c->fd, data + sent, (size_t) (length - sent), MSG_NOSIGNAL);
            if (w < 0 && errno == EINTR) continue;
            if (w <= 0) { fail(c, "send"); sent = -1; break; }
            sent += (jint) w;
        }
        (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    } else {
        snprintf(c->error, sizeof c->error, "send: not connected");
    }
    put(env, c);
    return sent;
}

JNIEXPORT jint JNICALL Java_kr_co_zalsania_attalk_base_socket_JNISocket_receive(JNIEnv *env, jobject self, jobject buffer, jint length) {
    conn *c = get(env, self);
    if (!c) return -1;
    char *p = (*env)->GetDirectBufferAddress(env, buffer);
    jlong cap = (*env)->GetDirectBufferCapacity(env, buffer);
    jint r = -1;
    if (c->fd < 0 || !p) {
        snprintf(c->error, sizeof c->error, "receive: not connected");
    } else {
        ssize_t n;
        do {
            n = recv(c->fd, p, (size_t) (length < cap ? length : cap), 0);
        } while (n < 0 && errno == EINTR);
        if (n > 0) r = (jint) n;
        else if (n == 0) snprintf(c->error, sizeof c->error, "receive: closed by peer");
        else fail(c, "receive");
    }
    put(env, c);
    return r;
}

JNIEXPORT void JNICALL Java_kr_co_zalsania_attalk_base_socket_JNISocket_close(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&table);
    conn *c = conns;
    while (c && (c->closed || !(*env)->IsSameObject(env, c->owner, self))) c = c->next;
    if (c) {
        c->closed = 1;
        if (c->fd >= 0) shutdown(c->fd, SHUT_RDWR);
    }
    pthread_mutex_unlock(&table);
    if (c) put(env, c); /* the init reference; a receive still running frees it when it returns */
}

JNIEXPORT jboolean JNICALL Java_kr_co_zalsania_attalk_base_socket_JNISocket_isConnected(JNIEnv *env, jobject self) {
    conn *c = get(env, self);
    if (!c) return JNI_FALSE;
    jboolean connected = c->fd >= 0 && !c->closed ? JNI_TRUE : JNI_FALSE;
    put(env, c);
    return connected;
}

JNIEXPORT jstring JNICALL Java_kr_co_zalsania_attalk_base_socket_JNISocket_getLastError(JNIEnv *env, jobject self) {
    conn *c = get(env, self);
    if (!c) return (*env)->NewStringUTF(env, "closed");
    jstring error = (*env)->NewStringUTF(env, c->error);
    put(env, c);
    return error;
}
