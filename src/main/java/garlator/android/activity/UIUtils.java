/*
 * Static helpers for an Activity's views: typed lookups by view ID, reading a text view's
 * contents, filling a Spinner from a string-array resource, reading the default display's size and
 * hiding the soft keyboard. The text readers chain, so getEditTextTrimmedValue calls
 * getTextViewValue, which calls getTextView, and none checks for a missing view.
 */
package garlator.android.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import garlator.android.R;

public abstract class UIUtils {
    public static EditText getEditText(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    public static TextView getTextView(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Works for an EditText as well, since EditText extends TextView; an ID absent from the
     * current layout makes findViewById return null and this call throw NullPointerException.
     */
    public static String getTextViewValue(Activity activity, int id) {
        return UIUtils.getTextView(activity, id).getText().toString();
    }

    public static String getEditTextTrimmedValue(Activity activity, int id) {
        return UIUtils.getTextViewValue(activity, id).trim();
    }

    /**
     * Picks the app's multiline item layouts or the platform's single-line simple_spinner layouts,
     * one for the closed spinner and one for its drop-down list.
     */
    public static void populateSpinner(Activity activity, int spinnerID, int valuesArrayID, boolean multiline) {
        if (multiline) {
            populateSpinner(activity, spinnerID, valuesArrayID, R.layout.multiline_spinner_item, R.layout.multiline_spinner_dropdown_item);
        } else {
            populateSpinner(activity, spinnerID, valuesArrayID, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item);
        }
    }

    public static void populateSpinner(Activity activity, int spinnerID, int valuesArrayID, int primaryLayoutID, int dropDownLayoutID) {
        Spinner dropDownList = (Spinner) activity.findViewById(spinnerID);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, valuesArrayID, primaryLayoutID);
        adapter.setDropDownViewResource(dropDownLayoutID);
        dropDownList.setAdapter(adapter);
    }

    public static Point getDisplaySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        return new Point(width, height);
    }

    /**
     * With no focused view there is no window token to pass, so nothing is done; the flags value 0
     * asks for no extra hide behaviour.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View viewWithFocus = activity.getCurrentFocus();
        if (viewWithFocus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
        }
    }
    
}
