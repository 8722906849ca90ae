/*
 * Loads three typefaces from the app's font resources on first request and caches each one in a
 * static field. ResourceDefine.context must be set before any getter is first called.
 */
package kr.co.zalsania.attalk.resource.control;

import android.graphics.Typeface;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;

public class Font {
    /**
     * These fields are public, so setting one to null makes the next getter load that font again.
     */
    public static Typeface tfRegular = null;
    public static Typeface tfMedium = null;
    public static Typeface tfHomeBold = null;

    public static Typeface getFontTypeRegular() {
        if (Font.tfRegular == null) {
            Font.tfRegular = ResourceDefine.context.getResources().getFont(R.font.notokr_regular);
        }
        return Font.tfRegular;
    }

    public static Typeface getFontTypeMedium() {
        if (Font.tfMedium == null) {
            Font.tfMedium = ResourceDefine.context.getResources().getFont(R.font.notokr_medium);
        }
        return Font.tfMedium;
    }

    public static Typeface getFontTypeBold() {
        if (Font.tfHomeBold == null) {
            Font.tfHomeBold = ResourceDefine.context.getResources().getFont(R.font.notokr_bold);
        }
        return Font.tfHomeBold;
    }
}
