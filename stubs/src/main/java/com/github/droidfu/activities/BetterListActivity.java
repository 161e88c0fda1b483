/*
 * A small stand-in for droid-fu's BetterListActivity (com.github.droidfu, not served by any
 * package registry), not the real thing. The bundled garlator library only uses it as the base of
 * its list activities and calls plain android.app.ListActivity members, so it adds nothing.
 */
package com.github.droidfu.activities;

import android.app.ListActivity;

public class BetterListActivity extends ListActivity {
}
