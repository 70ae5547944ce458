/* Stand-in for libarcoesbridge.so, the native bridge that copies the video plug-in's OES
 * SurfaceTexture into Unity's texture on Unity's render thread (a device GL library that can't be
 * had). It keeps the SurfaceTexture it is given and Unity's texture, answers whether it has one and
 * reads its transform matrix; the render event Unity issues only counts. */
/* The com.talmerex.libvideoplayer.ArcOesBridge natives are in arcplayer.c: that class loads no library,
 * and ArcGLPlayerView loads libarcplayer before any bridge call. */
#include <jni.h>
#include <stdint.h>

static jobject surface_texture;
static jint unity_tex, unity_w, unity_h;
static int render_events;

static void render_event(int event_id) {
    render_events++;
}

JNIEXPORT jlong JNICALL Java_com_example_videoplugin_ArcOesBridge_nativeGetRenderEventFunc(JNIEnv *env, jclass cls) {
    return (jlong)(intptr_t)&render_event;
}

JNIEXPORT void JNICALL Java_com_example_videoplugin_ArcOesBridge_nativeSetUnityTex2D(JNIEnv *env, jclass cls, jint tex, jint w, jint h) {
    unity_tex = tex;
    unity_w = w;
    unity_h = h;
}

JNIEXPORT void JNICALL Java_com_example_videoplugin_ArcOesBridge_nativeClearSurfaceTexture(JNIEnv *env, jclass cls) {
    if (surface_texture) (*env)->DeleteGlobalRef(env, surface_texture);
    surface_texture = NULL;
}

JNIEXPORT void JNICALL Java_com_example_videoplugin_ArcOesBridge_nativeSetSurfaceTexture(JNIEnv *env, jclass cls, jobject st) {
    Java_com_example_videoplugin_ArcOesBridge_nativeClearSurfaceTexture(env, cls);
    if (st) surface_texture = (*env)->NewGlobalRef(env, st);
}

JNIEXPORT jboolean JNICALL Java_com_example_videoplugin_ArcOesBridge_nativeHasSurfaceTexture(JNIEnv *env, jclass cls) {
    return surface_texture != NULL;
}

/* Fills out16 with the SurfaceTexture's transform matrix; left as it is without one. */
JNIEXPORT void JNICALL Java_com_example_videoplugin_ArcOesBridge_nativeGetTexMatrix(JNIEnv *env, jclass cls, jfloatArray out16) {
    if (!surface_texture || !out16 || (*env)->GetArrayLength(env, out16) != 16) return;
    jclass st_cls = (*env)->GetObjectClass(env, surface_texture);
    jmethodID get = (*env)->GetMethodID(env, st_cls, "getTransformMatrix", "([F)V");
    (*env)->CallVoidMethod(env, surface_texture, get, out16);
}
