/* Stand-in for libpolarisstream2mp4.so, the converter behind com.ixleto.Stream2Mp4.POLARISStream2Mp4
 * that saves a VOD stream as MP4 files (a media engine that can't be had). Create returns a handle,
 * or 0 when no listener is given. Open reads its input on a worker thread: a local file, or an
 * http:// URL fetched with an HTTP/1.0 GET. It copies the bytes read, without decoding or muxing,
 * into <path>/<base name>.mp4, reports the timeline's share of the bytes copied so far through
 * onProgress, then the file's path through onFilePath and the timeline's length as final progress
 * (onError with errno if the input can't be opened or read, or the file can't be written). */
#include <arpa/inet.h>
#include <errno.h>
#include <stdio.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>
#include "jni_stub.h"

#define S(name) Java_com_ixleto_Stream2Mp4_POLARISStream2Mp4_Native_1Stream2Mp4##name

struct conv {
    jobject listener;
    char dir[512];
    char base[256];
    jlong length_ms;
    int open;
};

struct job {
    jobject listener;
    char url[1024];
    char file[800];
    jlong length_ms;
};

#define CONV(h) ((struct conv *)(intptr_t)(h))

/* Opens a local file, or sends a GET for an http:// URL and reads the answer's head; NULL with errno
 * set on failure. *size is the input's length in bytes, or 0 when not known. */
static FILE *open_input(const char *url, jlong *size) {
    char host[256], line[512];
    int port = 80, n = 0, status = 0, fd;
    struct sockaddr_in addr = {.sin_family = AF_INET};
    struct stat st;
    FILE *f;
    if (strncmp(url, "http://", 7) != 0) {
        f = fopen(url, "rb");
        if (f != NULL && fstat(fileno(f), &st) == 0) *size = st.st_size;
        return f;
    }
    errno = EINVAL;
    if (sscanf(url + 7, "%255[^:/]%n:%d%n", host, &n, &port, &n) < 1) return NULL;
    addr.sin_port = htons(port);
    if (inet_pton(AF_INET, host, &addr.sin_addr) != 1 || (fd = socket(AF_INET, SOCK_STREAM, 0)) < 0) return NULL;
    if (connect(fd, (struct sockaddr *)&addr, sizeof addr) != 0 ||
        dprintf(fd, "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", url[7 + n] ? url + 7 + n : "/", host) < 0 ||
        (f = fdopen(fd, "rb")) == NULL) {
        close(fd);
        return NULL;
    }
    if (fgets(line, sizeof line, f) != NULL) sscanf(line, "HTTP/%*s %d", &status);
    while (fgets(line, sizeof line, f) != NULL && strcmp(line, "\r\n") != 0) {
        if (strncasecmp(line, "Content-Length:", 15) == 0) *size = atoll(line + 15);
    }
    if (status != 200) {
        fclose(f);
        errno = EIO;
        return NULL;
    }
    return f;
}

static void run(JNIEnv *env, void *arg) {
    struct job *job = arg;
    jclass cls = (*env)->GetObjectClass(env, job->listener);
    jmethodID progress = (*env)->GetMethodID(env, cls, "onProgress", "(JZ)V");
    char buf[65536];
    size_t n;
    jlong size = 0, done = 0;
    FILE *in = open_input(job->url, &size), *f = in == NULL ? NULL : fopen(job->file, "wb");
    int err = f == NULL ? errno : 0;
    while (!err && (n = fread(buf, 1, sizeof buf, in)) > 0) {
        done += n;
        if (fwrite(buf, 1, n, f) != n) err = errno;
        else if (!feof(in) && size > 0) (*env)->CallVoidMethod(env, job->listener, progress, job->length_ms * done / size, JNI_FALSE);
    }
    if (!err && ferror(in)) err = EIO;
    if (f != NULL && fclose(f) != 0 && !err) err = errno;
    if (err) {
        (*env)->CallVoidMethod(env, job->listener, (*env)->GetMethodID(env, cls, "onError", "(I)V"), err);
    } else {
        (*env)->CallVoidMethod(env, job->listener, (*env)->GetMethodID(env, cls, "onFilePath", "(Ljava/lang/String;)V"),
                               (*env)->NewStringUTF(env, job->file));
        (*env)->CallVoidMethod(env, job->listener, progress, job->length_ms, JNI_TRUE);
    }
    if (in != NULL) fclose(in);
    (*env)->DeleteGlobalRef(env, job->listener);
}

