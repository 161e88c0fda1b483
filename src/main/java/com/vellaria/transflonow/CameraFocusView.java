/*
 * Draws a red focus marker made of four L-shaped corner brackets around a center point; the center
 * starts in the middle of the view and follows the user's finger while it is down or moving.
 */
package com.vellaria.transflonow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CameraFocusView extends View {

	private Paint horizontalLine, verticalLine;
	
	/**
	 * The marker spans the center plus or minus edgeHalf, a 200-pixel square, and each corner arm
	 * is 45 pixels long.
	 */
	private float centerX = 0, centerY = 0;
	private final float edgeHalf = 100;
	private final float cornerLineLength = 45;
	private final int lineColor = Color.RED;
	
	
	public CameraFocusView(Context context) {
		super(context);
		init(context);
	}
	
	public CameraFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CameraFocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		horizontalLine = new Paint();
		verticalLine = new Paint();
		setPaintParameters(horizontalLine, lineColor, 2);
		setPaintParameters(verticalLine, lineColor, 2);
	}
	
	private void setPaintParameters(final Paint paint, final int color, final float width) {
		paint.setColor(color);
		paint.setStrokeWidth(width);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.save();

		//top left corner
		canvas.drawLine(
				centerX - edgeHalf, centerY - edgeHalf, 
				centerX - edgeHalf + cornerLineLength, centerY - edgeHalf, horizontalLine);
		canvas.drawLine(
				centerX - edgeHalf, centerY - edgeHalf, 
				centerX - edgeHalf, centerY - edgeHalf + cornerLineLength, horizontalLine);

		//bottom left corner
		canvas.drawLine(
				centerX - edgeHalf, centerY + edgeHalf, 
				centerX - edgeHalf + cornerLineLength, centerY + edgeHalf, horizontalLine);
		canvas.drawLine(
				centerX - edgeHalf, centerY + edgeHalf, 
				centerX - edgeHalf, centerY + edgeHalf - cornerLineLength, horizontalLine);

		//top right corner
		canvas.drawLine(
				centerX + edgeHalf, centerY - edgeHalf, 
				centerX + edgeHalf - cornerLineLength, centerY - edgeHalf, horizontalLine);
		canvas.drawLine(
				centerX + edgeHalf, centerY - edgeHalf, 
				centerX + edgeHalf, centerY - edgeHalf + cornerLineLength, horizontalLine);

		//bottom right corner
		canvas.drawLine(
				centerX + edgeHalf, centerY + edgeHalf, 
				centerX + edgeHalf - cornerLineLength, centerY + edgeHalf, horizontalLine);
		canvas.drawLine(
				centerX + edgeHalf, centerY + edgeHalf, 
				centerX + edgeHalf, centerY + edgeHalf - cornerLineLength, horizontalLine);

		
		canvas.restore();
			
	}

	/**
	 * Only down and move events move the center and trigger a redraw; returning true for the down
	 * event keeps the rest of the gesture coming to this view. Up, cancel and all other actions
	 * return false.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		final int action = ev.getAction();
		boolean handledTouch = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			this.centerX = ev.getX();
			this.centerY = ev.getY();
			invalidate();
			handledTouch = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		default:
			break;
		}

		return handledTouch;
	}
	
	/**
	 * Public entry point for other code to request a redraw.
	 */
	public void setInvalidate() {
		invalidate();
	}
	
	/**
	 * Each measure pass re-centers the marker, for example a 1080 by 1920 view gives 540, 960, so
	 * a position set by touch resets whenever the view is measured again.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
         int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
         centerX = parentWidth/2;
         centerY = parentHeight/2;
	}


	
	
}
