/*
 * Builds and shows a bottom sheet of choices in a plain Dialog. builder() inflates the layout,
 * wires the 取消 row and creates the dialog, so it must run before setTitle, setCancelable or
 * setCanceledOnTouchOutside, which use the views and dialog it stores. addSheetItem only records a
 * SheetItem, and the rows are made in show(). show() rebuilds them from the list each time and
 * then shows the dialog, and each row closes the dialog before calling its listener.
 */
package com.eltetro.tianzun.app.lhdjapplication.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices at the bottom of the screen: an optional title, one row per item and a
 * 取消 row. Call builder() first; it sets up this instance and returns it. Tapping an item closes
 * the sheet and calls its listener with the item's number, counted from 1.
 */
public class ActionSheetDialog {

    /**
     * Text colours for item rows, as hex strings for Color.parseColor; an item added with a null
     * colour is drawn Blue.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    /**
     * Receives the tapped row's number, counted from 1 in the order the items were added.
     */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout lLayout_content;
    /**
     * Items in the order addSheetItem was called; their rows exist only after show().
     */
    private final List<SheetItem> sheetItemList = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Inflates the sheet layout at full screen width, hooks 取消 to dismiss, and creates the dialog.
     * The cancel listener reads the dialog field only when tapped, which is after it is assigned
     * below.
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet_layout, null);
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        txt_title = (TextView) view.findViewById(R.id.sheet_title);
        lLayout_content = (LinearLayout) view.findViewById(R.id.sheet_items);
        view.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, because Android refuses
        // feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame. Left-bottom gravity with zero offsets and MATCH_PARENT width
            // pins the sheet to the bottom edge across the whole width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    /**
     * Makes the title visible, which also puts a divider above the first row when show() builds
     * the rows.
     */
    public ActionSheetDialog setTitle(String title) {
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * Rows are built here rather than in addSheetItem, so every item added between builder() and
     * show() appears.
     */
    public void show() {
        setSheetItems();
        dialog.show();
    }

    /**
     * Builds one row per added item, with a thin line above each one except the first under no
     * title.
     */
    private void setSheetItems() {
        // Clears the rows from a previous show() so a second call does not add them twice.
        lLayout_content.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        // i starts at 1 so that index is already the number passed to the listener. index is a
        // final copy because the click listener below cannot capture the changing loop variable.
        for (int i = 1; i <= sheetItemList.size(); i++) {
            final int index = i;
            final SheetItem item = sheetItemList.get(i - 1);
            if (i > 1 || txt_title.getVisibility() == View.VISIBLE) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                // The divider is half a density-independent pixel, but at least 1 px: density 2.0
                // gives 1 px, 4.0 gives 2 px, and 1.0 gives 0, which is raised to 1.
                lLayout_content.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density))));
            }
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            SheetItemColor color = item.color == null ? SheetItemColor.Blue : item.color;
            textView.setTextColor(Color.parseColor(color.getColor()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed first, so it closes even for an item added with a
                    // null listener.
                    dialog.dismiss();
                    if (item.itemClickListener != null) {
                        item.itemClickListener.onClick(index);
                    }
                }
            });
            // Each row is 45 dp high, for example 90 px at density 2.0.
            lLayout_content.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density)));
        }
    }

    private static class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }
}
