/*
 * Stand-in for libEBoxMainwork (outside code that can't be had here): the natives of
 * belrenor.nt.EboxJNIBinder, for running the app on a JVM against the cast box stand-in
 * (stubs/java/standin/box).
 *
 * - Discovery (StartClient): every 2 s a UDP datagram {"MethodName":"Discover"} goes to the address
 *   in the system property castbox.box ("host:port"; else the environment variable CASTBOX_BOX);
 *   the box's reply, its ClassRoomInfo as UTF-8 JSON, becomes NEV_FIND_CLASSROOM as it is.
 * - Connection (ConnectToServer): TCP to the room's ipv4/port, frames as in standin.h. The box's hello
 *   gives NEV_MODEL_NET_START_SUCCESS; no connection or no hello within 5 s, NEV_MODEL_NET_START_FAILED;
 *   the end of a started (or stopped) connection, NEV_MODEL_NET_DISCONNECT. Each frame from the box
 *   becomes NEV_MODEL_RECEIVE_DATA (LE modelId, 64-byte token, payload), except annotation packets,
 *   which go to AnnotationJNIBinder.JNICTJPutFrame (on the main thread, see put_annotation).
 * - Events reach EboxJNIBinder.JNICTJNativeNotify on the main thread, through the
 *   ShowScreenJNIBinder's post-message hop (see standin.h and ShowScreenMainwork.c).
 * The video path (OnLoginSuccess) belongs to a device that is not here: nothing to do.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#include "standin.h"

enum { NEV_FIND_CLASSROOM, NEV_MODEL_RECEIVE_DATA, NEV_MODEL_NET_START_SUCCESS,
	NEV_MODEL_NET_START_FAILED, NEV_MODEL_NET_DISCONNECT };
enum { NEV_FUNCTION_SET_ANNOTATION_PARAMS = 1 };

#define CONNECT_TIMEOUT_MS 5000
#define DISCOVERY_PERIOD_MS 2000
#define MAX_PAYLOAD (64 * 1024 * 1024)
static const char DISCOVER[] = "{\"MethodName\":\"Discover\"}";

struct conn {
	int fd;
	int started;     /* hello received, not ended */
	int stop;        /* Disconnect/StopNetwork/replaced */
	char host[256];
	int port;
	char token[STANDIN_TOKEN_SIZE];   /* given by the box's hello, sent in our frames */
	pthread_t thread;
};

static JavaVM *g_vm;
static jclass g_system;              /* java.lang.System */
static jmethodID g_get_property;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;   /* refs, g_conn, discovery state */
static pthread_mutex_t g_send_lock = PTHREAD_MUTEX_INITIALIZER;   /* one frame at a time */
static jobject g_ebox, g_show, g_anno;   /* global refs from InitJNI */
static jmethodID g_ebox_notify, g_show_post, g_anno_put, g_anno_notify, g_anno_post;
static jint g_ip;
static struct conn *g_conn;          /* the latest connection, freed when the next one starts */
struct discovery {
	int stop;
	int wake[2];   /* a byte wakes the thread: probe now, or stop */
	pthread_t thread;
};
static struct discovery *g_disc;     /* the running discovery, if any */

static void put_le32(unsigned char *p, uint32_t v)
{
	p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static uint32_t get_le32(const unsigned char *p)
{
	return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24;
}

static void clear_exception(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static JNIEnv *attach(void)
{
	JNIEnv *env = NULL;
	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK)
		return NULL;
	return env;
}

static jbyteArray new_bytes(JNIEnv *env, const void *data, int len)
{
	jbyteArray a = (*env)->NewByteArray(env, len);
	if (a && len > 0)
		(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)data);
	return a;
}

/* Raises an EboxJNIBinder event; on the main thread when the ShowScreenJNIBinder is there. */
static void post_event(JNIEnv *env, int event, const void *data, int len)
{
	pthread_mutex_lock(&g_lock);
	jobject ebox = g_ebox ? (*env)->NewLocalRef(env, g_ebox) : NULL;
	jobject show = g_show ? (*env)->NewLocalRef(env, g_show) : NULL;
	jmethodID notify = g_ebox_notify, post = g_show_post;
	pthread_mutex_unlock(&g_lock);
	if (ebox && !notify) {
		(*env)->DeleteLocalRef(env, ebox);
		ebox = NULL;
	}
	if (ebox && show && post) {
		standin_post(env, show, post, ebox, notify, event, data, len);
	} else if (ebox) {
		jbyteArray a = new_bytes(env, data, len);
		if (a)
			(*env)->CallVoidMethod(env, ebox, notify, (jint)event, a);
		clear_exception(env);
		if (a)
			(*env)->DeleteLocalRef(env, a);
	}
	if (ebox)
		(*env)->DeleteLocalRef(env, ebox);
	if (show)
		(*env)->DeleteLocalRef(env, show);
}

