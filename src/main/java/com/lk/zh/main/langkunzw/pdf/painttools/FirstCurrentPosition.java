/*
 * Holds a first point and a current point; every coordinate starts at zero.
 */
package com.lk.zh.main.langkunzw.pdf.painttools;

public class FirstCurrentPosition {
    public float firstX = 0, firstY = 0;
    public float currentX = 0, currentY = 0;
}
