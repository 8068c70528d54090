package com.fennenor.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.fennenor.app.SeiMaisApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers: backend photo URLs, Picasso loads, bitmap files and Base64 encoding for web pages.
 */
public class ImageManager {

    private static final int LOW_QUALITY_SCALE = 4;
    private static final int BASE64_JPEG_QUALITY = 90;

    /**
     * A relative path is resolved against the backend base URL; absolute URLs pass unchanged. Null
     * or empty gives null, which Picasso shows as its placeholder.
     */
    public static String getAbsolutePhotoUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        if (url.contains("://")) return url;
        if (url.startsWith("//")) return "http:" + url;

        String baseUrl = SeiMaisApplication.getInstance().getRetrofit().baseUrl().toString();
        return baseUrl + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * Picasso keeps only a weak reference to the target, so the caller must hold it.
     */
    public static void getUrlBitmap(Context context, String url, Target target) {
        // Picasso answers an empty request with onPrepareLoad alone, so the failure is reported here.
        if (TextUtils.isEmpty(url)) {
            target.onBitmapFailed(null);
            return;
        }
        Picasso.with(context).load(url).into(target);
    }

    public static void setUrlDrawable(Context context, ImageView imageView, String url, int placeholderResId) {
        Picasso.with(context)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .into(imageView);
    }

    /**
     * Blocking decode of a file or content URI; must not run on the main thread.
     */
    public static Bitmap getBitmapFromUri(Uri uri) throws IOException {
        try (InputStream inputStream = SeiMaisApplication.getInstance().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream);
        }
    }

    /**
     * A copy at a quarter of each side, used as a cheap placeholder.
     */
    public static Bitmap getLowQualityBitmap(Bitmap bitmap) {
        int width = Math.max(1, bitmap.getWidth() / LOW_QUALITY_SCALE);
        int height = Math.max(1, bitmap.getHeight() / LOW_QUALITY_SCALE);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap over the file, as PNG for ".png" names and JPEG otherwise.
     */
    public static File getFileFromBitmap(File file, Bitmap bitmap) throws IOException {
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream outputStream = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, outputStream)) {
                throw new IOException("Unable to write " + file.getAbsolutePath());
            }
        }
        return file;
    }

    private static String toBase64(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, BASE64_JPEG_QUALITY, outputStream)) return null;
        // NO_WRAP keeps the text on one line, since it is passed inside a javascript: string.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Encodes a bitmap as Base64 JPEG; onPostExecute receives null on failure.
     */
    public static class BitmapToBase64Task extends AsyncTask<Bitmap, Void, String> {

        public BitmapToBase64Task(Context context) {
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            return bitmaps.length == 0 ? null : toBase64(bitmaps[0]);
        }
    }

    /**
     * Decodes an image URI scaled so its longer side is at most maxSize pixels, then encodes it as
     * Base64 JPEG; onPostExecute receives null on failure.
     */
    public static class UriToBase64Task extends AsyncTask<Uri, Void, String> {

        private final Context mContext;
        private final int mMaxSize;

        public UriToBase64Task(Context context, int maxSize) {
            mContext = context.getApplicationContext();
            mMaxSize = maxSize;
        }

        @Override
        protected String doInBackground(Uri... uris) {
            if (uris.length == 0 || uris[0] == null) return null;
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream inputStream = mContext.getContentResolver().openInputStream(uris[0])) {
                    BitmapFactory.decodeStream(inputStream, null, bounds);
                }
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

                // Decode at the largest power-of-two reduction that still covers maxSize.
                BitmapFactory.Options options = new BitmapFactory.Options();
                int longerSide = Math.max(bounds.outWidth, bounds.outHeight);
                options.inSampleSize = 1;
                while (mMaxSize > 0 && longerSide / (options.inSampleSize * 2) >= mMaxSize) {
                    options.inSampleSize *= 2;
                }
                Bitmap bitmap;
                try (InputStream inputStream = mContext.getContentResolver().openInputStream(uris[0])) {
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                }
                if (bitmap == null) return null;

                int decodedLongerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (mMaxSize > 0 && decodedLongerSide > mMaxSize) {
                    float scale = (float) mMaxSize / decodedLongerSide;
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                            Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                }
                return toBase64(bitmap);
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
