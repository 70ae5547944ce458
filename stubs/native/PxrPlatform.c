/* Stand-in for the headset platform library libPxrPlatform.so (a device library that can't be had).
 * It takes the battery and log levels that SysActivity reports and keeps the last of each, with a
 * count of battery reports, for PxrPlatformProbe (stubs/) to read back. */
#include <jni.h>

static jint last_battery = -1;
static jint battery_reports = 0;
static jint last_log_level = -100;

JNIEXPORT void JNICALL Java_com_brilerel_aosoperation_SysActivity_NativeBatteryChange(JNIEnv *env, jclass cls, jint level) {
    last_battery = level;
    battery_reports++;
}

JNIEXPORT void JNICALL Java_com_brilerel_aosoperation_SysActivity_NativeLogLevelChange(JNIEnv *env, jclass cls, jint level) {
    last_log_level = level;
}

JNIEXPORT jint JNICALL Java_com_brilerel_aosoperation_PxrPlatformProbe_lastBatteryLevel(JNIEnv *env, jclass cls) {
    return last_battery;
}

JNIEXPORT jint JNICALL Java_com_brilerel_aosoperation_PxrPlatformProbe_batteryReports(JNIEnv *env, jclass cls) {
    return battery_reports;
}

JNIEXPORT jint JNICALL Java_com_brilerel_aosoperation_PxrPlatformProbe_lastLogLevel(JNIEnv *env, jclass cls) {
    return last_log_level;
}
