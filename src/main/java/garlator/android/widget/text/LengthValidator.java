/*
 * Accepts text whose length lies between min and max inclusive, counting trimmed text by default.
 */
package garlator.android.widget.text;

import android.text.TextUtils;

public class LengthValidator extends BaseTextValidator {

    public static final int UNBOUNDED = -1;

    private int min;
    private int max;

    public LengthValidator(int argMin, int argMax, String invalidMessage) {
        this(argMin, argMax, true, invalidMessage);
    }

    public LengthValidator(int min, int max, boolean trimBeforeValidate, String invalidMessage) {
        super(trimBeforeValidate, invalidMessage);
        this.min = min;
        this.max = max;
    }

    @Override
    public String validate(CharSequence text) {
        int validatedLength = getValidationLength(text);
        // Min is checked first; a min of zero or UNBOUNDED never fails, because lengths are never
        // negative.
        if(validatedLength < min) {
            return invalidMessage;
        }
        // UNBOUNDED only turns off the upper limit. With min 2 and max 5, "  abc " trims to length
        // 3 and passes, but untrimmed its length is 6 and it fails.
        if((max == UNBOUNDED) || (validatedLength <= max)) {
            return null;
        }
        return invalidMessage;
    }

    protected int getValidationLength(CharSequence text) {
        if(trimBeforeValidating) {
            return TextUtils.getTrimmedLength(text);
        } else {
            return text.length();
        }
    }
}
