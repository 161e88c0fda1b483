package com.vellaria.transflonow;

import android.hardware.Camera;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Auto Focus support for Build.VERSION_CODES.ICE_CREAM_SANDWICH+
 */

public class IceCreamSandwichExtensions {

    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= ConstantInfo.ICE_CREAM_SANDWICH_VERSION;
    }

    /**
     * This always returns false, so setContinuousAutoFocus never changes the parameters.
     */
    public static boolean isContinuousAutoFocusSupported(){
        return false;
    }

    public static void setContinuousAutoFocus(Camera.Parameters params){
        if (isContinuousAutoFocusSupported()) {
            params.setFocusMode(ConstantInfo.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }


    /**
     * Returns 0 before the minimum SDK or on any failure. The method belongs to the camera's
     * parameters; getMethod throws when it is missing rather than returning null, and the catch
     * turns that into 0.
     */
    public static int getMaxNumFocusAreas(Camera camera) {
        int maxNumFocusAreas = 0;
        if (IceCreamSandwichExtensions.isIceCreamSandwichOrLater())
            try {
                Camera.Parameters params = camera.getParameters();
                Method m = params.getClass().getMethod("getMaxNumFocusAreas");
                if (m == null) {
                    maxNumFocusAreas = 0;
                } else  {
                    maxNumFocusAreas = (Integer) m.invoke(params);
                }
            } catch (Exception ex){
                System.out.println(
                        "getMaxNumFocusAreas() -> " +
                                ex.getClass().getSimpleName() + ": " +
                                ex.getMessage());
            }
        return maxNumFocusAreas;
    }

}
