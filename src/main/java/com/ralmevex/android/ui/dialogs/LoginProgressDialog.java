/*
 * Full-screen, title-less dialog with a transparent background, whose only content is an
 * indeterminate horizontal progress bar near the top of the window. The bar's top margin comes
 * from the loginbannerheight dimension minus 8dp.
 */
package com.ralmevex.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.mobile.R;

public class LoginProgressDialog extends Dialog {

    /**
     * Context used to build the views and read dimensions in onCreate.
     */
    Context mContext;

    public LoginProgressDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView below, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // A transparent background lets the screen behind show through around the bar.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        LinearLayout mainLayout = new LinearLayout(mContext);
        RelativeLayout subLayout = new RelativeLayout(mContext);
        mainLayout.setLayoutParams(layoutParams);
        subLayout.setLayoutParams(layoutParams);

        ProgressBar bar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        bar.setIndeterminate(true);

        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        progressBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Top margin in pixels: the banner height dimension less 8dp converted by ConvertMetrics,
        // so the bar's top edge sits 8dp above that height.
        int top = (int) mContext.getResources().getDimension(R.dimen.loginbannerheight) - ConvertMetrics.dpToPx(mContext, 8);
        int height = ConvertMetrics.dpToPx(mContext, 42);
        progressBarLayoutParams.setMargins(0, top, 0, 0);

        bar.setLayoutParams(progressBarLayoutParams);
        subLayout.addView(bar);
        mainLayout.addView(subLayout);
        // A full-size LinearLayout wraps a full-size RelativeLayout, so the bar's alignment rules
        // are measured against the whole window.
        setContentView(mainLayout);
    }

}
