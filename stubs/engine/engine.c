/*
 * Stand-in for the game engine (libmain.so, and libnewer.so in the module's stand-in release).
 * The real engine is another project's native build and is not part of this one. This runs no
 * game: it implements GameActivity's native methods and writes each call to a session log,
 * <product>/Logs/<date_time>/log.txt, the way the engine leaves its logs for LogExport.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <errno.h>
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

static char log_path[4096];

static void log_line(const char *format, const char *text) {
  FILE *log = log_path[0] ? fopen(log_path, "a") : NULL;
  if (log == NULL) return;
  fprintf(log, format, text);
  fputc('\n', log);
  fclose(log);
}

static void with_string(JNIEnv *env, jstring value, const char *format) {
  const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
  log_line(format, text ? text : "(none)");
  if (text) (*env)->ReleaseStringUTFChars(env, value, text);
}

JNIEXPORT void JNICALL Java_com_telvenia_nsmbw_GameActivity_nativeStart(
    JNIEnv *env, jobject self, jstring product, jstring game) {
  const char *dir = (*env)->GetStringUTFChars(env, product, NULL);
  char logs[4096], stamp[32], session[4096];
  time_t now = time(NULL);
  strftime(stamp, sizeof stamp, "%Y-%m-%d_%H-%M-%S", localtime(&now));
  snprintf(logs, sizeof logs, "%s/Logs", dir);
  mkdir(logs, 0755);
  snprintf(session, sizeof session, "%s/%s", logs, stamp);
  /* Two starts within one second get their own folders. */
  for (int n = 2; mkdir(session, 0755) != 0 && errno == EEXIST; n++) {
    snprintf(session, sizeof session, "%s/%s_%d", logs, stamp, n);
  }
  snprintf(log_path, sizeof log_path, "%s/log.txt", session);

  Dl_info info;
  log_line("library: %s", dladdr((void *) &log_line, &info) && info.dli_fname ? info.dli_fname : "?");
  with_string(env, game, "game root: %s");
  char config[4096];
  snprintf(config, sizeof config, "%s/Config.toml", dir);
  (*env)->ReleaseStringUTFChars(env, product, dir);
  FILE *in = fopen(config, "r");
  log_line("%s", in ? "Config.toml:" : "Config.toml: (none)");
  if (in != NULL) {
    char line[1024];
    while (fgets(line, sizeof line, in) != NULL) {
      line[strcspn(line, "\n")] = 0;
      log_line("  %s", line);
    }
    fclose(in);
  }
}

JNIEXPORT void JNICALL Java_com_telvenia_nsmbw_GameActivity_nativeSurface(
    JNIEnv *env, jobject self, jobject surface) {
  log_line("%s", surface ? "surface set" : "surface gone");
}

JNIEXPORT void JNICALL Java_com_telvenia_nsmbw_GameActivity_nativeInput(
    JNIEnv *env, jobject self, jstring control, jboolean down) {
  with_string(env, control, down ? "input: %s down" : "input: %s up");
}

JNIEXPORT void JNICALL Java_com_telvenia_nsmbw_GameActivity_nativeCheat(
    JNIEnv *env, jobject self, jint power_up) {
  char text[16];
  snprintf(text, sizeof text, "%d", (int) power_up);
  log_line("cheat: power-up %s", text);
}

JNIEXPORT void JNICALL Java_com_telvenia_nsmbw_GameActivity_nativeCheatButton(
    JNIEnv *env, jobject self, jboolean shown) {
  log_line("cheat button: %s", shown ? "shown" : "hidden");
}
