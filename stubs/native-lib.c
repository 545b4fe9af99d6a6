/*
 * Stand-in for the app's native library "native-lib", which is not in the tree. The real one
 * returns the app's ad ids; those are not known, so this returns five placeholder parts joined by
 * "::" in the order FireBaseInitializeApp reads them (publisher, app, banner, interstitial, native).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_telvoto_apps_mobile_hardware_test_application_FireBaseInitializeApp_StringAdmobCode(JNIEnv *env, jobject self) {
    (void) self;
    return (*env)->NewStringUTF(env, "placeholder-publisher::placeholder-app::placeholder-banner::placeholder-interstitial::placeholder-native");
}
