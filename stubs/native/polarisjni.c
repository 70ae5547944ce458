/* Stand-in for libpolarisjni.so, the native player behind com.ixleto.MediaPlayer.POLARISMediaPlayer
 * (a decoder and renderer that can't be had). It decodes nothing: it keeps the source, options and
 * state in the player's mNativeCtx, and posts the events the Java side waits for through
 * postEventFromNativeLayer with the WeakReference from native_polaris_setup: PREPARED after
 * prepareAsync, RENDERING_START and VIDEO_SIZE_CHANGE after start, STOPPED after stop, and the
 * recording path after stopRecord. Its picture is a STUB_W x STUB_H frame whose rows get darker
 * downwards; snapShot returns it as RGBA bytes and fills snapshotW and snapshotH. */
#include <stdio.h>
#include "jni_stub.h"

#define P(name) Java_com_ixleto_MediaPlayer_POLARISMediaPlayer_native_1polaris_1##name
#define STUB_W 320
#define STUB_H 180

enum { MEDIA_PREPARED = 1, MEDIA_VIDEO_SIZE = 5, MEDIA_STOPPED = 8, MEDIA_ERROR = 100, MEDIA_INFO = 200,
       INFO_RENDERING_START = 900, INFO_RECORD_FILEPATH = 903, ERROR_INVALID_OPERATION = 60011 };

struct player {
    jobject weak_this;      /* global ref to the WeakReference */
    jclass cls;             /* global ref to POLARISMediaPlayer */
    jmethodID post;
    int has_source, prepared, started, hw;
    char record_path[512];
    struct stub_options opts;
};

static jobject log_cb;
static struct player released; /* answers calls made after release */

static struct player *get(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    struct player *p = (struct player *)(intptr_t)(*env)->GetLongField(env, thiz, (*env)->GetFieldID(env, cls, "mNativeCtx", "J"));
    return p != NULL ? p : &released;
}

static void log_line(JNIEnv *env, int level, const char *msg) {
    if (log_cb != NULL) {
        jclass cls = (*env)->GetObjectClass(env, log_cb);
        jmethodID m = (*env)->GetMethodID(env, cls, "onLogCb", "(ILjava/lang/String;)V");
        (*env)->CallVoidMethod(env, log_cb, m, level, (*env)->NewStringUTF(env, msg));
    }
}

static void post(JNIEnv *env, struct player *p, int what, int arg1, int arg2, jobject obj) {
    if (p->cls != NULL) (*env)->CallStaticVoidMethod(env, p->cls, p->post, p->weak_this, what, arg1, arg2, obj);
}

JNIEXPORT void JNICALL P(setup)(JNIEnv *env, jobject thiz, jobject weak_this, jint level, jstring options) {
    struct player *p = calloc(1, sizeof *p);
    jclass cls = (*env)->FindClass(env, "com/ixleto/MediaPlayer/POLARISMediaPlayer");
    p->weak_this = (*env)->NewGlobalRef(env, weak_this);
    p->cls = (*env)->NewGlobalRef(env, cls);
    p->post = (*env)->GetStaticMethodID(env, cls, "postEventFromNativeLayer", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, cls, "mNativeCtx", "J"), (jlong)(intptr_t)p);
    log_line(env, 1, "player set up");
}

JNIEXPORT jstring JNICALL P(getSDKVersion)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in 1.0");
}

JNIEXPORT void JNICALL P(setloggingcallback)(JNIEnv *env, jclass cls, jobject cb) {
    if (log_cb != NULL) (*env)->DeleteGlobalRef(env, log_cb);
    log_cb = cb != NULL ? (*env)->NewGlobalRef(env, cb) : NULL;
}

JNIEXPORT void JNICALL P(setDataSource__Ljava_lang_String_2Ljava_util_Map_2)(JNIEnv *env, jobject thiz, jstring path, jobject headers) {
    get(env, thiz)->has_source = path != NULL;
}

JNIEXPORT void JNICALL P(setDataSource__IJJ)(JNIEnv *env, jobject thiz, jint fd, jlong offset, jlong length) {
    get(env, thiz)->has_source = fd >= 0;
}

JNIEXPORT void JNICALL P(switchDataSource)(JNIEnv *env, jobject thiz, jstring path) {
    get(env, thiz)->has_source = path != NULL;
}

JNIEXPORT void JNICALL P(prepareAsync)(JNIEnv *env, jobject thiz) {
    struct player *p = get(env, thiz);
    if (!p->has_source) {
        post(env, p, MEDIA_ERROR, ERROR_INVALID_OPERATION, 0, NULL);
        return;
    }
    p->prepared = 1;
    log_line(env, 1, "player prepared");
    post(env, p, MEDIA_PREPARED, 0, 0, NULL);
}

