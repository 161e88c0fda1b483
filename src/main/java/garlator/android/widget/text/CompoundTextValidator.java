/*
 * Chains several validators so they act as one, checking the text against each in the order given.
 */
package garlator.android.widget.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompoundTextValidator implements TextValidator {
    private List<TextValidator> delegates;

    public CompoundTextValidator(TextValidator... argValidators) {
        delegates = new ArrayList<TextValidator>(argValidators.length);
        delegates.addAll(Arrays.asList(argValidators));
    }

    public CompoundTextValidator addValidator(TextValidator aValidator) {
        delegates.add(aValidator);
        return this;
    }

    @Override
    public String validate(CharSequence text) {
        // Delegates run in insertion order and the loop stops at the first non-null message, so
        // later validators are skipped; an empty list yields null, which means valid.
        for(TextValidator validator: delegates) {
            String invalidMessage = validator.validate(text);
            if(invalidMessage != null) {
                return invalidMessage;
            }
        }
        return null;
    }
}
