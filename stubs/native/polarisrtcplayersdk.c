/* Stand-in for libpolarisrtcplayersdk.so, the RTC library behind org.webrtc.rtcx.polarisrtcsdk
 * (POLARISRtcChanModule, POLARISRtStreamChanModule, POLARISDownloaderRtc): peer connections to a
 * camera, which can't be had. Channels are handles that keep their context callbacks and state; the
 * only media is the stand-in camera's video (standin.camera.CameraMedia.video, H.264 packets a second
 * apart), which a playing channel with the external renderer on hands to its context (OnChangeResolution
 * with the camera's size, OnEncodedVideoData) and a downloader writes to its file.
 * After start a channel reports on a worker thread, as the library does: a play
 * channel OnStatus(-10, "P2P") (connected) then OnStatus(0, "P2P") (playing), with the device command
 * the library sends for its stream type through OnSignallingOutCb (10004 SD-card playback, again for
 * the range a seek names, 10005 talk; 10007 and 10010 to stop them, before stop returns). A recording,
 * once stopped, is written at its path as a download is.
 * A stream channel offers its SDP (a CMS channel through
 * OnLocalSdpReady, a P2P one, whose strategy names P2P, as command 10001) and reports OnStatus(-10,
 * label) once the answer comes back through setRemoteSdp or signallingIncome; a play channel started on
 * a linked stream channel that is still waiting for its answer reports once that channel connects.
 * takeSnapshot delivers a STUB_W x STUB_H grey frame through
 * POLARISRtcChanModule.getBitmap and OnSnapshotTaken. The video device handed back for the camera
 * capturer is an org.webrtc.rtcx.NativeCapturerObserver holding the channel handle. */
#include "jni_stub.h"
#include <stdio.h>

#define R(name) Java_org_webrtc_rtcx_polarisrtcsdk_POLARISRtcChanModule_##name
#define Q(name) Java_org_webrtc_rtcx_polarisrtcsdk_POLARISRtStreamChanModule_##name
#define D(name) Java_org_webrtc_rtcx_polarisrtcsdk_POLARISDownloaderRtc_##name
#define STUB_W 320
#define STUB_H 180

struct channel {
    jobject ctx;
    int started;
    struct stub_options opts;
    int p2p;              /* a stream channel whose strategy names P2P */
    int connected;        /* a stream channel that got its answer */
    int is_play;          /* a POLARISRtcChanModule channel or a downloader */
    int external;         /* its last start had the external renderer on */
    jlong links[2];       /* a play channel's P2P and CMS stream channels */
    jlong waiters[4];     /* play channels started before this stream channel connected */
    int stream_type;      /* of the last start: 0 live, 1 SD card, 3 talk */
    char stream[160];     /* the stream the channel last signalled */
    char record[512];     /* the file a recording goes to while one runs */
};

/* One callback into the channel's context: OnLocalSdpReady(json, "offer") (cmd 0),
 * OnSignallingOutCb(label, cmd, "", json) or OnStatus(cmd, label) (status set). */
struct signal {
    jobject ctx;
    int cmd;
    int status;
    int play;             /* a play channel's command: the JSON goes as content, not as data */
    char label[8];
    char json[512];
};

struct report {
    jobject ctx;
    jclass module;      /* POLARISRtcChanModule, for a snapshot; else NULL */
    int statuses[2];
    int count;
    const char *current;  /* a play channel's stream channel label, told through OnChannelCurrent first */
    jobjectArray video;   /* the camera's video, handed on after the statuses; else NULL */
    jint size[2];         /* and its width and height */
};

#define CH(h) ((struct channel *)(intptr_t)(h))

/* The video of the stand-in camera whose stream it is, from standin.camera.CameraMedia.video when that
 * class is there (found from the caller's thread), as a global reference; size gets its width and
 * height. NULL without one. */
