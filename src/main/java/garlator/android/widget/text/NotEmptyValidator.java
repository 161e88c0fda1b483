/*
 * Rejects empty text and, by default, text made only of whitespace.
 */
package garlator.android.widget.text;

import android.text.TextUtils;

public class NotEmptyValidator extends BaseTextValidator {
    public NotEmptyValidator(String invalidMessage) {
        // Trims before checking.
        super(invalidMessage);
    }

    public NotEmptyValidator(boolean trimBeforeValidating,String invalidMessage) {
        super(trimBeforeValidating,invalidMessage);
    }

    @Override
    public String validate(CharSequence text) {
        int validatedLength = getValidationLength(text);
        // With trimming, "   " has length 0 and fails; without trimming its length is 3 and it
        // passes.
        if(validatedLength == 0) {
            return invalidMessage;
        }
        return null;
    }

    protected int getValidationLength(CharSequence text) {
        if(trimBeforeValidating) {
            return TextUtils.getTrimmedLength(text);
        } else {
            return text.length();
        }
    }
}
