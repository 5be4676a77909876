/*
 * Tells whether the device lists any 64-bit ABI; always false before Lollipop.
 */
package bl;

import android.os.Build;

public class Abi {

    public static boolean supports64Bit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_64_BIT_ABIS.length > 0;
        }
        return false;
    }
}
