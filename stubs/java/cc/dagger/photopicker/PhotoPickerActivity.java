// Stand-in for the photo-picker library's screens (no registry serves the library), views built in
// code. Pick mode lists the .jpg/.jpeg/.png files under the public Pictures and DCIM folders (with
// the already selected paths first), one CheckBox each; preview mode lists the given paths, all
// ticked, scrolled to the current one. 完成 returns the ticked paths in the order they were ticked.
package cc.dagger.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoPickerActivity extends Activity {

    static final String EXTRA_PREVIEW = "photo_picker_preview";
    static final String EXTRA_PATHS = "photo_picker_given_paths";
    static final String EXTRA_CURRENT = "photo_picker_current";
    static final String EXTRA_COLUMNS = "photo_picker_columns";
    static final String EXTRA_MAX = "photo_picker_max";
    static final String EXTRA_MULTI = "photo_picker_multi";

    private boolean preview;
    private boolean multi;
    private int max;
    private final ArrayList<String> selected = new ArrayList<>();
    private final List<CheckBox> boxes = new ArrayList<>();
    private TextView titleView;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        preview = intent.getBooleanExtra(EXTRA_PREVIEW, false);
        multi = intent.getBooleanExtra(EXTRA_MULTI, true);
        max = intent.getIntExtra(EXTRA_MAX, 9);
        int columns = Math.max(1, intent.getIntExtra(EXTRA_COLUMNS, 3));
        ArrayList<String> given = intent.getStringArrayListExtra(EXTRA_PATHS);

        List<String> entries = new ArrayList<>(given);
        if (!preview) {
            for (File file : scanImages()) {
                if (!entries.contains(file.getAbsolutePath())) {
                    entries.add(file.getAbsolutePath());
                }
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(this);
        titleView.setTextSize(18);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneButton = new Button(this);
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(
                        preview ? PhotoPicker.PATHS : PhotoPicker.EXTRA_RESULT, new ArrayList<>(selected)));
                finish();
            }
        });
        bar.addView(doneButton);
        root.addView(bar);

        final ScrollView scrollView = new ScrollView(this);
        LinearLayout grid = new LinearLayout(this);
        grid.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(grid);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (entries.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有找到图片");
            empty.setGravity(Gravity.CENTER);
            grid.addView(empty);
        }
        LinearLayout row = null;
        for (int i = 0; i < entries.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(this);
                grid.addView(row);
            }
            CheckBox box = newBox(entries.get(i), given.contains(entries.get(i)));
            row.addView(box, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Pad the last row so its boxes keep the width of the others.
        while (row != null && row.getChildCount() < columns) {
            row.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
        }
        setContentView(root);
        updateCount();

        final int current = intent.getIntExtra(EXTRA_CURRENT, 0);
        if (preview && current > 0 && current < boxes.size()) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, ((View) boxes.get(current).getParent()).getTop());
                }
            });
        }
    }

    private CheckBox newBox(final String path, boolean ticked) {
        CheckBox box = new CheckBox(this);
        box.setText(new File(path).getName());
        if (ticked && selected.size() < max) {
            box.setChecked(true);
            selected.add(path);
        }
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (!isChecked) {
                    selected.remove(path);
                } else if (!multi) {
                    // Single choice: the new tick replaces the old one.
                    for (CheckBox other : boxes) {
                        if (other != button) {
                            other.setChecked(false);
                        }
                    }
                    selected.add(path);
                } else if (selected.size() >= max) {
                    button.setChecked(false);
                    Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(path);
                }
                updateCount();
            }
        });
        boxes.add(box);
        return box;
    }

    private void updateCount() {
        titleView.setText((preview ? "预览" : "选择图片") + " (" + selected.size() + "/" + max + ")");
        // An empty result would leave the caller with nothing to show.
        doneButton.setEnabled(!selected.isEmpty());
    }

    /** Image files in the public Pictures and DCIM folders and below, newest first. */
    private static List<File> scanImages() {
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return found;
    }

    private static void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file, found);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                found.add(file);
            }
        }
    }
}
