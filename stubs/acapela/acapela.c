/*
 * Stand-in for the Acapela speech engine, made for this project's test runs: it is not the
 * maker's engine and makes no sound. It implements the native methods of
 * com.drataza.tts.SynthesizerAcapela, written from that class alone:
 * - initDll reports two voices, Claire22k_HQ and Heather22k_HQ (getAcapelaVoiceInfo);
 * - say prints the text on standard output as one line "[tts] <text>", then "speaks" it on a
 *   thread, word by word, for about 2400 / speed ms per character (speed 120, the Java scale's
 *   5, gives 20 ms), calling back ttsStarted, ttsWordToSpeak(start, end) for each word (end
 *   exclusive) and ttsEnded; isSpeaking stays non-zero meanwhile;
 * - pause freezes the time left (isPaused), resume goes on, stop ends speaking and calls ttsEnded;
 * - speed, volume and the start of the word being spoken are kept per synthesizer id;
 * - save writes the text to the named file; dictionary entries are accepted and ignored.
 */

#include <jni.h>
#include <pthread.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAX_SYNTHE 64

typedef struct {
    jlong    id;         /* 0: free slot */
    int      speed;
    int      volume;
    int      speaking;
    int      paused;
    int      wordStart;
    unsigned gen;        /* bumped by say, stop and unload: an older speaking thread stays quiet */
} Synthe;

typedef struct {
    Synthe  *s;
    unsigned gen;
    jobject  obj;
    jchar   *text;
    jsize    len;
} Job;

static const char     *VOICES[] = { "Claire22k_HQ", "Heather22k_HQ" };
static JavaVM         *jvm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Synthe          synthes[MAX_SYNTHE];
static jmethodID       midStarted, midEnded, midWord, midPaused, midResumed;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    jvm = vm;
    return JNI_VERSION_1_6;
}

static Synthe *find(jlong id)
{
    for (int i = 0; i < MAX_SYNTHE; i++) {
        if (synthes[i].id == id) {
            return &synthes[i];
        }
    }
    return NULL;
}

static long nowMs(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000L;
}

static int isBlank(jchar c)
{
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == 0xA0;
}

/* Waits while chars characters are spoken, the time left frozen while paused; 0 if cut short. */
static int speakChars(Synthe *s, unsigned gen, int chars)
{
    pthread_mutex_lock(&lock);
    long left = chars * 2400L / (s->speed > 0 ? s->speed : 1);
    pthread_mutex_unlock(&lock);
    long last = nowMs();
    while (left > 0) {
        usleep(5000);
        long now = nowMs();
        pthread_mutex_lock(&lock);
        int alive = s->gen == gen;
        if (!s->paused) {
            left -= now - last;
        }
        pthread_mutex_unlock(&lock);
        last = now;
        if (!alive) {
            return 0;
        }
    }
    return 1;
}

static void *speakThread(void *arg)
{
    Job    *job = arg;
    Synthe *s   = job->s;
    JNIEnv *env;
    if ((*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL) != JNI_OK) {
        return NULL;
    }
    /* ttsStarted and ttsEnded only set a flag: they run under the lock, so stop cannot slip in. */
    pthread_mutex_lock(&lock);
    if (s->gen == job->gen) {
        (*env)->CallVoidMethod(env, job->obj, midStarted);
    }
    pthread_mutex_unlock(&lock);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
    }
    jsize i = 0;
    while (1) {
        while (i < job->len && isBlank(job->text[i])) {
            i++;
        }
        if (i >= job->len) {
            break;
        }
        jsize start = i;
        while (i < job->len && !isBlank(job->text[i])) {
            i++;
        }
        pthread_mutex_lock(&lock);
        int alive = s->gen == job->gen;
        if (alive) {
            s->wordStart = start;
        }
        pthread_mutex_unlock(&lock);
        if (!alive) {
            goto done;
        }
        (*env)->CallVoidMethod(env, job->obj, midWord, (jint)start, (jint)i);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        }
        if (!speakChars(s, job->gen, i - start + 1)) {
            goto done;
        }
    }
    pthread_mutex_lock(&lock);
    if (s->gen == job->gen) {
        (*env)->CallVoidMethod(env, job->obj, midEnded);
        s->speaking = 0;
        s->paused   = 0;
    }
    pthread_mutex_unlock(&lock);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
    }
