/*
 * Signature pad. Touch strokes build a Path that is drawn live on top of an offscreen ARGB bitmap,
 * and the path is committed to that bitmap when the finger lifts. setSize must be called before
 * the view draws or is touched, since it creates the bitmap and its Canvas and resizes the view to
 * match. clear wipes the bitmap, and getmDrawing returns that same bitmap.
 */
package com.lk.zh.main.langkunzw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 手写签名板：手指划过的笔迹画在一张透明的Bitmap上。
 */
public class LinePathView extends View {

    private Bitmap mDrawing;
    private Canvas mCanvas;
    private Path mPath = new Path();
    private Paint mPaint = new Paint();
    /**
     * The last touch point, used as the curve's control point on the next move.
     */
    private float mX, mY;

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(8);
        mPaint.setColor(Color.BLACK);
    }

    /**
     * 签名板的大小与选中的矩形一致
     */
    public void setSize(RectF rectF) {
        // Rounded to whole pixels and kept at least 1, since Bitmap.createBitmap rejects zero
        // sizes. A 300.6×0.2 rect gives 301×1.
        int width = Math.max(1, Math.round(rectF.width()));
        int height = Math.max(1, Math.round(rectF.height()));
        mDrawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mDrawing);
        // Requires the view to already have layout params from a parent.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point to the midpoint between it and the new point,
                // which smooths the stroke. With previous (10,10) and new (20,30), the segment
                // ends at (15,20).
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // Only finished strokes reach the bitmap. The path is then reset so onDraw stops
                // drawing it separately.
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
        }
        invalidate();
        // Consuming every event, DOWN included, keeps the MOVE and UP events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws committed strokes first, then the stroke still in progress.
        canvas.drawBitmap(mDrawing, 0, 0, null);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * 清除签名
     */
    public void clear() {
        // CLEAR mode sets every pixel to fully transparent rather than painting over it.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mPath.reset();
        invalidate();
    }

    public Bitmap getmDrawing() {
        return mDrawing;
    }
}
