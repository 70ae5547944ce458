/* Stand-in for the video decoder library libarcplayer.so (a native decoder and renderer that can't be
 * had here). It serves the natives of com.talmerex.libvideoplayer's ArcPlayer and ArcPlayerV2 (both
 * load "arcplayer"), and of NativeAudioPlayer and ArcOesBridge, which load no library of their own
 * and run once one of those has loaded this one. It decodes no picture: it reads the codec's sequence
 * header (H.264 SPS or H.265 SPS) from the fed Annex-B packets for the video size, and walks the
 * player states the views wait for: PREPARED (2) once a packet gives the size, PLAYING (3) on play,
 * CLOSED (8) on close, a render request per packet while playing. The bridge keeps one
 * SurfaceTexture per pipe id. ArcPlayerProbe (stubs/) reads the last state and the V2 frame count. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

enum { IDLE = 0, PREPARING = 1, PREPARED = 2, PLAYING = 3, CLOSED = 8 };

typedef struct {
    jobject self;
    char codec[16];
    int width, height, state, volume, vr, texture;
    float scale, offset_x, offset_y;
} player_t;

static jint last_state = -1;
static jint v2_frames = 0;

/* ---- sequence header parsing ---- */

typedef struct { unsigned char buf[256]; int len, pos; } bits_t;

static int bit(bits_t *b) {
    if (b->pos >= b->len * 8) return 0;
    int v = (b->buf[b->pos >> 3] >> (7 - (b->pos & 7))) & 1;
    b->pos++;
    return v;
}

static unsigned u(bits_t *b, int n) {
    unsigned v = 0;
    while (n-- > 0) v = (v << 1) | bit(b);
    return v;
}

static unsigned ue(bits_t *b) {
    int zeros = 0;
    while (!bit(b) && zeros < 32 && b->pos < b->len * 8) zeros++;
    return ((1u << zeros) - 1) + u(b, zeros);
}

static int se(bits_t *b) {
    unsigned k = ue(b);
    return (k & 1) ? (int) ((k + 1) / 2) : -(int) (k / 2);
}

/* Copies the NAL payload after its header, dropping emulation-prevention bytes (00 00 03). */
static void load(bits_t *b, const unsigned char *p, int n) {
    int zeros = 0;
    b->len = 0; b->pos = 0;
    for (int i = 0; i < n && b->len < (int) sizeof b->buf; i++) {
        if (zeros >= 2 && p[i] == 3) { zeros = 0; continue; }
        zeros = p[i] == 0 ? zeros + 1 : 0;
        b->buf[b->len++] = p[i];
    }
}

static void h264_sps(player_t *pl, const unsigned char *p, int n) {
    bits_t b;
    load(&b, p + 1, n - 1);
    unsigned profile = u(&b, 8);
    u(&b, 16);
    ue(&b);
    unsigned chroma = 1;
    if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
        || profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139 || profile == 134) {
        chroma = ue(&b);
        if (chroma == 3) bit(&b);
        ue(&b); ue(&b); bit(&b);
        if (bit(&b)) {
            for (int i = 0; i < (chroma != 3 ? 8 : 12); i++) {
                if (!bit(&b)) continue;
                int last = 8, next = 8;
                for (int j = 0; j < (i < 6 ? 16 : 64); j++) {
                    if (next) next = (last + se(&b) + 256) % 256;
                    if (next) last = next;
                }
            }
        }
    }
    ue(&b);
    unsigned poc = ue(&b);
    if (poc == 0) ue(&b);
    else if (poc == 1) {
        bit(&b); se(&b); se(&b);
        for (unsigned i = ue(&b); i > 0; i--) se(&b);
    }
    ue(&b); bit(&b);
    unsigned w = ue(&b) + 1, h = ue(&b) + 1;
    unsigned frame_mbs_only = bit(&b);
    if (!frame_mbs_only) bit(&b);
    bit(&b);
    unsigned cl = 0, cr = 0, ct = 0, cb = 0;
    if (bit(&b)) { cl = ue(&b); cr = ue(&b); ct = ue(&b); cb = ue(&b); }
    int ux = (chroma == 1 || chroma == 2) ? 2 : 1;
    int uy = (chroma == 1 ? 2 : 1) * (2 - (int) frame_mbs_only);
    pl->width = (int) (w * 16) - ux * (int) (cl + cr);
    pl->height = (int) ((2 - frame_mbs_only) * h * 16) - uy * (int) (ct + cb);
}

