/*
 * Stand-in for libAnnotation (outside code that can't be had here): the natives of
 * belrenor.nt.AnnotationJNIBinder that the app calls, for running it on a JVM.
 *
 * Compress/Uncompress use zlib. Compress's third argument is taken as the zlib level (GraphManager
 * passes 2); when the data does not shrink into dst, dst gets the data as it is and the result is
 * its length, which the caller takes for "not compressed".
 * SendAnnotationData sends the ANNO_PACKET to the box stand-in over EboxJNIBinder's connection (as
 * a MODEL_ANNOTATION frame); the box relays it back, and EBoxMainwork.c hands what comes back to
 * AnnotationJNIBinder.JNICTJPostMessage, whose Handler calls PostMessageFeedback on the main thread;
 * that delivers it to JNICTJPutFrame (nDataType, the packet, its length, the sender's address).
 */
#include <stdint.h>
#include <stdlib.h>
#include <zlib.h>

#include "standin.h"

static void clear_exception(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

JNIEXPORT jint JNICALL Java_belrenor_nt_AnnotationJNIBinder_JNIJTCCompress(JNIEnv *env, jclass cls,
	jbyteArray src, jbyteArray dst, jint level)
{
	(void)cls;
	if (!src || !dst)
		return 0;
	jsize slen = (*env)->GetArrayLength(env, src), dlen = (*env)->GetArrayLength(env, dst);
	jbyte *s = (*env)->GetByteArrayElements(env, src, NULL);
	jbyte *d = (*env)->GetByteArrayElements(env, dst, NULL);
	jint result = 0;
	if (s && d) {
		uLongf out = (uLongf)dlen;
		if (compress2((Bytef *)d, &out, (const Bytef *)s, (uLong)slen, level) == Z_OK) {
			result = (jint)out;
		} else {
			for (jsize i = 0; i < slen && i < dlen; i++)
				d[i] = s[i];
			result = slen;
		}
	}
	if (d)
		(*env)->ReleaseByteArrayElements(env, dst, d, 0);
	if (s)
		(*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
	clear_exception(env);
	return result;
}

JNIEXPORT jint JNICALL Java_belrenor_nt_AnnotationJNIBinder_JNIJTCUncompress(JNIEnv *env, jclass cls,
	jbyteArray src, jbyteArray dst)
{
	(void)cls;
	if (!src || !dst)
		return -1;
	jsize slen = (*env)->GetArrayLength(env, src), dlen = (*env)->GetArrayLength(env, dst);
	jbyte *s = (*env)->GetByteArrayElements(env, src, NULL);
	jbyte *d = (*env)->GetByteArrayElements(env, dst, NULL);
	jint result = -1;
	if (s && d) {
		uLongf out = (uLongf)dlen;
		if (uncompress((Bytef *)d, &out, (const Bytef *)s, (uLong)slen) == Z_OK)
			result = (jint)out;
	}
	if (d)
		(*env)->ReleaseByteArrayElements(env, dst, d, 0);
	if (s)
		(*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
	clear_exception(env);
	return result;
}

JNIEXPORT void JNICALL Java_belrenor_nt_AnnotationJNIBinder_JNIJTCSendAnnotationData(JNIEnv *env, jclass cls,
	jbyteArray data, jint len)
{
	(void)cls;
	jclass ebox = (*env)->FindClass(env, "belrenor/nt/EboxJNIBinder");
	jmethodID send = ebox ? (*env)->GetStaticMethodID(env, ebox, "JNIJTCSendModelData",
		"(I[BIII[Ljava/lang/String;)V") : NULL;
	if (send)
		(*env)->CallStaticVoidMethod(env, ebox, send, (jint)MODEL_ANNOTATION, data, len, (jint)0, (jint)2, NULL);
	clear_exception(env);
}

static jint get_le32(const unsigned char *p)
{
	return (jint)(p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24);
}

/* wParam/lParam: the two halves of a struct standin_notify (standin.h) whose notify is JNICTJPutFrame. */
JNIEXPORT void JNICALL Java_belrenor_nt_AnnotationJNIBinder_JNIJTCPostMessageFeedback(JNIEnv *env, jclass cls,
	jint msg, jint w, jint l)
{
	(void)cls;
	if (msg != STANDIN_MSG_NOTIFY)
		return;
	struct standin_notify *n = (struct standin_notify *)(uintptr_t)((uint64_t)(uint32_t)l << 32 | (uint32_t)w);
	if (!n || n->magic != STANDIN_NOTIFY_MAGIC)
		return;
	/* the sender's address: ELCSB_PACKET's 3rd int, ANNO_CMD_PACKET's 4th */
	int ipoff = n->event == 0 ? 8 : 12;
	jint ip = n->len >= ipoff + 4 ? get_le32(n->data + ipoff) : 0;
	jbyteArray a = (*env)->NewByteArray(env, n->len);
	if (a) {
		if (n->len > 0)
			(*env)->SetByteArrayRegion(env, a, 0, n->len, (const jbyte *)n->data);
		(*env)->CallVoidMethod(env, n->target, n->notify, n->event, a, n->len, ip);
		(*env)->DeleteLocalRef(env, a);
	}
	clear_exception(env);
	n->magic = 0;
	(*env)->DeleteGlobalRef(env, n->target);
	free(n);
}
