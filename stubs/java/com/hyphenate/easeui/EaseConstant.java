// Stand-in for the chat UI kit's constants (the kit is not usable here; see ui/).
package com.hyphenate.easeui;

public class EaseConstant {
    /** Argument/extra naming the user of a one-to-one chat. */
    public static final String EXTRA_USER_ID = "userId";
}
