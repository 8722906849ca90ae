package kr.co.zalsania.atsmart.basic.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import kr.co.zalsania.attalk.resource.ResourceDefine;

/**
 * Keeps the server protocol's separators out of typed or pasted text: a tab splits the fields of a
 * command and a form feed ends it. The field shakes when one is dropped.
 */
public class CustomInputFilter implements InputFilter {

    private final EditText editText;

    public CustomInputFilter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c == '\t' || c == '\f') {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        if (kept == null) {
            return null;
        }
        ResourceDefine.shake(editText.getContext(), editText);
        return kept.toString();
    }
}
