package com.eltetro.tianzun.app.lhdjapplication.adapter;

import android.content.Context;

import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;

import java.util.List;

/**
 * Fixed 组织风采 menu (党员服务 tab): one icon-and-text cell per entry of ZS_TEXT and ZS_IMG. The list
 * argument is not used (callers pass null).
 */
public class ZSAdapter extends DYFWAdapter {

    public ZSAdapter(Context context, List<String> list) {
        super(context, MConstants.ZS_TEXT, MConstants.ZS_IMG);
    }
}
