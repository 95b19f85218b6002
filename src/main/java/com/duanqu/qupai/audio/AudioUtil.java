/*
 * Builds an AudioRecord and returns null if its constructor throws or it does not reach
 * STATE_INITIALIZED. In that case the half-built instance is released first, so callers only need
 * a null check.
 */
package com.duanqu.qupai.audio;

import android.media.AudioRecord;
import android.util.Log;

public class AudioUtil {

  public static AudioRecord createAudioRecord(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
    AudioRecord audioRecord;
    try {
      audioRecord = new AudioRecord(audioSource,sampleRateInHz,channelConfig,audioFormat,bufferSizeInBytes);
    } catch (Throwable t) {
      Log.e("AudioUtil", "AudioRecord creation failure", t);
      return null;
    }

    if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
      Log.e("AudioUtil", "AudioRecord initialization failure: " + audioRecord.getState());
      audioRecord.release();
      return null;
    }
    return audioRecord;
  }
}
