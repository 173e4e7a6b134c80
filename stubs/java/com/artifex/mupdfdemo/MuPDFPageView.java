/* Stand-in for the customised MuPDF viewer module (com.artifex.mupdfdemo), a renderer the registry lacks: one page,
 * drawn in code as a white sheet with its page number (the PDF content is not rendered), with the ink strokes and
 * signature marks drawn on it. Saved strokes and marks are recorded in MuPDFCore for its next save(). */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MuPDFPageView extends View implements MuPDFView {
    private final MuPDFCore core;
    private final int page;
    private final List<Path> saved = new ArrayList<>();
    private final List<Path> drawing = new ArrayList<>();
    private final List<RectF> boxes = new ArrayList<>();
    private final List<Bitmap> bits = new ArrayList<>();
    private final List<RectF> bitRects = new ArrayList<>();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MuPDFPageView(Context context, MuPDFCore core, int page) {
        super(context);
        this.core = core;
        this.page = page;
        text.setColor(Color.GRAY);
        text.setTextSize(36);
        text.setTextAlign(Paint.Align.CENTER);
        ink.setColor(Color.RED);
        ink.setStyle(Paint.Style.STROKE);
        ink.setStrokeWidth(4);
        box.setColor(Color.BLUE);
        box.setStyle(Paint.Style.STROKE);
        box.setStrokeWidth(2);
    }

    /** Starts an unsaved stroke at (x, y), page view coordinates. */
    void startDraw(float x, float y) {
        Path path = new Path();
        path.moveTo(x, y);
        drawing.add(path);
        invalidate();
    }

    void continueDraw(float x, float y) {
        if (!drawing.isEmpty()) {
            drawing.get(drawing.size() - 1).lineTo(x, y);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.drawText((page + 1) + " / " + core.countPages(), getWidth() / 2f, 60, text);
        for (Path p : saved) {
            canvas.drawPath(p, ink);
        }
        for (Path p : drawing) {
            canvas.drawPath(p, ink);
        }
        for (RectF r : boxes) {
            canvas.drawRect(r, box);
        }
        for (int i = 0; i < bits.size(); i++) {
            if (bits.get(i) != null) {
                canvas.drawBitmap(bits.get(i), null, bitRects.get(i), null);
            }
        }
    }

    /**
     * Empty because this page keeps no rendered page image, whereas MuPDF's page view frees its
     * page bitmaps here; the signature bitmaps in bits stay referenced.
     */
    @Override
    public void releaseBitmaps() {
    }

    /**
     * Empty because this page has no text layer to select, unlike MuPDF's page view, which clears
     * its text selection here.
     */
    @Override
    public void deselectText() {
    }

    @Override
    public void deleteLast() {
        if (!drawing.isEmpty()) {
            drawing.remove(drawing.size() - 1);
            invalidate();
        }
    }

    @Override
    public void cancelDraw() {
        drawing.clear();
        invalidate();
    }

    @Override
    public boolean saveDraw() {
        if (drawing.isEmpty()) {
            return false;
        }
        core.addMark(page, "ink, " + drawing.size() + " strokes");
        saved.addAll(drawing);
        drawing.clear();
        invalidate();
        return true;
    }

    @Override
    public void cancelBit() {
    }

    @Override
    public void drawBit(Bitmap bitmap, RectF rect) {
        bits.add(bitmap);
        bitRects.add(new RectF(rect));
        core.addMark(page, "signature at " + rect.toShortString());
        invalidate();
    }

    @Override
    public void drawRectsave(RectF rect) {
        boxes.add(new RectF(rect));
        core.addMark(page, "box at " + rect.toShortString());
        invalidate();
    }
}
