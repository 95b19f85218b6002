/*
 * Holds the encoder, camera and output settings for a recording, built either from a key-value map
 * or from defaults. fromMap reads each key through MapUtils with a default and feeds it to a
 * Builder. build copies the values into a new config, swaps the input size for 90 and 270 degree
 * rotations, then computes the output video size. That size is either a custom width and height,
 * or a preset width whose height follows the input aspect ratio, in both cases rounded down to
 * multiples of 16. Size objects are swapped in place, so the caller's input size is changed too.
 */
package com.media.recorder.core;

import android.hardware.Camera;

import com.media.recorder.watermark.Watermark;
import com.media.recorder.util.MapUtils;

import java.util.Map;

/**
 * 录制配置类
 */
class RecordConfig {
    /**
     * Field defaults repeat the Builder's. build overwrites these from the Builder, leaving flags,
     * flash mode, focus mode and output path at their field values.
     */
    int initialVideoBitrate = 600 * 1000;
    int maxVideoBitrate = 800 * 1000;
    int minVideoBitrate = 400 * 1000;
    int bestBitrate = 600 * 1000;
    int frameRate = 20;
    int flags = 0;
    int iFrameInterval = 2;
    int audioSampleRate = 44100;
    int audioBitrate = 32000;
    /**
     * Preset index read by computeVideoSize: 0 to 5 pick widths 240, 360, 480, 540, 720 and 1080,
     * and any other value falls back to 360.
     */
    int outputResolution = 1;
    int maxZoomLevel = 3;
    int cameraFacing = 0;
    //曝光补偿
    int exposureCompensation = -1;
    //展示的角度
    int displayRotation = 0;
    //重连超时
    long reconnectTimeout = 5 * 1000;

    //输出视频的尺寸与相机输入的尺寸
    private Size videoSize;
    /**
     * Points to the same Size object the Builder received, after any rotation swap, so later swaps
     * in computeSizeForWidth show here as well.
     */
    private Size inputSize;

    /**
     * 闪光灯模式
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    /**
     * 聚焦模式
     */
    private String focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
    /**
     * 水印配置
     */
    Watermark watermark = null;

    /**
     * Neither the Builder nor fromMap sets this, so it stays null until setOutputPath is called.
     */
    private String outputPath;

    public int getInitialVideoBitrate() {
        return initialVideoBitrate;
    }

    public int getMaxVideoBitrate() {
        return maxVideoBitrate;
    }

