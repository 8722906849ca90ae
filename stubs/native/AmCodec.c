/* Stand-in for the app's native codec libAmCodec (kr.co.zalsania.attalk.base.codec.AmCodec: init, Encrypt,
 * Decrypt). A 16-byte block cipher (16-round Feistel keyed by the init key) with PKCS#7 padding and up to two
 * filler bytes, so that the text always ends in "=="; Encrypt
 * returns the cipher text as Base64 text, so it survives the new String(bytes)/getBytes() round trip of the
 * callers. Decrypt takes that text back; input that is not such text decrypts to an empty array. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include "amcipher.h"

static uint64_t round_keys[ROUNDS];

JNIEXPORT void JNICALL Java_kr_co_zalsania_attalk_base_codec_AmCodec_init(JNIEnv *env, jobject self, jbyteArray key) {
    jsize n = key ? (*env)->GetArrayLength(env, key) : 0;
    jbyte *k = n ? (*env)->GetByteArrayElements(env, key, NULL) : NULL;
    make_keys(round_keys, (const uint8_t *) k, n);
    if (k) (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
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
    for (jsize i = 0; i < blocks; i += 16) crypt_block(round_keys, buf + i, 0);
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
    for (jsize i = 0; ok && i < len; i += 16) crypt_block(round_keys, buf + i, 1);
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
