/* Stand-in for libpolarisrtcplayersdk.so, the RTC library behind org.webrtc.rtcx.polarisrtcsdk
 * (POLARISRtcChanModule, POLARISRtStreamChanModule, POLARISDownloaderRtc): peer connections to a
 * camera, which can't be had. Channels are handles that keep their context callbacks and state; no
 * media flows. After start a channel reports on a worker thread, as the library does: a play
 * channel OnStatus(-10, "P2P") (connected) then OnStatus(0, "P2P") (playing), a stream channel
 * OnStatus(-10, "P2P"). takeSnapshot delivers a STUB_W x STUB_H grey frame through
 * POLARISRtcChanModule.getBitmap and OnSnapshotTaken. The video device handed back for the camera
 * capturer is an org.webrtc.rtcx.NativeCapturerObserver holding the channel handle. */
#include "jni_stub.h"

#define R(name) Java_org_webrtc_rtcx_polarisrtcsdk_POLARISRtcChanModule_##name
#define Q(name) Java_org_webrtc_rtcx_polarisrtcsdk_POLARISRtStreamChanModule_##name
#define D(name) Java_org_webrtc_rtcx_polarisrtcsdk_POLARISDownloaderRtc_##name
#define STUB_W 320
#define STUB_H 180

struct channel {
    jobject ctx;
    int started;
    struct stub_options opts;
};

struct report {
    jobject ctx;
    jclass module;      /* POLARISRtcChanModule, for a snapshot; else NULL */
    int statuses[2];
    int count;
};

#define CH(h) ((struct channel *)(intptr_t)(h))

static jlong channel_new(void) {
    return (jlong)(intptr_t)calloc(1, sizeof(struct channel));
}

static void channel_delete(JNIEnv *env, jlong h) {
    if (h == 0) return;
    if (CH(h)->ctx != NULL) (*env)->DeleteGlobalRef(env, CH(h)->ctx);
    free(CH(h));
}

static void set_ctx(JNIEnv *env, jlong h, jobject ctx) {
    if (h == 0) return;
    if (CH(h)->ctx != NULL) (*env)->DeleteGlobalRef(env, CH(h)->ctx);
    CH(h)->ctx = ctx != NULL ? (*env)->NewGlobalRef(env, ctx) : NULL;
}

static void deliver(JNIEnv *env, void *arg) {
    struct report *r = arg;
    jclass cls = (*env)->GetObjectClass(env, r->ctx);
    if (r->module != NULL) {
        jbyteArray data = (*env)->NewByteArray(env, STUB_W * STUB_H * 4);
        jbyte *px = (*env)->GetByteArrayElements(env, data, NULL);
        for (int i = 0; i < STUB_W * STUB_H * 4; i++) px[i] = (i % 4 == 3) ? (jbyte)255 : (jbyte)128;
        (*env)->ReleaseByteArrayElements(env, data, px, 0);
        jobject bmp = (*env)->CallStaticObjectMethod(env, r->module,
            (*env)->GetStaticMethodID(env, r->module, "getBitmap", "(ZII[B)Landroid/graphics/Bitmap;"), JNI_FALSE, STUB_W, STUB_H, data);
        (*env)->CallVoidMethod(env, r->ctx, (*env)->GetMethodID(env, cls, "OnSnapshotTaken", "(Landroid/graphics/Bitmap;)V"), bmp);
        (*env)->DeleteGlobalRef(env, r->module);
    }
    for (int i = 0; i < r->count && !(*env)->ExceptionCheck(env); i++) {
        (*env)->CallVoidMethod(env, r->ctx, (*env)->GetMethodID(env, cls, "OnStatus", "(ILjava/lang/String;)V"),
                               r->statuses[i], (*env)->NewStringUTF(env, "P2P"));
    }
    (*env)->DeleteGlobalRef(env, r->ctx);
}

/* Reports the given statuses (and a snapshot when module is set) to the channel's context later. */
static void report(JNIEnv *env, jlong h, jclass module, int count, int s0, int s1) {
    if (h == 0 || CH(h)->ctx == NULL) return;
    struct report *r = calloc(1, sizeof *r);
    r->ctx = (*env)->NewGlobalRef(env, CH(h)->ctx);
    r->module = module != NULL ? (*env)->NewGlobalRef(env, module) : NULL;
    r->count = count;
    r->statuses[0] = s0;
    r->statuses[1] = s1;
    stub_later(env, deliver, r);
}

