/*
 * Checks AndroidApi's phone and network getters against the TelephonyManager shadow prepared in
 * sim(), with and without READ_PHONE_STATE, plus SMS sending and the connection kinds set through
 * network(). Results come back as strings: the text "null" or an empty string marks a value that
 * cannot be read.
 */
package com.pelranor.unityandroidbase;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

/** Phone and network. */
public class PhoneAndNetworkTest extends GameTestBase {
    private ShadowTelephonyManager phone;

    @Before
    public void sim() {
        phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // 23 digits, long enough to show that the value returned from it is cut.
        phone.setDeviceId("35693803564380912345678");
        phone.setSubscriberId("460001234567890");
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
    }

    private void network(int type) {
        // A negative type means no active network: null is set instead of a NetworkInfo.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void phoneStateWithPermission() {
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        // With the permission, the result is the device id cut to its first 19 characters:
        // "35693803564380912345678" becomes "3569380356438091234".
        assertEquals("3569380356438091234", AndroidApi.GetMacAddr());
        assertEquals("460001234567890", AndroidApi.GetIMSI());
        assertEquals("1", AndroidApi.CanSendSMS());
        phone.setLine1Number("+8613812345678");
        // The 14-character number comes back as its last 11 digits; a 5-digit number gives the
        // text "null".
        assertEquals("13812345678", AndroidApi.GetPhoneNum());
        phone.setLine1Number("12345");
        assertEquals("null", AndroidApi.GetPhoneNum());
    }

    @Test
    public void phoneStateWithoutPermissionFallsBack() {
        shadowOf(activity.getApplication()).denyPermissions(READ_PHONE_STATE);
        // Without the permission, the telephony getters answer "null" and SMS capability "0".
        assertEquals("null", AndroidApi.GetIMSI());
        assertEquals("null", AndroidApi.GetPhoneNum());
        assertEquals("0", AndroidApi.CanSendSMS());
        network(-1);
        // The address then comes from the network side, and with no active network it is "".
        assertEquals("", AndroidApi.GetMacAddr());
        network(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // On Wi-Fi the connection's MAC address is returned as is.
        assertEquals("02:11:22:33:44:55", AndroidApi.GetMacAddr());
    }

    @Test
    public void smsIsDividedUnlessItCarriesTheMark() {
        // an SMS-capable device: the SMS service answers with its preferred subscription
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? false : null);
        // Registering the binder and marking it available lets SmsManager.getDefault() send in the
        // test.
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
        ShadowServiceManager.setServiceAvailability("isms", true);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // 200 characters, which divideMessage splits into two parts.
        String longText = String.join("", java.util.Collections.nCopies(20, "0123456789"));
        AndroidApi.SendSMS(longText, "10086");
        assertEquals("10086", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(SmsManager.getDefault().divideMessage(longText), sms.getLastSentMultipartTextMessageParams().getParts());
        assertEquals(2, sms.getLastSentMultipartTextMessageParams().getParts().size());

        // With the marker suffix the same text goes out as one single-part message, undivided.
        AndroidApi.SendSMS(longText + "nsjzc", "10010");
        assertEquals("10010", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(longText + "nsjzc", sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void operatorAndNetworkKinds() {
        // With no operator name set the getter returns "".
        assertEquals("", AndroidApi.GetNetWorkOperator());
        phone.setSimOperatorName("China Mobile");
        assertEquals("China Mobile", AndroidApi.GetNetWorkOperator());

        // Each row holds a network type, the expected status name and the expected type code; -1
        // means no network, as network() handles it.
        for (Object[] c : Arrays.asList(new Object[] { ConnectivityManager.TYPE_WIFI, "WIFI", "0" },
                new Object[] { ConnectivityManager.TYPE_MOBILE, "3G/GPRS", "1" }, new Object[] { -1, "NO NETWORK", "-1" })) {
            network((Integer) c[0]);
            assertEquals(c[1], AndroidApi.GetNetStatusName());
            assertEquals(c[2], AndroidApi.GetNetType());
        }
    }
}
