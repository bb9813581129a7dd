/* Stand-in for the native game (libgame.so run by the Cocos2d-x engine): JniCallback's natives,
 * each reporting what reached the game as one line on Java's System.out. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  jobject out = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
  jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
  (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static const char *str(JNIEnv *env, jstring s) {
  return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

JNIEXPORT void JNICALL Java_cn_vn_gamesdk_jni_JniCallback_nativeLoginResultCallback(JNIEnv *env, jclass cls,
    jint code, jstring signedData, jstring signString) {
  const char *id = str(env, signedData), *token = str(env, signString);
  char buf[1024];
  snprintf(buf, sizeof buf, "game: login code=%d id=%s token=%s", (int) code, id ? id : "null", token ? token : "null");
  if (id) (*env)->ReleaseStringUTFChars(env, signedData, id);
  if (token) (*env)->ReleaseStringUTFChars(env, signString, token);
  say(env, buf);
}

JNIEXPORT void JNICALL Java_cn_vn_gamesdk_jni_JniCallback_nativeLogoutCallback(JNIEnv *env, jclass cls, jint code) {
  char buf[64];
  snprintf(buf, sizeof buf, "game: logout code=%d", (int) code);
  say(env, buf);
}

JNIEXPORT void JNICALL Java_cn_vn_gamesdk_jni_JniCallback_nativePayCallback(JNIEnv *env, jclass cls, jint code) {
  char buf[64];
  snprintf(buf, sizeof buf, "game: pay code=%d", (int) code);
  say(env, buf);
}
