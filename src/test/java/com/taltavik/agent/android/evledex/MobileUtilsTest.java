package com.taltavik.agent.android.evledex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MobileUtilsTest {

    @Test
    public void deviceNetworkAndCarrierFactsComeFromThePlatform() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        telephony.setNetworkOperatorName(",中国移动 CMCC");
        // The leading comma and the Latin part after the space are both dropped.
        assertEquals("中国移动", MobileUtils.getCarrierName(context));

        telephony.setSubscriberId("000000000000000");
        // A subscriber id of all zeros reads as no IMSI.
        assertEquals("", MobileUtils.getImsi(context));
        telephony.setDeviceId("861234567890123");
        // The identifier is the 18 characters at offsets 7 to 24 of md5Bytes of the device id, the
        // same length as a cid.
        assertEquals(MobileUtils.md5Bytes("861234567890123").substring(7, 25), MobileUtils.getDeviceIdentifier(context));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // A mobile connection is named after the telephony network type, so LTE gives "4g".
        assertEquals("4g", MobileUtils.getNetworkType(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On wifi the telephony network type is ignored.
        assertEquals("wifi", MobileUtils.getNetworkType(context));
    }
}