static void h265_sps(player_t *pl, const unsigned char *p, int n) {
    bits_t b;
    load(&b, p + 2, n - 2);
    u(&b, 4);
    unsigned sub = u(&b, 3);
    bit(&b);
    u(&b, 96);
    int prof[8], lev[8];
    for (unsigned i = 0; i < sub; i++) { prof[i] = bit(&b); lev[i] = bit(&b); }
    if (sub > 0) for (unsigned i = sub; i < 8; i++) u(&b, 2);
    for (unsigned i = 0; i < sub; i++) {
        if (prof[i]) { u(&b, 32); u(&b, 32); u(&b, 24); }
        if (lev[i]) u(&b, 8);
    }
    ue(&b);
    unsigned chroma = ue(&b);
    if (chroma == 3) bit(&b);
    unsigned w = ue(&b), h = ue(&b);
    if (bit(&b)) {
        unsigned l = ue(&b), r = ue(&b), t = ue(&b), bo = ue(&b);
        w -= (chroma == 1 || chroma == 2 ? 2 : 1) * (l + r);
        h -= (chroma == 1 ? 2 : 1) * (t + bo);
    }
    pl->width = (int) w;
    pl->height = (int) h;
}

/* Walks the Annex-B NAL units of one packet and reads the size from a sequence header. */
static void scan(player_t *pl, const unsigned char *p, int n) {
    int hevc = strstr(pl->codec, "265") != NULL || strstr(pl->codec, "HEVC") != NULL;
    int i = 0;
    while (i + 3 <= n) {
        if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) {
            int s = i + 3, e = s;
            while (e + 3 <= n && !(p[e] == 0 && p[e + 1] == 0 && (p[e + 2] == 1 || (p[e + 2] == 0 && e + 3 < n && p[e + 3] == 1)))) e++;
            if (e + 3 > n) e = n;
            if (e > s && hevc && ((p[s] >> 1) & 0x3f) == 33) h265_sps(pl, p + s, e - s);
            else if (e > s && !hevc && (p[s] & 0x1f) == 7) h264_sps(pl, p + s, e - s);
            i = e;
        } else {
            i++;
        }
    }
}

/* ---- ArcPlayer ---- */

static void call(JNIEnv *env, player_t *pl, const char *name, int a, int b) {
    jclass cls = (*env)->GetObjectClass(env, pl->self);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "(II)V");
    if (m) (*env)->CallVoidMethod(env, pl->self, m, a, b);
}

static void set_state(JNIEnv *env, player_t *pl, int state) {
    pl->state = state;
    last_state = state;
    call(env, pl, "onStateChanged", state, 0);
}

#define P(id) ((player_t *) (intptr_t) (id))
#define FN(name) Java_com_talmerex_libvideoplayer_ArcPlayer_##name

JNIEXPORT jlong JNICALL FN(nativeInit)(JNIEnv *env, jobject self) {
    player_t *pl = calloc(1, sizeof *pl);
    pl->self = (*env)->NewGlobalRef(env, self);
    pl->volume = 100;
    pl->scale = 1.0f;
    last_state = IDLE;
    return (jlong) (intptr_t) pl;
}

JNIEXPORT void JNICALL FN(nativeSetCodecName)(JNIEnv *env, jobject self, jlong id, jstring name) {
    if (!id || !name) return;
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    strncpy(P(id)->codec, s, sizeof P(id)->codec - 1);
    (*env)->ReleaseStringUTFChars(env, name, s);
}

JNIEXPORT jstring JNICALL FN(nativeGetCodecName)(JNIEnv *env, jobject self, jlong id) {
    return (*env)->NewStringUTF(env, id ? P(id)->codec : "");
}

JNIEXPORT void JNICALL FN(nativeAddBytePacket)(JNIEnv *env, jobject self, jlong id, jbyteArray bytes, jint len, jlong ts) {
    player_t *pl = P(id);
    if (!pl || pl->state == CLOSED) return;
    jbyte *p = (*env)->GetByteArrayElements(env, bytes, NULL);
    scan(pl, (const unsigned char *) p, len);
    (*env)->ReleaseByteArrayElements(env, bytes, p, JNI_ABORT);
    if ((pl->state == IDLE || pl->state == PREPARING) && pl->width > 0 && pl->height > 0) set_state(env, pl, PREPARED);
    else if (pl->state == PLAYING) call(env, pl, "onRequestRenderFrame", pl->width, pl->height);
}

