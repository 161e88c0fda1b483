package com.vellaria.imagezoom;

/** 
 * Dispose of allocated resources
 */
public interface IDisposable {
	/**
	 * Releases whatever resources the implementing object allocated.
	 */
	void dispose();
}