JNIEXPORT jlong JNICALL S(Create)(JNIEnv *env, jobject thiz, jint level, jstring log_path, jobject listener) {
    if (listener == NULL) return 0;
    struct conv *c = calloc(1, sizeof *c);
    c->listener = (*env)->NewGlobalRef(env, listener);
    strcpy(c->base, "stream2mp4");
    return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL S(Destroy)(JNIEnv *env, jobject thiz, jlong h) {
    (*env)->DeleteGlobalRef(env, CONV(h)->listener);
    free(CONV(h));
}

JNIEXPORT jint JNICALL S(SetPath)(JNIEnv *env, jobject thiz, jlong h, jstring path) {
    stub_copy(env, path, CONV(h)->dir, sizeof CONV(h)->dir);
    return 0;
}

JNIEXPORT jint JNICALL S(SetBaseFileName)(JNIEnv *env, jobject thiz, jlong h, jstring name) {
    if (name == NULL) return -1;
    stub_copy(env, name, CONV(h)->base, sizeof CONV(h)->base);
    return 0;
}

/* timeline is {flag, begin, end}; with flag 1 the range's length is what the file will hold. */
JNIEXPORT jint JNICALL S(SetTimeline)(JNIEnv *env, jobject thiz, jlong h, jlongArray timeline) {
    jlong t[3] = {0, 0, 0};
    if (timeline == NULL || (*env)->GetArrayLength(env, timeline) < 3) return -1;
    (*env)->GetLongArrayRegion(env, timeline, 0, 3, t);
    CONV(h)->length_ms = t[0] == 1 ? t[2] - t[1] : 0;
    return 0;
}

JNIEXPORT jint JNICALL S(Open)(JNIEnv *env, jobject thiz, jlong h, jstring url, jboolean is_stream, jboolean combine,
                               jint slice_ms, jint duration_ms) {
    struct conv *c = CONV(h);
    if (c->open || c->dir[0] == 0 || url == NULL) return -1;
    struct job *job = calloc(1, sizeof *job);
    job->listener = (*env)->NewGlobalRef(env, c->listener);
    stub_copy(env, url, job->url, sizeof job->url);
    snprintf(job->file, sizeof job->file, "%s/%s.mp4", c->dir, c->base);
    job->length_ms = c->length_ms;
    c->open = 1;
    stub_later(env, run, job);
    return 0;
}

JNIEXPORT jboolean JNICALL S(Close)(JNIEnv *env, jobject thiz, jlong h) {
    jboolean was_open = CONV(h)->open;
    CONV(h)->open = 0;
    return was_open;
}

JNIEXPORT jint JNICALL S(UpdateSource)(JNIEnv *env, jobject thiz, jlong h, jstring url) {
    return CONV(h)->open ? 0 : -1;
}

/* Settings for the watermark and file slicing, which the stand-in doesn't draw or split. */
JNIEXPORT jint JNICALL S(SetFileLength)(JNIEnv *env, jobject thiz, jlong h, jfloat length) { return 0; }
JNIEXPORT jint JNICALL S(SetFontPath)(JNIEnv *env, jobject thiz, jlong h, jstring path) { return 0; }
JNIEXPORT jint JNICALL S(SetLogoOsdParam)(JNIEnv *env, jobject thiz, jlong h, jobject param) { return 0; }
JNIEXPORT void JNICALL S(SetOption)(JNIEnv *env, jobject thiz, jlong h, jint id, jlong value) {}
JNIEXPORT jint JNICALL S(SettExtLogHandle)(JNIEnv *env, jobject thiz, jlong h, jobject handle) { return 0; }
