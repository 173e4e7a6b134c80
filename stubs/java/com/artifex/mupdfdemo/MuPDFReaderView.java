/* Stand-in for the customised MuPDF viewer module (com.artifex.mupdfdemo), a renderer the registry lacks: the reader
 * with its modes. Viewing: a horizontal fling turns the page, a tap is reported (onHit, onTapMainDocArea), and when
 * the host is a MuPDFCallBack a long press places a signature box (selectView) and enters Rect mode. Rect: a tap in
 * the box calls QianZiCallBackOnOK, a tap elsewhere removes the box and calls QianZICallBackClear. Drawing: a drag
 * draws an ink stroke on the displayed page. mScale is kept as given (the page always fills the reader). */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MuPDFReaderView extends ReaderView {

    public enum Mode {
        Viewing, Drawing, Rect
    }

    /** Implemented by a host that takes signatures. */
    public interface MuPDFCallBack {
        /** The user confirmed the signature box (selectView). */
        void QianZiCallBackOnOK();

        /** The user dropped the signature box. */
        void QianZICallBackClear();
    }

    public float mScale = 1.0f;
    /** The signature box while in Rect mode, else null. */
    public SelectView selectView;

    private Mode mMode = Mode.Viewing;
    private final MuPDFCallBack callBack;
    private final GestureDetector gestureDetector;

    public MuPDFReaderView(Activity activity, AttributeSet attrs) {
        this(activity, attrs, activity instanceof MuPDFCallBack ? (MuPDFCallBack) activity : null);
    }

    public MuPDFReaderView(Fragment fragment, AttributeSet attrs) {
        this(fragment.getActivity(), attrs, fragment instanceof MuPDFCallBack ? (MuPDFCallBack) fragment : null);
    }

    private MuPDFReaderView(Context context, AttributeSet attrs, MuPDFCallBack callBack) {
        super(context, attrs);
        this.callBack = callBack;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mMode == Mode.Rect) {
                    if (selectView.getRectF().contains(e.getX(), e.getY())) {
                        MuPDFReaderView.this.callBack.QianZiCallBackOnOK();
                    } else {
                        removeView();
                        MuPDFReaderView.this.callBack.QianZICallBackClear();
                    }
                } else {
                    onHit(MuPDFView.Hit.Nothing);
                    onTapMainDocArea();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                onDocMotion();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mMode == Mode.Viewing && Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX < 0) {
                        moveToNext();
                    } else {
                        moveToPrevious();
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View page = getDisplayedView();
                if (mMode != Mode.Viewing || MuPDFReaderView.this.callBack == null || page == null) {
                    return;
                }
                float w = getWidth() / 3f;
                float h = w / 2;
                RectF rect = new RectF(e.getX() - w / 2, e.getY() - h / 2, e.getX() + w / 2, e.getY() + h / 2);
                selectView = new SelectView(getContext(), rect, page.getLeft(), page.getTop());
                addView(selectView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mMode = Mode.Rect;
            }
        });
    }

    public Mode getmMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** Takes the signature box away and goes back to Viewing. */
    public void removeView() {
        if (selectView != null) {
            removeView(selectView);
            selectView = null;
        }
        mMode = Mode.Viewing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode != Mode.Drawing) {
            return gestureDetector.onTouchEvent(event);
        }
        View page = getDisplayedView();
        if (page instanceof MuPDFPageView) {
            MuPDFPageView pageView = (MuPDFPageView) page;
            float x = event.getX() - page.getLeft();
            float y = event.getY() - page.getTop();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The stroke is ours: a pager around the reader must not take the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    pageView.startDraw(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pageView.continueDraw(x, y);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    protected void onHit(MuPDFView.Hit item) {
    }
}
