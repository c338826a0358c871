/*
 * Stand-in for the EasyPhotos album library (not served): the album is the system picker of
 * images, opened through a headless fragment whose result goes to the SelectCallback.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public class EasyPhotos {

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }

    public static class AlbumBuilder {
        private final Activity activity;
        private int count = 1;
        private boolean original;

        AlbumBuilder(Activity activity) {
            this.activity = activity;
        }

        public AlbumBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public AlbumBuilder setOriginalMenu(boolean isChecked, boolean usable, String unusableHint) {
            this.original = isChecked;
            return this;
        }

        public AlbumBuilder setPuzzleMenu(boolean show) {
            return this;
        }

        public void start(SelectCallback callback) {
            AlbumFragment fragment = new AlbumFragment();
            fragment.count = count;
            fragment.original = original;
            fragment.callback = callback;
            activity.getFragmentManager().beginTransaction().add(fragment, "EasyPhotos").commitNow();
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
            fragment.startActivityForResult(intent, 1);
        }
    }

    public static class AlbumFragment extends Fragment {
        int count;
        boolean original;
        SelectCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ArrayList<Photo> photos = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; clip != null && i < clip.getItemCount() && paths.size() < count; i++) {
                    add(clip.getItemAt(i).getUri(), photos, paths);
                }
                if (paths.isEmpty() && data.getData() != null) {
                    add(data.getData(), photos, paths);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onResult(photos, paths, original, paths.isEmpty() ? 1 : 2);
        }

        private static void add(Uri uri, ArrayList<Photo> photos, ArrayList<String> paths) {
            String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            photos.add(new Photo(uri, path));
            paths.add(path);
        }
    }
}
