package kr.co.zalsania.atsmart.basic.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;

/**
 * The main-thread handler of two services of this package, which both name it.
 * RequestMessageService: what 98 a note (sender name, subject, sender id), 20 a chat (title,
 * text, member ids, sender id, room id, chat id), 21 an alarm (sender, text); each raises the
 * notification, the popup and the sound as FCMService does for a push. AlwaysService: obj is the
 * sender's picture, loaded for the overlay.
 */
public class MessageHandler extends Handler {

    private RequestMessageService service;
    private AlwaysService overlay;

    public MessageHandler(RequestMessageService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    public MessageHandler(AlwaysService overlay, Looper looper) {
        super(looper);
        this.overlay = overlay;
    }

    @Override
    public void handleMessage(Message msg) {
        if (overlay != null) {
            if (overlay.userImage != null && msg.obj != null) {
                overlay.userImage.setImageDrawable(overlay.toDrawable((Bitmap) msg.obj));
            }
            return;
        }
        String[] data = (String[]) msg.obj;
        if (msg.what == 98) {
            String notification = "[" + service.getString(R.string.note) + "] " + data[0];
            alert(notification, data[0], data[1], "message", data[2], notification);
        } else if (msg.what == 20) {
            String text = data[1];
            // read receipts and room events are stored only, as RequestMessageService itself sorts them
            if (text.indexOf("[READ_COMPLETE]") >= 0 || text.equals("[ROOM_OUT]") || text.equals("[ROOM_IN]") || text.equals("[ROOM_CLOSE]")
                    || text.equals("[DELETE_CHAT]") || text.equals("[ROOM_NAME]")) {
                return;
            }
            alert(data[0] + " : " + text, data[0], text, data[4], data[3], text);
        } else if (msg.what == 21) {
            alert("[" + service.getString(R.string.notice) + "] " + data[1], data[0], data[1], "note", "", "note");
        }
    }

    /**
     * The popup (the alert screen while the device is off or ISALERT is set, else the overlay) when
     * the "push" setting is on, the notification, and the sound for what someone else sent.
     */
    private void alert(String notification, String title, String text, String roomId, String senderId, String soundType) {
        ChatDatabase database = ChatDatabase.getInstance(service);
        String use = database.getValue("push");
        if (use.equals("") || use.equals("0")) {
            use = "ON";
        }
        if (use.equals("ON")) {
            PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            if (!pm.isInteractive() || database.getValue("ISALERT").equals("Y")) {
                service.showAlertDialog(service, title, text, roomId, senderId);
            } else {
                service.showAlertDialogNotification(service, title, text, roomId, senderId);
            }
        }
        service.showNotification(service, notification, senderId, roomId, senderId, title, use);
        if (!senderId.equals(AppConfig.getUserId(service))) {
            service.playAlertSound(service, soundType);
        }
    }
}
