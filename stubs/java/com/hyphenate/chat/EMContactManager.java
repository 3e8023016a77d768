// Stand-in for the chat SDK's contact manager (the chat service is not rebuilt; see EMClient).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

    /** Nobody can be blocked in the stand-in, so the list is always empty. */
    public List<String> getBlackListUsernames() {
        return new ArrayList<>();
    }
}
