package kr.co.zalsania.atsmart.basic.util;

import kr.co.zalsania.attalk.base.BaseDefine;

/**
 * Phone helpers of the older generation.
 */
public class AppRunningChecker {

    /** A phone number in the dashed form the current program shows ("010-1234-5678"). */
    public static String formatNumber(String number) {
        return BaseDefine.phoneNumberHyphenAdd(number);
    }
}
