/*
 * Queries MediaStore once in onCreate and fills images with content Uris; the grid adapter and the
 * empty view both read that list. Tapping a cell returns that cell's Uri and finishes the
 * activity.
 */
package com.lorratia.liao.framelibrary.imageseletor;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorratia.liao.conferencelive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images (MediaStore, newest first) in a grid. A tap returns RESULT_OK with the
 * image's content Uri as the result data, the form a gallery pick (ACTION_PICK) returns it in.
 */
public class ImageSelectorActivity extends Activity {

    /**
     * Filled only in onCreate and never changed afterwards, so the adapter's count stays valid.
     */
    private final List<Uri> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // Loaded before the empty check and the adapter, since both read the list; the query runs
        // on the main thread.
        loadImages();
        GridView grid = findViewById(R.id.image_selector_grid);
        findViewById(R.id.image_selector_empty).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        grid.setAdapter(new ImageAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes images directly.
                setResult(RESULT_OK, new Intent().setData(images.get(position)));
                finish();
            }
        });
    }

    private void loadImages() {
        // Only _ID is read; the Uri is built from it.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query can return null; the list then stays empty and the empty view shows.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Column 0 is _ID, the only one requested: id 42 gives EXTERNAL_CONTENT_URI/42.
                images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        } finally {
            // Closed in finally, so a failure while reading still releases the cursor.
            cursor.close();
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; their size is set only when first created.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                // Square cells a third of the grid wide.
                int size = parent.getWidth() / 3;
                imageView = new ImageView(ImageSelectorActivity.this);
                imageView.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 240));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Loading into a recycled view replaces Glide's earlier request for that view, so a
            // fast scroll does not show a stale picture.
            Glide.with(ImageSelectorActivity.this).load(images.get(position)).centerCrop().into(imageView);
            return imageView;
        }
    }
}