/*
 * An annotation packet from the box (ANNO_PACKET: LE nDataType, then the packet) goes to
 * AnnotationJNIBinder.JNICTJPutFrame on the main thread, through the binder's own post-message hop
 * (its JNICTJPostMessage; Annotation.c's JNIJTCPostMessageFeedback delivers it), as the board
 * expects: the echo of a stroke is taken after the touch that sent it has been handled.
 */
static void put_annotation(JNIEnv *env, const unsigned char *p, int len)
{
	if (len < 4)
		return;
	pthread_mutex_lock(&g_lock);
	jobject anno = g_anno ? (*env)->NewLocalRef(env, g_anno) : NULL;
	jmethodID put = g_anno_put, post = g_anno_post;
	pthread_mutex_unlock(&g_lock);
	if (anno && put && post)
		standin_post(env, anno, post, anno, put, (jint)get_le32(p), p + 4, len - 4);
	if (anno)
		(*env)->DeleteLocalRef(env, anno);
}

static int read_full(int fd, void *buf, size_t n)
{
	size_t got = 0;
	while (got < n) {
		ssize_t r = recv(fd, (char *)buf + got, n - got, 0);
		if (r < 0 && errno == EINTR)
			continue;
		if (r <= 0)
			return -1;
		got += r;
	}
	return 0;
}

static int write_full(int fd, const void *buf, size_t n)
{
	size_t put = 0;
	while (put < n) {
		ssize_t r = send(fd, (const char *)buf + put, n - put, MSG_NOSIGNAL);
		if (r < 0 && errno == EINTR)
			continue;
		if (r <= 0)
			return -1;
		put += r;
	}
	return 0;
}

static int wait_fd(int fd, short events, int ms)
{
	struct pollfd p = { fd, events, 0 };
	int r;
	do
		r = poll(&p, 1, ms);
	while (r < 0 && errno == EINTR);
	return r;
}

/* One frame; *payload is malloc'ed (free it). 0, or -1 at the end of the stream. */
static int read_frame(int fd, unsigned char *header, unsigned char **payload, uint32_t *len)
{
	if (read_full(fd, header, STANDIN_HEADER_SIZE))
		return -1;
	*len = get_le32(header + 4);
	if (*len > MAX_PAYLOAD)
		return -1;
	*payload = malloc(*len ? *len : 1);
	if (!*payload)
		return -1;
	if (read_full(fd, *payload, *len)) {
		free(*payload);
		return -1;
	}
	return 0;
}

static int open_connection(struct conn *c)
{
	struct addrinfo hints = { 0 }, *ai = NULL;
	char port[16];
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(port, sizeof port, "%d", c->port);
	if (getaddrinfo(c->host, port, &hints, &ai) || !ai)
		return -1;
	int fd = socket(ai->ai_family, SOCK_STREAM | SOCK_CLOEXEC, 0);
	if (fd < 0) {
		freeaddrinfo(ai);
		return -1;
	}
	pthread_mutex_lock(&g_lock);
	c->fd = fd;
	int stop = c->stop;
	pthread_mutex_unlock(&g_lock);
	int ok = -1;
	if (!stop) {
		fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
			ok = 0;
		else if (errno == EINPROGRESS && wait_fd(fd, POLLOUT, CONNECT_TIMEOUT_MS) > 0) {
			int err = 0;
			socklen_t l = sizeof err;
			if (getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &l) == 0 && err == 0)
				ok = 0;
		}
		fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);
	}
	freeaddrinfo(ai);
	return ok;
}

