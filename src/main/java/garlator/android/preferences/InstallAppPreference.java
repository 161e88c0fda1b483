/*
 * A tapped preference checks whether the subclass's target package is installed. If it is, it
 * shows the disabled label as a toast and disables itself, which also swaps its summary to that
 * label. Otherwise it passes the package to AndroidUtils.goToAppInMarket.
 */
package garlator.android.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import garlator.android.AndroidUtils;

public abstract class InstallAppPreference extends ActionPreference {

  public InstallAppPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public InstallAppPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onClick() {
    if (AndroidUtils.isAppInstalled(this.getTargetAppPackageName(), this.getContext().getApplicationContext())) {
      Toast.makeText(this.getContext(), this.getDisabledSummaryString(), Toast.LENGTH_SHORT).show();
      this.setEnabled(false);
    } else {
      AndroidUtils.goToAppInMarket(this.getTargetAppPackageName(), this.getContext());
    }      
  }

  protected abstract String getTargetAppPackageName();

}
