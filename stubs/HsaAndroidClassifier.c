/*
 * STAND-IN for the trained cough classifier (HsaAndroidClassifier), which cannot be had here.
 * It is no classifier: it checks that the recording and the three model files can be opened,
 * then judges the recording by one plain rule. The model files' contents are not used.
 *
 * The recording holds little-endian 32-bit floats. The loud span runs from the first to the last
 * sample with |x| >= 0.1: none gives 2 (no detection possible), a span shorter than 0.3 s (2400
 * samples at 8000 Hz) gives 0 (dry cough), a longer one gives 1 (productive cough). -1 means a
 * file could not be opened, or ClassificationAbort was called meanwhile.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

static volatile int aborted;

/* Opens the file at this path for reading; NULL when there is no path or it cannot be opened. */
static FILE *openPath(JNIEnv *env, jstring path)
{
  const char *name;
  FILE *file;

  if (path == NULL)
    return NULL;
  name = (*env)->GetStringUTFChars(env, path, NULL);
  file = fopen(name, "rb");
  (*env)->ReleaseStringUTFChars(env, path, name);
  return file;
}

static int canOpen(JNIEnv *env, jstring path)
{
  FILE *file = openPath(env, path);

  if (file == NULL)
    return 0;
  fclose(file);
  return 1;
}

JNIEXPORT jint JNICALL Java_de_fraunhofer_idmt_hsa_Silometer_ClassifierThread_Classifier_1ClassificationStart(
    JNIEnv *env, jobject self, jstring binfile, jobjectArray resfiles)
{
  FILE *file;
  unsigned char bytes[4];
  long index = 0, first = -1, last = -1;
  jsize i;

  aborted = 0;
  if (resfiles == NULL || (*env)->GetArrayLength(env, resfiles) < 3)
    return -1;
  for (i = 0; i < 3; i++)
  {
    jstring path = (jstring) (*env)->GetObjectArrayElement(env, resfiles, i);
    int ok = canOpen(env, path);
    (*env)->DeleteLocalRef(env, path);
    if (!ok)
      return -1;
  }

  file = openPath(env, binfile);
  if (file == NULL)
    return -1;
  while (!aborted && fread(bytes, 1, 4, file) == 4)
  {
    unsigned int bits = bytes[0] | bytes[1] << 8 | bytes[2] << 16 | (unsigned int) bytes[3] << 24;
    float sample;
    memcpy(&sample, &bits, sizeof sample);
    if (fabsf(sample) >= 0.1f)
    {
      if (first < 0)
        first = index;
      last = index;
    }
    index++;
  }
  fclose(file);

  if (aborted)
    return -1;
  if (first < 0)
    return 2;
  return (last - first + 1 < 2400) ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_de_fraunhofer_idmt_hsa_Silometer_ClassifierThread_Classifier_1ClassificationAbort(
    JNIEnv *env, jobject self)
{
  aborted = 1;
  return 0;
}
