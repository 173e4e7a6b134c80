/*
 * Contract for a tool fed touch coordinates, then asked to draw and whether it drew.
 */
package com.lk.zh.main.langkunzw.pdf.interfaces;

import android.graphics.Canvas;

public interface ToolInterface {

    void touchDown(float x, float y);

    void touchUp(float x, float y);

    void touchMove(float x, float y);

    void draw(Canvas canvas);

    boolean hasDraw();
}
