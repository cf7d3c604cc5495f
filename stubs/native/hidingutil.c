/*
 * Stand-in for the app's missing native library "hidingutil" (HidingUtil.java).
 * It only hands on values from the environment, read at call time ("" if unset):
 * get() -> HIDINGUTIL_KEY, getDataForRetrofit() -> HIDINGUTIL_RETROFIT_DATA.
 */
#include <jni.h>
#include <stdlib.h>

static jstring env_str(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL Java_com_dalvofen_periodcalendar_HidingUtil_get(JNIEnv *env, jobject self) {
    return env_str(env, "HIDINGUTIL_KEY");
}

JNIEXPORT jstring JNICALL Java_com_dalvofen_periodcalendar_HidingUtil_getDataForRetrofit(JNIEnv *env, jobject self) {
    return env_str(env, "HIDINGUTIL_RETROFIT_DATA");
}
