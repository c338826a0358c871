/* Stand-in for EasyPhotos' picked photo (not served). */
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public final Uri uri;
    public final String path;

    public Photo(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }
}