done:
    (*env)->DeleteGlobalRef(env, job->obj);
    free(job->text);
    free(job);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_drataza_tts_SynthesizerAcapela_initDll(JNIEnv *env, jclass cls, jstring path)
{
    return sizeof(VOICES) / sizeof(VOICES[0]);
}

JNIEXPORT jstring JNICALL Java_com_drataza_tts_SynthesizerAcapela_getAcapelaVoiceInfo(JNIEnv *env, jclass cls, jint i)
{
    return (*env)->NewStringUTF(env, i >= 0 && i < (jint)(sizeof(VOICES) / sizeof(VOICES[0])) ? VOICES[i] : "");
}

JNIEXPORT void JNICALL Java_com_drataza_tts_SynthesizerAcapela_initSynthe(JNIEnv *env, jobject obj, jlong id, jstring voiceName)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    midStarted = (*env)->GetMethodID(env, cls, "ttsStarted", "()V");
    midEnded   = (*env)->GetMethodID(env, cls, "ttsEnded", "()V");
    midWord    = (*env)->GetMethodID(env, cls, "ttsWordToSpeak", "(II)V");
    midPaused  = (*env)->GetMethodID(env, cls, "ttsPaused", "()V");
    midResumed = (*env)->GetMethodID(env, cls, "ttsResumed", "()V");
    pthread_mutex_lock(&lock);
    Synthe *s = find(id);
    if (s == NULL) {
        s = find(0);
    }
    if (s != NULL) {
        s->gen++;
        s->id        = id;
        s->speed     = 120;
        s->volume    = 150;
        s->speaking  = 0;
        s->paused    = 0;
        s->wordStart = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_drataza_tts_SynthesizerAcapela_unload(JNIEnv *env, jobject obj, jlong id)
{
    pthread_mutex_lock(&lock);
    Synthe *s = find(id);
    if (s != NULL) {
        s->gen++;
        s->id       = 0;
        s->speaking = 0;
        s->paused   = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_drataza_tts_SynthesizerAcapela_say(JNIEnv *env, jobject obj, jlong id, jstring text)
{
    if (text == NULL) {
        return -1;
    }
    const char *utf  = (*env)->GetStringUTFChars(env, text, NULL);
    char       *line = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, text, utf);
    for (char *c = line; *c; c++) {
        if (*c == '\n' || *c == '\r') {
            *c = ' ';
        }
    }
    printf("[tts] %s\n", line);
    fflush(stdout);
    free(line);

    Job *job  = malloc(sizeof(Job));
    job->len  = (*env)->GetStringLength(env, text);
    job->text = malloc((job->len + 1) * sizeof(jchar));
    (*env)->GetStringRegion(env, text, 0, job->len, job->text);
    job->obj  = (*env)->NewGlobalRef(env, obj);
    pthread_mutex_lock(&lock);
    job->s = find(id);
    if (job->s != NULL) {
        job->gen          = ++job->s->gen;
        job->s->speaking  = 1;
        job->s->paused    = 0;
        job->s->wordStart = 0;
    }
    pthread_mutex_unlock(&lock);
    pthread_t thread;
    if (job->s == NULL || pthread_create(&thread, NULL, speakThread, job) != 0) {
        pthread_mutex_lock(&lock);
        if (job->s != NULL && job->s->gen == job->gen) {
            job->s->speaking = 0;
        }
        pthread_mutex_unlock(&lock);
        (*env)->DeleteGlobalRef(env, job->obj);
        free(job->text);
        free(job);
        return -1;
    }
    pthread_detach(thread);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_drataza_tts_SynthesizerAcapela_save(JNIEnv *env, jobject obj, jlong id, jstring text, jstring filename)
{
    if (text == NULL || filename == NULL) {
        return -1;
    }
    const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE       *f    = fopen(name, "w");
    (*env)->ReleaseStringUTFChars(env, filename, name);
    if (f == NULL) {
        return -1;
    }
    const char *utf = (*env)->GetStringUTFChars(env, text, NULL);
    int         ok  = fputs(utf, f) >= 0;
    (*env)->ReleaseStringUTFChars(env, text, utf);
    return fclose(f) == 0 && ok ? 0 : -1;
}

static int getField(jlong id, size_t offset)
{
    pthread_mutex_lock(&lock);
    Synthe *s = find(id);
    int     v = s != NULL ? *(int *)((char *)s + offset) : 0;
    pthread_mutex_unlock(&lock);
    return v;
}

static void setField(jlong id, size_t offset, int v)
{
    pthread_mutex_lock(&lock);
    Synthe *s = find(id);
    if (s != NULL) {
        *(int *)((char *)s + offset) = v;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_drataza_tts_SynthesizerAcapela_isSpeaking(JNIEnv *env, jobject obj, jlong id)
{
    return getField(id, offsetof(Synthe, speaking));
}

JNIEXPORT jint JNICALL Java_com_drataza_tts_SynthesizerAcapela_isPaused(JNIEnv *env, jobject obj, jlong id)
{
    return getField(id, offsetof(Synthe, paused));
}

JNIEXPORT jboolean JNICALL Java_com_drataza_tts_SynthesizerAcapela_stop(JNIEnv *env, jobject obj, jlong id)
{
    pthread_mutex_lock(&lock);
    Synthe *s   = find(id);
    int     was = s != NULL && s->speaking;
    if (was) {
        s->gen++;
        s->speaking = 0;
        s->paused   = 0;
    }
    pthread_mutex_unlock(&lock);
    if (was) {
        (*env)->CallVoidMethod(env, obj, midEnded);
    }
    return was ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_drataza_tts_SynthesizerAcapela_pause(JNIEnv *env, jobject obj, jlong id)
{
    pthread_mutex_lock(&lock);
    Synthe *s  = find(id);
    int     ok = s != NULL && s->speaking && !s->paused;
    if (ok) {
        s->paused = 1;
    }
    pthread_mutex_unlock(&lock);
    if (ok) {
        (*env)->CallVoidMethod(env, obj, midPaused);
    }
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_drataza_tts_SynthesizerAcapela_resume(JNIEnv *env, jobject obj, jlong id)
{
    pthread_mutex_lock(&lock);
    Synthe *s  = find(id);
    int     ok = s != NULL && s->speaking && s->paused;
    if (ok) {
        s->paused = 0;
    }
    pthread_mutex_unlock(&lock);
    if (ok) {
        (*env)->CallVoidMethod(env, obj, midResumed);
    }
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_drataza_tts_SynthesizerAcapela_setSpeed(JNIEnv *env, jobject obj, jlong id, jint speed)
{
    setField(id, offsetof(Synthe, speed), speed);
}

JNIEXPORT jint JNICALL Java_com_drataza_tts_SynthesizerAcapela_getSpeed(JNIEnv *env, jobject obj, jlong id)
{
    return getField(id, offsetof(Synthe, speed));
}

JNIEXPORT jint JNICALL Java_com_drataza_tts_SynthesizerAcapela_getCurrentWordStart(JNIEnv *env, jobject obj, jlong id)
{
    return getField(id, offsetof(Synthe, wordStart));
}

JNIEXPORT void JNICALL Java_com_drataza_tts_SynthesizerAcapela_setVolume(JNIEnv *env, jobject obj, jlong id, jint volume)
{
    setField(id, offsetof(Synthe, volume), volume);
}

JNIEXPORT jint JNICALL Java_com_drataza_tts_SynthesizerAcapela_getVolume(JNIEnv *env, jobject obj, jlong id)
{
    return getField(id, offsetof(Synthe, volume));
}

JNIEXPORT void JNICALL Java_com_drataza_tts_SynthesizerAcapela_clearDictionnaries(JNIEnv *env, jobject obj, jlong id)
{
}

JNIEXPORT void JNICALL Java_com_drataza_tts_SynthesizerAcapela_loadDictionnaryEntry(JNIEnv *env, jobject obj, jlong id, jstring key, jstring value)
{
}

JNIEXPORT void JNICALL Java_com_drataza_tts_SynthesizerAcapela_activateDictionnary(JNIEnv *env, jobject obj, jlong id)
{
}
