/* Stand-in for the customised MuPDF viewer module (com.artifex.mupdfdemo), a renderer the registry lacks: the signature
 * box the user places on the page, drawn as a frame over the reader. */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class SelectView extends View {
    private final RectF rect;
    private final float pageLeft;
    private final float pageTop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** rect in the reader's coordinates; (pageLeft, pageTop) is where the page view starts in the reader. */
    public SelectView(Context context, RectF rect, float pageLeft, float pageTop) {
        super(context);
        this.rect = rect;
        this.pageLeft = pageLeft;
        this.pageTop = pageTop;
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
    }

    /** The box on screen (the reader's coordinates). */
    public RectF getRectF() {
        return new RectF(rect);
    }

    /** The box on the page (the page view's coordinates). */
    public RectF getRectFYuan() {
        RectF r = new RectF(rect);
        r.offset(-pageLeft, -pageTop);
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(rect, paint);
    }
}
