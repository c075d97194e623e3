/*
 * Stand-in for libNBM, the native library behind com.wm.driver.data.fs.BufferedNativeBlockDev:
 * plain POSIX file I/O on a file descriptor. Built by the pom (antrun, gcc) into target/native.
 * Mode 0 opens read-only, mode 1 read-write, creating the file.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define CLS(name) Java_com_wm_driver_data_fs_BufferedNativeBlockDev_##name

static void fail(JNIEnv *env, const char *what)
{
	char msg[512];
	snprintf(msg, sizeof msg, "%s: %s", what, strerror(errno));
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
}

JNIEXPORT jint JNICALL CLS(open)(JNIEnv *env, jobject self, jstring path, jint mode)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int fd = open(p, mode == 0 ? O_RDONLY : O_RDWR | O_CREAT, 0666);
	if (fd < 0)
		fail(env, p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return fd;
}

JNIEXPORT void JNICALL CLS(fsync)(JNIEnv *env, jobject self, jint fd)
{
	if (fsync(fd) != 0)
		fail(env, "fsync");
}

JNIEXPORT void JNICALL CLS(fdatasync)(JNIEnv *env, jobject self, jint fd)
{
	if (fdatasync(fd) != 0)
		fail(env, "fdatasync");
}

/* Returns the count read, or -1 at the end of the file. */
JNIEXPORT jint JNICALL CLS(read)(JNIEnv *env, jobject self, jint fd, jbyteArray buf, jint off, jint len)
{
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	ssize_t n;
	do
		n = read(fd, b + off, len);
	while (n < 0 && errno == EINTR);
	(*env)->ReleaseByteArrayElements(env, buf, b, n > 0 ? 0 : JNI_ABORT);
	if (n < 0) {
		fail(env, "read");
		return -1;
	}
	return n == 0 && len > 0 ? -1 : (jint) n;
}

JNIEXPORT jint JNICALL CLS(write)(JNIEnv *env, jobject self, jint fd, jbyteArray buf, jint off, jint len)
{
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	ssize_t n;
	do
		n = write(fd, b + off, len);
	while (n < 0 && errno == EINTR);
	(*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
	if (n < 0)
		fail(env, "write");
	return (jint) n;
}

JNIEXPORT void JNICALL CLS(seek)(JNIEnv *env, jobject self, jint fd, jlong pos)
{
	if (lseek(fd, (off_t) pos, SEEK_SET) < 0)
		fail(env, "seek");
}

JNIEXPORT jlong JNICALL CLS(length)(JNIEnv *env, jobject self, jint fd)
{
	struct stat st;
	if (fstat(fd, &st) != 0) {
		fail(env, "length");
		return -1;
	}
	return (jlong) st.st_size;
}

JNIEXPORT void JNICALL CLS(close)(JNIEnv *env, jobject self, jint fd)
{
	if (close(fd) != 0)
		fail(env, "close");
}
