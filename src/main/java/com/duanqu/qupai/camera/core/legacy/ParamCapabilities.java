/*
 * Fills a CameraConfig.Capabilities snapshot from legacy Camera.Parameters: sorted preview and
 * picture sizes, preferred video preview size, zoom ratios, exposure range, flash modes,
 * focus-area and face limits, plus front-camera and surface flags read from FeatureFlags. The
 * second constructor records only id, facing and orientation from a CameraInfo, leaving the
 * parameter-derived fields unassigned.
 */
package com.duanqu.qupai.camera.core.legacy;

import android.hardware.Camera;

import com.duanqu.qupai.camera.core.CameraConfig;
import com.duanqu.qupai.camera.core.CameraSize;
import com.duanqu.qupai.feature.FeatureFlags;
import com.duanqu.qupai.feature.FeatureKey;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class ParamCapabilities extends CameraConfig.Capabilities {

    public ParamCapabilities(int id, CameraConfig config, Camera.Parameters parameters) {

        this.id = id;
        this.facing = config.facing;
        this.orientation = config.orientation;

        // Mirroring and picture rotation flags are read only for the front camera; other facings
        // keep their inherited values.
        if (this.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

            this.previewDataMirrored = FeatureFlags.getBoolean(FeatureKey.FRONT_CAMERA_PREVIEW_DATA_MIRRORED);
            this.pictureDataRotation = FeatureFlags.getInt(FeatureKey.FRONT_CAMERA_PICTURE_DATA_ROTATION);
        }

        keepPreviewSurface = FeatureFlags.getBoolean(FeatureKey.CAMERA_KEEP_PREVIEW_SURFACE);

        // Orders by the shorter side, then by area: 1280x720 (short side 720) sorts before 960x960
        // (960), and among equal short sides the smaller area comes first.
        final Comparator<CameraSize> sizeComparator = new Comparator<CameraSize>() {
            @Override
            public int compare(CameraSize n1, CameraSize n2) {
                final int size1 = Math.min(n1.width, n1.height);
                final int size2 = Math.min(n2.width, n2.height);
                return size1 != size2 ? size1 - size2 : n1.width * n1.height - n2.width * n2.height;
            }
        };

        //scan only available sizes

        previewSizes = toCameraSizes(parameters.getSupportedPreviewSizes());
        Arrays.sort(previewSizes, sizeComparator);


        // Left unassigned when the camera reports no preferred video size; SizeSelector then skips
        // aspect matching.
        final Camera.Size preferredSize = parameters.getPreferredPreviewSizeForVideo();
        if (preferredSize != null) {
            preferredPreviewSize = toCameraSize(preferredSize);
        }

        // zoomRatios is assigned only when zoom is supported, and toIntArray turns an empty list
        // into null.
        if (parameters.isZoomSupported()) {
            zoomRatios = toIntArray(parameters.getZoomRatios());
        }

        exposureCompensationStep = parameters.getExposureCompensationStep();
        minExposureCompensation = parameters.getMinExposureCompensation();
        maxExposureCompensation = parameters.getMaxExposureCompensation();
        pictureSizes = toCameraSizes(parameters.getSupportedPictureSizes());
        Arrays.sort(pictureSizes, sizeComparator);
        // Takes the largest picture size. An empty list throws here.
        pictureSize = pictureSizes[pictureSizes.length - 1];

        videoStabilizationSupported = parameters.isVideoStabilizationSupported();

        setFlashModes(toStringArray(parameters.getSupportedFlashModes()));
        flashMode = parameters.getFlashMode();

        maxNumFocusAreas = parameters.getMaxNumFocusAreas();

        maxNumDetectedFaces = parameters.getMaxNumDetectedFaces();

    }

    public ParamCapabilities(int id, Camera.CameraInfo info) {
        this.id = id;
        this.facing = info.facing;
        this.orientation = info.orientation;
    }

    /**
     * A null list, as the legacy API returns when flash modes are unsupported, becomes an empty
     * array.
     */
    private static String[] toStringArray(List<String> list) {
        return list == null ? new String[0] : list.toArray(new String[0]);
    }

    static CameraSize toCameraSize(Camera.Size size) {
        return new CameraSize(size.width, size.height);
    }

    /**
     * Assumes a non-null list; the preview and picture lists are passed in unchecked.
     */
    static CameraSize[] toCameraSizes(List<Camera.Size> sizes) {
        CameraSize[] cameraSizes = new CameraSize[sizes.size()];
        for (int i = 0; i < cameraSizes.length; ++i) {
            cameraSizes[i] = toCameraSize(sizes.get(i));
        }
        return cameraSizes;
    }

    static int[] toIntArray(List<Integer> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * True once previewSizes holds an array, which only the Parameters constructor assigns here.
     */
    public static boolean hasPreviewSizes(CameraConfig config) {
        return config.previewSizes != null;
    }
}
