/* Stand-in for EasyPhotos' result callback (not served): resultCode 2 when picked, 1 when cancelled. */
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public interface SelectCallback {
    void onResult(ArrayList<Photo> photos, ArrayList<String> paths, boolean selectState, int resultCode);
}
