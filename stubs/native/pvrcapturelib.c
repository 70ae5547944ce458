/* Stand-in for libpvrcapturelib.so, the headset's capture camera library behind PXRCamera (a
 * device that can't be had). It keeps the camera's state (configured, open, previewing, recording),
 * answers each call with a status (0 done, -1 not in a state for it, -2 bad argument), opens the
 * camera on a thread of its own and then calls PXRCameraCallBack.onCameraOpened(0), and fills the
 * intrinsics from the size and field of view asked for, and the extrinsics of a stereo pair
 * 64 mm apart. No pixels are captured and no files are written. */
#include <jni.h>
#include <math.h>
#include <pthread.h>

#define OK 0
#define ERR_STATE -1
#define ERR_ARG -2
#define BASELINE_M 0.064

static JavaVM *vm;
static jobject callback;
static volatile int configured, opened, previewing, recording;

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_configure(JNIEnv *env, jobject thiz, jboolean mv_hevc, jint fps) {
    if (fps <= 0) return ERR_ARG;
    if (opened) return ERR_STATE;
    configured = 1;
    return OK;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_getCapability(JNIEnv *env, jobject thiz, jstring info) {
    return info ? OK : ERR_ARG;
}

/* Pinhole intrinsics {fx, fy, cx, cy} in pixels, for the output size and field of view (degrees). */
JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_getCameraIntrinsics(JNIEnv *env, jobject thiz,
        jint w, jint h, jdouble fov_h, jdouble fov_v, jdoubleArray out, jintArray len) {
    if (!out || !len || (*env)->GetArrayLength(env, out) < 4 || (*env)->GetArrayLength(env, len) < 1
            || w <= 0 || h <= 0 || fov_h <= 0 || fov_v <= 0) return ERR_ARG;
    jdouble k[4] = {
        w / 2.0 / tan(fov_h * M_PI / 360.0), h / 2.0 / tan(fov_v * M_PI / 360.0), w / 2.0, h / 2.0 };
    jint n = 4;
    (*env)->SetDoubleArrayRegion(env, out, 0, 4, k);
    (*env)->SetIntArrayRegion(env, len, 0, 1, &n);
    return OK;
}

/* A 4x4 row-major camera-to-head transform: no rotation, offset half the baseline along x. */
static int fill_extrinsics(JNIEnv *env, jdoubleArray out, jintArray len, double x) {
    if (!out || !len || (*env)->GetArrayLength(env, out) < 16 || (*env)->GetArrayLength(env, len) < 1) return ERR_ARG;
    jdouble m[16] = { 1, 0, 0, x, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    jint n = 16;
    (*env)->SetDoubleArrayRegion(env, out, 0, 16, m);
    (*env)->SetIntArrayRegion(env, len, 0, 1, &n);
    return OK;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_getCameraExtrinsics(JNIEnv *env, jobject thiz,
        jdoubleArray left, jintArray left_len, jdoubleArray right, jintArray right_len) {
    int r = fill_extrinsics(env, left, left_len, -BASELINE_M / 2);
    return r != OK ? r : fill_extrinsics(env, right, right_len, BASELINE_M / 2);
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_setCallback(JNIEnv *env, jobject thiz, jobject cb) {
    if (!cb) return ERR_ARG;
    if (callback) (*env)->DeleteGlobalRef(env, callback);
    callback = (*env)->NewGlobalRef(env, cb);
    (*env)->GetJavaVM(env, &vm);
    return OK;
}

static void *open_camera(void *arg) {
    JNIEnv *env;
    opened = 1;
    if ((*vm)->AttachCurrentThread(vm, (void **)&env, NULL) != JNI_OK) return NULL;
    jclass cls = (*env)->GetObjectClass(env, callback);
    (*env)->CallVoidMethod(env, callback, (*env)->GetMethodID(env, cls, "onCameraOpened", "(I)V"), OK);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_openCameraAsync(JNIEnv *env, jobject thiz) {
    pthread_t t;
    if (!configured || !callback || opened) return ERR_STATE;
    if (pthread_create(&t, NULL, open_camera, NULL) != 0) return ERR_STATE;
    pthread_detach(t);
    return OK;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_closeCamera(JNIEnv *env, jobject thiz) {
    if (!opened) return ERR_STATE;
    opened = previewing = recording = 0;
    return OK;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_enableImageEnhancement(JNIEnv *env, jobject thiz, jboolean enable) {
    return OK;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_enableEIS(JNIEnv *env, jobject thiz, jboolean enable) {
    return OK;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_startPreview(JNIEnv *env, jobject thiz, jobject surface, jint mode, jint w, jint h) {
    if (w <= 0 || h <= 0) return ERR_ARG;
    if (!opened) return ERR_STATE;
    previewing = 1;
    return OK;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_stopPreview(JNIEnv *env, jobject thiz) {
    if (!previewing) return ERR_STATE;
    previewing = recording = 0;
    return OK;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_startRecord(JNIEnv *env, jobject thiz, jstring path) {
    if (!path) return ERR_ARG;
    if (!previewing || recording) return ERR_STATE;
    recording = 1;
    return OK;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_stopRecord(JNIEnv *env, jobject thiz) {
    if (!recording) return ERR_STATE;
    recording = 0;
    return OK;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_takePicture(JNIEnv *env, jobject thiz, jstring path) {
    if (!path) return ERR_ARG;
    return previewing ? OK : ERR_STATE;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_reset(JNIEnv *env, jobject thiz) {
    configured = opened = previewing = recording = 0;
    return OK;
}

JNIEXPORT jint JNICALL Java_com_ralrara_capturelib_PXRCamera_release(JNIEnv *env, jobject thiz) {
    Java_com_ralrara_capturelib_PXRCamera_reset(env, thiz);
    if (callback) (*env)->DeleteGlobalRef(env, callback);
    callback = NULL;
    return OK;
}