JNIEXPORT void JNICALL FN(nativeAddAudioBytePacket)(JNIEnv *env, jobject self, jlong id, jbyteArray bytes, jint len, jlong ts) {
}

JNIEXPORT void JNICALL FN(nativeSetAudioStreamInfo)(JNIEnv *env, jobject self, jlong id, jstring codec, jint rate, jint channels) {
}

JNIEXPORT void JNICALL FN(nativeStart)(JNIEnv *env, jobject self, jlong id) {
    player_t *pl = P(id);
    if (!pl || (pl->state != IDLE && pl->state != CLOSED)) return;
    if (pl->state == CLOSED) pl->width = pl->height = 0;
    set_state(env, pl, PREPARING);
}

JNIEXPORT void JNICALL FN(nativePlay)(JNIEnv *env, jobject self, jlong id) {
    if (id && P(id)->state == PREPARED) set_state(env, P(id), PLAYING);
}

JNIEXPORT void JNICALL FN(nativeClose)(JNIEnv *env, jobject self, jlong id) {
    if (id && P(id)->state != CLOSED) set_state(env, P(id), CLOSED);
}

JNIEXPORT void JNICALL FN(nativeRelease)(JNIEnv *env, jobject self, jlong id) {
    if (!id) return;
    (*env)->DeleteGlobalRef(env, P(id)->self);
    free(P(id));
}

JNIEXPORT jint JNICALL FN(nativeGetVideoWidth)(JNIEnv *env, jobject self, jlong id) { return id ? P(id)->width : 0; }
JNIEXPORT jint JNICALL FN(nativeGetVideoHeight)(JNIEnv *env, jobject self, jlong id) { return id ? P(id)->height : 0; }
JNIEXPORT jint JNICALL FN(nativeGetVolume)(JNIEnv *env, jobject self, jlong id) { return id ? P(id)->volume : 0; }
JNIEXPORT void JNICALL FN(nativeSetVolume)(JNIEnv *env, jobject self, jlong id, jint v) { if (id) P(id)->volume = v; }
JNIEXPORT void JNICALL FN(nativeSetVR360)(JNIEnv *env, jobject self, jlong id, jboolean vr) { if (id) P(id)->vr = vr; }
JNIEXPORT void JNICALL FN(nativeSetTextureId)(JNIEnv *env, jobject self, jlong id, jint tex) { if (id) P(id)->texture = tex; }
JNIEXPORT void JNICALL FN(nativeSetScale)(JNIEnv *env, jobject self, jlong id, jfloat s) { if (id) P(id)->scale = s; }

JNIEXPORT void JNICALL FN(nativeSetOffsetXY)(JNIEnv *env, jobject self, jlong id, jfloat x, jfloat y) {
    if (id) { P(id)->offset_x = x; P(id)->offset_y = y; }
}

JNIEXPORT void JNICALL FN(nativeHandleTouchEvent)(JNIEnv *env, jobject self, jlong id, jfloat dx, jfloat dy) {
    if (id) { P(id)->offset_x += dx; P(id)->offset_y += dy; }
}

JNIEXPORT void JNICALL FN(nativeHandleTouchEnd)(JNIEnv *env, jobject self, jlong id) {}
JNIEXPORT void JNICALL FN(nativeSetOption)(JNIEnv *env, jobject self, jlong id, jstring name, jstring value) {}
JNIEXPORT void JNICALL FN(nativeClearOption)(JNIEnv *env, jobject self, jlong id) {}
JNIEXPORT void JNICALL FN(nativeDrawFrame)(JNIEnv *env, jobject self, jlong id, jobject gl) {}
JNIEXPORT void JNICALL FN(nativeSurfaceChanged)(JNIEnv *env, jobject self, jlong id, jobject gl, jint w, jint h) {}
JNIEXPORT void JNICALL FN(nativeSurfaceCreated)(JNIEnv *env, jobject self, jobject gl, jobject config) {}

/* ---- ArcPlayerV2: the path it gets is the codec name (ArcPlayerViewV2 passes it) ---- */

#define V2(name) Java_com_talmerex_libvideoplayer_ArcPlayerV2_##name

JNIEXPORT jlong JNICALL V2(nativeInit)(JNIEnv *env, jobject self, jstring path, jboolean rotate) {
    player_t *pl = calloc(1, sizeof *pl);
    if (path) {
        const char *s = (*env)->GetStringUTFChars(env, path, NULL);
        strncpy(pl->codec, s, sizeof pl->codec - 1);
        (*env)->ReleaseStringUTFChars(env, path, s);
    }
    v2_frames = 0;
    return (jlong) (intptr_t) pl;
}