JNIEXPORT void JNICALL P(start)(JNIEnv *env, jobject thiz) {
    struct player *p = get(env, thiz);
    if (!p->prepared || p->started) return;
    p->started = 1;
    post(env, p, MEDIA_INFO, INFO_RENDERING_START, 0, NULL);
    post(env, p, MEDIA_VIDEO_SIZE, STUB_W, STUB_H, NULL);
}

JNIEXPORT void JNICALL P(pause)(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL P(stop)(JNIEnv *env, jobject thiz) {
    struct player *p = get(env, thiz);
    p->started = p->prepared = 0;
    post(env, p, MEDIA_STOPPED, 0, 0, NULL);
}

JNIEXPORT void JNICALL P(reset)(JNIEnv *env, jobject thiz) {
    struct player *p = get(env, thiz);
    p->started = p->prepared = p->has_source = 0;
}

JNIEXPORT void JNICALL P(release)(JNIEnv *env, jobject thiz) {
    struct player *p = get(env, thiz);
    if (p == &released) return;
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, p->cls, "mNativeCtx", "J"), 0);
    (*env)->DeleteGlobalRef(env, p->weak_this);
    (*env)->DeleteGlobalRef(env, p->cls);
    free(p);
}

JNIEXPORT void JNICALL P(finalize)(JNIEnv *env, jobject thiz) {}

JNIEXPORT jint JNICALL P(getVideoWidth)(JNIEnv *env, jobject thiz) { return get(env, thiz)->started ? STUB_W : 0; }
JNIEXPORT jint JNICALL P(getVideoHeight)(JNIEnv *env, jobject thiz) { return get(env, thiz)->started ? STUB_H : 0; }
JNIEXPORT jint JNICALL P(getAspectRatio)(JNIEnv *env, jobject thiz) { return get(env, thiz)->started ? 2 : 0; }
JNIEXPORT jint JNICALL P(getCurrentPosition)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL P(getDuration)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jlong JNICALL P(getPositionUTC)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT void JNICALL P(enableHardwareDecoder)(JNIEnv *env, jobject thiz, jboolean enable) { get(env, thiz)->hw = enable; }
JNIEXPORT jboolean JNICALL P(isHardwareDecoder)(JNIEnv *env, jobject thiz) { return get(env, thiz)->hw; }

JNIEXPORT void JNICALL P(setOptionLong)(JNIEnv *env, jobject thiz, jint cmd, jlong value) {
    stub_opt_set(&get(env, thiz)->opts, cmd, value);
}

JNIEXPORT jint JNICALL P(getOptionLong)(JNIEnv *env, jobject thiz, jint cmd, jlongArray out) {
    return stub_opt_get(env, &get(env, thiz)->opts, cmd, out);
}

JNIEXPORT jstring JNICALL P(getOptionString)(JNIEnv *env, jobject thiz, jint cmd) { return NULL; }

JNIEXPORT jbyteArray JNICALL P(snapShot)(JNIEnv *env, jobject thiz, jboolean original, jboolean fix_orientation) {
    static unsigned char frame[STUB_W * STUB_H * 4];
    if (!get(env, thiz)->started) return NULL;
    for (int y = 0; y < STUB_H; y++) {
        for (int x = 0; x < STUB_W; x++) {
            unsigned char *px = frame + (y * STUB_W + x) * 4;
            px[0] = px[1] = px[2] = (unsigned char)(255 - y * 255 / (STUB_H - 1));
            px[3] = 255;
        }
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, cls, "snapshotW", "I"), STUB_W);
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, cls, "snapshotH", "I"), STUB_H);
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, cls, "snapshotPixelFmt", "I"), 0);
    jbyteArray out = (*env)->NewByteArray(env, sizeof frame);
    (*env)->SetByteArrayRegion(env, out, 0, sizeof frame, (jbyte *)frame);
    return out;
}