static jobjectArray camera_video(JNIEnv *env, const char *stream, jint *size) {
    jclass cam = (*env)->FindClass(env, "standin/camera/CameraMedia");
    if (cam == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jintArray out = (*env)->NewIntArray(env, 2);
    jobject video = (*env)->CallStaticObjectMethod(env, cam, (*env)->GetStaticMethodID(env, cam, "video", "(Ljava/lang/String;[I)[[B"),
                                                   (*env)->NewStringUTF(env, stream), out);
    (*env)->GetIntArrayRegion(env, out, 0, 2, size);
    return video != NULL ? (*env)->NewGlobalRef(env, video) : NULL;
}

#define MAX_LIVE 256
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jlong live[MAX_LIVE];

/* Whether h is a channel not yet deleted; call with lock held. */
static int alive(jlong h) {
    for (int i = 0; h != 0 && i < MAX_LIVE; i++) if (live[i] == h) return 1;
    return 0;
}

static jlong channel_new(void) {
    jlong h = (jlong)(intptr_t)calloc(1, sizeof(struct channel));
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_LIVE; i++) if (live[i] == 0) { live[i] = h; break; }
    pthread_mutex_unlock(&lock);
    return h;
}

static void channel_delete(JNIEnv *env, jlong h) {
    if (h == 0) return;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_LIVE; i++) if (live[i] == h) live[i] = 0;
    pthread_mutex_unlock(&lock);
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
    const char *label = r->current != NULL ? r->current : "P2P";
    if (r->current != NULL) {
        (*env)->CallVoidMethod(env, r->ctx, (*env)->GetMethodID(env, cls, "OnChannelCurrent", "(Ljava/lang/String;)V"),
                               (*env)->NewStringUTF(env, label));
    }
    for (int i = 0; i < r->count && !(*env)->ExceptionCheck(env); i++) {
        (*env)->CallVoidMethod(env, r->ctx, (*env)->GetMethodID(env, cls, "OnStatus", "(ILjava/lang/String;)V"),
                               r->statuses[i], (*env)->NewStringUTF(env, label));
    }
    if (r->video != NULL) {
        /* The first argument is the stats type, POLARIS_STATS_PLAY_VIDEO (0), as the player reads it. */
        (*env)->CallVoidMethod(env, r->ctx, (*env)->GetMethodID(env, cls, "OnChangeResolution", "(III)V"), 0, r->size[0], r->size[1]);
        for (jsize i = 0; i < (*env)->GetArrayLength(env, r->video) && !(*env)->ExceptionCheck(env); i++) {
            jbyteArray data = (*env)->GetObjectArrayElement(env, r->video, i);
            (*env)->CallVoidMethod(env, r->ctx, (*env)->GetMethodID(env, cls, "OnEncodedVideoData", "(IJJ[BI)V"),
                                   1, (jlong)i * 1000, (jlong)i * 1000, data, (*env)->GetArrayLength(env, data));
        }
        (*env)->DeleteGlobalRef(env, r->video);
    }
    (*env)->DeleteGlobalRef(env, r->ctx);
}

/* Reports the given statuses (and a snapshot when module is set) to the channel's context later. */
static void report_on(JNIEnv *env, jlong h, jclass module, int count, int s0, int s1, const char *current) {
    if (h == 0 || CH(h)->ctx == NULL) return;
    struct report *r = calloc(1, sizeof *r);
    r->current = current;
    r->ctx = (*env)->NewGlobalRef(env, CH(h)->ctx);
    r->module = module != NULL ? (*env)->NewGlobalRef(env, module) : NULL;
    r->count = count;
    r->statuses[0] = s0;
    r->statuses[1] = s1;
    /* A channel that is playing (connected, then playing) with the external renderer on gets the video. */
    if (count == 2 && CH(h)->external) r->video = camera_video(env, CH(h)->stream, r->size);
    stub_later(env, deliver, r);
}

static void report(JNIEnv *env, jlong h, jclass module, int count, int s0, int s1) {
    report_on(env, h, module, count, s0, s1, NULL);
}

/* The label of the stream channel a play channel plays on: its P2P one if it has one. */
static const char *play_label(jlong h) {
    return CH(h)->links[0] != 0 ? "P2P" : CH(h)->links[1] != 0 ? "cms" : NULL;
}

