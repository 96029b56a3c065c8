/*
 * libmyplay: the native half of com.zendevo.myplay.api.ApiClient.
 * getChess(s, context) signs a request: the lower-case hex MD5 of s.
 * getInfoMd(context) is the lower-case hex MD5 of the context's package name.
 * The digest itself is taken from java.security.MessageDigest.
 */
#include <jni.h>
#include <string.h>

static jstring md5_hex(JNIEnv *env, jstring text) {
	static const char HEX[] = "0123456789abcdef";
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
	jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, text, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
	jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
	jmethodID getInstance = (*env)->GetStaticMethodID(env, digestClass, "getInstance",
			"(Ljava/lang/String;)Ljava/security/MessageDigest;");
	jobject md = (*env)->CallStaticObjectMethod(env, digestClass, getInstance, (*env)->NewStringUTF(env, "MD5"));
	jmethodID digest = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
	jbyteArray sum = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, bytes);
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	jbyte raw[16];
	char out[33];
	(*env)->GetByteArrayRegion(env, sum, 0, 16, raw);
	for (int i = 0; i < 16; i++) {
		out[2 * i] = HEX[(raw[i] >> 4) & 0x0f];
		out[2 * i + 1] = HEX[raw[i] & 0x0f];
	}
	out[32] = '\0';
	return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_zendevo_myplay_api_ApiClient_getChess(JNIEnv *env, jobject self, jstring s, jobject context) {
	return md5_hex(env, s == NULL ? (*env)->NewStringUTF(env, "") : s);
}

JNIEXPORT jstring JNICALL Java_com_zendevo_myplay_api_ApiClient_getInfoMd(JNIEnv *env, jobject self, jobject context) {
	jclass contextClass = (*env)->GetObjectClass(env, context);
	jmethodID getPackageName = (*env)->GetMethodID(env, contextClass, "getPackageName", "()Ljava/lang/String;");
	jstring name = (jstring) (*env)->CallObjectMethod(env, context, getPackageName);
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	return md5_hex(env, name);
}
