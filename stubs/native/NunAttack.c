/*
 * Stand-in for the native game engine libNunAttack.so, which cannot be had here. It runs no game:
 * each JNI function the Java code calls reports its name and arguments through android.util.Log
 * (tag "engine"), never stdout, and answers as a running engine would: GLES version 2, init
 * succeeds, 30 frames a second, purchases defined, and updates go on until the Back button has
 * been pressed, when one update answers false (the engine asking to close).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static volatile int sBackPressed = 0;

static void report(JNIEnv *env, const char *format, ...)
{
	char message[512];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL)
		return;
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "engine");
	jstring text = (*env)->NewStringUTF(env, message);
	(*env)->CallStaticIntMethod(env, log, info, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void reportString(JNIEnv *env, const char *name, jstring value)
{
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	report(env, "%s %s", name, chars ? chars : "null");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
}

#define ACTIVITY(name) Java_com_solderel_IceWaveActivity_##name

JNIEXPORT jint JNICALL ACTIVITY(EngineGetAndroidOpenglesVer)(JNIEnv *env, jclass cls)
{
	report(env, "EngineGetAndroidOpenglesVer");
	return 2;
}

JNIEXPORT jboolean JNICALL ACTIVITY(EngineInit)(JNIEnv *env, jclass cls, jboolean useExpansion)
{
	report(env, "EngineInit %d", useExpansion);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL ACTIVITY(EngineGraphicContextReset)(JNIEnv *env, jclass cls)
{
	report(env, "EngineGraphicContextReset");
}

JNIEXPORT jint JNICALL ACTIVITY(EngineGetMaxFrameRate)(JNIEnv *env, jclass cls)
{
	report(env, "EngineGetMaxFrameRate");
	return 30;
}

JNIEXPORT void JNICALL ACTIVITY(EngineResizeScreen)(JNIEnv *env, jclass cls, jint width, jint height, jint flags)
{
	report(env, "EngineResizeScreen %d %d %d", width, height, flags);
}

JNIEXPORT jboolean JNICALL ACTIVITY(EngineUpdate)(JNIEnv *env, jclass cls)
{
	int closing = sBackPressed;
	sBackPressed = 0;
	report(env, "EngineUpdate %s", closing ? "false" : "true");
	return closing ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void JNICALL ACTIVITY(EngineSetCurrentDeltaTime)(JNIEnv *env, jclass cls, jfloat delta)
{
	report(env, "EngineSetCurrentDeltaTime %f", delta);
}

JNIEXPORT void JNICALL ACTIVITY(EngineSetSleepTime)(JNIEnv *env, jclass cls, jfloat sleep)
{
	report(env, "EngineSetSleepTime %f", sleep);
}

JNIEXPORT void JNICALL ACTIVITY(EngineOnPause)(JNIEnv *env, jclass cls, jint killSound)
{
	report(env, "EngineOnPause %d", killSound);
}

JNIEXPORT void JNICALL ACTIVITY(EngineOnResume)(JNIEnv *env, jclass cls, jint reloadSound)
{
	report(env, "EngineOnResume %d", reloadSound);
}

JNIEXPORT void JNICALL ACTIVITY(EngineGraphicFlushContext)(JNIEnv *env, jclass cls)
{
	report(env, "EngineGraphicFlushContext");
}

JNIEXPORT void JNICALL ACTIVITY(EngineShutdown)(JNIEnv *env, jclass cls)
{
	report(env, "EngineShutdown");
}

JNIEXPORT void JNICALL ACTIVITY(EngineTouchDown)(JNIEnv *env, jclass cls, jint id, jint x, jint y)
{
	report(env, "EngineTouchDown %d %d %d", id, x, y);
}

JNIEXPORT void JNICALL ACTIVITY(EngineTouchUp)(JNIEnv *env, jclass cls, jint id, jint x, jint y)
{
	report(env, "EngineTouchUp %d %d %d", id, x, y);
}

JNIEXPORT void JNICALL ACTIVITY(EngineTouchMove)(JNIEnv *env, jclass cls, jint id, jint x, jint y)
{
	report(env, "EngineTouchMove %d %d %d", id, x, y);
}

JNIEXPORT void JNICALL ACTIVITY(EngineKeyDown)(JNIEnv *env, jclass cls, jint keyCode)
{
	report(env, "EngineKeyDown %d", keyCode);
}

JNIEXPORT void JNICALL ACTIVITY(EngineKeyUp)(JNIEnv *env, jclass cls, jint keyCode)
{
	report(env, "EngineKeyUp %d", keyCode);
}

JNIEXPORT void JNICALL ACTIVITY(EngineBackButton)(JNIEnv *env, jclass cls)
{
	sBackPressed = 1;
	report(env, "EngineBackButton");
}

JNIEXPORT jboolean JNICALL ACTIVITY(EnginePurchaseDefined)(JNIEnv *env, jclass cls)
{
	report(env, "EnginePurchaseDefined");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL ACTIVITY(EnginePurchaseSucceeded)(JNIEnv *env, jclass cls, jstring sku)
{
	reportString(env, "EnginePurchaseSucceeded", sku);
}

JNIEXPORT void JNICALL ACTIVITY(EnginePurchaseFailed)(JNIEnv *env, jclass cls, jstring sku)
{
	reportString(env, "EnginePurchaseFailed", sku);
}

JNIEXPORT void JNICALL ACTIVITY(EnginePurchaseUserCancelled)(JNIEnv *env, jclass cls, jstring sku)
{
	reportString(env, "EnginePurchaseUserCancelled", sku);
}

JNIEXPORT void JNICALL ACTIVITY(EngineVideoEnded)(JNIEnv *env, jclass cls)
{
	report(env, "EngineVideoEnded");
}

JNIEXPORT void JNICALL Java_com_solderel_GalGCMessaging_RegistrationFailed(JNIEnv *env, jclass cls, jstring errorId)
{
	reportString(env, "RegistrationFailed", errorId);
}

JNIEXPORT void JNICALL Java_com_solderel_GalGCMessaging_UnregistrationFailed(JNIEnv *env, jclass cls, jstring errorId)
{
	reportString(env, "UnregistrationFailed", errorId);
}

JNIEXPORT void JNICALL Java_com_solderel_GalGCMessaging_RegistrationSucceeded(JNIEnv *env, jclass cls, jstring registrationId)
{
	reportString(env, "RegistrationSucceeded", registrationId);
}

JNIEXPORT void JNICALL Java_com_solderel_GalGCMessaging_UnregistrationSucceeded(JNIEnv *env, jclass cls)
{
	report(env, "UnregistrationSucceeded");
}

JNIEXPORT void JNICALL Java_com_solderel_HttpThread_addNativeResponses(JNIEnv *env, jclass cls, jobjectArray requests)
{
	jsize count = (*env)->GetArrayLength(env, requests);
	for (jsize i = 0; i < count; ++i)
	{
		jobject request = (*env)->GetObjectArrayElement(env, requests, i);
		jclass type = (*env)->GetObjectClass(env, request);
		jint id = (*env)->GetIntField(env, request, (*env)->GetFieldID(env, type, "id", "I"));
		jint returnCode = (*env)->GetIntField(env, request, (*env)->GetFieldID(env, type, "returnCode", "I"));
		jint length = (*env)->GetIntField(env, request, (*env)->GetFieldID(env, type, "responseDataLength", "I"));
		report(env, "addNativeResponses id=%d returnCode=%d responseDataLength=%d", id, returnCode, length);
		(*env)->DeleteLocalRef(env, type);
		(*env)->DeleteLocalRef(env, request);
	}
}
