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

/* Encrypt (to Base64 text with filler) or decrypt the bytes of a Java array into a new one. */
static jbyteArray crypt_array(JNIEnv *env, jbyteArray data, int decrypt) {
    jsize n = (*env)->GetArrayLength(env, data);
    uint8_t *in = malloc(n + 1);
    size_t len;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) in);
    void *out = decrypt ? (void *) decrypt_text(round_keys, (const char *) in, n, 1, &len)
            : (void *) encrypt_text(round_keys, in, n, 1, &len);
    jbyteArray result = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) len, (jbyte *) out);
    free(in);
    free(out);
    return result;
}

JNIEXPORT void JNICALL Java_kr_co_zalsania_attalk_base_codec_AmCodec_init(JNIEnv *env, jobject self, jbyteArray key) {
    jsize n = key ? (*env)->GetArrayLength(env, key) : 0;
    jbyte *k = n ? (*env)->GetByteArrayElements(env, key, NULL) : NULL;
    make_keys(round_keys, (const uint8_t *) k, n);
    if (k) (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
}

JNIEXPORT jbyteArray JNICALL Java_kr_co_zalsania_attalk_base_codec_AmCodec_Encrypt(JNIEnv *env, jobject self, jbyteArray data) {
    return crypt_array(env, data, 0);
}

JNIEXPORT jbyteArray JNICALL Java_kr_co_zalsania_attalk_base_codec_AmCodec_Decrypt(JNIEnv *env, jobject self, jbyteArray data) {
    return crypt_array(env, data, 1);
}
