/*
 * Decodes an image file off the UI thread at reduced size and shows it in the given ImageView.
 * doInBackground scales the image with decodeScaledBitmap, and onPostExecute sets the bitmap on
 * the UI thread and drops the view reference.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

public class ImageServer extends AsyncTask<Void, Void, Bitmap> {

    private ImageView view;
    private String path;
    private int width, height;

    public ImageServer(ImageView imageView, String path, int width, int height) {
        view = imageView;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return decodeScaledBitmap(path, width, height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        view = null;
    }

    private Bitmap decodeScaledBitmap(String path, int dstWidth, int dstHeight) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // This pass reads only the source size, without allocating pixels.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
        int srcWidth = option.outWidth;
        int srcHeight = option.outHeight;
        int sample, width, height;
        // Example: a 200x100 target from a 1000x800 source gives a sample of round(800/100) = 8
        // and a 200x160 output size, which keeps the source aspect.
        if (dstWidth > dstHeight) {
            sample = Math.round((float) srcHeight / dstHeight);
            width = dstWidth;
            height = dstWidth * srcHeight / srcWidth;
        } else {
            sample = Math.round((float) srcWidth / dstWidth);
            width = dstHeight * srcWidth / srcHeight;
            height = dstHeight;
        }
        option.inSampleSize = sample;
        option.inJustDecodeBounds = false;
        Bitmap srcBitmap = BitmapFactory.decodeFile(path, option);
        // Scales and centre-crops the decoded bitmap to the computed size.
        return ThumbnailUtils.extractThumbnail(srcBitmap, width, height);
    }

}
