/*
 * Vertical picker drawing five rows of adapter items around a centred current item. Dragging adds
 * to a pixel offset; whenever the offset passes half a row, doScroll moves currentItem by one,
 * pulls the offset back a row and notifies listeners. A fling drives the same doScroll through a
 * Scroller and an animation runnable. When movement ends, justify animates the leftover offset to
 * zero so the current row sits between the two lines. Non-cyclic wheels stop at the ends; cyclic
 * ones wrap indices.
 */
package com.lk.zh.main.langkunzw.utils.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示适配器的条目，中间一条为当前条目；拖动、甩动改变当前条目。
 */
public class WheelView extends View {

    /**
     * Rows fully in view; with row height 2×textSize, 40 px text gives 80 px rows and a measured
     * height of 400 px.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private String label = "";
    private int textSize = 40;

    /** 拖动中的偏移，正数表示内容向下移 */
    private float offset = 0;
    /**
     * True while the snap animation runs, so its end does not start another snap.
     */
    private boolean justifying = false;
    /**
     * Scroller position already applied; the runnable passes only the difference to doScroll.
     */
    private int lastScrollY;

    private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private GestureDetector gestureDetector;
    private Scroller scroller;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or snap in progress so the finger takes over.
                scroller.forceFinished(true);
                removeCallbacks(scrollRunnable);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old position minus the new one, so negating it makes the
                // content move with the finger.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Flings from 0 along y only, with very wide bounds so friction stops it; doScroll
                // enforces the ends of the list.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF / 2, 0x7FFFFFFF / 2);
                postOnAnimation(scrollRunnable);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** 字体大小，像素 */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Requires an adapter. Cyclic wheels wrap the index and others clamp it: with 12 items,
        // cyclic -1 becomes 11 and 13 becomes 1, while non-cyclic -1 becomes 0.
        int count = adapter.getItemsCount();
        if (isCyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Listeners fire only on a real change, with the old and new indices.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        return textSize * 2;
    }

    private void doScroll(float delta) {
        int itemHeight = getItemHeight();
        offset += delta;
        int count = adapter.getItemsCount();
        // More than half a row down brings the previous item to the centre. For example, with 80
        // px rows and an offset of 50, the offset becomes -30 and currentItem drops by one.
        while (offset > itemHeight / 2f) {
            // At the first item of a non-cyclic wheel the offset is dropped, so the wheel cannot
            // be pulled past the end.
            if (!isCyclic && currentItem == 0) {
                offset = 0;
                break;
            }
            offset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        // Mirror case: more than half a row up brings the next item to the centre, stopping at the
        // last item unless cyclic.
        while (offset < -itemHeight / 2f) {
            if (!isCyclic && currentItem == count - 1) {
                offset = 0;
                break;
            }
            offset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
        invalidate();
    }

    /** 停下后把当前条目对正到中间 */
    private void justify() {
        justifying = true;
        lastScrollY = 0;
        // Scrolls by the negated leftover over 200 ms, so the runnable's deltas cancel the offset;
        // an offset of 30 scrolls y toward -30.
        scroller.startScroll(0, 0, 0, -Math.round(offset), 200);
        postOnAnimation(scrollRunnable);
    }

    private void finishScrolling() {
        offset = 0;
        justifying = false;
        invalidate();
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // Keeps animating while the scroller moves. After a fling that stops off-centre it
            // snaps once; after the snap, or when already centred, finishScrolling zeroes any
            // remainder.
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (!justifying && Math.abs(offset) > 1) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release the detector does not handle, such as the end of a plain drag, snaps to the
        // nearest row; a fling is handled, and its snap comes from the runnable instead.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter.getMaximumLength();
        itemPaint.setTextSize(textSize);
        // One text-size width per character of the longest item and the label, plus one spare. For
        // example, 40 px text, 4 characters and a 1-character label give 40×6 = 240 px.
        int width = (int) (textSize * (maxLength + label.length() + 1));
        int height = getItemHeight() * VISIBLE_ITEMS;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = adapter.getItemsCount();
        // Draws one extra row beyond the visible five on each side (i from -3 to 3), so rows
        // sliding in with the offset are already painted.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                // Same wrap as setCurrentItem, so the rows above item 0 show the last items.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            // 当前条目黑色大字，其他灰色
            if (i == 0) {
                itemPaint.setColor(Color.BLACK);
                itemPaint.setTextSize(textSize * 1.1f);
            } else {
                itemPaint.setColor(Color.GRAY);
                itemPaint.setTextSize(textSize);
            }
            // Row i sits i rows from the centre, shifted by the drag offset.
            float y = centerY + i * itemHeight + offset;
            // Centres the glyphs on y: ascent is negative, so subtracting half of ascent plus
            // descent lowers the baseline until the text's middle sits at y.
            float baseline = y - (itemPaint.ascent() + itemPaint.descent()) / 2;
            canvas.drawText(text + label, centerX, baseline, itemPaint);
        }
    }
}
