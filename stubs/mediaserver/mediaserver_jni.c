/*
 * Stand-in for the native media server library (mediaserver_jni) behind
 * com.selrotia.mediaserver.MediaServer; not the real library.
 * It only builds the URIs of a local media server on http://127.0.0.1:<port>
 * (the stub server answers there); starting and stopping have nothing to do.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BASE_FMT "http://127.0.0.1:%d/mediaserver/"

static int server_port = 8088;

static void throw_npe(JNIEnv *env, const char *what)
{
    jclass cls = (*env)->FindClass(env, "java/lang/NullPointerException");
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, what);
}

/* Appends one byte, percent-encoded unless it is an RFC 3986 unreserved character. */
static char *put_byte(char *out, unsigned char b)
{
    static const char hex[] = "0123456789ABCDEF";
    if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
            || b == '-' || b == '_' || b == '.' || b == '~') {
        *out++ = (char) b;
    } else {
        *out++ = '%';
        *out++ = hex[b >> 4];
        *out++ = hex[b & 15];
    }
    return out;
}

/* Percent-encodes the UTF-8 form of a Java string; the result is malloc'ed (NULL on failure). */
static char *encode(JNIEnv *env, jstring s)
{
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    char *buf, *out;
    jsize i;

    if (c == NULL)
        return NULL;
    buf = malloc((size_t) n * 12 + 1); /* at most 4 UTF-8 bytes per char, 3 chars per byte */
    if (buf == NULL) {
        (*env)->ReleaseStringChars(env, s, c);
        return NULL;
    }
    out = buf;
    for (i = 0; i < n; i++) {
        unsigned long cp = c[i];
        if (cp >= 0xD800 && cp <= 0xDBFF && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] <= 0xDFFF) {
            cp = 0x10000 + ((cp - 0xD800) << 10) + (c[i + 1] - 0xDC00);
            i++;
        } else if (cp >= 0xD800 && cp <= 0xDFFF) {
            cp = 0xFFFD; /* lone surrogate */
        }
        if (cp < 0x80) {
            out = put_byte(out, (unsigned char) cp);
        } else if (cp < 0x800) {
            out = put_byte(out, (unsigned char) (0xC0 | (cp >> 6)));
            out = put_byte(out, (unsigned char) (0x80 | (cp & 0x3F)));
        } else if (cp < 0x10000) {
            out = put_byte(out, (unsigned char) (0xE0 | (cp >> 12)));
            out = put_byte(out, (unsigned char) (0x80 | ((cp >> 6) & 0x3F)));
            out = put_byte(out, (unsigned char) (0x80 | (cp & 0x3F)));
        } else {
            out = put_byte(out, (unsigned char) (0xF0 | (cp >> 18)));
            out = put_byte(out, (unsigned char) (0x80 | ((cp >> 12) & 0x3F)));
            out = put_byte(out, (unsigned char) (0x80 | ((cp >> 6) & 0x3F)));
            out = put_byte(out, (unsigned char) (0x80 | (cp & 0x3F)));
        }
    }
    *out = '\0';
    (*env)->ReleaseStringChars(env, s, c);
    return buf;
}

/* Builds BASE + path + "?" + key + "=" + encoded value + tail; tail may be empty. */
static jstring build(JNIEnv *env, const char *path, const char *key, jstring value, const char *tail)
{
    char *enc, *uri;
    size_t len;
    jstring result;

    if (value == NULL) {
        throw_npe(env, "resource is null");
        return NULL;
    }
    enc = encode(env, value);
    if (enc == NULL)
        return NULL;
    len = sizeof(BASE_FMT) + 16 + strlen(path) + strlen(key) + strlen(enc) + strlen(tail);
    uri = malloc(len);
    if (uri == NULL) {
        free(enc);
        return NULL;
    }
    snprintf(uri, len, BASE_FMT "%s?%s=%s%s", server_port, path, key, enc, tail);
    result = (*env)->NewStringUTF(env, uri);
    free(uri);
    free(enc);
    return result;
}

JNIEXPORT void JNICALL Java_com_selrotia_mediaserver_MediaServer_init(JNIEnv *env, jclass cls, jstring host, jint port)
{
    (void) env; (void) cls; (void) host; /* the upstream host is not part of the URIs */
    server_port = port;
}

JNIEXPORT void JNICALL Java_com_selrotia_mediaserver_MediaServer_fini(JNIEnv *env, jclass cls)
{
    (void) env; (void) cls;
}

JNIEXPORT void JNICALL Java_com_selrotia_mediaserver_MediaServer_start(JNIEnv *env, jclass cls)
{
    (void) env; (void) cls;
}

JNIEXPORT void JNICALL Java_com_selrotia_mediaserver_MediaServer_stop(JNIEnv *env, jclass cls)
{
    (void) env; (void) cls;
}

JNIEXPORT jstring JNICALL Java_com_selrotia_mediaserver_MediaServer_getActionURI(JNIEnv *env, jclass cls)
{
    char uri[64];
    (void) cls;
    snprintf(uri, sizeof(uri), BASE_FMT "action", server_port);
    return (*env)->NewStringUTF(env, uri);
}

JNIEXPORT jstring JNICALL Java_com_selrotia_mediaserver_MediaServer_buildMetaURI(JNIEnv *env, jclass cls, jstring resource)
{
    (void) cls;
    return build(env, "meta", "url", resource, "");
}

JNIEXPORT jstring JNICALL Java_com_selrotia_mediaserver_MediaServer_buildMediaURI(JNIEnv *env, jclass cls, jstring resource, jint n)
{
    char tail[24];
    (void) cls;
    snprintf(tail, sizeof(tail), "&d=%d", (int) n);
    return build(env, "media", "url", resource, tail);
}
