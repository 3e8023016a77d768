// Stand-in for the share SDK's entry point (the share SDK is served by no registry). The share
// service is not rebuilt: no platform app is ever started, so no activity result is ever meant
// for it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Results of platform apps would arrive here; the stand-in starts none, so there is nothing to route. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
