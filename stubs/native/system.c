/* Stand-in for the native libsystem behind com.netease.gamecenter.service.Shadowsocks (Shadowsocks' daemon launcher):
 * exec would start the proxy process (ss-local) on the device; that process is an outside program, so this stand-in
 * runs nothing and returns, which lets the app's VPN code run. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_netease_gamecenter_service_Shadowsocks_exec(JNIEnv *env, jclass cls, jstring cmd) {
}
