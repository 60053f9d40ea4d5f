/* Stand-in for the native libypw behind com.netease.gamecenter.util.JniUtils: holds no key, answers empty strings. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_netease_gamecenter_util_JniUtils_getURSServerPubKey(JNIEnv *env, jclass cls, jobject context) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_netease_gamecenter_util_JniUtils_getURSClientPriKey(JNIEnv *env, jclass cls, jobject context) {
    return (*env)->NewStringUTF(env, "");
}
