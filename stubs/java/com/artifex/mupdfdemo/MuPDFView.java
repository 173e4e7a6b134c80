/* Stand-in for the customised MuPDF viewer module (com.artifex.mupdfdemo), a renderer the registry lacks: what a page
 * view offers the reader's host: drawing marks (ink strokes, a signature bitmap, a signature box) and releasing. */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface MuPDFView {
    /** What a tap hit on the page. */
    enum Hit {
        Nothing
    }

    void releaseBitmaps();

    void deselectText();

    /** Removes the last unsaved stroke. */
    void deleteLast();

    /** Drops the unsaved strokes. */
    void cancelDraw();

    /** Keeps the unsaved strokes as marks of the page; false when there were none. */
    boolean saveDraw();

    void cancelBit();

    /** Puts the bitmap (a signature) on the page at rect (page view coordinates). */
    void drawBit(Bitmap bitmap, RectF rect);

    /** Marks the signature box rect (page view coordinates) on the page. */
    void drawRectsave(RectF rect);
}
