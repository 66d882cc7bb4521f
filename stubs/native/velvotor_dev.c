/*
 * Stand-in for the handheld's device library (libvelvotor_dev / libvelvotor_dev_48) behind the static
 * natives of velvotor.device.utils (IRDA, LaserIRDA, RS232, RS485, PESAM, RFID, SecurityUnit, LibInfo,
 * Scanner), for tests on a plain machine. It does no protocol work: each channel passes bytes to and from
 * a peer over TCP. The peer is "host:port", taken at Init from the Java property velvotor.peer.<Class>,
 * else velvotor.peer, else the environment variable VELVOTOR_PEER_<CLASS>, else VELVOTOR_PEER. With no
 * peer a channel sends nowhere and receives nothing (RecvData returns 0 after the receive timeout).
 * Calls return 0 on success like the device library; RecvData returns the byte count.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <ctype.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

enum { IRDA, LASER, RS232, RS485, PESAM, RFID, SECURITY, SCANNER, CHANNELS };
static const char *names[CHANNELS] = {"IRDA", "LaserIRDA", "RS232", "RS485", "PESAM", "RFID", "SecurityUnit", "Scanner"};
static int fds[CHANNELS] = {-1, -1, -1, -1, -1, -1, -1, -1};
static int recv_ms[CHANNELS] = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};

static int property(JNIEnv *env, const char *key, char *out, size_t size) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key));
    if (value == NULL) return 0;
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, value, s);
    return 1;
}

static int peer(JNIEnv *env, int ch, char *out, size_t size) {
    char key[64], upper[32];
    const char *s;
    size_t i;
    snprintf(key, sizeof key, "velvotor.peer.%s", names[ch]);
    if (property(env, key, out, size) || property(env, "velvotor.peer", out, size)) return 1;
    for (i = 0; names[ch][i] && i < sizeof upper - 1; i++) upper[i] = (char) toupper((unsigned char) names[ch][i]);
    upper[i] = 0;
    snprintf(key, sizeof key, "VELVOTOR_PEER_%s", upper);
    if ((s = getenv(key)) == NULL && (s = getenv("VELVOTOR_PEER")) == NULL) return 0;
    snprintf(out, size, "%s", s);
    return 1;
}

static int ch_deinit(int ch) {
    if (fds[ch] >= 0) close(fds[ch]);
    fds[ch] = -1;
    return 0;
}

static int ch_init(JNIEnv *env, int ch) {
    char address[128];
    struct sockaddr_in sa;
    char *colon;
    ch_deinit(ch);
    if (!peer(env, ch, address, sizeof address) || address[0] == 0) return 0;
    colon = strrchr(address, ':');
    if (colon == NULL) return -1;
    *colon = 0;
    memset(&sa, 0, sizeof sa);
    sa.sin_family = AF_INET;
    sa.sin_port = htons((unsigned short) atoi(colon + 1));
    if (inet_pton(AF_INET, address, &sa.sin_addr) != 1) return -1;
    fds[ch] = socket(AF_INET, SOCK_STREAM, 0);
    if (fds[ch] < 0 || connect(fds[ch], (struct sockaddr *) &sa, sizeof sa) != 0) {
        ch_deinit(ch);
        return -1;
    }
    return 0;
}

/* Waits up to timeout ms for bytes, then returns what is there (0 when none). */
static int ch_recv(int ch, char *buf, int len, int timeout) {
    struct pollfd p;
    int n;
    if (fds[ch] < 0) {
        poll(NULL, 0, timeout);
        return 0;
    }
    p.fd = fds[ch];
    p.events = POLLIN;
    if (poll(&p, 1, timeout) <= 0) return 0;
    n = (int) recv(fds[ch], buf, (size_t) len, 0);
    return n < 0 ? -1 : n;
}

static int ch_send(int ch, const char *buf, int len) {
    int done = 0, n;
    if (fds[ch] < 0) return 0;
    while (done < len) {
        if ((n = (int) send(fds[ch], buf + done, (size_t) (len - done), MSG_NOSIGNAL)) <= 0) return -1;
        done += n;
    }
    return 0;
}

