/* Stand-in for the customised MuPDF viewer module (com.artifex.mupdfdemo), a renderer the registry lacks: the document
 * view: a view group showing one page view at a time (filling it), made by the adapter once per page and kept, so
 * marks stay when the user pages back. */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ReaderView extends FrameLayout {
    private Adapter mAdapter;
    private int mCurrent;
    private final SparseArray<View> mChildViews = new SparseArray<>();

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /** Called for every View the adapter made (the page views). */
    public abstract static class ViewMapper {
        protected abstract void applyToView(View view);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        for (int i = 0; i < mChildViews.size(); i++) {
            removeView(mChildViews.valueAt(i));
        }
        mChildViews.clear();
        setDisplayedViewIndex(0);
    }

    /** Shows page i (ignored outside the document). */
    public void setDisplayedViewIndex(int i) {
        if (mAdapter == null || i < 0 || i >= mAdapter.getCount()) {
            return;
        }
        View old = mChildViews.get(mCurrent);
        if (old != null) {
            removeView(old);
        }
        View page = mChildViews.get(i);
        if (page == null) {
            page = mAdapter.getView(i, null, this);
            mChildViews.put(i, page);
        }
        addView(page, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCurrent = i;
        onMoveToChild(i);
    }

    public void moveToNext() {
        setDisplayedViewIndex(mCurrent + 1);
    }

    public void moveToPrevious() {
        setDisplayedViewIndex(mCurrent - 1);
    }

    public View getDisplayedView() {
        return mChildViews.get(mCurrent);
    }

    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < mChildViews.size(); i++) {
            mapper.applyToView(mChildViews.valueAt(i));
        }
    }

    /** The reader now shows page i. */
    protected void onMoveToChild(int i) {
    }
}
