/*
 * Ties a TextValidator to an EditText and re-checks the field on every text change and on the Next
 * or Done editor actions, showing any failure message through the field's error indicator. The
 * constructor attaches the listener at once, and setTextField moves it from one field to another.
 * The validator can be replaced or extended at any time, and the next check uses the new one.
 */
package garlator.android.widget.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextValidationListener implements TextWatcher, TextView.OnEditorActionListener {
    private EditText textField;
    private TextValidator validator;

    public EditTextValidationListener(EditText editField) {
        this(editField, TextValidator.NoOpValidator);
    }

    public EditTextValidationListener(EditText editField,
                                      TextValidator... validators) {
        this(editField, new CompoundTextValidator(validators));
    }

    public EditTextValidationListener(EditText editField,
                                      TextValidator validator) {
        setTextField(editField);
        this.validator = validator;
    }

    public void setTextField(EditText editText) {
        EditText oldField = textField;
        if(oldField != null) {
            // Detaching first stops the old field from sending callbacks to this listener.
            detachFrom(oldField);
        }
        textField = editText;
        attachTo(textField);
    }

    public void attachTo(EditText editField) {
        editField.addTextChangedListener(this);
        editField.setOnEditorActionListener(this);
    }

    public void detachFrom(EditText editField) {
        editField.removeTextChangedListener(this);
        editField.setOnEditorActionListener(null);
    }

    public void setValidator(TextValidator validator) {
        this.validator = validator;
    }

    public void setValidators(TextValidator... textValidators) {
        setValidator(new CompoundTextValidator(textValidators));
    }

    public EditTextValidationListener addValidator(TextValidator newValidator) {
        // This is an identity check against the shared no-op instance, so the first added
        // validator replaces it outright and later ones wrap the current validator. For example,
        // adding a, b and c gives Compound(Compound(a, b), c).
        if(this.validator == TextValidator.NoOpValidator) {
            setValidator(newValidator);
        } else {
            setValidator(new CompoundTextValidator(this.validator, newValidator));
        }
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // no-op
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        validate(charSequence);
    }

    protected void validate(CharSequence charSequence) {
        String invalidMessage = validator.validate(charSequence);
        if (invalidMessage != null) {
            textField.setError(invalidMessage);
        } else {
            // Passing null clears a message left by an earlier failed check, so correcting the
            // text removes the error.
            textField.setError(null);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Other actions are ignored; Next and Done run a check even when the text was never
        // edited.
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            validate(textView.getText());
        }
        // return false, otherwise the action will be eaten by this TextView
        return false;
    }
}
