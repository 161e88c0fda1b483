package com.vellaria.location;

/** 
 * 
 * Interface on how to process speed
 */
interface IProcessSpeed
{
	/**
	 * Process the speed
	 * @param speed
	 */
	void onProcessSpeed(double speed);
}
