package za.co.rallator.renvivo.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.IndividualTransactionActivity;

@RunWith(RobolectricTestRunner.class)
public class DirectRechargeTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
    }

    @Test
    public void airtimeForAContactIsSentStoredAndShown() throws Exception {
        DirectRechargeActivity form = (DirectRechargeActivity) Steps.open(Flows.login(false), R.id.directRecharge);
        Steps.pick(form.networkSpinner, "Vodacom");
        Steps.pick(form.rechargeTypeSpinner, "Airtime");
        Steps.type(form, R.id.rechargeAmount, "20");
        Steps.addressBook();
        Steps.pickContact(form, "adam");
        assertEquals("+27821112222", form.recipientInput.getText().toString());

        form.rechargeButton.performClick();
        assertEquals("Are you sure you want to continue with this recharge?", Steps.alert());
        Steps.answer(DialogInterface.BUTTON_POSITIVE);

        IndividualTransactionActivity shown = (IndividualTransactionActivity) Flows.next(form);
        assertEquals("Successfully submitted", shown.statusView.getText().toString());
        assertEquals("0821112222", shown.msisdnView.getText().toString());
        assertEquals("R20.00", shown.amountView.getText().toString());
        // R20 less Vodacom airtime's 5 % discount, from the new dealer's R500
        assertEquals(481.0, Steps.balanceOnStandin(Flows.msisdn), 0.001);
        assertEquals(481.0, Steps.balanceInApp(shown.app), 0.001);
        assertTrue(Standin.get("/standin/state?msisdn=" + Flows.msisdn).contains("0821112222"));
    }
}
