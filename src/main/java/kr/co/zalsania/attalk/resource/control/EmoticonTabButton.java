/*
 * A tab button for one emoticon folder, skinned from up to three image files. The first file gives
 * the unselected background and the second gives the selected one. A completed tap selects the
 * button and posts a TAB_SELECTED message, carrying the button itself, to the supplied handler.
 * The receiver can then read folder to know which tab was chosen.
 */
package kr.co.zalsania.attalk.resource.control;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

public class EmoticonTabButton extends Button {
    private Handler handler;
    private Drawable normal;
    private Drawable pressed;
    private Drawable active = null;

    public static int TAB_SELECTED = 513;

    /**
     * Set on ACTION_DOWN and cleared at the end of every ACTION_UP, so each gesture starts fresh.
     */
    private boolean m_bDown = false;

    public File folder;

    public EmoticonTabButton(Context context, File tabFolder, File[] images, Handler unitHandler) {
        super(context);
        handler = unitHandler;
        folder = tabFolder;

        // Each image is loaded only if the array is long enough and the file exists. For example,
        // an array of length 1 sets only normal, and pressed stays null, so selecting the button
        // would show no background.
        if (images.length > 0 && images[0].exists()) {
            normal = BitmapDrawable.createFromPath(images[0].getPath());
        }
        if (images.length > 1 && images[1].exists()) {
            pressed = BitmapDrawable.createFromPath(images[1].getPath());
        }
        if (images.length > 2 && images[2].exists()) {
            active = BitmapDrawable.createFromPath(images[2].getPath());
        }

        setSelected(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_bDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only if the down also reached this button and the up lands on it.
                if(m_bDown) {
                    // Bounds are in view-local coordinates. On a 100-pixel-wide button, an up at x
                    // = 100 or x = -1 falls outside, so nothing is selected or sent.
                    if(event.getX() >= 0 && event.getX() < getWidth()
                            && event.getY() >= 0 && event.getY() < getHeight()) {
                        setSelected(true);
                        setBackground(pressed);
                        // The message's obj is this button, so the receiver gets the folder
                        // through it.
                        Message msg = handler.obtainMessage(TAB_SELECTED, this);
                        handler.sendMessage(msg);
                    }
                } else {
                    setBackground(normal);
                }
                m_bDown = false;
                break;
        }

        invalidate();
        // Returning true for every event keeps the down consumed, so the later move and up events
        // arrive here. Because super.onTouchEvent is never called, the standard click handling
        // does not run.
        return true;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection shows only through the background: pressed when selected, normal otherwise.
        if (selected) {
            setBackground(pressed);
        } else {
            setBackground(normal);
        }

        invalidate();
    }
}
