/*
 * Builds a preference screen from the XML resource a subclass names in getPreferencesResource. It
 * then runs the populateValues hook once in onCreate, after the preferences exist, so overrides
 * can look them up and set summaries.
 */
package garlator.android.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public abstract class BasePreferencesActivity extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.addPreferencesFromResource(this.getPreferencesResource());
    this.populateValues();
  }

  protected void populateValues() {
    // do nothing by default
  }

  protected void setSummary(int settingKeyID, int summaryTextID) {
    this.setSummary(settingKeyID, this.getString(summaryTextID));
  }

  protected void setSummary(int settingKeyID, CharSequence summary) {
    this.setSummary(this.getString(settingKeyID), summary);
  }

  protected void setSummary(CharSequence key, CharSequence summary) {
    // findPreference returns null for an unknown key, so a wrong key ID fails here with a
    // NullPointerException.
    this.findPreference(key).setSummary(summary);
  }

  protected abstract int getPreferencesResource();

}
