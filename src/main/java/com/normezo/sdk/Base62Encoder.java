/*
 * Converts a positive int to a base-62 string. Each remainder is turned into a digit and put in
 * front of the earlier ones, so the most significant digit ends up leftmost.
 */
package com.normezo.sdk;

public class Base62Encoder {

    // Returns null for values that are not positive
    public static String toBase62(int value) {
        String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String result = null;
        if (value > 0) {
            StringBuilder buf = null;
            while (value != 0) {
                try {
                    // Example: 62 gives digit 0 and leaves value 1, then digit 1 and leaves value
                    // 0, so the prepended result reads "10". Zero and negative values never enter
                    // the loop and return null.
                    int number = value % 62;
                    value /= 62;
                    if (buf == null) {
                        buf = new StringBuilder().append( digits.charAt(number) );
                    }
                    else {
                        buf.insert(0, digits.charAt(number));
                    }
                }
                catch (Throwable e) {
                    NormeZoLogger.innerErrorLog(e);
                    break;
                }
            }
            if (buf != null) {
                result = buf.toString();
            }
        }
        return result;
    }
}
