package kr.co.zalsania.atsmart.basic.model;

import java.io.Serializable;

/**
 * One phone entry of the device's contacts: the contact's name and the number (digits as stored).
 * Serializable, as the contact search hands its results to ContactResultDialog in an intent.
 */
public class ContactItem implements Serializable {
    public String name;
    public String number;

    public ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
