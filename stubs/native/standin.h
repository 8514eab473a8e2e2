/*
 * Stand-in for the product's native libraries (outside code that can't be had here): what
 * EBoxMainwork.c, ShowScreenMainwork.c and Annotation.c share. Not the product's header.
 *
 * Frames between the native stand-in and the cast box stand-in (stubs/java/standin/box), both ways
 * over one TCP connection, all integers little-endian:
 *   u32 modelId | u32 payload length | 64-byte NUL-padded UTF-8 token | payload
 * The box's first frame on a new connection is a hello (model MODEL_NET, payload = the token it gives
 * this client); the library reports NEV_MODEL_NET_START_SUCCESS when it has it.
 */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define STANDIN_TOKEN_SIZE 64
#define STANDIN_HEADER_SIZE (8 + STANDIN_TOKEN_SIZE)

/* Model ids (ModuleHelper); MODEL_ANNOTATION is the id the stand-ins give annotation packets. */
#define MODEL_NET 1
#define MODEL_SHOW ((1 << 16) + 2)
#define MODEL_ANNOTATION ((1 << 16) + 3)

/*
 * The hop onto the main thread: the network thread hands an EboxJNIBinder event to
 * ShowScreenJNIBinder.JNICTJPostMessage(STANDIN_MSG_NOTIFY, low, high) (an annotation frame to
 * AnnotationJNIBinder.JNICTJPostMessage), where low/high are the two halves of a pointer to a struct
 * standin_notify; the binder's Handler then calls JNIJTCPostMessageFeedback on the main thread,
 * which delivers the event and frees the struct.
 */
#define STANDIN_MSG_NOTIFY 0x5EB0
#define STANDIN_NOTIFY_MAGIC 0x4E4F5446u

struct standin_notify {
	unsigned int magic;
	jobject target;     /* global ref to the EboxJNIBinder (the AnnotationJNIBinder, the ShowScreenJNIBinder) */
	jmethodID notify;   /* its JNICTJNativeNotify(I[B)V (JNICTJPutFrame(I[BII)V) */
	jint event;
	jint len;
	unsigned char data[];
};

/*
 * The sending end of the hop: wraps the event (a copy of data) for target's notify and hands it to
 * poster's JNICTJPostMessage. Should the post throw, the exception is cleared and the struct freed.
 */
static inline void standin_post(JNIEnv *env, jobject poster, jmethodID post, jobject target, jmethodID notify,
	jint event, const void *data, jint len)
{
	struct standin_notify *n = malloc(sizeof *n + len);
	if (!n)
		return;
	n->magic = STANDIN_NOTIFY_MAGIC;
	n->target = (*env)->NewGlobalRef(env, target);
	n->notify = notify;
	n->event = event;
	n->len = len;
	if (len > 0)
		memcpy(n->data, data, len);
	uintptr_t p = (uintptr_t)n;
	(*env)->CallVoidMethod(env, poster, post, (jint)STANDIN_MSG_NOTIFY, (jint)(uint32_t)p,
		(jint)(uint32_t)((uint64_t)p >> 32));
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		(*env)->DeleteGlobalRef(env, n->target);
		free(n);
	}
}

#endif
