/*
 * Owns one AacAudioRecorder. Calls go in order: startEncoding, then attachPacketWriter, then stop.
 */
package com.duanqu.qupai.capture;

import com.duanqu.qupai.audio.AacAudioRecorder;
import com.duanqu.qupai.store.PropertyStore;
import com.duanqu.qupai.recorder.AudioPacketWriter;

public class AudioStreamController {

  private AacAudioRecorder audioEncoder;
  private final PropertyStore permissionGuard;
  private long startTime;

  public AudioStreamController(PropertyStore permissionGuard) {
    this.permissionGuard = permissionGuard;
  }

  public void startEncoding(int audioSampleRate, int audioBitrate, boolean isMute) {
    // A second start without stop throws.
    if (audioEncoder != null) throw new RuntimeException("Audio stream has been initialized!");
    audioEncoder = new AacAudioRecorder(permissionGuard, audioSampleRate, audioBitrate, isMute);
    audioEncoder.prepare();
    // startTime is set only once and stop doesn't reset it, so later streams share one time base.
    if(startTime == 0L){
      startTime = System.nanoTime() / 1000L;
    }
  }

  public void attachPacketWriter(AudioPacketWriter writer) {
    // The writer gets sample rate, channels and config before recording begins.
    writer.setAudioFormat(audioEncoder.getSampleRate(), audioEncoder.getChannelCount(), audioEncoder.getAacConfig());
    audioEncoder.beginRecording(writer, startTime);
  }

  public void setMuted(boolean isMute) {
    if (null != audioEncoder) audioEncoder.setMuted(isMute);
  }

  public void stop() {
    // Tears down the encoder, then drops it so startEncoding can run again.
    audioEncoder.stop();
    audioEncoder.destroy();
    audioEncoder.release();
    audioEncoder = null;
  }
}
