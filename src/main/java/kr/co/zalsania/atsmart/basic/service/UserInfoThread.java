package kr.co.zalsania.atsmart.basic.service;

import android.content.Context;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.attalk.user.UserNameParser;

/**
 * Looks the caller of AlwaysOnTopService's popup up on the server, over the proxy socket the
 * service opens, and shows the user found (name and position over the number, photo) in the
 * popup. When nobody has the number the popup stays hidden until its timeout closes it.
 */
public class UserInfoThread extends Thread {
    private final AlwaysOnTopService service;
    private final Context context;
    private final String number;

    public UserInfoThread(AlwaysOnTopService service, Context context, String number) {
        this.service = service;
        this.context = context;
        this.number = number;
        start();
    }

    @Override
    public void run() {
        try {
            final String[] user = findUser(service.openProxySocket(), number);
            AppConfig.log(context, "AtSmart", "[UserInfoThread] number:" + number + " user:" + (user == null ? "none" : user[0]), 0);
            if (user == null) {
                return;
            }
            service.timeoutHandler.post(new Runnable() {
                @Override
                public void run() {
                    // closed meanwhile (close button, timeout or the call ended)
                    if (service.popupView == null) {
                        return;
                    }
                    service.callerName = UserNameParser.getInstance().getNamePosition(user[1]);
                    service.numberText.setText(service.callerName + "\n" + number);
                    service.userImage.setUserId(user[0], UserNameParser.getInstance().getName(user[1]));
                    service.popupLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ex) {
            AppConfig.log(context, ex);
        }
    }

    /**
     * Asks the proxy on the socket for the user whose phone or mobile number is the given one
     * (GET /userinfo?phone=, in EUC-KR as the photo requests); the answer is the server's user
     * record "USER_DETAIL\tid\tpart\tpcIcon\tinfo...". Returns {user id, user info}, or null when
     * nobody has the number. Closes the socket.
     */
    public static String[] findUser(Socket socket, String number) throws IOException {
        try {
            socket.setSoTimeout(5000);
            OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream(), "EUC-KR");
            out.write("GET /userinfo?phone=" + number.replace("-", "") + " HTTP/1.1\r\nConnection: close\r\n\r\n");
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) >= 0) {
                reply.write(buf, 0, n);
            }
            String text = new String(reply.toByteArray(), StandardCharsets.UTF_8);
            int body = text.indexOf("\r\n\r\n");
            if (!text.startsWith("HTTP/1.1 200") || body < 0) {
                return null;
            }
            String[] fields = text.substring(body + 4).trim().split("\t");
            return fields.length > 4 ? new String[] {fields[1], fields[4]} : null;
        } finally {
            socket.close();
        }
    }
}
