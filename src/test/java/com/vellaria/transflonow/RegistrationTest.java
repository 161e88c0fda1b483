/*
 * Walks the registration flow one screen at a time. Each activity is built from the intent the
 * previous screen started, read through awaitStarted, and bad input is checked through awaitAlert
 * and dismissAlerts. The first test ends by reading the account that `service` recorded and the
 * status that Scan then shows. The second test creates the account from another device first, so
 * that SendRegistration gets a refusal, which it must show without leaving the screen.
 */
package com.vellaria.transflonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.vellaria.model.RecipientModel;
import com.vellaria.model.RegistrationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MobileServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends ScreenFlowBase {

	@Test
	public void registrationGoesFromRegisterInfoToPendingActivation() throws Exception {
		Activity registerInfo = Robolectric.buildActivity(RegisterInfo.class).setup().get();
		// Two invalid addresses are tried first: one with no dot after the @ and one with no @ at
		// all. Each must raise the email alert and start no activity.
		setText(registerInfo, R.id.email, "dana@example");
		setText(registerInfo, R.id.first_name, "Dana");
		setText(registerInfo, R.id.last_name, "Reyes");
		registerInfo.findViewById(R.id.nextButton).performClick();
		assertTrue(awaitAlert().startsWith("Please supply a valid email address"));
		assertNull(shadowOf(registerInfo).getNextStartedActivity());
		dismissAlerts();
		setText(registerInfo, R.id.email, "dana.example.com");
		registerInfo.findViewById(R.id.nextButton).performClick();
		assertTrue(awaitAlert().startsWith("Please supply a valid email address"));
		assertNull(shadowOf(registerInfo).getNextStartedActivity());
		dismissAlerts();
		setText(registerInfo, R.id.email, "Dana@Example.com");
		registerInfo.findViewById(R.id.nextButton).performClick();
		Intent toEnter = awaitStarted(registerInfo);
		assertEquals(EnterRecipient.class.getName(), toEnter.getComponent().getClassName());

		Activity enter = Robolectric.buildActivity(EnterRecipient.class, toEnter).setup().get();
		// An unknown id, 9999, gives the not-found alert. The known id, 1001, moves on to
		// CompleteRecipient.
		setText(enter, R.id.fleetName, "9999");
		enter.findViewById(R.id.nextButton).performClick();
		assertEquals("Recipient ID 9999 was not found.", awaitAlert());
		dismissAlerts();
		setText(enter, R.id.fleetName, "1001");
		enter.findViewById(R.id.nextButton).performClick();
		Intent toComplete = awaitStarted(enter);
		// The found recipient is passed as list index 0 and marked as the default.
		assertEquals(0, toComplete.getIntExtra(IntentData.RECIPIENT_INDEX, -1));
		assertTrue(toComplete.getBooleanExtra(IntentData.IS_DEFAULT, false));

		Activity complete = Robolectric.buildActivity(CompleteRecipient.class, toComplete).setup().get();
		assertEquals("Carrier: 1001", ((TextView) complete.findViewById(R.id.recipientTitle)).getText().toString());
		// The first row of the fields table holds the driver field, and the row's second child is
		// its input box.
		TableRow driverRow = (TableRow) ((TableLayout) complete.findViewById(R.id.fieldsTable)).getChildAt(0);
		((EditText) driverRow.getChildAt(1)).setText("123456");
		complete.findViewById(R.id.nextButton).performClick();
		Intent toRecipients = awaitStarted(complete);

		Activity recipients = Robolectric.buildActivity(RecipientInfo.class, toRecipients).setup().get();
		// The conti button continues to SendRegistration and carries the recipient id from the
		// earlier screens.
		recipients.findViewById(R.id.conti).performClick();
		Intent toSend = awaitStarted(recipients);
		assertEquals(SendRegistration.class.getName(), toSend.getComponent().getClassName());
		assertEquals("1001", toSend.getStringExtra(IntentData.RECIPIENT_ID));

		Activity send = Robolectric.buildActivity(SendRegistration.class, toSend).setup().get();
		send.findViewById(R.id.send_reg_Button).performClick();
		assertEquals(ThankYou.class.getName(), awaitStarted(send).getComponent().getClassName());
		// After sending, the account exists but is not yet activated, and it holds 1001 as both
		// its default and its only recipient.
		MobileServiceStandIn.Account account = service.account("dana@example.com");
		assertFalse(account.activated);
		assertEquals("1001", account.defaultRecipient);
		assertEquals("Android", account.deviceType);
		assertEquals("[1001]", account.recipientIds().toString());

		// A freshly built Scan reads the stored registration, so it shows pending activation and
		// the lowercased email.
		Activity scan = Robolectric.buildActivity(Scan.class).setup().get();
		assertTrue(((TextView) scan.findViewById(R.id.status)).getText().toString().contains("Pending activation"));
		assertEquals("Email: dana@example.com", ((TextView) scan.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void sendRegistrationShowsTheRefusalAndStays() throws Exception {
		// The email already has an account whose password this device does not hold.
		RecipientModel recipient = new RecipientModel();
		recipient.setID("2002");
		com.vellaria.model.SendRegistrationModel other = new com.vellaria.model.SendRegistrationModel();
		other.setEmail("sam@example.com");
		other.setFirstName("Sam");
		other.setLastName("Ode");
		other.setRecipients(new RecipientModel[]{recipient});
		// Registers the same address from the device id "other-device" beforehand, so the account
		// exists before this device sends.
		assertNotNull(new Util().sendRegistration(other, "sam@example.com", null, "1", "other-device", "2002"));

		// Only create() runs. The controller's model is then filled by hand with the data the
		// earlier screens would have set.
		Activity send = Robolectric.buildActivity(SendRegistration.class,
				new Intent().putExtra(IntentData.RECIPIENT_ID, "2002")).create().get();
		RegistrationModel model = ((TransfloApplication) send.getApplication()).getTransfloController().getModel();
		model.setEmail("sam@example.com");
		model.setFirstName("Sam");
		model.setLastName("Ode");
		model.setRecipients(new RecipientModel[]{recipient});
		send.findViewById(R.id.send_reg_Button).performClick();
		assertEquals("An account with the email address sam@example.com already exists.", awaitAlert());
		// Nothing is started and the activity is not finishing, so the user stays on
		// SendRegistration after the refusal.
		assertNull(shadowOf(send).getNextStartedActivity());
		assertFalse(send.isFinishing());
	}
}
