/*
 * Static bitmap helpers for face images. getBitmap decodes a file downsampled by
 * calculateInSampleSize and turned upright from its EXIF orientation. cropFace copies a frame,
 * rotates it and crops a box around a detected face. rotate and cropBitmap recycle the bitmap they
 * are given once they have made a new one, so callers must stop using the input afterwards.
 * cropFace works on a copy, so its caller's bitmap survives. getRealPathFromURI reads the file
 * path column for a media content URI.
 */
package com.meltatec.red.FaceRelevant;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class ImageFaceUtils {

    /**
     * 获取压缩比例
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 图片原始的RAW size
        final int height = options.outHeight;
        final int width = options.outWidth;

        // 默认计算的缩放的比例
        int inSampleSize = 1;
        // Only images larger than the request in either dimension are reduced, and the factor
        // doubles while both halved sides still exceed the target, so it stays a power of two. For
        // example, a 4000x3000 image with a 1000x750 request gives halves of 2000x1500. At 1,
        // 1500>750 and 2000>1000, so the factor becomes 2. At 2, 750>750 fails, so the result is 2
        // and the decoded size is 2000x1500.
        if (height > reqHeight || width > reqWidth) {

            // 实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // 宽和高都大于目标宽高时，inSampleSize 翻倍
            while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static final String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read.
            cursor.moveToFirst();
            return cursor.getString(column_index);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 图片旋转
     * @param bitmap
     * @param rotate 旋转角度
     * @return
     */
    public static final Bitmap rotate(Bitmap bitmap, float rotate /* 旋转度数 */) {
        if (rotate != 0f && bitmap != null) {
            Matrix matrix = new Matrix();
            // Rotating about the centre with createBitmap gives a bitmap sized to the rotated
            // bounds, so for 90 or 270 degrees the width and height swap.
            matrix.setRotate(rotate, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                   // createBitmap can hand back the same instance, so the source is recycled only
                   // when a distinct bitmap was made.
                   if (bitmap != result) {
                bitmap.recycle();
            }
            return result;
        } else {
            return bitmap;
        }
    }

    /**
     * 获取bitmap
     * @param sourcePath
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static Bitmap getBitmap(String sourcePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels, and
        // calculateInSampleSize needs those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel and has no alpha, which halves memory compared with
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Returns null if the file cannot be decoded, and then the method returns null as well.
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap != null) {
            try {
                final ExifInterface exif = new ExifInterface(sourcePath);
                int rotate = 0;
                // Only the three plain rotation codes map to clockwise degrees. Flipped or
                // transposed codes and the default leave rotate at 0, so the bitmap is returned as
                // decoded.
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }
                if (rotate != 0) {
                    bitmap = rotate(bitmap, rotate);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 根据rect裁切bitmap
     * @param bitmap
     * @param rect
     * @return
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;
        // The new bitmap takes the box's size and the source's config. Drawing the source shifted
        // by the box's negative corner puts the box's top-left at the origin, and any part outside
        // the source keeps the new bitmap's initial pixels.
        Bitmap ret = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Canvas canvas = new Canvas(ret);
        canvas.drawBitmap(bitmap, -rect.left, -rect.top, null);
        // The source is recycled here, so it must not be used after this call.
        bitmap.recycle();
        return ret;
    }

    /**
     * 根据FaceResult裁剪出Bitmap
     * @param result
     * @param bitmap
     * @param rotate
     * @return
     */
    public static Bitmap cropFace(FaceResult result, Bitmap bitmap, int rotate) {
        // The box is sized from the eye distance d around the eye midpoint: 1.2d to each side,
        // 0.55d above and 1.85d below. For example, a midpoint of (200,150) with d=50 gives x=140,
        // y=122 (122.5 truncated), r=260 and b=242.
        float rate = 1.2f;
        float a = 0.55f;

        float beamLength = result.eyesDistance();
        PointF midPoint = new PointF();
        result.getMidPoint(midPoint);
        int x = (int) (midPoint.x - beamLength * rate);
        int y = (int) (midPoint.y - beamLength * a);
        int r = (int) (midPoint.x + beamLength * rate);
        int b = (int) (midPoint.y + beamLength * 1.85f);
        Rect safeBox = new Rect(x, y, r, b);
        // If getConfig returns null, the mutable copy falls back to RGB_565.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (bitmap.getConfig() != null) {
            config = bitmap.getConfig();
        }
        bitmap = bitmap.copy(config, true);
        // Only 90, 180 and 270 rotate the copy; any other value leaves it as is. The crop is then
        // applied to the resulting frame.
        switch (rotate) {
            case 90:
                bitmap = rotate(bitmap, 90f);
                break;
            case 180:
                bitmap = rotate(bitmap, 180f);
                break;
            case 270:
                bitmap = rotate(bitmap, 270f);
                break;
        }
        return cropBitmap(bitmap, safeBox);
    }
}
