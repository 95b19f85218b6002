/*
 * Picks the smallest supported preview size that covers a requested view, preferring sizes whose
 * aspect ratio equals the camera's preferred video preview size when aspect matching is on.
 */
package com.duanqu.qupai.camera.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 在一组候选的预览尺寸中选择最优的尺寸
 *
 */
public final class SizeSelector {

    /**
     * Orders sizes by ascending area, so the first candidate after sorting is the smallest.
     */
    private final Comparator<CameraSize> sizeComparator = new Comparator<CameraSize>() {
        @Override
        public int compare(CameraSize n1, CameraSize n2) {
            return getArea(n1) - getArea(n2);
        }
    };

    private boolean matchAspect;

    public SizeSelector(boolean matchAspect) {
        this.matchAspect = matchAspect;
    }

    protected  float getAspectRatio(CameraSize size) {
        return (float) size.width / size.height;
    }

    protected  int getArea(CameraSize size) {
        return size.width * size.height;
    }

    protected boolean isLargeEnough(CameraSize size, int width, int height) {
        return size.width >= width && size.height >= height;
    }

    /**
     * For orientation 90 or 270 the request is compared transposed: a 720x1280 view needs
     * size.width >= 1280 and size.height >= 720; for other orientations the two swaps cancel and
     * width and height are compared directly. Returns null when no size is large enough.
     */
    public CameraSize selectSize(CameraConfig config, int width, int height, int orientation) {

        switch (orientation) {
        case 90:
        case 270:
            break;
        case 0:
        case 180:
        default:
            int t = height;
            height = width;
            width = t;
            break;
        }

        final CameraSize[] sizes = config.previewSizes;
        final float aspectRatio;

        // Aspect 0 disables matching, so every large-enough size also counts as a match.
        if (matchAspect && config.preferredPreviewSize != null) {
            aspectRatio = getAspectRatio(config.preferredPreviewSize);
        } else {
            aspectRatio = 0;
        }

        final ArrayList<CameraSize> aspectMatches = new ArrayList<>();
        final ArrayList<CameraSize> largeEnough = new ArrayList<>();
        for (CameraSize size : sizes) {
            if (isLargeEnough(size, height, width)) {
                largeEnough.add(size);
                // Ratios are compared as exact float values, so 1280x720 and 1920x1080 match each
                // other but not 1280x768.
                if (aspectRatio == 0 || getAspectRatio(size) == aspectRatio) {
                    aspectMatches.add(size);
                }
            }
        }

        // 优先找到宽高比例相同的
        final List<CameraSize> candidates =
                aspectMatches.isEmpty() ?
                        (largeEnough.isEmpty() ? null : largeEnough) :
                        aspectMatches;

        if (candidates == null) {
            return null;
        }
        // 按面积从小到大排序
        Collections.sort(candidates, sizeComparator);

        return candidates.get(0);

    }
}