static void deliver_signal(JNIEnv *env, void *arg) {
    struct signal *g = arg;
    jclass cls = (*env)->GetObjectClass(env, g->ctx);
    jstring label = (*env)->NewStringUTF(env, g->label);
    jstring json = (*env)->NewStringUTF(env, g->json);
    if (g->status) {
        (*env)->CallVoidMethod(env, g->ctx, (*env)->GetMethodID(env, cls, "OnStatus", "(ILjava/lang/String;)V"), g->cmd, label);
    } else if (g->cmd == 0) {
        (*env)->CallVoidMethod(env, g->ctx, (*env)->GetMethodID(env, cls, "OnLocalSdpReady", "(Ljava/lang/String;Ljava/lang/String;)V"),
                               json, (*env)->NewStringUTF(env, "offer"));
    } else {
        (*env)->CallVoidMethod(env, g->ctx,
            (*env)->GetMethodID(env, cls, "OnSignallingOutCb", "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)V"),
            label, g->cmd, g->play ? json : (*env)->NewStringUTF(env, ""), g->play ? (*env)->NewStringUTF(env, "") : json);
    }
    (*env)->DeleteGlobalRef(env, g->ctx);
}

/* Queues one callback (see struct signal) to the channel's context. */
static void signal_later(JNIEnv *env, jlong h, int status, int cmd, const char *label, const char *json) {
    if (h == 0 || CH(h)->ctx == NULL) return;
    struct signal *g = calloc(1, sizeof *g);
    g->ctx = (*env)->NewGlobalRef(env, CH(h)->ctx);
    g->status = status;
    g->cmd = cmd;
    g->play = CH(h)->is_play;
    strncpy(g->label, label, sizeof g->label - 1);
    strncpy(g->json, json, sizeof g->json - 1);
    stub_later(env, deliver_signal, g);
}

/* Reads the stream type and builds the stream name "<deviceId>_<lensId>_<channelId><suffix>" from a
 * POLARISRtcConfigOfStrmChn. */
static void read_config(JNIEnv *env, jlong h, jobject param, const char *suffix) {
    if (h == 0 || param == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, param);
    char device[64], channel[32];
    stub_copy(env, (*env)->GetObjectField(env, param, (*env)->GetFieldID(env, cls, "deviceId", "Ljava/lang/String;")), device, sizeof device);
    stub_copy(env, (*env)->GetObjectField(env, param, (*env)->GetFieldID(env, cls, "channelId", "Ljava/lang/String;")), channel, sizeof channel);
    jint lens = (*env)->GetIntField(env, param, (*env)->GetFieldID(env, cls, "lensId", "I"));
    CH(h)->external = (*env)->GetBooleanField(env, param, (*env)->GetFieldID(env, cls, "externalRenderer", "Z"));
    CH(h)->stream_type = (*env)->GetIntField(env, param, (*env)->GetFieldID(env, cls, "streamType", "I"));
    snprintf(CH(h)->stream, sizeof CH(h)->stream, "%s_%d_%s%s", device, (int)lens, channel, suffix);
}

/* The device command a play channel sends for its stream type once started; a stop command reaches
 * the context before the call returns, as the caller releases the channel and its context next. */
static void play_command(JNIEnv *env, jlong h, int stop) {
    char json[256];
    int type = CH(h)->stream_type;
    int cmd = type == 1 ? (stop ? 10007 : 10004) : type == 3 ? (stop ? 10010 : 10005) : 0;
    if (cmd == 0) return;
    snprintf(json, sizeof json, "{\"stream\":\"%s\",\"lensId\":0,\"mode\":1}", CH(h)->stream);
    if (!stop) {
        signal_later(env, h, 0, cmd, "", json);
    } else if (CH(h)->ctx != NULL) {
        struct signal g = {.ctx = (*env)->NewGlobalRef(env, CH(h)->ctx), .cmd = cmd, .play = CH(h)->is_play};
        strncpy(g.json, json, sizeof g.json - 1);
        deliver_signal(env, &g);
    }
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
    CH(h)->connected = 0;
    return 0;
}

/* POLARISRtcChanModule: a play or push channel. */
JNIEXPORT jlong JNICALL R(createChannel)(JNIEnv *env, jclass cls, jint rv, jint ra, jint sv, jint sa, jint w, jint h, jint fps,
                                         jint stream_type, jstring strategy, jstring trace_strategy, jlong start_time,
                                         jlong end_time, jstring trace_id, jboolean disable_p2p_mute) {
    jlong handle = channel_new();
    CH(handle)->is_play = 1;
    CH(handle)->links[0] = start_time;   /* the P2P stream channel's handle */
    CH(handle)->links[1] = end_time;     /* the CMS stream channel's handle */
    return handle;
}