static int ch_clear_recv(int ch) {
    char buf[256];
    if (fds[ch] >= 0) while (recv(fds[ch], buf, sizeof buf, MSG_DONTWAIT) > 0) {}
    return 0;
}

static int java_recv(JNIEnv *env, int ch, jbyteArray data, jint offset, jint len, int timeout) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int n = ch_recv(ch, (char *) bytes + offset, len, timeout);
    (*env)->ReleaseByteArrayElements(env, data, bytes, 0);
    return n;
}

#define FN(C, name) Java_velvotor_device_utils_##C##_##name
#define CHANNEL(C, ch) \
JNIEXPORT jint JNICALL FN(C, Init)(JNIEnv *env, jclass c) { return ch_init(env, ch); } \
JNIEXPORT jint JNICALL FN(C, DeInit)(JNIEnv *env, jclass c) { return ch_deinit(ch); } \
JNIEXPORT jint JNICALL FN(C, Config)(JNIEnv *env, jclass c, jint baud, jint data, jint parity, jint stop, jint flow) { return 0; } \
JNIEXPORT jint JNICALL FN(C, SetTimeOut)(JNIEnv *env, jclass c, jint recv_tmp, jint send_tmp) { recv_ms[ch] = recv_tmp; return 0; } \
JNIEXPORT jint JNICALL FN(C, ClearRecvCache)(JNIEnv *env, jclass c) { return ch_clear_recv(ch); } \
JNIEXPORT jint JNICALL FN(C, ClearSendCache)(JNIEnv *env, jclass c) { return 0; } \
JNIEXPORT jint JNICALL FN(C, RecvData)(JNIEnv *env, jclass c, jbyteArray data, jint offset, jint len) { \
    return java_recv(env, ch, data, offset, len, recv_ms[ch]); } \
JNIEXPORT jint JNICALL FN(C, SendData)(JNIEnv *env, jclass c, jbyteArray data, jint offset, jint len) { \
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL); \
    int r = ch_send(ch, (const char *) bytes + offset, len); \
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT); \
    return r; }

CHANNEL(IRDA, IRDA)
CHANNEL(LaserIRDA, LASER)
CHANNEL(RS232, RS232)
CHANNEL(RS485, RS485)
CHANNEL(PESAM, PESAM)
CHANNEL(RFID, RFID)
CHANNEL(SecurityUnit, SECURITY)

/* The UID is whatever the RFID peer sends within the receive timeout (empty array when nothing). */
JNIEXPORT jbyteArray JNICALL FN(RFID, ReadUid)(JNIEnv *env, jclass c) {
    char buf[64];
    int n = ch_recv(RFID, buf, sizeof buf, recv_ms[RFID]);
    jbyteArray uid = (*env)->NewByteArray(env, n > 0 ? n : 0);
    if (n > 0) (*env)->SetByteArrayRegion(env, uid, 0, n, (const jbyte *) buf);
    return uid;
}

JNIEXPORT jint JNICALL FN(SecurityUnit, GetVersion)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL FN(LibInfo, getCompany)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jfloat JNICALL FN(LibInfo, getVersion)(JNIEnv *env, jclass c) { return 0.0f; }

/* A scan is whatever the Scanner peer sends within the given timeout; 0 when something came. */
JNIEXPORT jint JNICALL FN(Scanner, Init)(JNIEnv *env, jclass c) { return ch_init(env, SCANNER); }
JNIEXPORT jint JNICALL FN(Scanner, DeInit)(JNIEnv *env, jclass c) { return ch_deinit(SCANNER); }
JNIEXPORT jint JNICALL FN(Scanner, Decode)(JNIEnv *env, jclass c, jint timeout, jbyteArray data, jint offset, jint len) {
    return java_recv(env, SCANNER, data, offset, len, timeout) > 0 ? 0 : -1;
}
