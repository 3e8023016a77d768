// Stand-in for the dialog library's action (no registry serves the library): a button title, its
// text colour and the delegate called on a tap.
package net.lemonsoft.lemonhello;

import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

public class LemonHelloAction {

    /** Text colour of a button whose action gives none. */
    static final int DEFAULT_COLOR = 0xFF007AFF;

    final String title;
    final int titleColor;
    final LemonHelloActionDelegate delegate;

    public LemonHelloAction(String title, LemonHelloActionDelegate delegate) {
        this(title, DEFAULT_COLOR, delegate);
    }

    public LemonHelloAction(String title, int color, LemonHelloActionDelegate delegate) {
        this.title = title;
        this.titleColor = color;
        this.delegate = delegate;
    }
}
