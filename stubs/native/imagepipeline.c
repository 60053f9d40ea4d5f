/* Stand-in for Fresco's native libimagepipeline (Android ABIs only): the natives of
   com.facebook.imagepipeline.memory.NativeMemoryChunk, which keeps fetched bytes in memory from malloc. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define PTR(a) ((jbyte *) (intptr_t) (a))

JNIEXPORT jlong JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeAllocate(JNIEnv *env, jclass cls, jint size) {
    void *p = malloc(size);
    if (p == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "could not allocate native memory");
    }
    return (jlong) (intptr_t) p;
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeFree(JNIEnv *env, jclass cls, jlong address) {
    free(PTR(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyToByteArray(JNIEnv *env, jclass cls, jlong address, jbyteArray array, jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, PTR(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyFromByteArray(JNIEnv *env, jclass cls, jlong address, jbyteArray array, jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, PTR(address));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeMemcpy(JNIEnv *env, jclass cls, jlong dst, jlong src, jint count) {
    memcpy(PTR(dst), PTR(src), count);
}

JNIEXPORT jbyte JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeReadByte(JNIEnv *env, jclass cls, jlong address) {
    return *PTR(address);
}