static jint start(JNIEnv *env, jlong h, int count) {
    if (h == 0) return -1;
    CH(h)->started = 1;
    report(env, h, NULL, count, -10, 0);
    return 0;
}

static jint stop(jlong h) {
    if (h == 0) return -1;
    CH(h)->started = 0;
    return 0;
}

/* POLARISRtcChanModule: a play or push channel. */
JNIEXPORT jlong JNICALL R(createChannel)(JNIEnv *env, jclass cls, jint rv, jint ra, jint sv, jint sa, jint w, jint h, jint fps,
                                         jint stream_type, jstring strategy, jstring trace_strategy, jlong start_time,
                                         jlong end_time, jstring trace_id, jboolean disable_p2p_mute) {
    return channel_new();
}
JNIEXPORT void JNICALL R(deleteChannel)(JNIEnv *env, jclass cls, jlong h) { channel_delete(env, h); }
JNIEXPORT void JNICALL R(setCtxPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject ctx) { set_ctx(env, h, ctx); }
JNIEXPORT jint JNICALL R(startPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param) { return start(env, h, 2); }
JNIEXPORT jint JNICALL R(stopPolarisNative)(JNIEnv *env, jobject thiz, jlong h) { return stop(h); }
JNIEXPORT jint JNICALL R(startStreamPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param) { return start(env, h, 2); }
JNIEXPORT jint JNICALL R(stopStreamPolarisNative)(JNIEnv *env, jobject thiz, jlong h) { return stop(h); }
JNIEXPORT jint JNICALL R(seekPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param) { return h != 0 && CH(h)->started ? 0 : -1; }

JNIEXPORT jint JNICALL R(takeSnapshotPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jboolean watermark) {
    if (h == 0 || !CH(h)->started) return -1;
    report(env, h, (*env)->FindClass(env, "org/webrtc/rtcx/polarisrtcsdk/POLARISRtcChanModule"), 0, 0, 0);
    return 0;
}

JNIEXPORT jobject JNICALL R(getVideoDevicePolarisNative)(JNIEnv *env, jobject thiz, jlong h) {
    jclass cls = (*env)->FindClass(env, "org/webrtc/rtcx/NativeCapturerObserver");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), h);
}

JNIEXPORT jobjectArray JNICALL R(enumerateVideoDevices)(JNIEnv *env, jclass cls) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT void JNICALL R(setOptionLongPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jint id, jlong value) {
    if (h != 0) stub_opt_set(&CH(h)->opts, id, value);
}

JNIEXPORT jint JNICALL R(getOptionLongPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jint id, jlongArray out) {
    return h != 0 ? stub_opt_get(env, &CH(h)->opts, id, out) : -1;
}

JNIEXPORT jstring JNICALL R(getVersion)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in 1.0"); }

