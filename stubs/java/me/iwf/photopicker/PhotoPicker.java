/* Stand-in for PhotoPicker (me.iwf.photopicker), which the registry lacks: builds the request that
 * starts PhotoPickerActivity for a result under REQUEST_CODE; the chosen file paths come back under
 * KEY_SELECTED_PHOTOS. */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * The options are kept as extras on one template Intent, which start() copies and points at
 * PhotoPickerActivity. Of these options, the activity reads only the photo count (9 unless set)
 * and the photos chosen before.
 */
public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    static final String EXTRA_ORIGINAL_PHOTOS = "ORIGINAL_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Intent options = new Intent();

        PhotoPickerBuilder() {
            options.putExtra(EXTRA_MAX_COUNT, 9);
        }

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            options.putExtra(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            options.putExtra(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            options.putExtra(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        /** The photos chosen so far; they stay chosen (see PhotoPickerActivity). */
        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            options.putStringArrayListExtra(EXTRA_ORIGINAL_PHOTOS, selected);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(options);
            intent.setClass(activity, PhotoPickerActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
