// Stand-in for the dialog library's entry point (no registry serves the library).
package net.lemonsoft.lemonhello;

public class LemonHello {

    /** A warning dialog description with a title and an optional content text. */
    public static LemonHelloInfo getWarningHello(String title, String content) {
        return new LemonHelloInfo(title, content, android.R.drawable.ic_dialog_alert);
    }
}