/* Calls that configure media, rendering, signalling and logging: there is no peer or picture to apply them to. */
JNIEXPORT void JNICALL R(setLoggingSeverityPolarisNative)(JNIEnv *env, jclass cls, jint level) {}
JNIEXPORT void JNICALL R(setLoggingSeverityNative2)(JNIEnv *env, jclass cls, jint level, jstring file, jint format) {}
JNIEXPORT jint JNICALL R(setRemoteSdpPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring channel, jstring sdp) { return 0; }
JNIEXPORT void JNICALL R(setIceCandidatePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring cand) {}
JNIEXPORT void JNICALL R(setBackgroundColorPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jlong color) {}
JNIEXPORT jint JNICALL R(setupRemoteVideoPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject surface) { return 0; }
JNIEXPORT jint JNICALL R(setupLocalVideoPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject view) { return 0; }
JNIEXPORT void JNICALL R(setRotatePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jint rotate) {}
JNIEXPORT void JNICALL R(setVideoOsdPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring path, jfloatArray pos) {}
JNIEXPORT void JNICALL R(setParamDistortionPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jdoubleArray a) {}
JNIEXPORT jint JNICALL R(muteLocalVideoStreamPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jint mute) { return 0; }
JNIEXPORT jint JNICALL R(muteRemoteAudioStreamPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jint mute) { return 0; }
JNIEXPORT jint JNICALL R(muteLocalAudioStreamPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jint mute) { return 0; }
JNIEXPORT jint JNICALL R(muteRemoteVideoStreamPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jint mute) { return 0; }
JNIEXPORT jint JNICALL R(setVolumePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jint volume) { return 0; }
JNIEXPORT void JNICALL R(setParamWatermarkPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject osd) {}
JNIEXPORT void JNICALL R(setParamFeatureTrackingPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jboolean on, jint smooth) {}
JNIEXPORT void JNICALL R(updateBitratePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jlong bitrate) {}
JNIEXPORT void JNICALL R(getStatsPolarisNative)(JNIEnv *env, jobject thiz, jlong h) {}
JNIEXPORT void JNICALL R(signallingIncomePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring type, jint cmd, jstring data, jstring trace) {}
JNIEXPORT void JNICALL R(remoteViewByDoubleTapPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL R(remoteViewPinchTouchPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jfloat x1, jfloat y1, jfloat x2) {}
JNIEXPORT void JNICALL R(remoteViewMoveTouchPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jfloat x1, jfloat y1, jfloat x2, jfloat y2) {}
JNIEXPORT jint JNICALL R(startRecordPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring path, jint watermark) { return 0; }
JNIEXPORT jint JNICALL R(stopRecordPolarisNative)(JNIEnv *env, jobject thiz, jlong h) { return 0; }

/* POLARISRtStreamChanModule: a stream and data channel whose handle the play channels share. */
JNIEXPORT jlong JNICALL Q(createChannel)(JNIEnv *env, jclass cls, jint rv, jint ra, jint sv, jint sa, jint w, jint h, jint fps,
                                         jint stron, jstring turn, jstring trace_turn, jstring bitrate, jint data_channel) {
    return channel_new();
}
JNIEXPORT void JNICALL Q(deleteChannel)(JNIEnv *env, jclass cls, jlong h) { channel_delete(env, h); }
JNIEXPORT void JNICALL Q(setCtxPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject ctx) { set_ctx(env, h, ctx); }
JNIEXPORT jint JNICALL Q(startPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param) { return start(env, h, 1); }
JNIEXPORT jint JNICALL Q(stopPolarisNative)(JNIEnv *env, jobject thiz, jlong h) { return stop(h); }
/* Data goes nowhere; without a started channel there is no data channel (POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED). */
JNIEXPORT jint JNICALL Q(sendDataPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jshort cmd, jbyteArray param, jbyteArray config, jint admin) {
    return h != 0 && CH(h)->started ? 0 : -2;
}
JNIEXPORT jint JNICALL Q(initializePolarisNative)(JNIEnv *env, jclass cls, jstring options) { return 0; }
JNIEXPORT jint JNICALL Q(uninitializePolarisNative)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jstring JNICALL Q(getVersion)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in 1.0"); }
JNIEXPORT void JNICALL Q(setLoggingSeverityPolarisNative)(JNIEnv *env, jclass cls, jint level) {}
JNIEXPORT void JNICALL Q(setLoggingSeverityNative2)(JNIEnv *env, jclass cls, jint level, jstring dir, jint size) {}
JNIEXPORT void JNICALL Q(setLoggingCallbackPolarisNative)(JNIEnv *env, jclass cls, jobject cb) {}
JNIEXPORT jint JNICALL Q(setRemoteSdpPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring type, jstring sdp) { return 0; }
JNIEXPORT void JNICALL Q(setIceCandidatePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring cand) {}
JNIEXPORT void JNICALL Q(signallingIncomePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jint cmd, jstring data, jstring param) {}

/* POLARISDownloaderRtc: a playback downloader; it keeps its context and writes nothing. */
JNIEXPORT jlong JNICALL D(downloadCreate)(JNIEnv *env, jclass cls, jstring ice_url) { return channel_new(); }
JNIEXPORT void JNICALL D(downloadDelete)(JNIEnv *env, jclass cls, jlong h) { channel_delete(env, h); }
JNIEXPORT void JNICALL D(setCtxPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject ctx) { set_ctx(env, h, ctx); }
JNIEXPORT jint JNICALL D(initDownloadByStunUrl)(JNIEnv *env, jclass cls, jstring url) { return 0; }
JNIEXPORT jint JNICALL D(uninitDownload)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL D(downloadStartPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param, jstring path, jint watermark) { return 0; }
JNIEXPORT jint JNICALL D(downloadStopPolarisNative)(JNIEnv *env, jobject thiz, jlong h) { return 0; }
JNIEXPORT jint JNICALL D(setDownloadRemoteSdpPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring type, jstring sdp) { return 0; }
JNIEXPORT void JNICALL D(setIceCandidatePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring cand) {}
JNIEXPORT void JNICALL D(signallingIncomePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring type, jint id, jstring param, jstring data) {}
JNIEXPORT void JNICALL D(setParamWatermarkPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param) {}
