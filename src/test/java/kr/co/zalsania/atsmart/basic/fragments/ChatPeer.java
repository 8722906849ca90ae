package kr.co.zalsania.atsmart.basic.fragments;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.zalsania.attalk.service.AtTalkServiceSocket;
import kr.co.zalsania.attalk.user.PeopleHost;
import stubserver.StubServer;

/** Test support: another user of the server stand-in's data file on a session of its own, chatting as its client does. */
public final class ChatPeer implements AtTalkServiceSocket.AtTalkServiceSocketListner {
    public final List<String> lines = new CopyOnWriteArrayList<String>();
    private final AtTalkServiceSocket socket;
    private final String id, name;

    public ChatPeer(String id, String name) throws Exception {
        this.id = id;
        this.name = name;
        socket = new AtTalkServiceSocket("127.0.0.1", StubServer.shared().port, this, null);
        PeopleHost.await(() -> lines.contains("CONFIG_END"));
    }

    public void onConnect(AtTalkServiceSocket socket) {
        socket.send("HI\t" + id + "\tAndroid\ttoken\tpeer");
    }

    public void onReceive(String line, AtTalkServiceSocket socket) {
        lines.add(line);
    }

    public void onDisconnect(AtTalkServiceSocket socket) {
    }

    /** A chat into the room (NOTIFY msgId sender name nick ids "room\nids\nnames\nmsgId\njson" date text). */
    public void says(String room, String ids, String names, String text) {
        says(id + "_" + System.nanoTime(), room, ids, names, text);
    }

    void says(String msgId, String room, String ids, String names, String text) {
        String date = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis() + 1000));
        socket.send(String.join("\t", "NOTIFY", msgId, id, name, "", ids, room + "\n" + ids + "\n" + names + "\n" + msgId + "\n{\"RoomName\":\"\"}", date, text));
    }

    /** The chat line the server relayed to this user with that content, or null. */
    String got(String text) {
        for (String l : lines)
            if (l.startsWith("NOTIFY\t") && l.split("\t", -1).length > 5 && l.split("\t", -1)[5].equals(text))
                return l;
        return null;
    }

    public void close() {
        socket.close();
    }
}