    public int getMinVideoBitrate() {
        return minVideoBitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public Size getVideoSize() {
        return videoSize;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public int getExposureCompensation() {
        return exposureCompensation;
    }

    public int getDisplayRotation() {
        return displayRotation;
    }

    public int getBestBitrate() {
        return bestBitrate;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public long getReconnectTimeout() {
        return reconnectTimeout;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    /**
     * Swaps width and height in place on the given object, so every holder of that reference sees
     * the change; null is ignored.
     */
    private static void swapDimensions(Size input) {
        if (input != null) {
            int temp = input.mWidth;
            input.mWidth = input.mHeight;
            input.mHeight = temp;
        }
    }

    /**
     * Collects settings through chained setters and is consumed by build. build mutates inputSize,
     * so calling it twice on one Builder swaps the same Size again.
     */
    static class Builder {
        private int initialVideoBitrate = 600 * 1000;
        private int maxVideoBitrate = 800 * 1000;
        private int minVideoBitrate = 400 * 1000;
        private int bestBitrate = 600 * 1000;
        private int frameRate = 20;
        private int iFrameInterval = 2;
        private int audioSampleRate = 44100;
        private int audioBitrate = 32000;
        private int outputResolution = 1;
        private int cameraFacing = 0;
        private int maxZoomLevel = 3;
        private int exposureCompensation = -1;
        private int displayRotation = 0;
        private Size inputSize = null;
        /**
         * Read only in computeSizeForWidth, where ids 0 and 2 trigger a second input swap for 90
         * and 270 degree rotations.
         */
        private int cameraId = 0;
        private long reconnectTimeout = 5 * 1000;
        private Watermark watermark = null;
        //自定义输出尺寸配置
        private int outputHeight = 0;
        private int outputWidth = 0;

        Builder(int cameraId) {
            this.cameraId = cameraId;
        }

        /**
         * Order matters here. inputSize is swapped before config.inputSize is set and before
         * computeVideoSize reads it, so the preset height uses the rotated input dimensions,
         * possibly swapped back again for camera ids 0 and 2.
         */
        RecordConfig build() {
            RecordConfig config = new RecordConfig();

            config.initialVideoBitrate = initialVideoBitrate;
            config.maxVideoBitrate = maxVideoBitrate;
            config.minVideoBitrate = minVideoBitrate;
            config.frameRate = frameRate;
            config.iFrameInterval = iFrameInterval;
            config.audioSampleRate = audioSampleRate;
            config.audioBitrate = audioBitrate;
            config.outputResolution = outputResolution;
            config.cameraFacing = cameraFacing;
            config.maxZoomLevel = maxZoomLevel;
            config.watermark = watermark;
            config.bestBitrate = bestBitrate;
            config.reconnectTimeout = reconnectTimeout;

            // 这里需要swap一下
            switch (displayRotation) {
                case 90:
                case 270:
                    swapDimensions(inputSize);
                    break;
                case 0:
                case 180:
                default:
                    break;
            }

            config.inputSize = inputSize;
            config.exposureCompensation = exposureCompensation;
            config.displayRotation = displayRotation;

            // 根据设定的分辨率来确定宽高
            config.videoSize = computeVideoSize(outputResolution, outputWidth, outputHeight);
            return config;
        }

        Builder setInitialVideoBitrate(int initialVideoBitrate) {
            this.initialVideoBitrate = initialVideoBitrate;
            return this;
        }

        Builder setMaxVideoBitrate(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        Builder setMinVideoBitrate(int minVideoBitrate) {
            this.minVideoBitrate = minVideoBitrate;
            return this;
        }

        Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        Builder setIFrameInterval(int iFrameInterval) {
            this.iFrameInterval = iFrameInterval;
            return this;
        }

        Builder setAudioSampleRate(int audioSampleRate) {
            this.audioSampleRate = audioSampleRate;
            return this;
        }

        Builder setAudioBitrate(int audioBitrate) {
            this.audioBitrate = audioBitrate;
            return this;
        }

        Builder setOutputResolution(int outputResolution) {
            this.outputResolution = outputResolution;
            return this;
        }

        Builder setCameraFacing(int cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        Builder setMaxZoomLevel(int maxZoomLevel) {
            this.maxZoomLevel = maxZoomLevel;
            return this;
        }

        Builder setWatermark(Watermark watermark) {
            this.watermark = watermark;
            return this;
        }

        Builder setInputSize(Size inputSize) {
            this.inputSize = inputSize;
            return this;
        }

        Builder setExposureCompensation(int exposureCompensation) {
            this.exposureCompensation = exposureCompensation;
            return this;
        }

        Builder setDisplayRotation(int displayRotation) {
            this.displayRotation = displayRotation;
            return this;
        }

        Builder setBestBitrate(int bestBitrate) {
            this.bestBitrate = bestBitrate;
            return this;

        }

        Builder setReconnectTimeout(long reconnectTimeout) {
            this.reconnectTimeout = reconnectTimeout;
            return this;
        }

        Builder setOutputHeight(int outputHeight) {
            this.outputHeight = outputHeight;
            return this;
        }

        Builder setOutputWidth(int outputWidth) {
            this.outputWidth = outputWidth;
            return this;
        }

        /**
         * Custom path: each dimension is rounded down to a multiple of 16, so 1000x722 becomes
         * 992x720 (1000 % 16 = 8, 722 % 16 = 2). This path applies no rotation swap and never
         * reads inputSize. The preset path delegates to computeSizeForWidth.
         */
        private Size computeVideoSize(int outputResolution,
                                         int outputWidth,
                                         int outputHeight) {
            Size result;
            if (outputWidth != 0 && outputHeight != 0) {

                int widthModRes = outputWidth % 16;
                int finalWidth = widthModRes != 0 ? outputWidth - widthModRes : outputWidth;

                int heightModRes = outputHeight % 16;
                int finalHeight = heightModRes != 0 ? outputHeight - heightModRes : outputHeight;

                result = new Size();
                result.setWidth(finalWidth);
                result.setHeight(finalHeight);
            } else {
                switch (outputResolution) {
                    case 0:
                        result = computeSizeForWidth(240);
                        break;
                    case 1:
                        result = computeSizeForWidth(360);
                        break;
                    case 2:
                        result = computeSizeForWidth(480);
                        break;
                    case 3:
                        result = computeSizeForWidth(540);
                        break;
                    case 4:
                        result = computeSizeForWidth(720);
                        break;
                    case 5:
                        result = computeSizeForWidth(1080);
                        break;
                    default:
                        result = computeSizeForWidth(360);
                        break;
                }
            }

            return result;
        }

        /**
         * Requires a non-null inputSize. The first swap skips null, but reading its height then
         * throws NullPointerException.
         */
        private Size computeSizeForWidth(int finalWidth) {
            if ((displayRotation == 90) || (displayRotation == 270)) {
                // With camera id 1, rotation 90 and input 1280x720, the input stays 720x1280 from
                // build. The height is then 352 * 1280 / 720 = 625, floored to 624, and the
                // swapped result is 624x352. Ids 0 and 2 swap the input back to 1280x720 first.
                switch (cameraId) {
                    case 0:
                    case 2:
                        swapDimensions(inputSize);
                        break;
                    case 1:
                    default:
                        break;
                }
            }

            // Width is floored to a multiple of 16: 360 becomes 352, 540 becomes 528 and 1080
            // becomes 1072, while 240, 480 and 720 are kept.
            int widthModRes = finalWidth % 16;
            finalWidth = widthModRes != 0 ? finalWidth - widthModRes : finalWidth;

            Size result = new Size();
            result.setWidth(finalWidth);

            // Height keeps the input aspect ratio, computed in float and truncated. Example: width
            // 352 with input 1280x720 gives 352 * 720 / 1280 = 198, floored to 192, so the size is
            // 352x192.
            int finalHeight = (int) (finalWidth * 1.0f
                    * inputSize.getHeight() / inputSize.getWidth());

            int heightModRes = finalHeight % 16;
            finalHeight = heightModRes != 0 ? finalHeight - heightModRes : finalHeight;
            result.setHeight(finalHeight);
            // allocate the size for display rotation
            switch (displayRotation) {
                case 90:
                case 270:
                    swapDimensions(result);
                    break;
                case 0:
                case 180:
                default:
                    break;
            }

            return result;
        }

    }

    /**
     * A non-null map supplies every setting, each falling back to its default when the key is
     * absent. Values are cast, so each int setting must be stored as an Integer and
     * reconnect-timeout as a Long, else a ClassCastException is thrown. A key present with a null
     * value yields null, which fails when unboxed into an int setter. With a map, a missing
     * watermark becomes an empty Watermark.
     */
    static RecordConfig fromMap(Map<String, Object> config, Size inputSize, int cameraId) {
        if (config != null) {
            return new Builder(cameraId).setInputSize(inputSize)
                    //音频比特率
                    .setAudioBitrate((Integer) MapUtils.getOrDefault(config, "audio-bitrate", 32000))
                    //音频采样率
                    .setAudioSampleRate((Integer) MapUtils.getOrDefault(config, "sample-rate", 44100))
                    //摄像头朝向
                    .setCameraFacing((Integer) MapUtils.getOrDefault(config, "camera-facing", 0))
                    //帧率
                    .setFrameRate((Integer) MapUtils.getOrDefault(config, "frame-rate", 20))
                    //关键帧间隔
                    .setIFrameInterval((Integer) MapUtils.getOrDefault(config, "i-frame-internal", 2))
                    //初始化的视频比特率
                    .setInitialVideoBitrate((Integer) MapUtils.getOrDefault(config, "initial-video-bitrate",
                            600 * 1000))
                    //最大视频比特率
                    .setMaxVideoBitrate((Integer) MapUtils.getOrDefault(config, "max-video-bitrate",
                            800 * 1000))
                    //最小视频比特率
                    .setMinVideoBitrate((Integer) MapUtils.getOrDefault(config, "min-video-bitrate",
                            400 * 1000))
                    //指定的视频比特率
                    .setBestBitrate((Integer) MapUtils.getOrDefault(config, "best-bitrate", 600 * 1000))
                    //输出的分辨率
                    .setOutputResolution((Integer) MapUtils.getOrDefault(config, "output-resolution", 1))
                    //最大的zoom级别
                    .setMaxZoomLevel((Integer) MapUtils.getOrDefault(config, "max-zoom-level", 3))
                    //显示的方向
                    .setDisplayRotation((Integer) MapUtils.getOrDefault(config, "display-rotation", 0))
                    //曝光补偿
                    .setExposureCompensation((Integer) MapUtils.getOrDefault(config, "exposure-compensation",
                            -1))
                    //水印
                    .setWatermark((Watermark) MapUtils.getOrDefault(config, "watermark", new Watermark()))
                    //重连配置
                    .setReconnectTimeout((Long) MapUtils.getOrDefault(config, "reconnect-timeout", 5 * 1000L))
                    //输出高
                    .setOutputHeight((Integer) MapUtils.getOrDefault(config, "output-height", 0))
                    //输出宽
                    .setOutputWidth((Integer) MapUtils.getOrDefault(config, "output-width", 0))
                    .build();
        }
        // With a null map every Builder default applies: watermark stays null and the output size
        // comes from preset 1, a width of 352.
        return new Builder(cameraId)
                .setInputSize(inputSize)
                .build();
    }
}
