/*
 * Draws a bitmap scaled to fit the view, multiplied by the zoom of a shared ZoomState. It observes
 * that state, so each notifyObservers after a change redraws it. setImage and setZoomState may be
 * called in either order; onDraw draws nothing until both are set and the view has a size.
 */
package com.vellaria.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a picture with the pan and zoom of a ZoomState, and again whenever that state changes.
 */
public class ImageZoomView extends View implements Observer {

	/**
	 * FILTER_BITMAP_FLAG smooths the picture when it is scaled.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The picture to draw; null draws nothing.
	 */
	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	/**
	 * Unregistering from the previous state stops a replaced state from redrawing this view.
	 */
	public void setZoomState(ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		if (mState != null) {
			mState.addObserver(this);
		}
		invalidate();
	}

	/**
	 * invalidate only schedules a draw, so several updates before the next frame lead to one
	 * onDraw.
	 */
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null || mBitmap.isRecycled() || mState == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		// Zoom 1 fits the whole picture; the pan point lands on the view's centre.
		float scale = Math.min(getWidth() / (float) bitmapWidth, getHeight() / (float) bitmapHeight) * mState.getZoom();
		mMatrix.reset();
		// For example, take a 1000x500 picture in a 500x500 view at zoom 2. Scale is min(0.5, 1) *
		// 2 = 1. Pan (0.5, 0.5) moves picture point (500, 250) to the origin, and the last
		// translation puts it at the view's centre (250, 250).
		mMatrix.postTranslate(-mState.getPanX() * bitmapWidth, -mState.getPanY() * bitmapHeight);
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
	}
}
