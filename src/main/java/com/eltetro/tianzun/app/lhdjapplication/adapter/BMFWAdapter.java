package com.eltetro.tianzun.app.lhdjapplication.adapter;

import android.content.Context;

import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;

import java.util.List;

/**
 * Fixed 便民服务 menu: one icon-and-text cell per entry of BMFW_TEXT and BMFW_IMG. The list
 * argument is not used (callers pass null).
 */
public class BMFWAdapter extends DYFWAdapter {

    public BMFWAdapter(Context context, List<String> list) {
        super(context, MConstants.BMFW_TEXT, MConstants.BMFW_IMG);
    }
}
