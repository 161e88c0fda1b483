/*
 * Contract: validate returns null for valid text, otherwise the error message to show.
 */
package garlator.android.widget.text;

public interface TextValidator {
    String validate(CharSequence text);

    public static TextValidator NoOpValidator = new TextValidator() {
        @Override
        public String validate(CharSequence charSequence) {
            return null;
        }
    };
}
