package kr.co.zalsania.atsmart.basic;

import android.content.Context;

import kr.co.zalsania.attalk.base.BaseDefine;

/**
 * The application context of the older generation's code: the one BaseDefine keeps.
 */
public class AtSmartManager {

    public static Context getInstance() {
        return BaseDefine.getContext();
    }

    public static Context getContext() {
        return BaseDefine.getContext();
    }
}
