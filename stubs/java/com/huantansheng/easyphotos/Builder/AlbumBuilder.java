// Stand-in for EasyPhotos (not served by any registry): launches ACTION_IMAGE_CAPTURE (once CAMERA
// is granted) or ACTION_GET_CONTENT from a headless androidx Fragment and hands the result to a
// SelectCallback.
package com.huantansheng.easyphotos.Builder;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AlbumBuilder {
    private static final String TAG = "easyphotos.standin";

    private final FragmentActivity activity;
    private final boolean camera;
    private String authority;
    private int count = 1;

    public AlbumBuilder(FragmentActivity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    /** FileProvider authority used for the camera's output file. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        this.authority = authority;
        return this;
    }

    /** Most images handed back; more than one allows multiple selection. */
    public AlbumBuilder setCount(int count) {
        this.count = Math.max(1, count);
        return this;
    }

    /** The system picker has no puzzle menu: accepted and ignored. */
    public AlbumBuilder setPuzzleMenu(boolean show) {
        return this;
    }

    /** No "original" checkbox exists: accepted and ignored. */
    public AlbumBuilder setOriginalMenu(boolean checked, boolean usable, String unusableHint) {
        return this;
    }

    public void start(SelectCallback callback) {
        if (camera) {
            // Android refuses the camera to an app that declares CAMERA without the grant: ask first.
            new RxPermissions(activity).requestEach(Manifest.permission.CAMERA).subscribe(p -> {
                if (p.granted) attach(callback);
            });
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) attach(callback);
        else new Handler(Looper.getMainLooper()).post(() -> attach(callback));
    }

    private void attach(SelectCallback callback) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ResultFragment found = (ResultFragment) fm.findFragmentByTag(TAG);
        if (found != null) {
            found.launch(this, callback);
            return;
        }
        ResultFragment fragment = new ResultFragment();
        try {
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
            fragment.launch(this, callback);
        } catch (IllegalStateException busy) {
            // The manager is mid-transaction: commit later and launch once it has run.
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            new Handler(Looper.getMainLooper()).post(() -> fragment.launch(this, callback));
        }
    }

    /** Headless fragment that starts the system activity and receives its result. */
    public static class ResultFragment extends Fragment {
        private static final int REQUEST_CAMERA = 0x4501;
        private static final int REQUEST_ALBUM = 0x4502;

        private AlbumBuilder request;
        private SelectCallback callback;
        private File cameraFile;
        private Uri cameraUri;

        void launch(AlbumBuilder request, SelectCallback callback) {
            this.request = request;
            this.callback = callback;
            try {
                if (request.camera) launchCamera();
                else launchAlbum();
            } catch (RuntimeException e) { // no camera/picker app, bad authority, not attached
                Log.w(TAG, "cannot start", e);
                finish(null);
            }
        }

        private void launchCamera() {
            Context ctx = requireContext();
            File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) dir = ctx.getCacheDir();
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("no dir " + dir);
            cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            cameraUri = FileProvider.getUriForFile(ctx, request.authority, cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        }

        private void launchAlbum() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (request.count > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, REQUEST_ALBUM);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            if (callback == null) return; // recreated fragment: the caller's callback is gone
            if (requestCode == REQUEST_CAMERA) {
                boolean ok = resultCode == Activity.RESULT_OK && cameraFile.length() > 0;
                if (!ok) cameraFile.delete();
                ArrayList<Photo> photos = new ArrayList<>();
                if (ok) photos.add(new Photo(cameraUri, cameraFile.getAbsolutePath()));
                finish(ok ? photos : null);
            } else {
                List<Uri> uris = pickedUris(resultCode == Activity.RESULT_OK ? data : null);
                if (uris.isEmpty()) {
                    finish(null);
                    return;
                }
                // Copying content may be slow, so paths are resolved off the main thread;
                // the request is detached first so a newer one cannot take this result.
                SelectCallback cb = callback;
                callback = null;
                request = null;
                Context app = requireContext().getApplicationContext();
                Handler main = new Handler(Looper.getMainLooper());
                new Thread(() -> {
                    ArrayList<Photo> photos = new ArrayList<>();
                    for (int i = 0; i < uris.size(); i++) {
                        String path = localPath(app, uris.get(i), i);
                        if (path != null) photos.add(new Photo(uris.get(i), path));
                    }
                    main.post(() -> deliver(cb, photos.isEmpty() ? null : photos));
                }, "easyphotos-standin").start();
            }
        }

        private List<Uri> pickedUris(Intent data) {
            List<Uri> uris = new ArrayList<>();
            if (data == null) return uris;
            ClipData clip = data.getClipData();
            if (clip != null) {
                // The system picker does not cap the selection, so picks beyond count are dropped
                // here; EasyPhotos' own album stops the user at count.
                for (int i = 0; i < clip.getItemCount() && uris.size() < request.count; i++) {
                    Uri u = clip.getItemAt(i).getUri();
                    if (u != null) uris.add(u);
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            return uris;
        }

        /** The file path of a file: URI, else a copy of the content in the cache dir; null on failure. */
        private static String localPath(Context ctx, Uri uri, int index) {
            if ("file".equals(uri.getScheme())) return uri.getPath();
            String ext = null;
            try {
                ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(ctx.getContentResolver().getType(uri));
            } catch (RuntimeException unknownType) {
                // keep the default extension
            }
            File dir = new File(ctx.getCacheDir(), "easyphotos");
            dir.mkdirs();
            File out = new File(dir, "pick_" + System.currentTimeMillis() + "_" + index + "." + (ext != null ? ext : "jpg"));
            try {
                copy(ctx.getContentResolver().openInputStream(uri), out);
                return out.getAbsolutePath();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot copy " + uri, e);
                out.delete();
                return null;
            }
        }

        private static void copy(InputStream stream, File out) throws IOException {
            try (InputStream in = stream; OutputStream os = new FileOutputStream(out)) {
                if (in == null) throw new IOException("no stream");
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            }
        }

        private void finish(ArrayList<Photo> photos) {
            SelectCallback cb = callback;
            callback = null;
            request = null;
            deliver(cb, photos);
        }

        /** onResult with the photos; nothing when there are none. */
        private static void deliver(SelectCallback cb, ArrayList<Photo> photos) {
            // isOriginal is always false in this stub; EasyPhotos reports there whether the user
            // chose the original-image option.
            if (cb != null && photos != null) cb.onResult(photos, false);
        }
    }
}
