/* The cipher of the AmCodec stand-in, shared by stubs/native/AmCodec.c (the codec) and AtTalkServiceSocket.c
 * (its frames): 16-round Feistel on 16-byte blocks keyed by make_keys, and the Base64 alphabet of its text. */
#include <stdint.h>
#include <string.h>

#define ROUNDS 16

static uint64_t mix(uint64_t z) {
    z = (z ^ (z >> 30)) * 0xbf58476d1ce4e5b9ULL;
    z = (z ^ (z >> 27)) * 0x94d049bb133111ebULL;
    return z ^ (z >> 31);
}

static void make_keys(uint64_t *keys, const uint8_t *k, int n) {
    uint64_t seed = 0x6a09e667f3bcc908ULL;
    for (int i = 0; i < n; i++) seed = mix(seed ^ k[i]) + (uint64_t) i;
    for (int i = 0; i < ROUNDS; i++) keys[i] = seed = mix(seed + 0x9e3779b97f4a7c15ULL);
}

static void crypt_block(const uint64_t *keys, uint8_t *b, int decrypt) {
    uint64_t l = 0, r = 0, t;
    for (int i = 0; i < 8; i++) { l = (l << 8) | b[i]; r = (r << 8) | b[8 + i]; }
    for (int i = 0; i < ROUNDS; i++) {
        t = r;
        r = l ^ mix(r ^ keys[decrypt ? ROUNDS - 1 - i : i]);
        l = t;
    }
    for (int i = 7; i >= 0; i--) { b[i] = (uint8_t) r; b[8 + i] = (uint8_t) l; r >>= 8; l >>= 8; }
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static int b64_value(char c) {
    const char *p = c ? strchr(B64, c) : NULL;
    return p ? (int) (p - B64) : -1;
}