JNIEXPORT void JNICALL V2(nativeDecodeFrame)(JNIEnv *env, jobject self, jlong id, jbyteArray data, jint len) {
    if (!id) return;
    jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
    scan(P(id), (const unsigned char *) p, len);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    if (P(id)->width > 0) v2_frames++;
}

JNIEXPORT void JNICALL V2(nativeStop)(JNIEnv *env, jobject self, jlong id) { free(P(id)); }

JNIEXPORT jstring JNICALL V2(nativeGetFFmpegVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "stand-in");
}

/* ---- NativeAudioPlayer (unused by the project) ---- */

JNIEXPORT jboolean JNICALL Java_com_talmerex_libvideoplayer_NativeAudioPlayer_initDecoder(JNIEnv *env, jobject self, jstring codec, jint w, jint h) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_talmerex_libvideoplayer_NativeAudioPlayer_stop(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_talmerex_libvideoplayer_NativeAudioPlayer_feedAudio(JNIEnv *env, jobject self, jbyteArray data, jlong ts) {}

/* ---- ArcOesBridge: one SurfaceTexture and Unity texture per pipe id ---- */

#define PIPES 16
static struct { jint id, tex, w, h; jobject st; } pipes[PIPES];

static int slot(jint id, int make) {
    for (int i = 0; i < PIPES; i++) if (pipes[i].id == id && id > 0) return i;
    if (make) for (int i = 0; i < PIPES; i++) if (pipes[i].id == 0) { pipes[i].id = id; return i; }
    return -1;
}

#define BR(name) Java_com_talmerex_libvideoplayer_ArcOesBridge_##name

/* Called by Unity on its render thread; the stand-in has no GL context to latch frames in. */
static void render_event(int event_id) {}

JNIEXPORT jlong JNICALL BR(nativeGetRenderEventFunc)(JNIEnv *env, jclass cls) { return (jlong) (intptr_t) &render_event; }

JNIEXPORT void JNICALL BR(nativeSetSurfaceTexture)(JNIEnv *env, jclass cls, jint id, jobject st) {
    int i = slot(id, st != NULL);
    if (i < 0) return;
    if (pipes[i].st) (*env)->DeleteGlobalRef(env, pipes[i].st);
    pipes[i].st = st ? (*env)->NewGlobalRef(env, st) : NULL;
}

JNIEXPORT void JNICALL BR(nativeClearSurfaceTexture)(JNIEnv *env, jclass cls, jint id) {
    BR(nativeSetSurfaceTexture)(env, cls, id, NULL);
}

JNIEXPORT jboolean JNICALL BR(nativeHasSurfaceTexture)(JNIEnv *env, jclass cls, jint id) {
    int i = slot(id, 0);
    return i >= 0 && pipes[i].st != NULL;
}

JNIEXPORT void JNICALL BR(nativeSetUnityTex2D)(JNIEnv *env, jclass cls, jint id, jint tex, jint w, jint h) {
    int i = slot(id, 1);
    if (i >= 0) { pipes[i].tex = tex; pipes[i].w = w; pipes[i].h = h; }
}

/* The SurfaceTexture's own transform once one is set for the pipe, else the identity. */
JNIEXPORT void JNICALL BR(nativeGetTexMatrix)(JNIEnv *env, jclass cls, jint id, jfloatArray out) {
    int i = slot(id, 0);
    if (!out || (*env)->GetArrayLength(env, out) < 16) return;
    if (i >= 0 && pipes[i].st) {
        jclass c = (*env)->GetObjectClass(env, pipes[i].st);
        (*env)->CallVoidMethod(env, pipes[i].st, (*env)->GetMethodID(env, c, "getTransformMatrix", "([F)V"), out);
        return;
    }
    jfloat m[16] = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    (*env)->SetFloatArrayRegion(env, out, 0, 16, m);
}

/* ---- ArcPlayerProbe (stubs/): what a run reads back ---- */

JNIEXPORT jint JNICALL Java_com_talmerex_libvideoplayer_ArcPlayerProbe_lastState(JNIEnv *env, jclass cls) { return last_state; }
JNIEXPORT jint JNICALL Java_com_talmerex_libvideoplayer_ArcPlayerProbe_decodedFramesV2(JNIEnv *env, jclass cls) { return v2_frames; }
