/*
 * Intent extra keys, each built from this interface's package name plus a suffix so they stay
 * distinct.
 */
package com.vellaria.transflonow;

/**
 * Keys for Data sent via Intents
 */
public interface IntentData {
    public static final String RECIPIENT_INDEX =
            IntentData.class.getPackage().getName() + ".recipient_index";
    public static final String RECIPIENT_ID =
            IntentData.class.getPackage().getName() + ".recipient_id";
    /**
     * No dot precedes this suffix, so the key runs the package name straight into isDefault.
     */
    public static final String IS_DEFAULT =
            IntentData.class.getPackage().getName() + "isDefault";
}