/* A play channel plays once a linked stream channel has connected; until then it waits on it. */
static jint start_play(JNIEnv *env, jlong h) {
    if (h == 0) return -1;
    int wait = 0;
    pthread_mutex_lock(&lock);
    CH(h)->started = 1;
    for (int i = 0; i < 2 && !wait; i++) {
        jlong link = CH(h)->links[i];
        if (alive(link) && !CH(link)->connected && CH(link)->started) {
            for (int j = 0; j < 4; j++) if (CH(link)->waiters[j] == 0 || CH(link)->waiters[j] == h) { CH(link)->waiters[j] = h; wait = 1; break; }
        }
    }
    pthread_mutex_unlock(&lock);
    if (!wait) report_on(env, h, NULL, 2, -10, 0, play_label(h));
    return 0;
}
JNIEXPORT void JNICALL R(deleteChannel)(JNIEnv *env, jclass cls, jlong h) { channel_delete(env, h); }
JNIEXPORT void JNICALL R(setCtxPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject ctx) { set_ctx(env, h, ctx); }
JNIEXPORT jint JNICALL R(startPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param) {
    read_config(env, h, param, "_rtc");
    if (h != 0) play_command(env, h, 0);
    return start_play(env, h);
}
JNIEXPORT jint JNICALL R(stopPolarisNative)(JNIEnv *env, jobject thiz, jlong h) {
    if (h != 0 && CH(h)->started) play_command(env, h, 1);
    return stop(h);
}
JNIEXPORT jint JNICALL R(startStreamPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param) { return start(env, h, 2); }
JNIEXPORT jint JNICALL R(stopStreamPolarisNative)(JNIEnv *env, jobject thiz, jlong h) { return stop(h); }
JNIEXPORT jint JNICALL R(seekPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param) {
    if (h == 0 || !CH(h)->started) return -1;
    read_config(env, h, param, "_rtc");
    play_command(env, h, 0);
    return 0;
}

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

/* A recording or a download writes the camera's video to its file on a worker thread, with
 * OnRecordProgressCb(second, packet) after each packet and OnPathOfRecordedFile once done or stopped. */
struct download {
    jobject ctx;
    jlong h;
    jobjectArray video;
    char path[512];
};

