package com.duanqu.qupai.recorder;

import java.io.OutputStream;

/**
 * Stand-in for the recording library's push session (its RTMP connection). No RTMP is spoken here:
 * the session is two output streams, one for the H.264 elementary stream (Annex B) and one for
 * the AAC stream (ADTS), that the packet writers write into.
 */
public class RecorderTask {

    final OutputStream videoOut;
    final OutputStream audioOut;

    public RecorderTask(OutputStream videoOut, OutputStream audioOut) {
        this.videoOut = videoOut;
        this.audioOut = audioOut;
    }
}
