/*
 * Stand-in for the app's native library libyating-transcriber-lib.so, which is not in the
 * recovered source. App.onCreate loads it on every start; the current program calls nothing in
 * it. Its one function, stringFromJNI, hands the older version's Utils.kt the ASR service key:
 * the stand-in answers with the setting yating_asr_stand_in_key (the key that the replacement
 * server checks the older socket's auth challenge with), read through the running Application.
 * android-prep.sh builds it for the host JVM that runs Robolectric, and the pom puts it on the
 * tests' java.library.path.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_tw_welvivel_Yating_Transcriber_Utils_Utils_stringFromJNI(JNIEnv *env, jobject thiz) {
    jclass threadClass = (*env)->FindClass(env, "android/app/ActivityThread");
    jobject app = (*env)->CallStaticObjectMethod(env, threadClass,
        (*env)->GetStaticMethodID(env, threadClass, "currentApplication", "()Landroid/app/Application;"));
    jclass contextClass = (*env)->FindClass(env, "android/content/Context");
    jobject resources = (*env)->CallObjectMethod(env, app,
        (*env)->GetMethodID(env, contextClass, "getResources", "()Landroid/content/res/Resources;"));
    jobject packageName = (*env)->CallObjectMethod(env, app,
        (*env)->GetMethodID(env, contextClass, "getPackageName", "()Ljava/lang/String;"));
    jclass resourcesClass = (*env)->FindClass(env, "android/content/res/Resources");
    jint id = (*env)->CallIntMethod(env, resources,
        (*env)->GetMethodID(env, resourcesClass, "getIdentifier", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I"),
        (*env)->NewStringUTF(env, "yating_asr_stand_in_key"), (*env)->NewStringUTF(env, "string"), packageName);
    return (jstring) (*env)->CallObjectMethod(env, app,
        (*env)->GetMethodID(env, contextClass, "getString", "(I)Ljava/lang/String;"), id);
}
