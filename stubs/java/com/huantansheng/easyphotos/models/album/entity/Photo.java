// Stand-in for EasyPhotos (not served by any registry): one taken or picked image.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

/**
 * The library's Photo also carries name, size, width and height.
 */
public class Photo {
    /** The content (or file) URI of the image. */
    public Uri uri;
    /** A readable local file holding the image. */
    public String path;

    public Photo(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }
}
