/* The app's native library: hands GPSCheater two build settings (pom.xml properties api.url and key.middle). */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_net_garvilia_app_gpscheater_GPSCheater_getURL(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, API_URL);
}

JNIEXPORT jstring JNICALL Java_net_garvilia_app_gpscheater_GPSCheater_getMiddlePart(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, KEY_MIDDLE);
}
