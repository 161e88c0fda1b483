package garlator.android.widget.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTextValidationListenerTest {

	@Test
	public void typingShowsTheFirstFailingValidatorsMessageAndClearsItOnceValid() {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		new EditTextValidationListener(field,
				new NotEmptyValidator("Required"),
				new LengthValidator(3, 8, "3 to 8 letters"));

		field.setText("   ");
		assertEquals("Required", field.getError().toString());

		field.setText(" ab ");
		assertEquals("3 to 8 letters", field.getError().toString());

		field.setText("abcd");
		assertNull(field.getError());
	}
}
