/*
 * Text field that caps input at 3000 characters and passes every edit through CustomInputFilter.
 * All three constructors install the same filters, so fields built in code and fields inflated
 * from layout XML behave alike.
 */
package kr.co.zalsania.atsmart.basic.util;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);

        applyInputFilters();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyInputFilters();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyInputFilters();
    }

    /**
     * setFilters replaces any filters set before, including a maxLength taken from XML. Filters
     * run in array order, so the length cap applies before CustomInputFilter.
     */
    private void applyInputFilters() {
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(3000);
        filters[1] = new CustomInputFilter(this);

        setFilters(filters);
    }
}
