package kr.co.zalsania.attalk.attalkapp.patternLock;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternLockViewTest {

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Draws a pattern on a 3x3 grid through the centres of the given dots. */
    public static void draw(View v, int... dots) {
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
        for (int i = 0; i < dots.length; i++) {
            float x = w / 2 + w * (dots[i] % 3), y = h / 2 + h * (dots[i] / 3);
            touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == dots.length - 1) touch(v, MotionEvent.ACTION_UP, x, y);
        }
    }

    @Test
    public void dotsCrossedOnTheWayJoinThePatternInOrder() {
        PatternLockView view = new PatternLockView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300);
        final List<String> got = new ArrayList<>();
        view.addPatternLockListener(new PatternLockViewListener() {
            public void onStarted() { }
            public void onProgress(List<PatternLockView.Dot> p) { }
            public void onCleared() { }
            public void onComplete(List<PatternLockView.Dot> pattern) {
                StringBuilder sb = new StringBuilder();
                for (PatternLockView.Dot d : pattern) sb.append(sb.length() > 0 ? "," : "").append(d.getId());
                got.add(sb.toString());
            }
        });
        view.mPatternViewMode = 2;
        draw(view, 0, 8, 2);
        assertEquals("0,4,8,5,2", got.get(0));
        assertEquals(0, view.mPatternViewMode);
        draw(view, 6, 7);
        assertEquals("6,7", got.get(1));
    }
}
