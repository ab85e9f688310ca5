/*
 * Recording activity detector for AudioRecorder: decides from the frames' levels when a recording
 * is over.
 *
 * Each processed frame's level is 10*log10 of its mean square, in dB; a frame above `keep` dB is
 * active. The recording is inactive once n frames were processed (the recorder's buffer is full),
 * or once an active frame has been followed by m0 quiet frames in a row.
 */
#include <jni.h>
#include <math.h>

static int frameLength, quietLimit, frameLimit, keepLevel;
static int framesProcessed, quietFrames, sawActivity;

static void reset(void)
{
  framesProcessed = 0;
  quietFrames = 0;
  sawActivity = 0;
}

JNIEXPORT jint JNICALL Java_de_fraunhofer_idmt_hsa_Silometer_AudioRecorder_RecordingActivityDetection_1Initialize(
    JNIEnv *env, jobject self, jint L, jint fs, jint m0, jint n, jint keep, jint peakdetection_factor)
{
  /* fs and peakdetection_factor have no use in this plain detector. */
  frameLength = L;
  quietLimit = m0;
  frameLimit = n;
  keepLevel = keep;
  reset();
  return 0;
}

JNIEXPORT jint JNICALL Java_de_fraunhofer_idmt_hsa_Silometer_AudioRecorder_RecordingActivityDetection_1Process(
    JNIEnv *env, jobject self, jfloatArray buffer)
{
  jsize count = (*env)->GetArrayLength(env, buffer);
  jfloat *samples;
  double sum = 0;
  jsize i;

  if (count > frameLength)
    count = frameLength;
  if (count <= 0)
    return -1;
  samples = (*env)->GetFloatArrayElements(env, buffer, NULL);
  for (i = 0; i < count; i++)
    sum += (double) samples[i] * samples[i];
  (*env)->ReleaseFloatArrayElements(env, buffer, samples, JNI_ABORT);

  framesProcessed++;
  /* A silent frame (mean square 0) has a level of minus infinity and so is never active. */
  if (10.0 * log10(sum / count) > keepLevel)
  {
    sawActivity = 1;
    quietFrames = 0;
  }
  else if (sawActivity)
  {
    quietFrames++;
  }
  return 0;
}

JNIEXPORT jint JNICALL Java_de_fraunhofer_idmt_hsa_Silometer_AudioRecorder_RecordingActivityDetection_1IsInactive(
    JNIEnv *env, jobject self)
{
  return framesProcessed >= frameLimit || (sawActivity && quietFrames >= quietLimit);
}

JNIEXPORT jint JNICALL Java_de_fraunhofer_idmt_hsa_Silometer_AudioRecorder_RecordingActivityDetection_1Uninitialize(
    JNIEnv *env, jobject self)
{
  reset();
  return 0;
}
