package kr.co.zalsania.atsmart.basic.subview;

import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;

/**
 * The network mode buttons of NetworkInfo: the one pressed is checked and highlighted, the other
 * two are cleared. Nothing is stored until the screen's save button.
 */
public class ModeClickListener implements View.OnClickListener {

    private final NetworkInfo screen;

    public ModeClickListener(NetworkInfo screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        RadioButton[] buttons = {screen.dataModeButton, screen.wifiModeButton, screen.disabledModeButton};
        for (RadioButton button : buttons) {
            button.setChecked(button == view);
            button.setBackgroundColor(Color.parseColor(button == view ? "#F9FAFC" : "#FFFFFF"));
        }
    }
}
