package kr.co.zalsania.attalk.base.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a list through an Intent extra as one Serializable.
 */
public class IntentData implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList data1;

    public void setData1(ArrayList data1) {
        this.data1 = data1;
    }

    public ArrayList getData1() {
        return data1;
    }
}
