package garlator.android.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import garlator.android.R;

public class ActionPreference extends Preference {

  private CharSequence enabledSummary;

  public ActionPreference(Context context) {
    super(context);
  }

  public ActionPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ActionPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    // Records the summary on every bind while enabled, so the disabled label is never kept.
    // setEnabled(true) restores whatever was recorded last, which is null before the first bind.
    if (this.isEnabled()) {
      this.enabledSummary = this.getSummary();
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (enabled) {
      this.setSummary(this.enabledSummary);
    } else {
      this.setSummary(getDisabledSummaryString());
    }
  }

  /**
   * Subclasses override this to choose the label. InstallAppPreference also shows it as a toast.
   */
  protected int getDisabledSummaryString() {
    return R.string.actionPreference_disabledLabel;
  }

}
