package com.dorbetor.intecom.vtc.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL and shows it in the view; a failed download leaves the view as it is.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    private final ImageView imageView;

    public ImageLoadTask(Context context, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used; the stream is closed even when decoding fails.
        try (InputStream in = new URL(urls[0]).openStream()) {
            // Data that is not an image decodes to null, which also leaves the view unchanged.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Common.showLog("ImageLoadTask: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
