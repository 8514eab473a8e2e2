/*
 * Stand-in for libShowScreenMainwork (outside code that can't be had here): the natives of
 * belrenor.nt.ShowScreenJNIBinder that the app calls, for running it on a JVM.
 *
 * The video renderer, the RTSP player and the recorder are a renderer and devices that are not here:
 * setAudioEnable only answers 0 (OK); SetSurfaceView with a surface in RTSP mode raises
 * NEV_RTSP_DATA_COMING (posted, as the player does when the camera's data comes), else answers 0;
 * StartRecord/StopRecord write a clip file (an MP4 with no samples) into
 * <external storage>/CastController/video/, where ShortVideoRecordFragment looks.
 * SendRemoteControlData goes to the box stand-in as a MODEL_SHOW frame. FastCopy copies the pixels
 * through the Bitmaps' own Java methods (there is no libjnigraphics on a JVM).
 * JNIJTCPostMessageFeedback is the main-thread end of the hop EBoxMainwork.c uses for EboxJNIBinder
 * events (standin.h).
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/time.h>
#include <time.h>

#include "standin.h"

/* ShowScreenJNIBinder.NaEvtType's ordinal for "the RTSP camera's data has come" */
#define NEV_RTSP_DATA_COMING 5

static FILE *g_record;

static int clear_exception(JNIEnv *env)
{
	if (!(*env)->ExceptionCheck(env))
		return 0;
	(*env)->ExceptionDescribe(env);
	(*env)->ExceptionClear(env);
	return 1;
}

JNIEXPORT void JNICALL Java_belrenor_nt_ShowScreenJNIBinder_JNIJTCPostMessageFeedback(JNIEnv *env, jobject thiz,
	jint msg, jint w, jint l)
{
	(void)thiz;
	if (msg != STANDIN_MSG_NOTIFY)
		return;
	struct standin_notify *n = (struct standin_notify *)(uintptr_t)((uint64_t)(uint32_t)l << 32 | (uint32_t)w);
	if (!n || n->magic != STANDIN_NOTIFY_MAGIC)
		return;
	jbyteArray a = (*env)->NewByteArray(env, n->len);
	if (a) {
		if (n->len > 0)
			(*env)->SetByteArrayRegion(env, a, 0, n->len, (const jbyte *)n->data);
		(*env)->CallVoidMethod(env, n->target, n->notify, n->event, a);
		(*env)->DeleteLocalRef(env, a);
	}
	clear_exception(env);
	n->magic = 0;
	(*env)->DeleteGlobalRef(env, n->target);
	free(n);
}

JNIEXPORT jint JNICALL Java_belrenor_nt_ShowScreenJNIBinder_JNIJTCSetSurfaceView(JNIEnv *env, jobject thiz,
	jobject surface, jboolean rtsp, jstring url, jstring user, jstring pwd)
{
	(void)url; (void)user; (void)pwd;
	if (!surface || !rtsp)
		return 0;
	/* The camera's first data "comes" once the player has a surface: ShowScreenJNIBinder's
	 * NaEvtType NEV_RTSP_DATA_COMING, through its own post-message hop. */
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID notify = (*env)->GetMethodID(env, cls, "JNICTJNativeNotify", "(I[B)V");
	jmethodID post = notify ? (*env)->GetMethodID(env, cls, "JNICTJPostMessage", "(III)V") : NULL;
	if (post)
		standin_post(env, thiz, post, thiz, notify, NEV_RTSP_DATA_COMING, NULL, 0);
	else
		clear_exception(env);
	return 0;
}

JNIEXPORT jint JNICALL Java_belrenor_nt_ShowScreenJNIBinder_JNIJTCsetAudioEnable(JNIEnv *env, jobject thiz, jboolean enable)
{
	(void)env; (void)thiz; (void)enable;
	return 0;
}

JNIEXPORT void JNICALL Java_belrenor_nt_ShowScreenJNIBinder_JNIJTCSendRemoteControlData(JNIEnv *env, jobject thiz,
	jbyteArray data, jint count)
{
	(void)thiz;
	jclass ebox = (*env)->FindClass(env, "belrenor/nt/EboxJNIBinder");
	jmethodID send = ebox ? (*env)->GetStaticMethodID(env, ebox, "JNIJTCSendModelData",
		"(I[BIII[Ljava/lang/String;)V") : NULL;
	if (send)
		(*env)->CallStaticVoidMethod(env, ebox, send, (jint)MODEL_SHOW, data, count, (jint)0, (jint)2, NULL);
	clear_exception(env);
}

