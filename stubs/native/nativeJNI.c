/*
 * Stand-in for the game's native engine, libnativeJNI, which is not in this project.
 * It implements every native method of GLView, has no game logic, draws nothing and never
 * calls back into Java. It keeps the last values it was handed; debugView() returns them as
 * one line of text.
 */
#include <stdio.h>
#include <string.h>
#include "kr_co_torlenia_ftycoon_GLView.h"

static int g_nKey, g_nTouchX, g_nTouchY, g_nTouchAction;
static int g_nWidth, g_nHeight, g_nMapW, g_nMapH;
static char g_strPath[512];
static int g_nPaused, g_nResumed, g_nResBytes;
static int g_nTable = -1, g_nTableLen;
static long long g_lTableSum;
static int g_nNetState, g_nChargeItem, g_nCletState = -1;

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_startClet(JNIEnv *env, jobject obj, jint state)
{
	g_nCletState = state;
}

JNIEXPORT jstring JNICALL Java_kr_co_torlenia_ftycoon_GLView_debugView(JNIEnv *env, jobject obj)
{
	char buf[1024];
	snprintf(buf, sizeof(buf),
		"key=%d touch=%d,%d,%d size=%d,%d,%d,%d path=%s paused=%d resumed=%d res=%d table=%d len=%d sum=%lld net=%d charge=%d clet=%d",
		g_nKey, g_nTouchX, g_nTouchY, g_nTouchAction, g_nWidth, g_nHeight, g_nMapW, g_nMapH, g_strPath,
		g_nPaused, g_nResumed, g_nResBytes, g_nTable, g_nTableLen, g_lTableSum, g_nNetState, g_nChargeItem, g_nCletState);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_destroyClet(JNIEnv *env, jobject obj)
{
	g_nCletState = -1;
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_setCletState(JNIEnv *env, jobject obj, jint state)
{
	g_nCletState = state;
}

JNIEXPORT jshortArray JNICALL Java_kr_co_torlenia_ftycoon_GLView_CBTimer(JNIEnv *env, jobject obj)
{
	return (*env)->NewShortArray(env, 0);
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_resLoad(JNIEnv *env, jobject obj, jbyteArray data)
{
	g_nResBytes = (*env)->GetArrayLength(env, data);
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_loadJavaData(JNIEnv *env, jobject obj, jint idx, jintArray data)
{
	jint *values = (*env)->GetIntArrayElements(env, data, NULL);
	g_nTable = idx;
	g_nTableLen = (*env)->GetArrayLength(env, data);
	g_lTableSum = 0;
	for (int i = 0; i < g_nTableLen; i++)
		g_lTableSum += values[i];
	(*env)->ReleaseIntArrayElements(env, data, values, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_keyPressed(JNIEnv *env, jobject obj, jint key)
{
	g_nKey = key;
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_nativeChanged(JNIEnv *env, jobject obj, jint w, jint h, jint mapW, jint mapH)
{
	g_nWidth = w;
	g_nHeight = h;
	g_nMapW = mapW;
	g_nMapH = mapH;
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_nativeCreated(JNIEnv *env, jobject obj, jstring path)
{
	const char *str = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(g_strPath, sizeof(g_strPath), "%s", str);
	(*env)->ReleaseStringUTFChars(env, path, str);
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_nativeOnTouchEvent(JNIEnv *env, jobject obj, jint x, jint y, jint action)
{
	g_nTouchX = x;
	g_nTouchY = y;
	g_nTouchAction = action;
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_nativePaused(JNIEnv *env, jobject obj)
{
	g_nPaused++;
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_nativeResumed(JNIEnv *env, jobject obj)
{
	g_nResumed++;
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_nativeUpdateGame(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_netStateChange(JNIEnv *env, jobject obj, jint state)
{
	g_nNetState = state;
}

JNIEXPORT void JNICALL Java_kr_co_torlenia_ftycoon_GLView_setChargeItem(JNIEnv *env, jobject obj, jint item)
{
	g_nChargeItem = item;
}
