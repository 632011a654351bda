/* Stand-in for the device server library libsmartHomeDS: DsRemoteService.CallDS hands its
   String[] to standin.DeviceServer.call and returns that reply. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_landario_ds_service_DsRemoteService_CallDS(JNIEnv *env, jclass cls, jobjectArray args) {
    jclass k = (*env)->FindClass(env, "standin/DeviceServer");
    if (!k) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, k, "call", "([Ljava/lang/String;)Ljava/lang/String;");
    if (!m) return NULL;
    return (jstring)(*env)->CallStaticObjectMethod(env, k, m, args);
}
