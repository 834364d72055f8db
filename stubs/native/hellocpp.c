/*
 * Stand-in for libhellocpp, the game's native side (Cocos2d-x, C++) that the natives of
 * com.galderel.helper.JniHelper reach. Each native shows what reached it: printed through the JVM's
 * System.out and logged through android.util.Log under the tag "hellocpp", as the game would log it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void show(JNIEnv *env, const char *fmt, ...) {
    char msg[256];
    va_list args;
    va_start(args, fmt);
    vsnprintf(msg, sizeof msg, fmt, args);
    va_end(args);
    char line[280];
    snprintf(line, sizeof line, "hellocpp: %s", msg);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
            "println", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, line));
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "hellocpp"), (*env)->NewStringUTF(env, msg));
}

#define INT_NATIVE(name) \
    JNIEXPORT void JNICALL Java_com_galderel_helper_JniHelper_##name(JNIEnv *env, jclass cls, jint value) { \
        show(env, #name " %d", (int) value); \
    }
#define VOID_NATIVE(name) \
    JNIEXPORT void JNICALL Java_com_galderel_helper_JniHelper_##name(JNIEnv *env, jclass cls) { \
        show(env, #name); \
    }

INT_NATIVE(changeScreen)
INT_NATIVE(pressureInput)
INT_NATIVE(setBleScanStatus)
INT_NATIVE(setBleConnectStatus)
INT_NATIVE(setBleServiceStatus)
INT_NATIVE(setBleBettLevel)
VOID_NATIVE(exit)
VOID_NATIVE(platformResume)
VOID_NATIVE(platformPause)
VOID_NATIVE(platformTerminate)

JNIEXPORT void JNICALL Java_com_galderel_helper_JniHelper_foundDevice(JNIEnv *env, jclass cls, jstring name, jstring address) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *a = (*env)->GetStringUTFChars(env, address, NULL);
    show(env, "foundDevice %s %s", n, a);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, address, a);
}

JNIEXPORT void JNICALL Java_com_galderel_helper_JniHelper_verifyDevices(JNIEnv *env, jclass cls, jintArray randoms, jintArray response) {
    jint r[4] = {0}, s[4] = {0};
    if ((*env)->GetArrayLength(env, randoms) >= 4 && (*env)->GetArrayLength(env, response) >= 4) {
        (*env)->GetIntArrayRegion(env, randoms, 0, 4, r);
        (*env)->GetIntArrayRegion(env, response, 0, 4, s);
    }
    show(env, "verifyDevices %d,%d,%d,%d %d,%d,%d,%d", r[0], r[1], r[2], r[3], s[0], s[1], s[2], s[3]);
}
