/*
 * Contract for an object that holds a Path, takes a shape, and reports first and current points.
 */
package com.lk.zh.main.langkunzw.pdf.interfaces;

import android.graphics.Path;

import com.lk.zh.main.langkunzw.pdf.painttools.FirstCurrentPosition;

public interface Shapable {
    void setShap(ShapesInterface shap);

    Path getPath();

    void setPath(Path path);

    FirstCurrentPosition getFirstLastPoint();
}
