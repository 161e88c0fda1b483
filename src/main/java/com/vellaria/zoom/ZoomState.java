/*
 * Holds the pan and zoom shared by any number of ImageZoomView observers. Each setter calls
 * setChanged only when the value differs, so calling notifyObservers after an unchanged set tells
 * no one.
 */
package com.vellaria.zoom;

import java.util.Observable;

/**
 * Pan and zoom of a picture view. Pan is the picture point (as fractions of its width and height)
 * shown at the view's centre; zoom 1 fits the picture into the view. The setters mark the state
 * changed; notifyObservers() then tells the views.
 */
public class ZoomState extends Observable {

	/**
	 * A new state shows the picture's centre, with the whole picture fitted.
	 */
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;
	private float mZoom = 1f;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}
}
