package com.eltetro.tianzun.app.lhdjapplication.utils;

import android.content.Context;

/**
 * Shows a text toast. duration 0 is short, 1 is long (the values of android.widget.Toast).
 */
public class Toast {

    public static void show(Context ctx, String text, int duration) {
        android.widget.Toast.makeText(ctx, text,
                duration == 1 ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }
}
