// Stand-in for Luban (not served by any registry): shrinks one image to at most 1280 px per side
// and re-encodes it as JPEG in the cache directory, off the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String path;
        private int ignoreKb = 100;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public Builder load(String path) {
            this.path = path;
            return this;
        }

        /** Files smaller than this many KB are handed back as they are. */
        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** onStart on the main thread, the work on a new thread, then onSuccess/onError on the main thread. */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final OnCompressListener l = listener;
            if (l != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) l.onStart();
                else main.post(l::onStart);
            }
            // Luban queues each job on AsyncTask.SERIAL_EXECUTOR, so jobs run one after another,
            // whereas this starts a new thread for every launch.
            new Thread(() -> {
                try {
                    File out = compress();
                    if (l != null) main.post(() -> l.onSuccess(out));
                } catch (Throwable e) {
                    if (l != null) main.post(() -> l.onError(e));
                }
            }, "luban-standin").start();
        }

        private File compress() throws IOException {
            if (path == null) throw new FileNotFoundException("no image path");
            File src = new File(path);
            // A path naming no file fails here. In Luban, with ignoreBy above zero, its size check
            // fails instead, and the original path comes back through onSuccess.
            if (!src.isFile()) throw new FileNotFoundException(path);
            if (src.length() < ignoreKb * 1024L || (filter != null && !filter.apply(path))) {
                return src;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) throw new IOException("not an image: " + path);
            // Decode at the smallest power-of-two reduction still at least MAX_SIDE, then scale exactly.
            int sample = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2;
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) throw new IOException("cannot decode: " + path);
            bitmap = fit(bitmap, exifDegrees());

            File out = File.createTempFile("luban_", ".jpg", context.getCacheDir());
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                    throw new IOException("cannot encode: " + path);
                }
            } finally {
                bitmap.recycle();
            }
            return out;
        }

        /** Scales the longer side down to MAX_SIDE and applies the rotation, in one step. */
        private static Bitmap fit(Bitmap bitmap, int degrees) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Luban sizes images only through an inSampleSize picked from the long side and the
            // aspect ratio, so its output is not capped at 1280 px. Here the longer side is scaled
            // to exactly MAX_SIDE.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
            if (scale == 1f && degrees == 0) return bitmap;
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            m.postRotate(degrees);
            Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
            if (out != bitmap) bitmap.recycle();
            return out;
        }

        /** The JPEG re-encode drops EXIF, so the camera's orientation goes into the pixels. */
        private int exifDegrees() {
            try {
                int o = new ExifInterface(path).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
