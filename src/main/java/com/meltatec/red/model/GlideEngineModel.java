/*
 * Image loading and file helpers for an image picker. A singleton implements the EasyPhotos
 * ImageEngine interface by handing each request to Glide. Static helpers turn a Uri into a file
 * path, compress an image with Luban, and Base64-encode a file through imageToBase64. Luban's
 * asynchronous callback is the only place where compression and encoding are joined.
 */
package com.meltatec.red.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.meltatec.red.utlis.SPStaticUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class GlideEngineModel implements ImageEngine {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static GlideEngineModel instance;

    private GlideEngineModel() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the first test from each creating an instance.
     */
    public static GlideEngineModel getInstance() {
        if (instance == null) {
            synchronized (GlideEngineModel.class) {
                if (instance == null) {
                    instance = new GlideEngineModel();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        // Glide ties the request to the lifecycle of the given context and crossfades the loaded
        // drawable into imageView.
        Glide.with(context)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);

    }

    @Override
    public void loadGifAsBitmap(Context context, Uri gifUri, ImageView imageView) {
        // asBitmap decodes a single frame, so the GIF shows as a still image.
        Glide.with(context)
                .asBitmap()
                .load(gifUri)
                .into(imageView);
    }

    @Override
    public void loadGif(Context context, Uri gifUri, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(gifUri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception {
        // Blocks until Glide returns a bitmap sized width by height; Glide rejects get() on the
        // main thread, and load failures are rethrown to the caller.
        return Glide.with(context)
                .asBitmap()
                .load(uri)
                .submit(width, height)
                .get();
    }


    //  路径
    public static String getRealFilePath(final Context context, final Uri uri) {
        // A null uri gives null.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        // With no scheme or a file scheme, the Uri path is already a filesystem path.
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content Uris are looked up in the DATA column; no cursor, no row or no such column
            // leaves data null for the fallback below.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        // Fallback: take the last segment of the Uri text, slash included, and look for that name
        // in the public Pictures directory, otherwise in the app's own Pictures directory without
        // checking that it exists. Example: a Uri ending in /media/42 gives /42, which resolves to
        // Pictures/42.
        if (TextUtils.isEmpty(data) && null != uri) {
            String uriString = uri.toString();
            int index = uriString.lastIndexOf("/");
            String imageName = uriString.substring(index);
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(storageDir, imageName);
            if (file.exists()) {
                data = file.getAbsolutePath();
            } else {
                storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                data = new File(storageDir, imageName).getAbsolutePath();
            }
        }
        return data;
    }

    /**
     * 鲁班压缩
     *
     * @param context
     * @param path
     */
    public static void LUban(Context context, String path) {
        // Compresses one image asynchronously. The Base64 result is stored under the "base64" key,
        // not returned, and appears only after compression finishes; a failed compression clears it.
        Luban.with(context)
                .load(path)
                .ignoreBy(100)
                .filter(new CompressionPredicate() {
                    // Returns false for empty paths and for names ending in .gif in any letter
                    // case; Luban does not compress those.
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Stores the Base64 text of the compressed file, replacing any earlier
                        // value.
                        SPStaticUtils.put("base64", imageToBase64(file.getPath()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        SPStaticUtils.put("base64", null);
                    }
                }).launch();
    }

    /**
     * 图片转base64
     * @param path
     * @return
     */
    public static String imageToBase64(String path) {

        // A null or empty path gives null; a read failure is printed and also gives null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        // Reads the file in one call into a buffer sized by available(). NO_CLOSE only affects
        // Base64 stream wrappers, so encodeToString here behaves like DEFAULT: padded output
        // broken into lines of 76 characters.
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not reading failed.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static void beginCrop(Activity activity, Uri source) {
        Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
    }
}
