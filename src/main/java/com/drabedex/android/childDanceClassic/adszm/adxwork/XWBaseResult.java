package com.drabedex.android.childDanceClassic.adszm.adxwork;

/**
 * The ad server's answer code; "200" means ads follow.
 */
public class XWBaseResult {

    /**
     * Kept as text, so compare it with the string "200", not a number.
     */
    String code;

    public String getCode() {
        return code;
    }
}
