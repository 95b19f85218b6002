/*
 * Asks the system camera app to write a full-size photo straight to a fixed file on external
 * storage. The calling activity reads that file when its onActivityResult receives request code 1.
 */
package com.lorratia.liao.framelibrary.imageseletor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo with the system camera for the screen that asks. The photo is written to the
 * temporary file image.jpg on external storage and the result comes back with request code 1,
 * as the profile screen's own camera choice does.
 */
public class ImageCaptureHelper {

    /**
     * The context is cast to Activity, so it must be one; the result goes to that activity.
     */
    public static void takePhoto(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Always the same file name, so each photo overwrites the one before.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg")));
        ((Activity) context).startActivityForResult(intent, 1);
    }
}
