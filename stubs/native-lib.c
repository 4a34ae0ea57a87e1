/*
 * Stand-in for the app's native-lib (app.CustomApp's 8 native getters). The real library is not ours
 * to rebuild; each getter here returns a setting: the Java system property "helo.<name>", else the
 * environment variable HELO_<NAME>, else a default under the domain (http://127.0.0.1:8089/), which is
 * where the server replacement in stubs/server listens by default.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

static int setting(JNIEnv *env, const char *name, char *out, size_t len) {
    char key[64];
    snprintf(key, sizeof key, "helo.%s", name);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, key));
    if (v != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, v, NULL);
        snprintf(out, len, "%s", c);
        (*env)->ReleaseStringUTFChars(env, v, c);
        return 1;
    }
    char var[64];
    snprintf(var, sizeof var, "HELO_%s", name);
    for (char *p = var; *p; p++) *p = (char) toupper((unsigned char) *p);
    const char *e = getenv(var);
    if (e != NULL) {
        snprintf(out, len, "%s", e);
        return 1;
    }
    return 0;
}

static jstring value(JNIEnv *env, const char *name, const char *fallback, int under_domain) {
    char buf[1024], dom[900];
    if (!setting(env, name, buf, sizeof buf)) {
        if (under_domain) {
            if (!setting(env, "domain", dom, sizeof dom)) snprintf(dom, sizeof dom, "http://127.0.0.1:8089/");
            snprintf(buf, sizeof buf, "%s%s", dom, fallback);
        } else {
            snprintf(buf, sizeof buf, "%s", fallback);
        }
    }
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_app_CustomApp_getDo(JNIEnv *env, jclass c) { return value(env, "domain", "http://127.0.0.1:8089/", 0); }
JNIEXPORT jstring JNICALL Java_app_CustomApp_getT(JNIEnv *env, jclass c) { return value(env, "server_key", "local-server-key", 0); }
JNIEXPORT jstring JNICALL Java_app_CustomApp_get(JNIEnv *env, jclass c) { return value(env, "app_token", "local-app-token", 0); }
JNIEXPORT jstring JNICALL Java_app_CustomApp_getUpd(JNIEnv *env, jclass c) { return value(env, "update_url", "api/config", 1); }
JNIEXPORT jstring JNICALL Java_app_CustomApp_getCount(JNIEnv *env, jclass c) { return value(env, "status_url", "api/status", 1); }
JNIEXPORT jstring JNICALL Java_app_CustomApp_getPri(JNIEnv *env, jclass c) { return value(env, "privacy_url", "pages/privacy.html", 1); }
JNIEXPORT jstring JNICALL Java_app_CustomApp_getTerm(JNIEnv *env, jclass c) { return value(env, "terms_url", "pages/terms.html", 1); }
JNIEXPORT jstring JNICALL Java_app_CustomApp_getStandard(JNIEnv *env, jclass c) { return value(env, "standard_url", "pages/community.html", 1); }
