package kr.co.zalsania.attalk.resource.control;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import kr.co.zalsania.attalk.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichTextViewTest {

    @Test
    public void everyOccurrenceOfTheKeyIsColouredIgnoringCase() {
        RichTextView view = new RichTextView(RuntimeEnvironment.getApplication());
        view.setSearchKey("ab", R.color.message_search_key);
        view.setText("Ab x ab");
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanStart(spans[1]));
    }
}
