// Stand-in for the chat UI kit's helpers (the kit is not usable here).
package com.hyphenate.easeui.utils;

import android.text.TextUtils;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseCommonUtils {

    /**
     * Sets the index letter: the first character of the nickname (or of the user name when there
     * is no nickname), upper-cased, when it is a letter A-Z; "#" otherwise. The kit turns Chinese
     * names into pinyin first; the stand-in has no pinyin table, so they get "#".
     */
    public static void setUserInitialLetter(EaseUser user) {
        String name = TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname();
        String letter = "#";
        if (!TextUtils.isEmpty(name)) {
            char first = Character.toUpperCase(name.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                letter = String.valueOf(first);
            }
        }
        user.setInitialLetter(letter);
    }
}
