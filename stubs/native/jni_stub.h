/* Shared helpers for the C stand-ins of the JNI libraries (stubs/native): running a callback on a
 * worker thread attached to the JVM, as the real libraries report from their own threads, and
 * copying Java strings. */
#ifndef JNI_STUB_H
#define JNI_STUB_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef void (*stub_job_fn)(JNIEnv *env, void *arg);

struct stub_job {
    JavaVM *vm;
    stub_job_fn fn;
    void *arg;
};

static inline void *stub_job_main(void *p) {
    struct stub_job *job = p;
    JNIEnv *env;
    if ((*job->vm)->AttachCurrentThreadAsDaemon(job->vm, (void **)&env, NULL) == JNI_OK) {
        job->fn(env, job->arg);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*job->vm)->DetachCurrentThread(job->vm);
    }
    free(job->arg);
    free(job);
    return NULL;
}

/* Runs fn(env, arg) on a new thread once the current call has returned; arg is freed after. Any
 * global references in arg belong to fn, which deletes them. */
static inline void stub_later(JNIEnv *env, stub_job_fn fn, void *arg) {
    struct stub_job *job = malloc(sizeof *job);
    pthread_t thread;
    (*env)->GetJavaVM(env, &job->vm);
    job->fn = fn;
    job->arg = arg;
    if (pthread_create(&thread, NULL, stub_job_main, job) == 0) {
        pthread_detach(thread);
    } else {
        free(arg);
        free(job);
    }
}

/* Copies a Java string into buf (empty for null), truncating to size - 1 bytes. */
static inline void stub_copy(JNIEnv *env, jstring s, char *buf, size_t size) {
    buf[0] = 0;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        strncpy(buf, c, size - 1);
        buf[size - 1] = 0;
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

/* Option ids and values as setOption stores them and getOption reads them back. */
#define STUB_MAX_OPTS 32
struct stub_options {
    jint ids[STUB_MAX_OPTS];
    jlong values[STUB_MAX_OPTS];
    int count;
};

static inline void stub_opt_set(struct stub_options *o, jint id, jlong value) {
    int i = 0;
    while (i < o->count && o->ids[i] != id) i++;
    if (i == STUB_MAX_OPTS) return;
    if (i == o->count) o->count++;
    o->ids[i] = id;
    o->values[i] = value;
}

/* Fills out[0] and returns 0, or returns -1 for an id never set. */
static inline jint stub_opt_get(JNIEnv *env, struct stub_options *o, jint id, jlongArray out) {
    for (int i = 0; i < o->count; i++) {
        if (o->ids[i] == id) {
            (*env)->SetLongArrayRegion(env, out, 0, 1, &o->values[i]);
            return 0;
        }
    }
    return -1;
}

#endif
