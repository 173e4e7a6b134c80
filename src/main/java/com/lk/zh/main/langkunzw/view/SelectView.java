/*
 * Draws a rectangular selection frame on a canvas from four stored corner points, with a delete
 * icon, a confirm icon and a resize icon on its corners. setRectF replaces the corners, getRectF
 * and getRectFYuan give the box with or without a 10-pixel margin, and setSelect toggles whether
 * the icons are drawn. While selected, each onDraw also rebuilds the three public touch rectangles
 * around the icons, so they are null until the first selected draw.
 */
package com.lk.zh.main.langkunzw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.lk.zh.main.langkunzw.R;

public class SelectView extends View{

	public enum Mode {
        delete, enlarge, moves
    }
	public PointF leftTop = null;
	public PointF rightTop = null;
	public PointF leftBottom = null;
	public PointF rightBottom = null;

	public RectF left = null;

	public RectF right = null;
	public RectF rightBottomRect = null;

	Bitmap ic_resize;
	Bitmap ic_rotate;
	Bitmap ic_delete;

	private boolean isSelect = true;

	/**
	 * The corners are stored as given, so the caller must pass non-null points before the first
	 * draw.
	 */
	public SelectView(Context context, PointF leftTop, PointF rightTop, PointF leftBottom, PointF rightBottom) {
		super(context);
		setRectF(leftTop, rightTop, leftBottom, rightBottom);
	}

	//设置矩形坐标
	public void setRectF(PointF leftTop, PointF rightTop, PointF leftBottom, PointF rightBottom) {
		this.leftTop = leftTop;
		this.rightTop = rightTop;
		this.leftBottom = leftBottom;
		this.rightBottom = rightBottom;
	}
	//获取当前矩形坐标（向外扩展10）
	public RectF getRectF() {
		// Expands the box by 10 on every side. For example, leftTop (100,50) and rightBottom
		// (300,200) give (90,40,310,210).
		return new RectF(leftTop.x - 10, leftTop.y - 10, rightBottom.x + 10, rightBottom.y + 10);
	}
	//获取原始矩形坐标
	public RectF getRectFYuan() {
		return new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
	}
	//绘制矩形边框控件
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		// Only leftTop and rightBottom define the frame, and rightTop only places the confirm
		// icon.
		RectF rect = new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
		//画中心矩形
		canvas.drawRect(rect, paint);
		// Each icon bitmap is decoded on the first draw and reused afterwards.
		if(ic_resize == null) {
			ic_resize = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_resize);
		}
		if(ic_rotate == null) {
			ic_rotate = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_done_white_36dp);
		}
		if(ic_delete == null) {
			ic_delete = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_delete);
		}
		if(isSelect) {
			// The delete icon's half-height also centres the resize icon. With a 48-pixel icon,
			// half_bmp is 24, so the left and rightBottomRect hit areas span 34 pixels on each
			// side of their corner, while right spans only 24.
			int half_bmp = ic_delete.getHeight()/2;
			canvas.drawBitmap(ic_delete, leftTop.x - half_bmp, leftTop.y - half_bmp, paint);
			canvas.drawBitmap(ic_rotate, rightTop.x - ic_rotate.getHeight() / 2, rightTop.y - ic_rotate.getHeight() / 2, paint);
			canvas.drawBitmap(ic_resize, rightBottom.x - half_bmp, rightBottom.y - half_bmp, paint);
			left = new RectF(leftTop.x - (half_bmp + 10), leftTop.y - (half_bmp + 10), leftTop.x + (half_bmp + 10), leftTop.y + (half_bmp + 10));
			right = new RectF(rightTop.x - half_bmp, rightTop.y - half_bmp, rightTop.x + half_bmp,rightTop.y + half_bmp);
			rightBottomRect = new RectF(rightBottom.x - (half_bmp + 10), rightBottom.y - (half_bmp + 10), rightBottom.x + (half_bmp + 10), rightBottom.y + (half_bmp + 10));
		}
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		// invalidate makes onDraw run again, so the icons and hit areas follow the new state.
		isSelect = select;
		invalidate();
	}
}
