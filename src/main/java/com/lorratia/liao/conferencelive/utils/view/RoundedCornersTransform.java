/*
 * A Glide BitmapTransformation that centre-crops the source to the output size and then draws the
 * crop into a transparent ARGB_8888 bitmap as a rounded rectangle, using a bitmap shader.
 * Intermediate bitmaps are taken from Glide's pool when possible and returned to it afterwards.
 * The radius is converted from dp to px once, in the constructor.
 */
package com.lorratia.liao.conferencelive.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide transformation for posters: crops the image to fill the target, centred, and rounds its
 * corners by the given radius in dp.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    private final float radius;

    public RoundedCornersTransform(Context context, int radiusDp) {
        super(context);
        // The radius is stored in pixels, so 4 dp at density 3 becomes 12 px.
        radius = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // getConfig() can return null, and the pool needs a concrete config, so ARGB_8888 is used
        // in that case.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // This can be null when the pool has no bitmap of this size and config.
        Bitmap toReuse = pool.get(outWidth, outHeight, config);
        Bitmap source = TransformationUtils.centerCrop(toReuse, toTransform, outWidth, outHeight);
        // A pooled bitmap that centerCrop did not use goes back to the pool, or is recycled if the
        // pool refuses it.
        if (toReuse != null && toReuse != source && !pool.put(toReuse)) {
            toReuse.recycle();
        }

        int width = source.getWidth();
        int height = source.getHeight();
        // ARGB_8888 is needed so the cut-off corners can hold transparency.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // A pooled bitmap still holds an old image; the corners must come out transparent.
        result.eraseColor(Color.TRANSPARENT);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle matches the bitmap's size exactly, so the shader draws the crop one-to-one
        // and only the corners are left empty.
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // The cropped copy is this method's own; the bitmap passed in belongs to Glide.
        if (source != toTransform && !pool.put(source)) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache keys, so posters with different radii are cached
        // separately.
        return "RoundedCornersTransform(radius=" + radius + ")";
    }
}
