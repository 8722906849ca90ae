/* Stand-in for the app's native codec libAmCodec (kr.co.zalsania.attalk.base.codec.AmCodec: init, Encrypt,
 * Decrypt). A 16-byte block cipher (16-round Feistel keyed by the init key) with PKCS#7 padding and up to two
 * filler bytes, so that the text always ends in "=="; Encrypt
 * returns the cipher text as Base64 text, so it survives the new String(bytes)/getBytes() round trip of the
 * callers. Decrypt takes that text back; input that is not such text decrypts to an empty array. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define ROUNDS 16
static uint64_t round_keys[ROUNDS];

static uint64_t mix(uint64_t z) {
    z = (z ^ (z >> 30)) * 0xbf58476d1ce4e5b9ULL;
    z = (z ^ (z >> 27)) * 0x94d049bb133111ebULL;
    return z ^ (z >> 31);
}

static void crypt_block(uint8_t *b, int decrypt) {
    uint64_t l = 0, r = 0, t;
    for (int i = 0; i < 8; i++) { l = (l << 8) | b[i]; r = (r << 8) | b[8 + i]; }
    for (int i = 0; i < ROUNDS; i++) {
        t = r;
        r = l ^ mix(r ^ round_keys[decrypt ? ROUNDS - 1 - i : i]);
        l = t;
    }
    for (int i = 7; i >= 0; i--) { b[i] = (uint8_t) r; b[8 + i] = (uint8_t) l; r >>= 8; l >>= 8; }
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static int b64_value(char c) {
    const char *p = c ? strchr(B64, c) : NULL;
    return p ? (int) (p - B64) : -1;
}

JNIEXPORT void JNICALL Java_kr_co_zalsania_attalk_base_codec_AmCodec_init(JNIEnv *env, jobject self, jbyteArray key) {
    jsize n = key ? (*env)->GetArrayLength(env, key) : 0;
    jbyte *k = n ? (*env)->GetByteArrayElements(env, key, NULL) : NULL;
    uint64_t seed = 0x6a09e667f3bcc908ULL;
    for (jsize i = 0; i < n; i++) seed = mix(seed ^ (uint8_t) k[i]) + (uint64_t) i;
    if (k) (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    for (int i = 0; i < ROUNDS; i++) round_keys[i] = seed = mix(seed + 0x9e3779b97f4a7c15ULL);
}

JNIEXPORT jbyteArray JNICALL Java_kr_co_zalsania_attalk_base_codec_AmCodec_Encrypt(JNIEnv *env, jobject self, jbyteArray data) {
    jsize n = (*env)->GetArrayLength(env, data);
    jsize blocks = (n / 16 + 1) * 16;
    /* filler bytes after the blocks make the Base64 text end in "==", the ending the callers take for encoded text */
    jsize len = blocks + (1 - blocks % 3 + 3) % 3, outLen = (len + 2) / 3 * 4;
    uint8_t *buf = malloc(len);
    char *out = malloc(outLen);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) buf);
    memset(buf + n, blocks - n, len - n);
    for (jsize i = 0; i < blocks; i += 16) crypt_block(buf + i, 0);
    for (jsize i = 0, o = 0; i < len; i += 3, o += 4) {
        uint32_t v = buf[i] << 16 | (i + 1 < len ? buf[i + 1] << 8 : 0) | (i + 2 < len ? buf[i + 2] : 0);
        out[o] = B64[v >> 18 & 63];
        out[o + 1] = B64[v >> 12 & 63];
        out[o + 2] = i + 1 < len ? B64[v >> 6 & 63] : '=';
        out[o + 3] = i + 2 < len ? B64[v & 63] : '=';
    }
    jbyteArray result = (*env)->NewByteArray(env, outLen);
    (*env)->SetByteArrayRegion(env, result, 0, outLen, (jbyte *) out);
    free(buf);
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_kr_co_zalsania_attalk_base_codec_AmCodec_Decrypt(JNIEnv *env, jobject self, jbyteArray data) {
    jsize n = (*env)->GetArrayLength(env, data), len = 0;
    char *in = malloc(n + 1);
    uint8_t *buf = malloc(n / 4 * 3 + 3);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) in);
    int ok = n > 0 && n % 4 == 0;
    for (jsize i = 0; ok && i < n; i += 4) {
        int a = b64_value(in[i]), b = b64_value(in[i + 1]), c = b64_value(in[i + 2]), d = b64_value(in[i + 3]);
        int last = i + 4 == n;
        if (a < 0 || b < 0 || (c < 0 && !(last && in[i + 2] == '=' && in[i + 3] == '='))
                || (d < 0 && !(last && in[i + 3] == '='))) { ok = 0; break; }
        buf[len++] = (uint8_t) (a << 2 | b >> 4);
        if (c >= 0) buf[len++] = (uint8_t) (b << 4 | c >> 2);
        if (d >= 0) buf[len++] = (uint8_t) (c << 6 | d);
    }
    len -= len % 16;
    ok = ok && len > 0;
    for (jsize i = 0; ok && i < len; i += 16) crypt_block(buf + i, 1);
    int pad = ok ? buf[len - 1] : 0;
    ok = ok && pad >= 1 && pad <= 16;
    for (int i = 1; ok && i <= pad; i++) ok = buf[len - i] == pad;
    len = ok ? len - pad : 0;
    jbyteArray result = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, result, 0, len, (jbyte *) buf);
    free(in);
    free(buf);
    return result;
}
