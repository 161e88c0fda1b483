/*
 * A small stand-in for droid-fu's BetterDefaultActivity (com.github.droidfu, not served by any
 * package registry), not the real thing. The bundled garlator library only uses it as the base of
 * its activities and calls plain android.app.Activity members, so it adds nothing.
 */
package com.github.droidfu.activities;

import android.app.Activity;

public class BetterDefaultActivity extends Activity {
}
