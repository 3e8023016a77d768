// Stand-in for the photo-picker library (no registry serves it). load() and preview() open this
// stand-in's PhotoPickerActivity for a result; there is no camera here.
package cc.dagger.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPicker {

    public static final int REQUEST_SELECTED = 201;
    public static final int REQUEST_PREVIEW = 216;
    /** Result extra of a pick (request 201): the ticked absolute paths. */
    public static final String EXTRA_RESULT = "select_result";
    /** Result extra of a preview (request 216): the paths still ticked. */
    public static final String PATHS = "photo_picker_paths";

    public static PickerBuilder load() {
        return new PickerBuilder();
    }

    public static PreviewBuilder preview() {
        return new PreviewBuilder();
    }

    public static class PickerBuilder {
        private int gridColumns = 3;
        private boolean multi;
        private int maxPickSize = 9;
        private ArrayList<String> selectedPaths = new ArrayList<>();

        public PickerBuilder gridColumns(int columns) {
            gridColumns = columns;
            return this;
        }

        /** The picker has no camera tile, so the choice changes nothing. */
        public PickerBuilder showCamera(boolean showCamera) {
            return this;
        }

        /** Several photos may be ticked (up to maxPickSize); without it a tick replaces the last. */
        public PickerBuilder multi() {
            multi = true;
            return this;
        }

        public PickerBuilder maxPickSize(int max) {
            maxPickSize = max;
            return this;
        }

        public PickerBuilder selectedPaths(ArrayList<String> paths) {
            selectedPaths = paths;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class)
                    .putExtra(PhotoPickerActivity.EXTRA_COLUMNS, gridColumns)
                    .putExtra(PhotoPickerActivity.EXTRA_MULTI, multi)
                    .putExtra(PhotoPickerActivity.EXTRA_MAX, multi ? maxPickSize : 1)
                    .putStringArrayListExtra(PhotoPickerActivity.EXTRA_PATHS, selectedPaths);
            activity.startActivityForResult(intent, REQUEST_SELECTED);
        }
    }

    public static class PreviewBuilder {
        private ArrayList<String> paths = new ArrayList<>();
        private int currentItem;

        public PreviewBuilder paths(ArrayList<String> paths) {
            this.paths = paths;
            return this;
        }

        public PreviewBuilder currentItem(int position) {
            currentItem = position;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class)
                    .putExtra(PhotoPickerActivity.EXTRA_PREVIEW, true)
                    .putExtra(PhotoPickerActivity.EXTRA_CURRENT, currentItem)
                    .putExtra(PhotoPickerActivity.EXTRA_COLUMNS, 1)
                    .putExtra(PhotoPickerActivity.EXTRA_MULTI, true)
                    .putExtra(PhotoPickerActivity.EXTRA_MAX, paths.size())
                    .putStringArrayListExtra(PhotoPickerActivity.EXTRA_PATHS, paths);
            activity.startActivityForResult(intent, REQUEST_PREVIEW);
        }
    }
}
