/* Stand-in for libpolarisstream2mp4.so, the converter behind com.ixleto.Stream2Mp4.POLARISStream2Mp4
 * that saves a VOD stream as MP4 files (a media engine that can't be had). Create returns a handle,
 * or 0 when no listener is given. Open fetches nothing: on a worker thread it writes an empty file
 * <path>/<base name>.mp4, then reports its path through onFilePath and the timeline's length as
 * final progress through onProgress (onError with errno if the file can't be written). */
#include <errno.h>
#include <stdio.h>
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
    char file[800];
    jlong length_ms;
};

#define CONV(h) ((struct conv *)(intptr_t)(h))

static void run(JNIEnv *env, void *arg) {
    struct job *job = arg;
    jclass cls = (*env)->GetObjectClass(env, job->listener);
    FILE *f = fopen(job->file, "wb");
    if (f == NULL) {
        (*env)->CallVoidMethod(env, job->listener, (*env)->GetMethodID(env, cls, "onError", "(I)V"), errno);
    } else {
        fclose(f);
        (*env)->CallVoidMethod(env, job->listener, (*env)->GetMethodID(env, cls, "onFilePath", "(Ljava/lang/String;)V"),
                               (*env)->NewStringUTF(env, job->file));
        (*env)->CallVoidMethod(env, job->listener, (*env)->GetMethodID(env, cls, "onProgress", "(JZ)V"), job->length_ms, JNI_TRUE);
    }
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
