/* Stand-in for the native libsystem behind com.netease.gamecenter.service.Shadowsocks (Shadowsocks' daemon launcher):
 * exec would start the proxy process (ss-local) and tun2socks on the device; those are outside programs, so this stand-in
 * runs nothing and returns, which lets the app's VPN code run. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_netease_gamecenter_service_Shadowsocks_exec(JNIEnv *env, jclass cls, jstring cmd) {
}