static void *connection_main(void *arg)
{
	struct conn *c = arg;
	JNIEnv *env = attach();
	unsigned char header[STANDIN_HEADER_SIZE], *payload;
	uint32_t len;
	int started = 0;

	if (open_connection(c) == 0 && wait_fd(c->fd, POLLIN, CONNECT_TIMEOUT_MS) > 0
			&& read_frame(c->fd, header, &payload, &len) == 0) {
		if (get_le32(header) == MODEL_NET) {
			pthread_mutex_lock(&g_lock);
			memcpy(c->token, payload, len < STANDIN_TOKEN_SIZE ? len : STANDIN_TOKEN_SIZE - 1);
			started = c->started = !c->stop;
			pthread_mutex_unlock(&g_lock);
		}
		free(payload);
	}
	if (started && env) {
		post_event(env, NEV_MODEL_NET_START_SUCCESS, NULL, 0);
		while (read_frame(c->fd, header, &payload, &len) == 0) {
			uint32_t model = get_le32(header);
			if (model == MODEL_ANNOTATION) {
				put_annotation(env, payload, (int)len);
			} else if (model != MODEL_NET) {
				/* modelId + token as the box sent them, then exactly the payload */
				unsigned char *data = malloc(4 + STANDIN_TOKEN_SIZE + len);
				if (data) {
					memcpy(data, header, 4);
					memcpy(data + 4, header + 8, STANDIN_TOKEN_SIZE);
					memcpy(data + 4 + STANDIN_TOKEN_SIZE, payload, len);
					post_event(env, NEV_MODEL_RECEIVE_DATA, data, 4 + STANDIN_TOKEN_SIZE + (int)len);
					free(data);
				}
			}
			free(payload);
		}
	}
	pthread_mutex_lock(&g_send_lock);
	pthread_mutex_lock(&g_lock);
	int stopped = c->stop;
	c->started = 0;
	if (c->fd >= 0)
		close(c->fd);
	c->fd = -1;
	pthread_mutex_unlock(&g_lock);
	pthread_mutex_unlock(&g_send_lock);
	if (env) {
		post_event(env, started || stopped ? NEV_MODEL_NET_DISCONNECT : NEV_MODEL_NET_START_FAILED, NULL, 0);
		(*g_vm)->DetachCurrentThread(g_vm);
	}
	return NULL;
}

/* Ends the current connection (its thread raises the last event). Call with g_lock held. */
static void stop_connection_locked(void)
{
	if (g_conn) {
		g_conn->stop = 1;
		if (g_conn->fd >= 0)
			shutdown(g_conn->fd, SHUT_RDWR);
	}
}

/* Ends the current connection and waits for its thread. Not with g_lock held. */
static void drop_connection(void)
{
	pthread_mutex_lock(&g_lock);
	struct conn *old = g_conn;
	stop_connection_locked();
	g_conn = NULL;
	pthread_mutex_unlock(&g_lock);
	if (old) {
		pthread_join(old->thread, NULL);
		free(old);
	}
}

/* castbox.box (system property), else CASTBOX_BOX (environment): "host:port". */
static int box_address(JNIEnv *env, char *host, size_t size, int *port)
{
	char value[300] = "";
	jstring key = (*env)->NewStringUTF(env, "castbox.box");
	jstring v = key ? (*env)->CallStaticObjectMethod(env, g_system, g_get_property, key) : NULL;
	clear_exception(env);
	if (v) {
		const char *s = (*env)->GetStringUTFChars(env, v, NULL);
		if (s) {
			snprintf(value, sizeof value, "%s", s);
			(*env)->ReleaseStringUTFChars(env, v, s);
		}
		(*env)->DeleteLocalRef(env, v);
	} else if (getenv("CASTBOX_BOX")) {
		snprintf(value, sizeof value, "%s", getenv("CASTBOX_BOX"));
	}
	if (key)
		(*env)->DeleteLocalRef(env, key);
	char *colon = strrchr(value, ':');
	if (!colon || colon == value || (size_t)(colon - value) >= size)
		return -1;
	*colon = 0;
	snprintf(host, size, "%s", value);
	*port = atoi(colon + 1);
	return *port > 0 ? 0 : -1;
}

