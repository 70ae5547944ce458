/* Stand-in for libpolarisPicStitch.so, the panorama stitcher behind com.ixleto.PicStitch.POLARISPicStitch
 * (an image engine that can't be had). It doesn't blend: it lays the pictures side by side in a new
 * ARGB_8888 Bitmap, each picture spanning the horizontal field of view set by setPicStitchParam,
 * and describes the result as the angle point string "x:angle;..." (one point per picture edge).
 * getAngle maps a point picked in a view of the given size to its angle along that string. */
#include <stdio.h>
#include "jni_stub.h"

#define T(name) Java_com_ixleto_PicStitch_POLARISPicStitch_##name

struct stitcher {
    float hfov, vfov;
    char points[2048];
};

#define ST(h) ((struct stitcher *)(intptr_t)(h))

JNIEXPORT jlong JNICALL T(createPicStitchNative)(JNIEnv *env, jobject thiz) {
    return (jlong)(intptr_t)calloc(1, sizeof(struct stitcher));
}

JNIEXPORT void JNICALL T(deletePicStitchNative)(JNIEnv *env, jobject thiz, jlong h) {
    free(ST(h));
}

JNIEXPORT void JNICALL T(setPicStitchParamNative)(JNIEnv *env, jobject thiz, jlong h, jfloat hfov, jfloat vfov) {
    ST(h)->hfov = hfov;
    ST(h)->vfov = vfov;
}

JNIEXPORT jstring JNICALL T(getAngleArrayStringNative)(JNIEnv *env, jobject thiz, jlong h) {
    return (*env)->NewStringUTF(env, ST(h)->points);
}

JNIEXPORT jobject JNICALL T(getStitchBitmapWithBitmapsNative)(JNIEnv *env, jobject thiz, jlong h, jobjectArray pictures) {
    struct stitcher *s = ST(h);
    jsize n = pictures != NULL ? (*env)->GetArrayLength(env, pictures) : 0;
    jclass bmp = (*env)->FindClass(env, "android/graphics/Bitmap");
    jmethodID get_w = (*env)->GetMethodID(env, bmp, "getWidth", "()I");
    jmethodID get_h = (*env)->GetMethodID(env, bmp, "getHeight", "()I");
    jmethodID get_px = (*env)->GetMethodID(env, bmp, "getPixels", "([IIIIIII)V");
    jmethodID set_px = (*env)->GetMethodID(env, bmp, "setPixels", "([IIIIIII)V");
    jint total_w = 0, max_h = 0;
    if (n == 0) return NULL;
    for (jsize i = 0; i < n; i++) {
        jobject pic = (*env)->GetObjectArrayElement(env, pictures, i);
        if (pic == NULL) return NULL;
        jint w = (*env)->CallIntMethod(env, pic, get_w), ht = (*env)->CallIntMethod(env, pic, get_h);
        total_w += w;
        if (ht > max_h) max_h = ht;
    }
    jclass config_cls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, config_cls,
        (*env)->GetStaticFieldID(env, config_cls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject out = (*env)->CallStaticObjectMethod(env, bmp,
        (*env)->GetStaticMethodID(env, bmp, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
        total_w, max_h, argb);
    jint x = 0;
    size_t len = 0;
    s->points[0] = 0;
    for (jsize i = 0; i < n; i++) {
        jobject pic = (*env)->GetObjectArrayElement(env, pictures, i);
        jint w = (*env)->CallIntMethod(env, pic, get_w), ht = (*env)->CallIntMethod(env, pic, get_h);
        jintArray px = (*env)->NewIntArray(env, w * ht);
        (*env)->CallVoidMethod(env, pic, get_px, px, 0, w, 0, 0, w, ht);
        (*env)->CallVoidMethod(env, out, set_px, px, 0, w, x, 0, w, ht);
        (*env)->DeleteLocalRef(env, px);
        len += snprintf(s->points + len, sizeof s->points - len, "%d:%g;", x, i * s->hfov);
        x += w;
        if (len >= sizeof s->points) return NULL;
    }
    snprintf(s->points + len, sizeof s->points - len, "%d:%g", x, n * s->hfov);
    return out;
}

/* (x, y) was picked in a view of view_w x view_h showing the whole panorama. Returns 0 and sets
 * result.angleValue, or -1 when the point string holds fewer than two points or the view has no width. */
JNIEXPORT jint JNICALL T(getAngleNative)(JNIEnv *env, jobject thiz, jint index, jfloat x, jfloat y, jfloat view_w,
                                        jfloat view_h, jstring points, jobject result) {
    char buf[2048];
    float px[256], angle[256];
    int n = 0, used;
    stub_copy(env, points, buf, sizeof buf);
    for (const char *p = buf; n < 256 && sscanf(p, "%f:%f%n", &px[n], &angle[n], &used) == 2; n++) {
        p += used;
        if (*p == ';') p++;
    }
    if (n < 2 || view_w <= 0) return -1;
    float at = x / view_w * px[n - 1];
    int i = 1;
    while (i < n - 1 && at > px[i]) i++;
    float value = angle[i - 1] + (at - px[i - 1]) / (px[i] - px[i - 1]) * (angle[i] - angle[i - 1]);
    jclass cls = (*env)->GetObjectClass(env, result);
    (*env)->SetFloatField(env, result, (*env)->GetFieldID(env, cls, "angleValue", "F"), value);
    return 0;
}
