// Stand-in for the chat SDK's callback (the chat service is not rebuilt; see chat/EMClient).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    /** Progress reports are optional; nothing in the stand-in reports any. */
    default void onProgress(int progress, String status) {
    }
}
