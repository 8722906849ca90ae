/* The cipher of the AmCodec stand-in, shared by stubs/native/AmCodec.c (the codec) and AtTalkServiceSocket.c
 * (its frames): 16-round Feistel on 16-byte blocks keyed by make_keys, PKCS#7 padding, and the Base64 text. */
#include <stdint.h>
#include <stdlib.h>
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

/* Base64 text of the cipher of data; *outLen its length. With filler, up to two bytes after the blocks make the
 * text end in "==", the ending the codec's callers take for encoded text. */
static char *encrypt_text(const uint64_t *keys, const uint8_t *data, size_t n, int filler, size_t *outLen) {
    size_t blocks = (n / 16 + 1) * 16, len = filler ? blocks + (1 - blocks % 3 + 3) % 3 : blocks, o = 0;
    uint8_t *buf = malloc(len);
    char *out = malloc((len + 2) / 3 * 4);
    memcpy(buf, data, n);
    memset(buf + n, (int) (blocks - n), len - n);
    for (size_t i = 0; i < blocks; i += 16) crypt_block(keys, buf + i, 0);
    for (size_t i = 0; i < len; i += 3, o += 4) {
        uint32_t v = buf[i] << 16 | (i + 1 < len ? buf[i + 1] << 8 : 0) | (i + 2 < len ? buf[i + 2] : 0);
        out[o] = B64[v >> 18 & 63];
        out[o + 1] = B64[v >> 12 & 63];
        out[o + 2] = i + 1 < len ? B64[v >> 6 & 63] : '=';
        out[o + 3] = i + 2 < len ? B64[v & 63] : '=';
    }
    free(buf);
    *outLen = o;
    return out;
}

/* The clear bytes of Base64 cipher text (with filler, bytes after the last whole block are dropped); length 0 for
 * anything else. */
static uint8_t *decrypt_text(const uint64_t *keys, const char *in, size_t n, int filler, size_t *outLen) {
    uint8_t *buf = malloc(n / 4 * 3 + 3);
    size_t len = 0;
    int ok = n > 0 && n % 4 == 0;
    for (size_t i = 0; ok && i < n; i += 4) {
        int a = b64_value(in[i]), b = b64_value(in[i + 1]), c = b64_value(in[i + 2]), d = b64_value(in[i + 3]);
        int last = i + 4 == n;
        if (a < 0 || b < 0 || (c < 0 && !(last && in[i + 2] == '=' && in[i + 3] == '='))
                || (d < 0 && !(last && in[i + 3] == '='))) { ok = 0; break; }
        buf[len++] = (uint8_t) (a << 2 | b >> 4);
        if (c >= 0) buf[len++] = (uint8_t) (b << 4 | c >> 2);
        if (d >= 0) buf[len++] = (uint8_t) (c << 6 | d);
    }
    if (filler) len -= len % 16;
    ok = ok && len > 0 && len % 16 == 0;
    for (size_t i = 0; ok && i < len; i += 16) crypt_block(keys, buf + i, 1);
    int pad = ok ? buf[len - 1] : 0;
    ok = ok && pad >= 1 && pad <= 16;
    for (int i = 1; ok && i <= pad; i++) ok = buf[len - i] == pad;
    *outLen = ok ? len - pad : 0;
    return buf;
}