static void deliver_download(JNIEnv *env, void *arg) {
    struct download *d = arg;
    jclass cls = (*env)->GetObjectClass(env, d->ctx);
    FILE *f = fopen(d->path, "wb");
    for (jsize i = 0; f != NULL && d->video != NULL && i < (*env)->GetArrayLength(env, d->video); i++) {
        pthread_mutex_lock(&lock);
        int on = alive(d->h) && CH(d->h)->started;
        pthread_mutex_unlock(&lock);
        if (!on || (*env)->ExceptionCheck(env)) break;
        jbyteArray data = (*env)->GetObjectArrayElement(env, d->video, i);
        jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
        fwrite(p, 1, (*env)->GetArrayLength(env, data), f);
        (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
        (*env)->CallVoidMethod(env, d->ctx, (*env)->GetMethodID(env, cls, "OnRecordProgressCb", "(II)V"), (jint)i, (jint)i);
    }
    if (f != NULL) {
        fclose(f);
        (*env)->CallVoidMethod(env, d->ctx, (*env)->GetMethodID(env, cls, "OnPathOfRecordedFile", "(Ljava/lang/String;)V"),
                               (*env)->NewStringUTF(env, d->path));
    }
    if (d->video != NULL) (*env)->DeleteGlobalRef(env, d->video);
    (*env)->DeleteGlobalRef(env, d->ctx);
}

static void write_later(JNIEnv *env, jlong h, const char *path) {
    struct download *d = calloc(1, sizeof *d);
    d->ctx = (*env)->NewGlobalRef(env, CH(h)->ctx);
    d->h = h;
    jint size[2];
    d->video = camera_video(env, CH(h)->stream, size);
    strncpy(d->path, path, sizeof d->path - 1);
    stub_later(env, deliver_download, d);
}

/* A recording is written from stop, when the recorded path goes to write_later. */
JNIEXPORT jint JNICALL R(startRecordPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring path, jint watermark) {
    if (h == 0 || !CH(h)->started || path == NULL) return -1;
    stub_copy(env, path, CH(h)->record, sizeof CH(h)->record);
    return 0;
}
JNIEXPORT jint JNICALL R(stopRecordPolarisNative)(JNIEnv *env, jobject thiz, jlong h) {
    if (h == 0 || CH(h)->record[0] == 0 || CH(h)->ctx == NULL) return -1;
    write_later(env, h, CH(h)->record);
    CH(h)->record[0] = 0;
    return 0;
}

/* POLARISRtStreamChanModule: a stream and data channel whose handle the play channels share. */
JNIEXPORT jlong JNICALL Q(createChannel)(JNIEnv *env, jclass cls, jint rv, jint ra, jint sv, jint sa, jint w, jint h, jint fps,
                                         jint stron, jstring turn, jstring trace_turn, jstring bitrate, jint data_channel) {
    char strategy[512];
    stub_copy(env, turn, strategy, sizeof strategy);
    jlong handle = channel_new();
    CH(handle)->p2p = strstr(strategy, "P2P") != NULL;
    return handle;
}
JNIEXPORT void JNICALL Q(deleteChannel)(JNIEnv *env, jclass cls, jlong h) { channel_delete(env, h); }
JNIEXPORT void JNICALL Q(setCtxPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject ctx) { set_ctx(env, h, ctx); }
JNIEXPORT jint JNICALL Q(startPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param) {
    char json[512];
    if (h == 0) return -1;
    read_config(env, h, param, "");
    CH(h)->started = 1;
    snprintf(json, sizeof json, "{\"stream\":\"%s\",\"type\":\"offer\",\"sdp\":\"v=0 stand-in offer %s\",\"natType\":1,\"lensId\":0}",
             CH(h)->stream, CH(h)->stream);
    signal_later(env, h, 0, CH(h)->p2p ? 10001 : 0, CH(h)->p2p ? "P2P" : "cms", json);
    return 0;
}

/* The answer connects a started stream channel. */
static void answered(JNIEnv *env, jlong h) {
    jlong waiters[4] = {0};
    pthread_mutex_lock(&lock);
    if (!alive(h) || !CH(h)->started) {
        pthread_mutex_unlock(&lock);
        return;
    }
    CH(h)->connected = 1;
    memcpy(waiters, CH(h)->waiters, sizeof waiters);
    memset(CH(h)->waiters, 0, sizeof waiters);
    pthread_mutex_unlock(&lock);
    signal_later(env, h, 1, -10, CH(h)->p2p ? "P2P" : "cms", "");
    for (int i = 0; i < 4; i++) {
        pthread_mutex_lock(&lock);
        int play = alive(waiters[i]) && CH(waiters[i])->started;
        pthread_mutex_unlock(&lock);
        if (play) report_on(env, waiters[i], NULL, 2, -10, 0, play_label(waiters[i]));
    }
}
JNIEXPORT jint JNICALL Q(stopPolarisNative)(JNIEnv *env, jobject thiz, jlong h) { return stop(h); }
/* Data goes to the camera's end of the data channel, standin.camera.CameraDataChannel.receive, when
 * that class is there; without a started channel there is no data channel
 * (POLARIS_RTC_RES_DATA_CHANNEL_NOT_CREATED). */
JNIEXPORT jint JNICALL Q(sendDataPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jshort cmd, jbyteArray param, jbyteArray config, jint admin) {
    if (h == 0 || !CH(h)->started) return -2;
    jclass peer = (*env)->FindClass(env, "standin/camera/CameraDataChannel");
    if (peer == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    (*env)->CallStaticVoidMethod(env, peer, (*env)->GetStaticMethodID(env, peer, "receive", "(JS[B[B)V"), h, cmd, param, config);
    return 0;
}

struct data_frame {
    jobject ctx;
    jshort cmd;
    jbyteArray param;
    jbyteArray body;
};

static void deliver_data(JNIEnv *env, void *arg) {
    struct data_frame *d = arg;
    jclass cls = (*env)->GetObjectClass(env, d->ctx);
    (*env)->CallVoidMethod(env, d->ctx, (*env)->GetMethodID(env, cls, "OnData", "(S[B[B)V"), d->cmd, d->param, d->body);
    (*env)->DeleteGlobalRef(env, d->ctx);
    (*env)->DeleteGlobalRef(env, d->param);
    (*env)->DeleteGlobalRef(env, d->body);
}

/* The camera's end of the data channel sends a frame back: OnData(cmd, param, body) on the channel. */
JNIEXPORT void JNICALL Java_standin_camera_CameraDataChannel_reply(JNIEnv *env, jclass cls, jlong h, jshort cmd, jbyteArray param, jbyteArray body) {
    if (h == 0 || CH(h)->ctx == NULL || !CH(h)->started) return;
    struct data_frame *d = calloc(1, sizeof *d);
    d->ctx = (*env)->NewGlobalRef(env, CH(h)->ctx);
    d->cmd = cmd;
    d->param = (*env)->NewGlobalRef(env, param);
    d->body = (*env)->NewGlobalRef(env, body);
    stub_later(env, deliver_data, d);
}
JNIEXPORT jint JNICALL Q(initializePolarisNative)(JNIEnv *env, jclass cls, jstring options) { return 0; }
JNIEXPORT jint JNICALL Q(uninitializePolarisNative)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jstring JNICALL Q(getVersion)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in 1.0"); }
JNIEXPORT void JNICALL Q(setLoggingSeverityPolarisNative)(JNIEnv *env, jclass cls, jint level) {}
JNIEXPORT void JNICALL Q(setLoggingSeverityNative2)(JNIEnv *env, jclass cls, jint level, jstring dir, jint size) {}
JNIEXPORT void JNICALL Q(setLoggingCallbackPolarisNative)(JNIEnv *env, jclass cls, jobject cb) {}
JNIEXPORT jint JNICALL Q(setRemoteSdpPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring type, jstring sdp) {
    answered(env, h);
    return 0;
}
JNIEXPORT void JNICALL Q(setIceCandidatePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring cand) {}
JNIEXPORT void JNICALL Q(signallingIncomePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jint cmd, jstring data, jstring param) {
    if (cmd == 10001) answered(env, h);
}

/* POLARISDownloaderRtc: a playback downloader. Started, it sends its device command as a play channel
 * does and writes the camera's video to its file as a recording does (write_later). */
JNIEXPORT jlong JNICALL D(downloadCreate)(JNIEnv *env, jclass cls, jstring ice_url) {
    jlong handle = channel_new();
    CH(handle)->is_play = 1;
    return handle;
}
JNIEXPORT void JNICALL D(downloadDelete)(JNIEnv *env, jclass cls, jlong h) { channel_delete(env, h); }
JNIEXPORT void JNICALL D(setCtxPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject ctx) { set_ctx(env, h, ctx); }
JNIEXPORT jint JNICALL D(initDownloadByStunUrl)(JNIEnv *env, jclass cls, jstring url) { return 0; }
JNIEXPORT jint JNICALL D(uninitDownload)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL D(downloadStartPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param, jstring path, jint watermark) {
    if (h == 0 || CH(h)->ctx == NULL) return -1;
    read_config(env, h, param, "_rtc");
    CH(h)->started = 1;
    play_command(env, h, 0);
    char file[512];
    stub_copy(env, path, file, sizeof file);
    write_later(env, h, file);
    return 0;
}
JNIEXPORT jint JNICALL D(downloadStopPolarisNative)(JNIEnv *env, jobject thiz, jlong h) {
    if (h != 0 && CH(h)->started) play_command(env, h, 1);
    return stop(h);
}
JNIEXPORT jint JNICALL D(setDownloadRemoteSdpPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring type, jstring sdp) { return 0; }
JNIEXPORT void JNICALL D(setIceCandidatePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring cand) {}
JNIEXPORT void JNICALL D(signallingIncomePolarisNative)(JNIEnv *env, jobject thiz, jlong h, jstring type, jint id, jstring param, jstring data) {}
JNIEXPORT void JNICALL D(setParamWatermarkPolarisNative)(JNIEnv *env, jobject thiz, jlong h, jobject param) {}
