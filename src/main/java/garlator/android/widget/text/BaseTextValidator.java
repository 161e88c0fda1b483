/*
 * Holds the message and trim flag shared by the concrete validators, which read both fields when
 * deciding what validate returns.
 */
package garlator.android.widget.text;

public abstract class BaseTextValidator implements TextValidator {
    protected String invalidMessage;
    protected boolean trimBeforeValidating;

    /**
     * Trimming is on by default.
     */
    public BaseTextValidator(String invalidMessage) {
        this(true,invalidMessage);
    }

    public BaseTextValidator(boolean trimBeforeValidating,
                             String invalidMessage) {
        this.invalidMessage = invalidMessage;
        this.trimBeforeValidating = trimBeforeValidating;
    }
}
