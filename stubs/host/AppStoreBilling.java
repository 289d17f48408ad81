package host;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the app store's billing service (not rebuilt). It answers every purchase unpaid
 * (cancelled); only a test's own call to setPaid(true) makes it answer paid.
 */
public class AppStoreBilling {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    private static boolean paid;

    /** For tests only: nothing in the app calls it. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static boolean connect(Context context) {
        return true;
    }

    public static int purchase(Activity activity, String sku) {
        return paid ? RESULT_OK : RESULT_USER_CANCELED;
    }
}
