/*
 * Accepts text only when it exactly equals the value read from another view in the activity, with
 * no trimming.
 */
package garlator.android.widget.text;

import android.app.Activity;

import garlator.android.activity.UIUtils;

public class MatchingTextViewValidator extends BaseTextValidator {
    private Activity activity;
    private int matchingViewID;
    private int invalidMessageID;

    public MatchingTextViewValidator(Activity activity, int matchingTextViewID, int invalidMessageID) {
        super(false,null);
        this.activity = activity;
        this.matchingViewID = matchingTextViewID;
        this.invalidMessageID = invalidMessageID;
    }

    @Override
    public String validate(CharSequence text) {
        String enteredValue = text.toString();
        // The other view is read on every call, so the comparison uses its current value.
        String matchingValue = UIUtils.getTextViewValue(activity, matchingViewID);
        if(enteredValue.equals(matchingValue)) {
            return null;
        } else {
            // The message is fetched from resources on each failure, because the inherited message
            // field is left null.
            return activity.getString(invalidMessageID);
        }
    }
}