static void *discovery_main(void *arg)
{
	struct discovery *d = arg;
	JNIEnv *env = attach();
	int us = socket(AF_INET, SOCK_DGRAM | SOCK_CLOEXEC, 0);
	char host[256], port[16];
	unsigned char reply[65536];

	while (env && us >= 0) {
		pthread_mutex_lock(&g_lock);
		int stop = d->stop;
		pthread_mutex_unlock(&g_lock);
		if (stop)
			break;
		int p;
		struct addrinfo hints = { 0 }, *ai = NULL;
		hints.ai_family = AF_INET;
		hints.ai_socktype = SOCK_DGRAM;
		if (box_address(env, host, sizeof host, &p) == 0) {
			snprintf(port, sizeof port, "%d", p);
			if (getaddrinfo(host, port, &hints, &ai) == 0 && ai) {
				sendto(us, DISCOVER, sizeof DISCOVER - 1, 0, ai->ai_addr, ai->ai_addrlen);
				freeaddrinfo(ai);
			}
		}
		/* replies until the next probe is due, or a wake-up */
		for (;;) {
			struct pollfd fds[2] = { { us, POLLIN, 0 }, { d->wake[0], POLLIN, 0 } };
			int r = poll(fds, 2, DISCOVERY_PERIOD_MS);
			if (r < 0 && errno == EINTR)
				continue;
			if (r <= 0)
				break;
			if (fds[1].revents) {
				char b;
				if (read(d->wake[0], &b, 1) < 0) { }
				break;
			}
			ssize_t n = recv(us, reply, sizeof reply, 0);
			if (n > 0)
				post_event(env, NEV_FIND_CLASSROOM, reply, (int)n);
		}
	}
	if (us >= 0)
		close(us);
	if (env)
		(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

static void stop_discovery(void)
{
	pthread_mutex_lock(&g_lock);
	struct discovery *d = g_disc;
	g_disc = NULL;
	if (d)
		d->stop = 1;
	pthread_mutex_unlock(&g_lock);
	if (d) {
		if (write(d->wake[1], "s", 1) < 0) { }
		pthread_join(d->thread, NULL);
		close(d->wake[0]);
		close(d->wake[1]);
		free(d);
	}
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void)reserved;
	JNIEnv *env;
	g_vm = vm;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass system = (*env)->FindClass(env, "java/lang/System");
	if (!system)
		return JNI_ERR;
	g_system = (*env)->NewGlobalRef(env, system);
	g_get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
		"(Ljava/lang/String;)Ljava/lang/String;");
	return JNI_VERSION_1_6;
}

static jobject field_ref(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID f = (*env)->GetFieldID(env, cls, name, sig);
	jobject v = f ? (*env)->GetObjectField(env, obj, f) : NULL;
	clear_exception(env);
	jobject ref = v ? (*env)->NewGlobalRef(env, v) : NULL;
	if (v)
		(*env)->DeleteLocalRef(env, v);
	return ref;
}

static jmethodID method_of(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	if (!obj)
		return NULL;
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
	clear_exception(env);
	return m;
}

static void release_refs(JNIEnv *env)
{
	pthread_mutex_lock(&g_lock);
	jobject refs[3] = { g_ebox, g_show, g_anno };
	g_ebox = g_show = g_anno = NULL;
	pthread_mutex_unlock(&g_lock);
	for (int i = 0; i < 3; i++)
		if (refs[i])
			(*env)->DeleteGlobalRef(env, refs[i]);
}

JNIEXPORT void JNICALL Java_belrenor_nt_EboxJNIBinder_JNIJTCInitJNI(JNIEnv *env, jclass cls, jint ip, jobject managed)
{
	(void)cls;
	if (!managed)
		return;
	release_refs(env);
	jobject ebox = (*env)->NewGlobalRef(env, managed);
	jobject show = field_ref(env, managed, "mShowScreenJNIBinder", "Lbelrenor/nt/ShowScreenJNIBinder;");
	jobject anno = field_ref(env, managed, "mAnnotationJNIBinder", "Lbelrenor/nt/AnnotationJNIBinder;");
	jmethodID notify = method_of(env, ebox, "JNICTJNativeNotify", "(I[B)V");
	jmethodID post = method_of(env, show, "JNICTJPostMessage", "(III)V");
	jmethodID put = method_of(env, anno, "JNICTJPutFrame", "(I[BII)V");
	jmethodID anotify = method_of(env, anno, "JNICTJNativeNotify", "(I[B)V");
	jmethodID apost = method_of(env, anno, "JNICTJPostMessage", "(III)V");
	pthread_mutex_lock(&g_lock);
	g_ebox = ebox;
	g_show = show;
	g_anno = anno;
	g_ebox_notify = notify;
	g_show_post = post;
	g_anno_put = put;
	g_anno_notify = anotify;
	g_anno_post = apost;
	g_ip = ip;
	pthread_mutex_unlock(&g_lock);
	/* the annotation side learns the local interface it stamps on its packets */
	if (anno && anotify) {
		unsigned char le[4];
		put_le32(le, (uint32_t)ip);
		jbyteArray a = new_bytes(env, le, 4);
		if (a)
			(*env)->CallVoidMethod(env, anno, anotify, (jint)NEV_FUNCTION_SET_ANNOTATION_PARAMS, a);
		clear_exception(env);
		if (a)
			(*env)->DeleteLocalRef(env, a);
	}
}