static void put_be32(unsigned char *p, uint32_t v)
{
	p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

/* <Environment.getExternalStorageDirectory().getPath()>/CastController/video/ */
static int video_folder(JNIEnv *env, char *out, size_t size)
{
	jclass envc = (*env)->FindClass(env, "android/os/Environment");
	jmethodID get = envc ? (*env)->GetStaticMethodID(env, envc, "getExternalStorageDirectory", "()Ljava/io/File;") : NULL;
	jobject dir = get ? (*env)->CallStaticObjectMethod(env, envc, get) : NULL;
	if (clear_exception(env) || !dir)
		return -1;
	jmethodID path = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dir), "getPath", "()Ljava/lang/String;");
	jstring s = path ? (*env)->CallObjectMethod(env, dir, path) : NULL;
	if (clear_exception(env) || !s)
		return -1;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	if (!c) {
		clear_exception(env);
		return -1;
	}
	snprintf(out, size, "%s/CastController/video/", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return 0;
}

JNIEXPORT jint JNICALL Java_belrenor_nt_ShowScreenJNIBinder_JNIJTCStartRecord(JNIEnv *env, jobject thiz)
{
	(void)thiz;
	char folder[1024], file[1200], stamp[32];
	if (g_record || video_folder(env, folder, sizeof folder))
		return -1;
	struct timeval tv;
	struct tm tm;
	gettimeofday(&tv, NULL);
	localtime_r(&tv.tv_sec, &tm);
	strftime(stamp, sizeof stamp, "%Y%m%d_%H%M%S", &tm);
	snprintf(file, sizeof file, "%sVID_%s_%03d.mp4", folder, stamp, (int)(tv.tv_usec / 1000));
	g_record = fopen(file, "wb");
	if (!g_record)
		return -1;
	/* ftyp box: isom, minor 0x200, compatible isom/mp41 */
	unsigned char ftyp[24] = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
		'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
	fwrite(ftyp, 1, sizeof ftyp, g_record);
	fflush(g_record);
	return 0;
}

JNIEXPORT jint JNICALL Java_belrenor_nt_ShowScreenJNIBinder_JNIJTCStopRecord(JNIEnv *env, jobject thiz)
{
	(void)env; (void)thiz;
	if (!g_record)
		return -1;
	unsigned char mdat[8];
	put_be32(mdat, 8);
	mdat[4] = 'm'; mdat[5] = 'd'; mdat[6] = 'a'; mdat[7] = 't';
	fwrite(mdat, 1, sizeof mdat, g_record);
	int r = fclose(g_record) == 0 ? 0 : -1;
	g_record = NULL;
	return r;
}

/* src.copyPixelsToBuffer(buf); buf.rewind(); dst.copyPixelsFromBuffer(buf) */
JNIEXPORT jint JNICALL Java_belrenor_nt_ShowScreenJNIBinder_JNIJTCFastCopy(JNIEnv *env, jclass cls, jobject src, jobject dst)
{
	(void)cls;
	if (!src || !dst)
		return -1;
	jclass bitmap = (*env)->GetObjectClass(env, src);
	jclass bytes = (*env)->FindClass(env, "java/nio/ByteBuffer");
	jclass buffer = (*env)->FindClass(env, "java/nio/Buffer");
	if (!bitmap || !bytes || !buffer) {
		clear_exception(env);
		return -1;
	}
	jmethodID count = NULL, to = NULL, from = NULL, allocate = NULL, rewind = NULL;
	if (!(count = (*env)->GetMethodID(env, bitmap, "getByteCount", "()I"))
			|| !(to = (*env)->GetMethodID(env, bitmap, "copyPixelsToBuffer", "(Ljava/nio/Buffer;)V"))
			|| !(from = (*env)->GetMethodID(env, bitmap, "copyPixelsFromBuffer", "(Ljava/nio/Buffer;)V"))
			|| !(allocate = (*env)->GetStaticMethodID(env, bytes, "allocate", "(I)Ljava/nio/ByteBuffer;"))
			|| !(rewind = (*env)->GetMethodID(env, buffer, "rewind", "()Ljava/nio/Buffer;"))) {
		clear_exception(env);
		return -1;
	}
	jint n = (*env)->CallIntMethod(env, src, count);
	jobject buf = clear_exception(env) ? NULL : (*env)->CallStaticObjectMethod(env, bytes, allocate, n);
	if (clear_exception(env) || !buf)
		return -1;
	int failed = 1;
	(*env)->CallVoidMethod(env, src, to, buf);
	if (!clear_exception(env)) {
		jobject r = (*env)->CallObjectMethod(env, buf, rewind);
		if (r)
			(*env)->DeleteLocalRef(env, r);
		if (!clear_exception(env)) {
			(*env)->CallVoidMethod(env, dst, from, buf);
			failed = clear_exception(env);
		}
	}
	(*env)->DeleteLocalRef(env, buf);
	return failed ? -1 : 0;
}
