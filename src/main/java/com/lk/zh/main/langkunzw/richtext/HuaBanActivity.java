package com.lk.zh.main.langkunzw.richtext;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.richtext.xrichtext.GlideApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

/**
 * Drawing screen layered over an optional imported photo. When something has been drawn, leaving
 * by back or home saves the drawing and returns its Uri as the result.
 */
public class HuaBanActivity extends AppCompatActivity implements SketchView.OnDrawChangedListener {


    SketchView mSketchView;
    private ImageView stroke;
    private ImageView eraser;
    private ImageView strokeImageView;
    private ImageView eraserImageView;
    private View popupStrokeLayout;
    private View popupEraserLayout;

    ImageView undo, redo, erase, sketchSave;
    private int seekBarStrokeProgress, seekBarEraserProgress, oldColor, size;
    private ColorPicker mColorPicker;
    private int mScreenWidth;
    private int mScreenHeight;
    private Bitmap bitmap;

    private MaterialDialog dialog;
    private Toolbar toolbar;
    private Bitmap dstBmp; // 转换前的Bitmap
    private Bitmap grayBmp;// 转换后的Bitmap

    ImageView ivPainted; // 转换后的图像
    ImageView ivOriginal; // 原图像

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huaban);
        initView();
        initData();
    }

    public void initView() {
        stroke = (ImageView) findViewById(R.id.sketch_stroke);
        eraser = (ImageView) findViewById(R.id.sketch_eraser);
        mSketchView = (SketchView) findViewById(R.id.drawing);
        undo = (ImageView) findViewById(R.id.sketch_undo);
        redo = (ImageView) findViewById(R.id.sketch_redo);
        erase = (ImageView) findViewById(R.id.sketch_erase);
        sketchSave = (ImageView) findViewById(R.id.sketch_save);

        ivPainted = (ImageView) findViewById(R.id.iv_painted);
        ivOriginal = (ImageView) findViewById(R.id.iv_original);

        toolbar = ((Toolbar) findViewById(R.id.toolbar));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 获取手机尺寸
        DisplayMetrics dm = new DisplayMetrics();
        // Screen pixels fix the sketch view at full-screen size; initBitmap also uses them to
        // scale imported photos.
        HuaBanActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mSketchView.getLayoutParams();
        p.width = mScreenWidth;
        p.height = mScreenHeight;
        mSketchView.setLayoutParams(p);
    }

    public void initData() {
        mSketchView.setOnDrawChangedListener(this);

        stroke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mode 0 is the stroke tool and 1 the eraser. Tapping the active tool opens its
                // settings popup. Tapping the inactive one switches to it and dims the other icon
                // to 0.4.
                if (mSketchView.getMode() == 0)
                    showPopup(view, 0);
                else {
                    mSketchView.setMode(0);
                    setAlpha(eraser, 0.4f);
                    setAlpha(stroke, 1.0f);
                }
            }
        });
        // The eraser icon starts dimmed, as an inactive tool.
        setAlpha(eraser, 0.4f);
        eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mSketchView.getMode() == 1)
                    showPopup(view, 1);
                else {
                    mSketchView.setMode(1);
                    setAlpha(stroke, 0.4f);
                    setAlpha(eraser, 1.0f);
                }
            }
        });

        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSketchView.undo();
            }
        });

        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSketchView.redo();
            }
        });

        erase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new MaterialDialog.Builder(HuaBanActivity.this)
                        .content("擦除所有画图？")
                        .positiveText("确认")
                        .negativeText("取消")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Clears the drawn paths and both imported photo layers.
                                mSketchView.erase();
                                ivPainted.setImageBitmap(null);
                                ivOriginal.setImageBitmap(null);
                            }
                        }).build().show();

            }
        });

        sketchSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no paths nothing is saved; the user only sees a toast.
                if (mSketchView.getPaths().size() == 0) {
                    Toast.makeText(HuaBanActivity.this, "你还没有画图", Toast.LENGTH_SHORT).show();
                    return;
                }
                save(System.currentTimeMillis() + ".png");
            }
        });

        popupStrokeLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_sketch_stroke, null);

        popupEraserLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_sketch_eraser, null);

        strokeImageView = (ImageView) popupStrokeLayout.findViewById(R.id.stroke_circle);
        eraserImageView = (ImageView) popupEraserLayout.findViewById(R.id.stroke_circle);
        Drawable circleDrawable = getResources().getDrawable(R.drawable.circles);
        // The circle drawable's width is the 100% reference for brush and eraser sizes.
        size = circleDrawable.getIntrinsicWidth();

        // Starting sizes are 7% for the stroke and 50% for the eraser. These calls must come after
        // size and both preview views are set, because setSeekBarProgress reads them.
        setSeekBarProgress(7, 0);
        setSeekBarProgress(50, 1);

        mColorPicker =
                (ColorPicker) popupStrokeLayout.findViewById(R.id.stroke_color_picker);

        SVBar svBar = (SVBar) popupStrokeLayout.findViewById(R.id.sv_bar);
        OpacityBar opacityBar = (OpacityBar) popupStrokeLayout.findViewById(R.id.opacity_bar);
        mColorPicker.addSVBar(svBar);
        mColorPicker.addOpacityBar(opacityBar);

        mColorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                mSketchView.setStrokeColor(color);
            }
        });
        // The picker opens on the sketch view's current colour, so the first change starts from
        // it.
        mColorPicker.setColor(mSketchView.getStrokeColor());
        mColorPicker.setOldCenterColor(mSketchView.getStrokeColor());
    }

    void setAlpha(View v, float alpha) {
        v.setAlpha(alpha);
    }

    @SuppressLint("StaticFieldLeak")
    public void save(final String imgName) {
        dialog = new MaterialDialog.Builder(this)
                .title("保存画图")
                .content("保存中...")
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .show();
        // The bitmap is read on the calling thread before the background task starts, and the task
        // uses only this copy.
        bitmap = mSketchView.getBitmap();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                if (bitmap != null) {
                    FileOutputStream out = null;
                    try {
                        // The file sits directly under SDCardUtil.SDCardRoot with the given name.
                        // An existing file of that name is overwritten.
                        String filePath = SDCardUtil.SDCardRoot + imgName;
                        File f = new File(filePath);
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        out = new FileOutputStream(f);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        // On success the result holds a one-element Uri list under
                        // "extra_result_selection", and the activity finishes.
                        Uri uri = UriUtils.getUriForFile(f);
                        dialog.dismiss();
                        Intent intent = new Intent();
                        ArrayList<Uri> list = new ArrayList<>();
                        list.add(uri);
                        intent.putParcelableArrayListExtra("extra_result_selection", list);
                        setResult(RESULT_OK, intent);
                        finish();
                        return "保存画图成功" + filePath + imgName;
                    } catch (Exception e) {
                        // On failure the dialog and stream are closed. No result is set and the
                        // activity stays open.
                        try {
                            dialog.dismiss();
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        return "保存画图失败" + e.getMessage();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        }.execute("");
    }


    // strokeOrClear  1是橡皮擦
    private void showPopup(View anchor, final int strokeOrClear) {
        boolean eraser = false;
        if (strokeOrClear == 1) eraser = true;
        // The colour is remembered when the popup opens. If it changed by dismissal, the picker's
        // old-centre swatch shows the previous colour for comparison.
        oldColor = mColorPicker.getColor();
        // 获取手机尺寸
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        PopupWindow popup = new PopupWindow(this);
        View layout = eraser ? popupEraserLayout : popupStrokeLayout;
        popup.setContentView(layout);
        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mColorPicker.getColor() != oldColor)
                    mColorPicker.setOldCenterColor(oldColor);
            }
        });

        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(anchor);

        SeekBar mSeekBar =
                (SeekBar) (eraser ? popupEraserLayout.findViewById(R.id.stroke_seekbar)
                        : popupStrokeLayout.findViewById(R.id.stroke_seekbar));
        // The listener is re-set on every open. It captures strokeOrClear, so each bar only
        // resizes its own tool.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                setSeekBarProgress(progress, strokeOrClear);
            }
        });
        // Restores this tool's last saved progress after the listener is attached.
        int progress = eraser ? seekBarEraserProgress : seekBarStrokeProgress;
        mSeekBar.setProgress(progress);
    }

    /**
     * Sizes the preview circle and the tool in percent of size. With size 100 and progress 7, the
     * circle is 7 px with 46 px margins; (100-7)/2 is integer division before rounding. Progress 0
     * draws as 1% but is saved as 0.
     */
    protected void setSeekBarProgress(int progress, int strokeOrClear) {
        int newSize;
        // 尺寸计算至少按1处理，保存的进度保持原值
        int calcProgress = progress;
        if (progress <= 1)
            calcProgress = 1;
        newSize = Math.round(size / 100.0f * calcProgress);
        int padding = Math.round((size - newSize) / 2);


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(newSize, newSize);
        lp.setMargins(padding, padding, padding, padding);

        if (strokeOrClear == 0) {
            strokeImageView.setLayoutParams(lp);
            seekBarStrokeProgress = progress;
        } else {
            eraserImageView.setLayoutParams(lp);
            seekBarEraserProgress = progress;
        }

        // The sketch view gets the same pixel size as the preview circle.
        mSketchView.setSize(newSize, strokeOrClear);
    }


    @Override
    public void onDrawChanged() {
        // Undo and redo only look enabled or disabled through alpha. Clicks still reach undo() and
        // redo().
        if (mSketchView.getPaths().size() > 0)
            setAlpha(undo, 1.0f);
        else
            setAlpha(undo, 0.4f);

        if (mSketchView.getUndoneCount() > 0)
            setAlpha(redo, 1.0f);
        else
            setAlpha(redo, 0.4f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1002 returns paths under "select_result". Each path loads centre-cropped and is
        // passed to initBitmap. With several paths, whichever finishes loading last replaces the
        // others.
        if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("select_result");
            for (String path : pathList) {
                GlideApp.with(this)
                        .asBitmap()
                        .load(path)
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                initBitmap(resource);
                            }
                        });
            }
        }
    }

    /**
     * 将图片调节为合适的大小
     *
     * @param bitmap 原图
     */
    private void initBitmap(Bitmap bitmap) {

        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        float scaleWidht = 1.0f;
        float scaleHeight = 1.0f;
        // The photo is compared with a ratio of 1.0, not the screen's ratio. Taller-or-square
        // photos scale to screen height and wider ones to screen width, keeping aspect. On a
        // 1080x1920 screen, 500x1000 becomes 960x1920 and 1000x500 becomes 1080x540. A near-square
        // portrait photo such as 900x1000 becomes 1728 wide, wider than the screen.
        float bitmapRatio = (float) h / (float) w;
        float screenRatio = 1.0f;
        if (bitmapRatio >= screenRatio) {
            scaleHeight = (float) mScreenHeight / (float) h;
            scaleWidht = scaleHeight;
        }
        if (bitmapRatio < screenRatio) {
            scaleWidht = (float) mScreenWidth / (float) w;
            scaleHeight = scaleWidht;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidht, scaleHeight);
        // 得到新的图片
        dstBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        // The sketch-filtered copy fills the painted layer. The scaled original fades in over one
        // second, and the canvas background is set to alpha 150 of 255 so the layers show through.
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setFilter(new GPUImageSketchFilter());
        grayBmp = gpuImage.getBitmapWithFilterApplied(dstBmp);
        mSketchView.getBackground().setAlpha(150);
        ivPainted.setImageBitmap(grayBmp);
        ivOriginal.setImageBitmap(dstBmp);
        ObjectAnimator.ofFloat(ivOriginal, "alpha", 0f, 1f).setDuration(1000).start();
        // The scaled original is also handed to the sketch view, not the filtered copy.
        mSketchView.setBitmap(dstBmp);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home behaves like back: with nothing drawn it finishes at once, otherwise it saves
            // first.
            case android.R.id.home://确定按钮
                if (mSketchView.getPaths().size() == 0) {
                    finish();
                } else {
                    save(System.currentTimeMillis() + ".png");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With paths present, back starts a save, and the save task finishes the activity when it
        // succeeds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSketchView.getPaths().size() == 0) {
                finish();
            } else {
                save(System.currentTimeMillis() + ".png");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
