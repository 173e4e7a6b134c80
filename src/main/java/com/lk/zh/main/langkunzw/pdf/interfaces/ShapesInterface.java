/*
 * Contract for a shape that renders itself on a canvas with a given paint.
 */
package com.lk.zh.main.langkunzw.pdf.interfaces;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface ShapesInterface {
    void draw(Canvas canvas, Paint paint);
}
