/*
 * Reads and writes single values in the application's default SharedPreferences. Each entry is
 * addressed either by a plain key or by a string resource ID whose text becomes the key. Every
 * int-ID overload resolves that text through the stored context and forwards to its String-key
 * twin, so an ID and its text reach the same entry. Reads return the given default when the key is
 * absent. Each write opens its own editor, stores one value and commits it before returning. The
 * instance methods are protected, so subclasses build typed accessors on top of them.
 */
package garlator.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ApplicationPreferences {

  /**
   * The key is the text of the string resource keyStringID, so the stored key changes if that
   * string is edited or translated.
   */
  public static boolean getBooleanValue(Context context, int keyStringID, boolean defaultValue) {
    return getBooleanValue(context, context.getString(keyStringID), defaultValue);
  }

  /**
   * Static, so callers can read a flag without an instance; the instance getBooleanValue(String,
   * boolean) delegates here with the stored context.
   */
  public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(key, defaultValue);
  }

  /**
   * Resolves key resource IDs to key text and selects the default preferences file for every read
   * and write.
   */
  private Context appContext;

  public ApplicationPreferences(Context appContext) {
    super();
    this.appContext = appContext;
  }

  protected String getAppString(int id) {
    return this.appContext.getString(id);
  }

  protected boolean getBooleanValue(int keyStringID, boolean defaultValue) {
    return getBooleanValue(this.getAppString(keyStringID), defaultValue);
  }

  protected boolean getBooleanValue(String key, boolean defaultValue) {
    return getBooleanValue(this.appContext, key, defaultValue);
  }

  protected int getIntValue(int keyStringID, int defaultValue) {
    return getIntValue(this.getAppString(keyStringID), defaultValue);
  }

  protected int getIntValue(String key, int defaultValue) {
    // getInt throws ClassCastException when the entry exists but was stored with another type, for
    // example by setValue(String, long); the other getters behave the same way for their types.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
    return prefs.getInt(key, defaultValue);
  }

  protected float getFloatValue(int keyStringID, float defaultValue) {
    return getFloatValue(this.getAppString(keyStringID), defaultValue);
  }

  protected float getFloatValue(String key, float defaultValue) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
    return prefs.getFloat(key, defaultValue);
  }

  protected long getLongValue(int keyStringID, long defaultValue) {
    return getLongValue(this.getAppString(keyStringID), defaultValue);
  }

  protected long getLongValue(String key, long defaultValue) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
    return prefs.getLong(key, defaultValue);
  }

  protected String getStringValue(int keyStringID, String defaultValue) {
    return getStringValue(this.getAppString(keyStringID), defaultValue);
  }

  protected String getStringValue(String key, String defaultValue) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
    return prefs.getString(key, defaultValue);
  }

  protected void setValue(int keyStringID, String value) {
    setValue(this.getAppString(keyStringID), value);
  }

  protected void setValue(String key, String value) {
    // Each setValue builds a fresh editor and commits at once, so writing three keys means three
    // separate commits; commit() blocks until the write finishes.
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.appContext).edit();
    editor.putString(key, value);
    editor.commit();
  }

  protected void setValue(int keyStringID, boolean value) {
    setValue(this.getAppString(keyStringID), value);
  }

  protected void setValue(String key, boolean value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.appContext).edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  protected void setValue(int keyStringID, int value) {
    setValue(this.getAppString(keyStringID), value);
  }

  protected void setValue(String key, int value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.appContext).edit();
    editor.putInt(key, value);
    editor.commit();
  }

  protected void setValue(int keyStringID, float value) {
    setValue(this.getAppString(keyStringID), value);
  }

  /**
   * Stored as a float, so it must be read back with getFloatValue; getIntValue on the same key
   * throws.
   */
  protected void setValue(String key, float value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.appContext).edit();
    editor.putFloat(key, value);
    editor.commit();
  }

  protected void setValue(int keyStringID, long value) {
    setValue(this.getAppString(keyStringID), value);
  }

  protected void setValue(String key, long value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.appContext).edit();
    editor.putLong(key, value);
    editor.commit();
  }
  
}
