/*
 * Stand-in for the native library ursandroidcore (the JNI side of
 * com.netease.loginapi.util.NELoginJni), which cannot be had here. It holds no value of its own:
 * getConsts(n) answers the Java system property "ursandroidcore.const.<n>" and isEmulator answers
 * the property "ursandroidcore.emulator", both set by the host (see stubs/java, SignInStandIn).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) return NULL;
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) return NULL;
    jstring key = (*env)->NewStringUTF(env, name);
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
}

JNIEXPORT jstring JNICALL
Java_com_netease_loginapi_util_NELoginJni_getConsts(JNIEnv *env, jclass cls, jint index) {
    char name[64];
    snprintf(name, sizeof(name), "ursandroidcore.const.%d", (int) index);
    return property(env, name);
}

JNIEXPORT jboolean JNICALL
Java_com_netease_loginapi_util_NELoginJni_isEmulator(JNIEnv *env, jclass cls, jobject context) {
    jstring value = property(env, "ursandroidcore.emulator");
    if (value == NULL) return JNI_FALSE;
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    jboolean result = text != NULL && strcmp(text, "true") == 0 ? JNI_TRUE : JNI_FALSE;
    if (text != NULL) (*env)->ReleaseStringUTFChars(env, value, text);
    return result;
}
