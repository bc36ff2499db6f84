package mail139.umcsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkStatusUtil {
	/**
	 * Whether the uplink SMS can go out: "0" when the SIM is ready, "1" otherwise.
	 */
	public static String getSmsSendStatus(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// No telephony service or any SIM state other than ready gives "1"; callers compare
		// against "0".
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY ? "0" : "1";
	}
}
