/* Stand-in for ZLoading (com.zyao89.view.zloading), which the registry lacks: a loading dialog with a
 * spinning ProgressBar in the loading colour and the hint text below it, on a rounded panel of the
 * background colour. The ProgressBar keeps its own pace, so the duration is only stored. */
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZLoadingDialog {
    private final Context context;
    private Dialog dialog;
    private Z_TYPE type = Z_TYPE.STAR_LOADING;
    private int loadingColor = Color.WHITE;
    private String hintText = "";
    private float hintTextSize = 14;
    private int hintTextColor = Color.WHITE;
    private double durationTime = 1;
    private int dialogBackgroundColor = Color.BLACK;

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * The type is stored here, but create never reads it, so every kind draws the same spinning
     * ProgressBar, unlike ZLoading, which draws the animation that the chosen type names.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        this.type = type;
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        loadingColor = color;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintText = text;
        return this;
    }

    /** In sp. */
    public ZLoadingDialog setHintTextSize(float size) {
        hintTextSize = size;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        hintTextColor = color;
        return this;
    }

    public ZLoadingDialog setDurationTime(double percent) {
        durationTime = percent;
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        dialogBackgroundColor = color;
        return this;
    }

    public void show() {
        if (dialog == null) {
            dialog = create();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Dialog create() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(dialogBackgroundColor);
        background.setCornerRadius(8 * density);
        panel.setBackground(background);

        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.getIndeterminateDrawable().setColorFilter(loadingColor, PorterDuff.Mode.SRC_IN);
        panel.addView(progress, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));

        TextView hint = new TextView(context);
        hint.setText(hintText);
        hint.setTextSize(hintTextSize);
        hint.setTextColor(hintTextColor);
        hint.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = (int) (12 * density);
        panel.addView(hint, hintParams);

        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(panel);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return d;
    }
}
