// Stand-in for the chat SDK's group manager (the chat service is not rebuilt; see EMClient).
package com.hyphenate.chat;

public class EMGroupManager {

    /** The stand-in has no groups, so there is nothing to load. */
    public void loadAllGroups() {
    }
}
