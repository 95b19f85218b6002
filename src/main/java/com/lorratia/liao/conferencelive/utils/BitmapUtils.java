/*
 * Two stateless bitmap helpers. saveBitmap writes a bitmap as a PNG file into a directory on
 * external storage and returns the file path, or null. toCircleBitmap crops a square from a
 * bitmap, taken from the top for portrait images and from the centre for landscape ones, and masks
 * it to a circle on a transparent background.
 */
package com.lorratia.liao.conferencelive.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    // 保存bitmap到sd卡，返回保存的文件的路径
    public static String saveBitmap(Bitmap bitmap, String rootPath, String name){
        // Remains null, and is returned as null, when storage is not mounted, the bitmap is null,
        // compress returns false or the stream throws.
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File filePath = new File(rootPath);
            if (!filePath.exists()) {
                // If mkdirs fails, the FileOutputStream below throws FileNotFoundException, which
                // deletes the target and returns null.
                filePath.mkdirs();
            }
            // The extension is appended, so a name of "avatar" becomes "avatar.png"; an existing
            // file with that name is overwritten.
            File file = new File(rootPath, name+".png");
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect; the path is recorded
                // only when compress reports success.
                if(bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)){
                    path = file.getPath();
                    fos.flush();
                }
            } catch (FileNotFoundException e) {
                file.delete();
                e.printStackTrace();
            } catch (IOException e) {
                file.delete();
                e.printStackTrace();
            } finally {
                // Closing happens in finally so the stream is released on both the success path
                // and the exception paths.
                try {
                    if(fos != null){
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    // 将bitmap裁剪为圆形图片
    public static Bitmap toCircleBitmap(Bitmap bitmap, Uri path) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Canvas canvas;
        Bitmap output;
        Paint paint = new Paint();
        Rect rect;
        RectF rectF;
        float roundPx;
        //计算出短边边长
        if (width <= height) {
            // Portrait or square input takes the top square: a 100x150 bitmap uses source
            // (0,0,100,100), giving a 100x100 output with radius 50.
            roundPx = width / 2;

            float left = 0;
            float top = 0;
            float right = width;
            float bottom = width;

            float dst_left = 0;
            float dst_top = 0;
            float dst_right = width;
            float dst_bottom = width;

            height = width;

            rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(output);
            rectF = new RectF(dst_left, dst_top, dst_right, dst_bottom);
        } else {
            roundPx = height / 2;

            // Integer division centres the crop: for 150x100, clip = 50 / 2 = 25, so the source is
            // (25,0,125,100) and radius 50. For 101x100, clip is 0 and the full 101-pixel width is
            // scaled into 100.
            float clip = (width - height) / 2;
            float left = clip;
            float top = 0;
            float right = width - clip;
            float bottom = height;

            float dst_left = 0;
            float dst_top = 0;
            float dst_right = height;
            float dst_bottom = height;
            width = height;
            rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(output);
            rectF = new RectF(dst_left, dst_top, dst_right, dst_bottom);
        }
        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The circle acts only as a mask. Its colour is never seen, because SRC_IN keeps bitmap
        // pixels only where the circle is opaque.
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // drawBitmap scales the source rect into the destination square through the SRC_IN paint.
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        return output;
    }
}
