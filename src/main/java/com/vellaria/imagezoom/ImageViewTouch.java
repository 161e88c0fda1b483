/*
 * Shows one bitmap turned by a stored angle and scaled to fit, centred, inside the padding, by
 * building the image matrix itself. setImageBitmapReset stores the angle that fitToView reads.
 * fitToView runs on a reset and on every layout whose size or position changed. clear keeps the
 * angle.
 */
package com.vellaria.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The accept screen's picture view: shows a bitmap turned by a given angle and fitted, centred, into
 * the view.
 */
public class ImageViewTouch extends ImageView {

	private int mRotation;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect under the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap turned by rotation degrees (clockwise); reset fits it into the view again.
	 */
	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		mRotation = rotation;
		setImageBitmap(bitmap);
		if (reset) {
			fitToView();
		}
	}

	/**
	 * Removes the picture.
	 */
	public void clear() {
		setImageBitmap(null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitToView();
		}
	}

	private void fitToView() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		Matrix matrix = new Matrix();
		// Example: a 400x200 drawable turned 90 degrees about its centre maps to a box with left
		// 100 and top -100, 200 wide and 400 tall. The first postTranslate below moves that corner
		// to 0,0 so that scaling does not shift it.
		matrix.postRotate(mRotation, drawable.getIntrinsicWidth() / 2f, drawable.getIntrinsicHeight() / 2f);
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(bounds);
		// The smaller ratio keeps both sides inside the view. In a 300x300 view the example gives
		// min(1.5, 0.75) = 0.75, so the picture is 150x300 and sits (300 - 150) / 2 = 75 across.
		float scale = Math.min(viewWidth / bounds.width(), viewHeight / bounds.height());
		matrix.postTranslate(-bounds.left, -bounds.top);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getPaddingLeft() + (viewWidth - bounds.width() * scale) / 2,
				getPaddingTop() + (viewHeight - bounds.height() * scale) / 2);
		setImageMatrix(matrix);
	}
}
