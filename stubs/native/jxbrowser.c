/*
 * Stand-in for the native library behind SafariEngine's native methods: each one forwards to the
 * static method of the same name on the WebKit stand-in's Java side, WebKitHost, with the engine
 * as an added first argument. An exception thrown there stays pending and reaches the caller.
 */
#include <jni.h>

#define F(name) Java_com_teamdev_jxbrowser_webkit_SafariEngine_##name
#define ENGINE "(Ljava/lang/Object;"
#define STRING "Ljava/lang/String;"

/* Finds the WebKitHost method; NULL (an exception pending) when there is none. */
static jmethodID method(JNIEnv *env, jclass *host, const char *name, const char *signature) {
    *host = (*env)->FindClass(env, "com/teamdev/jxbrowser/webkit/webkit/WebKitHost");
    return *host == NULL ? NULL : (*env)->GetStaticMethodID(env, *host, name, signature);
}

/* The body of a forwarding function that answers the result of type Type (0 on failure). */
#define RETURN(Type, name, signature, ...) \
    jclass host; \
    jmethodID m = method(env, &host, name, ENGINE signature); \
    return m == NULL ? 0 : (*env)->CallStatic##Type##Method(env, host, m, self, ##__VA_ARGS__)

#define CALL(name, signature, ...) \
    jclass host; \
    jmethodID m = method(env, &host, name, ENGINE signature); \
    if (m != NULL) (*env)->CallStaticVoidMethod(env, host, m, self, ##__VA_ARGS__)

JNIEXPORT jlong JNICALL F(createWebView)(JNIEnv *env, jobject self) {
    RETURN(Long, "createWebView", ")J");
}

JNIEXPORT void JNICALL F(requestFocus)(JNIEnv *env, jobject self, jlong id) {
    CALL("requestFocus", "J)V", id);
}

JNIEXPORT jboolean JNICALL F(back)(JNIEnv *env, jobject self, jlong id) {
    RETURN(Boolean, "back", "J)Z", id);
}

JNIEXPORT jboolean JNICALL F(forward)(JNIEnv *env, jobject self, jlong id) {
    RETURN(Boolean, "forward", "J)Z", id);
}

JNIEXPORT void JNICALL F(unlockWebView)(JNIEnv *env, jobject self, jlong id) {
    CALL("unlockWebView", "J)V", id);
}

JNIEXPORT void JNICALL F(lockWebView)(JNIEnv *env, jobject self, jlong id) {
    CALL("lockWebView", "J)V", id);
}

JNIEXPORT jstring JNICALL F(getHTML)(JNIEnv *env, jobject self, jlong id) {
    RETURN(Object, "getHTML", "J)" STRING, id);
}

JNIEXPORT jstring JNICALL F(executeScript)(JNIEnv *env, jobject self, jlong id, jstring script) {
    RETURN(Object, "executeScript", "J" STRING ")" STRING, id, script);
}

JNIEXPORT void JNICALL F(disposeWebView)(JNIEnv *env, jobject self, jlong id) {
    CALL("disposeWebView", "J)V", id);
}

JNIEXPORT void JNICALL F(repaint)(JNIEnv *env, jobject self, jlong id) {
    CALL("repaint", "J)V", id);
}

JNIEXPORT jlong JNICALL F(getImage)(JNIEnv *env, jobject self, jlong id) {
    RETURN(Long, "getImage", "J)J", id);
}

JNIEXPORT jlong JNICALL F(addDOMEventListener)(JNIEnv *env, jobject self, jlong webView, jlong nodePointer,
                                               jstring type, jboolean useCapture) {
    RETURN(Long, "addDOMEventListener", "JJ" STRING "Z)J", webView, nodePointer, type, useCapture);
}

JNIEXPORT void JNICALL F(removeDOMEventListener)(JNIEnv *env, jobject self, jlong webView, jlong nodePointer,
                                                 jlong listenerId, jstring type, jboolean useCapture) {
    CALL("removeDOMEventListener", "JJJ" STRING "Z)V", webView, nodePointer, listenerId, type, useCapture);
}

JNIEXPORT jlong JNICALL F(registerJavaScriptJavaBridge)(JNIEnv *env, jobject self, jlong id) {
    RETURN(Long, "registerJavaScriptJavaBridge", "J)J", id);
}

JNIEXPORT void JNICALL F(unregisterJavaScriptJavaBridge)(JNIEnv *env, jobject self, jlong id, jlong pointer) {
    CALL("unregisterJavaScriptJavaBridge", "JJ)V", id, pointer);
}

JNIEXPORT jboolean JNICALL F(print)(JNIEnv *env, jobject self, jlong id) {
    RETURN(Boolean, "print", "J)Z", id);
}

JNIEXPORT void JNICALL F(runLoop)(JNIEnv *env, jobject self, jdouble interval) {
    CALL("runLoop", "D)V", interval);
}

/* The static native method: no engine to pass. */
JNIEXPORT void JNICALL F(removeAllCachedResponses)(JNIEnv *env, jclass engineClass) {
    jclass host;
    jmethodID m = method(env, &host, "removeAllCachedResponses", "()V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, host, m);
}
