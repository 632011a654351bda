/* Stand-in for the intercom CAP call stack library libcmxCaller: each native of cmxCallerService
   and DemoGLSurfaceView hands its arguments to the static method of standin.CapStack named like it
   without "native" (nativeInitCAP -> initCAP) and returns that method's int. */
#include <jni.h>
#include <stdarg.h>

static jint call(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass k = (*env)->FindClass(env, "standin/CapStack");
    if (!k) return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, k, name, sig);
    if (!m) return -1;
    va_list a;
    va_start(a, sig);
    jint r = (*env)->CallStaticIntMethodV(env, k, m, a);
    va_end(a);
    return r;
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeVStop(JNIEnv *env, jclass cls, jint h) {
    return call(env, "vStop", "(I)I", h);
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeVReStart(JNIEnv *env, jclass cls, jint h) {
    return call(env, "vReStart", "(I)I", h);
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeAudioStop(JNIEnv *env, jclass cls, jint h) {
    return call(env, "audioStop", "(I)I", h);
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeAudioStart(JNIEnv *env, jclass cls, jint h) {
    return call(env, "audioStart", "(I)I", h);
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeVideoDecoderStop(JNIEnv *env, jclass cls, jint h) {
    return call(env, "videoDecoderStop", "(I)I", h);
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeVideoDecoderStart(JNIEnv *env, jclass cls, jint h) {
    return call(env, "videoDecoderStart", "(I)I", h);
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeCallClose(JNIEnv *env, jclass cls, jint h) {
    return call(env, "callClose", "(I)I", h);
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeCallAccept(JNIEnv *env, jclass cls, jint h) {
    return call(env, "callAccept", "(I)I", h);
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeCallReject(JNIEnv *env, jclass cls, jint h) {
    return call(env, "callReject", "(I)I", h);
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeSendDtmf(JNIEnv *env, jclass cls, jchar key) {
    return call(env, "sendDtmf", "(C)I", key);
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeInit(JNIEnv *env, jclass cls) {
    return call(env, "init", "()I");
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeSetCmxAudioLevelTrack(JNIEnv *env, jclass cls, jint level) {
    return call(env, "setCmxAudioLevelTrack", "(I)I", level);
}

JNIEXPORT void JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeUnInit(JNIEnv *env, jclass cls) {
    call(env, "unInit", "()I");
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeInitCAP(JNIEnv *env, jclass cls, jstring id, jstring parentId, jstring url, jint wait) {
    return call(env, "initCAP", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)I", id, parentId, url, wait);
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeExtraInfo(JNIEnv *env, jclass cls, jstring info) {
    return call(env, "extraInfo", "(Ljava/lang/String;)I", info);
}

JNIEXPORT void JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeUnInitCAP(JNIEnv *env, jclass cls) {
    call(env, "unInitCAP", "()I");
}

JNIEXPORT jint JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeRead(JNIEnv *env, jclass cls, jshortArray b) {
    return call(env, "read", "([S)I", b);
}

JNIEXPORT void JNICALL Java_com_landario_cmxExtCaller_cmxCallerService_nativeWrite(JNIEnv *env, jclass cls, jshortArray b, jint len) {
    call(env, "write", "([SI)I", b, len);
}

JNIEXPORT void JNICALL Java_com_landario_cmxExtCaller_DemoGLSurfaceView_nativeRender(JNIEnv *env, jclass cls) {
    call(env, "render", "()I");
}

JNIEXPORT void JNICALL Java_com_landario_cmxExtCaller_DemoGLSurfaceView_nativeResize(JNIEnv *env, jclass cls, jint w, jint h) {
    call(env, "resize", "(II)I", w, h);
}
