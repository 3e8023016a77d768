// Stand-in for the dialog library's dialog description (no registry serves the library): title,
// content and actions; show() opens a framework AlertDialog with one Button per action, in order.
package net.lemonsoft.lemonhello;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plain framework AlertDialog with one equal-width Button per action, in the order added,
 * in place of the library's own styled and animated panel; a tap only runs the delegate.
 */
public class LemonHelloInfo {

    private final String title;
    private final String content;
    private final int iconResId;
    private final List<LemonHelloAction> actions = new ArrayList<>();

    LemonHelloInfo(String title, String content, int iconResId) {
        this.title = title;
        this.content = content;
        this.iconResId = iconResId;
    }

    public LemonHelloInfo addAction(LemonHelloAction action) {
        actions.add(action);
        return this;
    }

    public void show(Context context) {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(iconResId)
                .setTitle(title)
                .setView(buttons);
        if (!TextUtils.isEmpty(content)) {
            builder.setMessage(content);
        }
        final LemonHelloView helloView = new LemonHelloView(builder.create());
        for (final LemonHelloAction action : actions) {
            Button button = new Button(context);
            button.setText(action.title);
            button.setTextColor(action.titleColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.delegate.onClick(helloView, LemonHelloInfo.this, action);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        helloView.show();
    }
}