JNIEXPORT jboolean JNICALL P(startRecord)(JNIEnv *env, jobject thiz, jstring path, jboolean time_osd, jboolean logo_osd, jint w, jint h) {
    struct player *p = get(env, thiz);
    if (!p->started || path == NULL) return JNI_FALSE;
    stub_copy(env, path, p->record_path, sizeof p->record_path);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL P(stopRecord)(JNIEnv *env, jobject thiz) {
    struct player *p = get(env, thiz);
    FILE *f;
    if (p->record_path[0] == 0 || (f = fopen(p->record_path, "wb")) == NULL) return JNI_FALSE;
    fclose(f);
    post(env, p, MEDIA_INFO, INFO_RECORD_FILEPATH, 0, (*env)->NewStringUTF(env, p->record_path));
    p->record_path[0] = 0;
    return JNI_TRUE;
}

/* Calls that only configure rendering, decoding or logging: the stand-in has nothing to apply them to. */
JNIEXPORT void JNICALL P(seekToTime)(JNIEnv *env, jobject thiz, jint ms) {}
JNIEXPORT void JNICALL P(setDisplayCallback)(JNIEnv *env, jobject thiz, jobject cb) {}
JNIEXPORT void JNICALL P(setDistortionParam)(JNIEnv *env, jobject thiz, jdoubleArray a) {}
JNIEXPORT jint JNICALL P(setExternalLogCallback)(JNIEnv *env, jobject thiz, jobject h) { return 0; }
JNIEXPORT void JNICALL P(setHttpsCertificate)(JNIEnv *env, jobject thiz, jstring path) {}
JNIEXPORT void JNICALL P(setLoggingLevel)(JNIEnv *env, jclass cls, jint level) {}
JNIEXPORT void JNICALL P(setLogoWatermarkParam)(JNIEnv *env, jobject thiz, jobject param) {}
JNIEXPORT void JNICALL P(setOnMdcTraceInfo)(JNIEnv *env, jobject thiz, jlong info) {}
JNIEXPORT void JNICALL P(setOptionString)(JNIEnv *env, jobject thiz, jint cmd, jstring value) {}
JNIEXPORT void JNICALL P(setPlayMode)(JNIEnv *env, jobject thiz, jint mode, jdouble speed) {}
JNIEXPORT void JNICALL P(setPrerecord)(JNIEnv *env, jobject thiz, jboolean pre) {}
JNIEXPORT jint JNICALL P(setStreamBufferIo)(JNIEnv *env, jobject thiz, jobject io) { return 0; }
JNIEXPORT void JNICALL P(setTimelineList)(JNIEnv *env, jobject thiz, jlongArray a) {}
JNIEXPORT void JNICALL P(setVideoSurface)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL P(setVideoTrackIndex)(JNIEnv *env, jobject thiz, jint index) {}
JNIEXPORT void JNICALL P(setVolume)(JNIEnv *env, jobject thiz, jfloat l, jfloat r) {}
JNIEXPORT void JNICALL P(updateHeaders)(JNIEnv *env, jobject thiz, jobject headers) {}
JNIEXPORT void JNICALL P(viewCuriseVelocity)(JNIEnv *env, jobject thiz, jboolean mode, jfloat fv) {}
JNIEXPORT void JNICALL P(viewTouchEvent)(JNIEnv *env, jobject thiz, jint state, jfloat x1, jfloat y1, jfloat x2, jfloat y2) {}
JNIEXPORT void JNICALL P(viewTouchMoveVelocity)(JNIEnv *env, jobject thiz, jfloat vx, jfloat vy) {}
JNIEXPORT void JNICALL P(viewTouchPinch)(JNIEnv *env, jobject thiz, jfloat scale, jfloat cx, jfloat cy) {}
JNIEXPORT void JNICALL P(setCacheParam)(JNIEnv *env, jobject thiz, jstring key, jlong value) {}
JNIEXPORT void JNICALL P(setFaceParam)(JNIEnv *env, jobject thiz, jint farface) {}
JNIEXPORT void JNICALL P(setFishEyeBasicAnimation)(JNIEnv *env, jobject thiz, jint type) {}
JNIEXPORT void JNICALL P(setFishEyeBasicStarCloud)(JNIEnv *env, jobject thiz, jint stars, jint clouds) {}
JNIEXPORT void JNICALL P(setFontPath)(JNIEnv *env, jobject thiz, jstring path) {}
JNIEXPORT jint JNICALL P(pushMediaData)(JNIEnv *env, jobject thiz, jlong ts, jint type) { return 0; }
JNIEXPORT jboolean JNICALL P(setPlayConfig)(JNIEnv *env, jobject thiz, jstring json) { return JNI_TRUE; }
JNIEXPORT void JNICALL P(setRenderRect)(JNIEnv *env, jobject thiz, jfloatArray rect) {}
JNIEXPORT jboolean JNICALL P(setSamplingStrategy)(JNIEnv *env, jobject thiz, jstring json) { return JNI_TRUE; }
JNIEXPORT void JNICALL P(setVideoLogo)(JNIEnv *env, jobject thiz, jstring path, jfloatArray rect) {}
JNIEXPORT jint JNICALL P(updateSurface)(JNIEnv *env, jobject thiz) { return 0; }
