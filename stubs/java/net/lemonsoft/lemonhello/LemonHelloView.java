// Stand-in for the dialog library's dialog view (no registry serves the library): the shown
// dialog, which hide() dismisses.
package net.lemonsoft.lemonhello;

import android.app.Dialog;

public class LemonHelloView {

    private final Dialog dialog;

    LemonHelloView(Dialog dialog) {
        this.dialog = dialog;
    }

    void show() {
        dialog.show();
    }

    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
