package za.co.rallator.renvivo.vouchers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;

@RunWith(RobolectricTestRunner.class)
public class ScratchVoucherTest {
    @Test
    public void explore() throws Exception {
        Standin.reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN", "android.permission.SEND_SMS");
        System.out.println("ADAPTER enabled=" + adapter.isEnabled() + " state=" + adapter.getState());
        long t0 = System.currentTimeMillis();
        Activity dash = Flows.login(true);
        System.out.println("LOGIN took " + (System.currentTimeMillis() - t0) + " shown " + dash.getClass());
        ((android.widget.Button) dash.findViewById(R.id.voucherSales)).performClick();
        Activity vs = Flows.next(dash);
        System.out.println("VS " + vs.getClass());
        ((android.widget.Button) vs.findViewById(R.id.buyVouchers)).performClick();
        Activity buy = Flows.next(vs);
        System.out.println("BUY " + buy.getClass());
        za.co.rallator.renvivo.activity.BuyVouchersActivity b = (za.co.rallator.renvivo.activity.BuyVouchersActivity) buy;
        System.out.println("NETWORKS " + b.networkList);
    }
}
