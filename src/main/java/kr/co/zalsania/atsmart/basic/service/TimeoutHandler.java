package kr.co.zalsania.atsmart.basic.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import kr.co.zalsania.atsmart.basic.AppConfig;

/**
 * AlwaysOnTopService's timer: message 102, sent 10 s after a caller lookup starts, closes the
 * popup.
 */
public class TimeoutHandler extends Handler {
    private final AlwaysOnTopService service;

    public TimeoutHandler(AlwaysOnTopService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 102) {
            AppConfig.log(service, "AtSmart", "[AlwaysOnTopService] timeout removePopup", 0);
            service.removePopup();
        }
    }
}
