/*
 * Tests the contact picker that the transfer screen opens: the permission request, the listed
 * contacts, the returned number, and the dialogs shown when access is refused. Robolectric never
 * starts an activity by itself, so each test takes the intent the transfer screen launched for a
 * result, builds SelectContactActivity from it, and hands the result back by hand. The fake
 * address book is registered before each test, and Steps.answerPermission delivers the system's
 * permission answers.
 */
package za.co.rallator.renvivo.recharge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.SelectContactActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectContactTest {

    @Before
    public void seed() throws Exception {
        Standin.reset();
        // The provider must be registered before SelectContactActivity queries contacts, which
        // both tests rely on.
        Steps.addressBook();
    }

    @Test
    public void theChosenContactsNumberBecomesTheTransferRecipient() throws Exception {
        Activity transfer = Steps.open(Flows.login(false), R.id.renvivoTransfer);
        transfer.findViewById(R.id.contactsSelection).performClick();
        // The launched intent is recorded rather than started, so the test builds the contact
        // screen itself from it.
        ShadowActivity.IntentForResult request = shadowOf(transfer).getNextStartedActivityForResult();
        SelectContactActivity contacts = Robolectric.buildActivity(SelectContactActivity.class, request.intent).setup().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(contacts).getLastRequestedPermission();
        // The contact screen asks for READ_CONTACTS alone, under request code 200, as soon as it
        // is set up.
        assertEquals(200, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        Steps.allowContacts(contacts);

        ListView list = contacts.findViewById(R.id.selectContact);
        // Both address-book entries are listed once access has been granted.
        assertEquals(2, list.getCount());
        // Rows read "name - number". adam comes before Zanele, unlike the provider's order, and
        // Zanele's spaced number is shown without spaces.
        assertEquals("adam - +27821112222", list.getItemAtPosition(0));
        assertEquals("Zanele - 0835550101", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        // The contact screen's result is passed back to the transfer screen by hand, as the system
        // would do on return.
        shadowOf(transfer).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

        EditText recipient = transfer.findViewById(R.id.transferRecipient);
        // The number handed back has its spaces removed.
        assertEquals("0835550101", recipient.getText().toString());

        // backing out of the list answers OK and keeps the typed recipient
        recipient.setText("0831234567");
        transfer.findViewById(R.id.contactsSelection).performClick();
        request = shadowOf(transfer).getNextStartedActivityForResult();
        contacts = Robolectric.buildActivity(SelectContactActivity.class, request.intent).setup().get();
        // Backing out still returns RESULT_OK, but the recipient typed before it must stay as it
        // was.
        contacts.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        shadowOf(transfer).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("0831234567", recipient.getText().toString());
        // The transfer screen keeps its own title in the action bar's custom view after the
        // contact screen returns.
        TextView title = ((AppCompatActivity) transfer).getSupportActionBar().getCustomView().findViewById(R.id.title);
        assertEquals(transfer.getString(R.string.navdrawer_transfer), title.getText().toString());
    }

    @Test
    public void deniedContactsPermissionIsExplainedThenTheScreenLeaves() throws Exception {
        Activity transfer = Steps.open(Flows.login(false), R.id.renvivoTransfer);
        transfer.findViewById(R.id.contactsSelection).performClick();
        SelectContactActivity contacts = Robolectric.buildActivity(SelectContactActivity.class,
                shadowOf(transfer).getNextStartedActivityForResult().intent).setup().get();
        // denied once: the screen explains why and asks again on OK
        shadowOf(contacts.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        Steps.answerPermission(contacts, false);
        assertEquals("Please allow access to the device's TELEPHONY SERVICES in order to select a contact from your phone.",
                Steps.alert());
        // The first request is kept so that the identity check below can prove that OK issued a
        // new request instead of leaving the old one.
        ShadowActivity.PermissionsRequest first = shadowOf(contacts).getLastRequestedPermission();
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest again = shadowOf(contacts).getLastRequestedPermission();
        assertTrue(again != first);
        assertEquals(200, again.requestCode);
        // denied for good: the screen says so and leaves on OK
        shadowOf(contacts.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        Steps.answerPermission(contacts, false);
        assertEquals("Can't select contact from phone because you've denied permission to use the phone's contact list",
                Steps.alert());
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(contacts.isFinishing());
    }
}
