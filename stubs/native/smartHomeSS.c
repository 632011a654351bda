/* Stand-in for the system server library libsmartHomeSS: SystemService.CallCV and CallMM hand
   their String[] to standin.SystemServer.callCV / callMM and return that reply. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_landario_ss_service_SystemService_CallCV(JNIEnv *env, jclass cls, jobjectArray a) {
    jclass k = (*env)->FindClass(env, "standin/SystemServer");
    if (!k) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, k, "callCV", "([Ljava/lang/String;)Ljava/lang/String;");
    if (!m) return NULL;
    return (jstring)(*env)->CallStaticObjectMethod(env, k, m, a);
}

JNIEXPORT jint JNICALL Java_com_landario_ss_service_SystemService_CallMM(JNIEnv *env, jclass cls, jobjectArray a) {
    jclass k = (*env)->FindClass(env, "standin/SystemServer");
    if (!k) return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, k, "callMM", "([Ljava/lang/String;)I");
    if (!m) return -1;
    return (*env)->CallStaticIntMethod(env, k, m, a);
}