JNIEXPORT void JNICALL Java_belrenor_nt_EboxJNIBinder_JNIJTCUninitJNI(JNIEnv *env, jclass cls)
{
	(void)cls;
	stop_discovery();
	drop_connection();
	release_refs(env);
}

JNIEXPORT void JNICALL Java_belrenor_nt_EboxJNIBinder_JNIJTCStartClient(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	if (g_disc) {
		/* already searching: probe again now */
		if (write(g_disc->wake[1], "k", 1) < 0) { }
	} else {
		struct discovery *d = calloc(1, sizeof *d);
		if (d && pipe2(d->wake, O_CLOEXEC) == 0) {
			if (pthread_create(&d->thread, NULL, discovery_main, d) == 0) {
				g_disc = d;
				d = NULL;
			} else {
				close(d->wake[0]);
				close(d->wake[1]);
			}
		}
		free(d);
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_belrenor_nt_EboxJNIBinder_JNIJTCStopClient(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	stop_discovery();
}

JNIEXPORT void JNICALL Java_belrenor_nt_EboxJNIBinder_JNIJTCConnectToServer(JNIEnv *env, jclass cls, jstring ip, jint port)
{
	(void)cls;
	if (!ip)
		return;
	drop_connection();
	struct conn *c = calloc(1, sizeof *c);
	if (!c)
		return;
	const char *s = (*env)->GetStringUTFChars(env, ip, NULL);
	if (!s) {
		free(c);
		return;
	}
	snprintf(c->host, sizeof c->host, "%s", s);
	(*env)->ReleaseStringUTFChars(env, ip, s);
	c->fd = -1;
	c->port = port;
	pthread_mutex_lock(&g_lock);
	if (pthread_create(&c->thread, NULL, connection_main, c) == 0)
		g_conn = c;
	else
		free(c);
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_belrenor_nt_EboxJNIBinder_JNIJTCDisconnect(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	stop_connection_locked();
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_belrenor_nt_EboxJNIBinder_JNIJTCStopNetwork(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	stop_connection_locked();
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_belrenor_nt_EboxJNIBinder_JNIJTCOnLoginSuccess(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
}

/* Any thread. sendModel (TCP/UDP), level and rcvClients do not matter on the one connection. */
JNIEXPORT void JNICALL Java_belrenor_nt_EboxJNIBinder_JNIJTCSendModelData(JNIEnv *env, jclass cls, jint model,
	jbyteArray data, jint len, jint sendModel, jint level, jobjectArray rcvClients)
{
	(void)cls; (void)sendModel; (void)level; (void)rcvClients;
	if (!data)
		return;
	jsize n = (*env)->GetArrayLength(env, data);
	if (len < 0 || len > n)
		len = n;
	unsigned char *frame = malloc(STANDIN_HEADER_SIZE + len);
	if (!frame)
		return;
	put_le32(frame, (uint32_t)model);
	put_le32(frame + 4, (uint32_t)len);
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)frame + STANDIN_HEADER_SIZE);
	pthread_mutex_lock(&g_send_lock);
	pthread_mutex_lock(&g_lock);
	int fd = g_conn && g_conn->started && !g_conn->stop ? g_conn->fd : -1;
	if (fd >= 0)
		memcpy(frame + 8, g_conn->token, STANDIN_TOKEN_SIZE);
	pthread_mutex_unlock(&g_lock);
	if (fd >= 0 && write_full(fd, frame, STANDIN_HEADER_SIZE + len))
		shutdown(fd, SHUT_RDWR);   /* the connection thread then ends it */
	pthread_mutex_unlock(&g_send_lock);
	free(frame);
}
