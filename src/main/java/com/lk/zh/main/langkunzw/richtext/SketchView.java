/*
 * A drawing view that keeps each finished stroke as a path with its own paint, and replays that
 * list onto a transparent layer bitmap sized to the view. Touch events build the current stroke,
 * which onDraw previews on the layer over the finished ones. On lift the stroke joins the list and
 * the layer is rebuilt. Undo and redo move strokes between the done and undone lists, and each
 * rebuild notifies the listener. The background bitmap is drawn under the layer, so the eraser,
 * which clears pixels on the layer, removes ink but never the background.
 */
package com.lk.zh.main.langkunzw.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 画板：画笔(mode 0)和橡皮擦(mode 1)画出的每一笔都保存为路径，可撤销、恢复、全部擦除；
 * 可以放一张背景图片，getBitmap() 得到背景加笔迹的图片。
 */
public class SketchView extends View {

    public interface OnDrawChangedListener {
        void onDrawChanged();
    }

    /**
     * Mode values; setSize also takes them to choose which width to change.
     */
    private static final int STROKE = 0;
    private static final int ERASER = 1;

    /** 一笔：路径和画它的画笔 */
    static class Stroke {
        final Path path;
        /**
         * Each stroke keeps the paint built when it began, so later colour, size or mode changes
         * leave existing strokes as drawn.
         */
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    /**
     * Finished strokes in drawing order; the layer is rebuilt from this list, so the order decides
     * which earlier ink an eraser stroke removes.
     */
    private List<Stroke> paths = new ArrayList<>();
    /**
     * Strokes taken off by undo, with the last one undone at the end; a new touch-down empties it,
     * so redo works only until the next stroke.
     */
    private List<Stroke> undonePaths = new ArrayList<>();
    /**
     * Stroke in progress and its paint, non-null only between touch-down and lift; onDraw treats a
     * non-null mPath as the signal to preview.
     */
    private Path mPath;
    private Paint mPaint;
    /**
     * Last touch point, used as the control point of the next curve segment.
     */
    private float mX, mY;

    private int mode = STROKE;
    private int strokeColor = Color.BLACK;
    private int strokeSize = 10;
    private int eraserSize = 50;

    private Bitmap bitmap;
    private Bitmap layer;
    private Canvas layerCanvas;
    private OnDrawChangedListener onDrawChangedListener;

    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawChangedListener(OnDrawChangedListener listener) {
        onDrawChangedListener = listener;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Takes effect at the next touch-down, when newPaint reads it; any value other than 1 draws
     * with the pen.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    /**
     * @param size    笔迹的像素宽度
     * @param eraserOrStroke 0 画笔，1 橡皮擦
     */
    public void setSize(int size, int eraserOrStroke) {
        // Any value other than 1 sets the pen width.
        if (eraserOrStroke == ERASER) {
            eraserSize = size;
        } else {
            strokeSize = size;
        }
    }

    /** 背景图片，画在笔迹下面 */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Returns the live list itself, so changes made by the caller alter what the next rebuild
     * draws.
     */
    public List<Stroke> getPaths() {
        return paths;
    }

    public int getUndoneCount() {
        return undonePaths.size();
    }

    public void undo() {
        // With no strokes this does nothing, and the listener is not called either.
        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));
            redrawLayer();
        }
    }

    public void redo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            redrawLayer();
        }
    }

    /** 擦除所有笔迹和背景图片 */
    public void erase() {
        // Both lists are cleared, so the erase itself cannot be undone.
        paths.clear();
        undonePaths.clear();
        bitmap = null;
        redrawLayer();
    }

    /** 背景图片加上所有笔迹，白底 */
    public Bitmap getBitmap() {
        // At least 1×1 because createBitmap rejects zero sizes, which the view has before layout.
        Bitmap result = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // White first, so transparent parts of the background and the layer come out white instead
        // of transparent.
        canvas.drawColor(Color.WHITE);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped; a new layer replaces the old one and is rebuilt from paths, so
        // strokes survive a resize at their original coordinates.
        if (w > 0 && h > 0) {
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
            redrawLayer();
        }
    }

    /** 笔迹画在单独的一层上，橡皮擦只擦笔迹不擦背景 */
    private void drawPaths() {
        // Wipes the whole layer first; without this, undone strokes and old preview frames would
        // stay visible.
        layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (Stroke s : paths) {
            layerCanvas.drawPath(s.path, s.paint);
        }
    }

    private void redrawLayer() {
        // Before the first size change there is no layer; the strokes are drawn once onSizeChanged
        // creates it.
        if (layerCanvas != null) {
            drawPaths();
        }
        invalidate();
        if (onDrawChangedListener != null) {
            onDrawChangedListener.onDrawChanged();
        }
    }

    private Paint newPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (mode == ERASER) {
            // CLEAR makes the eraser punch transparent pixels into the layer rather than paint a
            // colour.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(eraserSize);
        } else {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeSize);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        if (layer != null) {
            // While a stroke is in progress, every frame rebuilds the layer from all finished
            // strokes before adding the current path, which replaces the previous preview frame;
            // otherwise the cached layer is drawn as is.
            if (mPath != null) {
                // 正在画的一笔先画到层上，抬手时并入路径列表
                drawPaths();
                layerCanvas.drawPath(mPath, mPaint);
            }
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting a stroke discards the redo history.
                undonePaths.clear();
                mPath = new Path();
                mPaint = newPaint();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves to the midpoint of the last and new points, using the last point as
                // control. For example, with the last point (0,0) and the new point (10,4), the
                // segment ends at (5,2) and bends toward (0,0), smoothing jagged touch samples.
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Closes the gap from the last midpoint to the lift point; a cancel keeps the
                // stroke as well.
                mPath.lineTo(x, y);
                paths.add(new Stroke(mPath, mPaint));
                mPath = null;
                mPaint = null;
                // mPath is cleared before the rebuild so onDraw shows the finished layer without
                // drawing this stroke a second time.
                redrawLayer();
                break;
        }
        // Consumes every event so the view keeps receiving MOVE and UP after DOWN.
        return true;
    }
}
