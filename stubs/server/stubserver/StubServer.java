/*
 * Stand-in for the AtTalk messenger server, its file proxy and the HTTP endpoints the app calls (update text
 * file, user photos, token, consult and SSO URLs, document conversion, groupware and mail sign-on). Plain JDK, on
 * 127.0.0.1 only.
 *
 * Messenger port: frames end with a form feed; each frame is the text encrypted with the AmCodec cipher keyed by
 * the client's key (BaseDefine.key, 16 zero bytes unless the data file says otherwise) and written as Base64, as
 * AtTalkServiceJSocket and the native socket do; a frame that is not such text is taken as clear text and the
 * session is answered in clear text. Lines are "command\tparam\t...".
 * Proxy port (messenger port + 1 by default): PUTA / GETA attachments, puts / putP photos, and HTTP GET/POST, in
 * plain TCP or TLS (key in proxy.p12; the app's res/raw/android.bks trusts its certificate).
 *
 * Users, parts, folders, alarms, configuration, static HTTP texts, update packages and SSO sessions come from a data
 * file (data.txt beside this file); rooms, notes, pending deliveries, files and photos are kept in memory.
 *
 * Standalone: java stubs/server/stubserver/StubServer.java [port] [proxyPort] [dataFile]
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

public class StubServer {
    public static final int DEFAULT_PORT = 8800;
    public static final String DEFAULT_DATA = "stubs/server/data.txt";
    static final String SEP = "@^^@";
    static final Charset EUC_KR = Charset.forName("EUC-KR");

    private static final String SHARED = "stubserver.shared";

    public final int port, proxyPort;
    final String dataFile;
    private ServerSocket messenger, proxy;
    private volatile boolean running;
    private final List<Socket> open = new CopyOnWriteArrayList<>();
    private final AtomicLong seq = new AtomicLong();
    private SSLContext tls;

    // state, guarded by this
    byte[] key = new byte[16];
    final Map<String, String> config = new LinkedHashMap<>();
    final Map<String, String[]> parts = new LinkedHashMap<>();      // id -> {id, parent, name, order}
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, List<String[]>> folders = new HashMap<>();     // owner -> {key, parent, name}
    final Map<String, List<String[]>> buddies = new HashMap<>();     // owner -> {folderKey, userId}
    final Map<String, List<String[]>> alarms = new HashMap<>();      // user -> {code, sender, system, title, text, link, date}
    final Map<String, String> texts = new HashMap<>();               // HTTP path -> body
    final Map<String, byte[]> packages = new HashMap<>();            // HTTP path -> update package
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final List<String[]> notes = new ArrayList<>();                  // {msgId, senderId, dstIds, subject, body, date, name, part}
    final Set<String> noteReads = new LinkedHashSet<>();              // msgId \t reader
    final Set<String> noteDeletes = new LinkedHashSet<>();            // msgId \t user who deleted it
    private final java.util.Timer reserved = new java.util.Timer("stubserver-reserved", true);
    final Map<String, Map<String, String>> pending = new HashMap<>(); // user -> ackId -> line
    final Map<String, String> tokens = new HashMap<>();              // JWT -> user id
    final Map<String, String> passports = new HashMap<>();           // passport of a login -> user id
    final Map<String, String> otps = new HashMap<>();                // user id -> one-time password
    String signOnKey = "";                                           // AES key of the groupware and mail sign-on
    final Map<String, String> ssoSessions = new HashMap<>();         // SSO session id -> user id
    final Map<String, byte[]> files = new HashMap<>();               // suffix \t name -> bytes
    final Map<String, byte[]> photos = new HashMap<>();
    final List<Session> sessions = new ArrayList<>();
    public final List<String> posted = new CopyOnWriteArrayList<>();     // "path body" of each HTTP POST answered
    public final Map<String, String> consent = new ConcurrentHashMap<>(); // user id -> last PERSONALAGREE answer
    public final List<String> acknowledged = new CopyOnWriteArrayList<>(); // "user\tline" of each delivery answered SUCCESS

    static final class User {
        String id, password, part, name, position, phone, mobile, email, nick = "", job = "", pin = "";
        String work = "", workTime = "", role = "";
        int status = 1, order, badge, pinFails;
    }

    static final class Room {
        final String id;
        final LinkedHashMap<String, String> members = new LinkedHashMap<>(); // id -> name
        String name = "";

        Room(String id) {
            this.id = id;
        }
    }

    public StubServer(int port, String dataFile) {
        this(port, port + 1, dataFile);
    }

    public StubServer(int port, int proxyPort, String dataFile) {
        this.port = port;
        this.proxyPort = proxyPort;
        this.dataFile = dataFile;
    }

    /**
     * The server on the default ports (free ones, named in the system properties stubserver.shared.port and
     * .proxyPort, while another run holds those) with the default data file, started once per JVM. A server that another
     * class loader started (Robolectric sandboxes load their own copy of this class) is stopped and replaced.
     */
    public static synchronized StubServer shared() throws IOException {
        Object running = System.getProperties().get(SHARED);
        if (running instanceof StubServer) {
            return (StubServer) running;
        }
        if (running != null) {
            try {
                running.getClass().getMethod("stop").invoke(running);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        StubServer server;
        try {
            server = new StubServer(DEFAULT_PORT, DEFAULT_DATA).start(0);
        } catch (java.net.BindException e) {
            // another run on this machine holds the default ports: free ones, published for the tests to point the app at
            int[] free = new int[2];
            for (int i = 0; i < 2; i++) {
                try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    free[i] = probe.getLocalPort();
                }
            }
            server = new StubServer(free[0], free[1], DEFAULT_DATA).start();
        }
        System.setProperty(SHARED + ".port", Integer.toString(server.port));
        System.setProperty(SHARED + ".proxyPort", Integer.toString(server.proxyPort));
        System.getProperties().put(SHARED, server);
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int proxyPort = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
        new StubServer(port, proxyPort, args.length > 2 ? args[2] : DEFAULT_DATA).start();
        log("listening on 127.0.0.1:" + port + " (messenger) and :" + proxyPort + " (proxy, HTTP)");
    }

    public synchronized StubServer start() throws IOException {
        return start(600000);
    }

    /** Starts, waiting up to wait ms for ports that another run on this machine (another test JVM) still holds. */
    synchronized StubServer start(long wait) throws IOException {
        load();
        messenger = bind(port, wait);
        try {
            proxy = bind(proxyPort, wait);
        } catch (IOException e) {
            closeQuietly(messenger);
            throw e;
        }
        running = true;
        accept(messenger, true);
        accept(proxy, false);
        return this;
    }

    private static ServerSocket bind(int port, long wait) throws IOException {
        long deadline = System.currentTimeMillis() + wait;
        for (;;) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            try {
                server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
                return server;
            } catch (java.net.BindException e) {
                server.close();
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException i) {
                    throw e;
                }
            }
        }
    }

    public void stop() {
        running = false;
        closeQuietly(messenger);
        closeQuietly(proxy);
        for (Socket s : open) {
            closeQuietly(s);
        }
        System.getProperties().remove(SHARED, this);
    }

    /** Closes every messenger connection (the server "drops" its clients) and keeps listening. */
    public void dropConnections() {
        List<Session> all;
        synchronized (this) {
            all = new ArrayList<>(sessions);
        }
        for (Session s : all) {
            closeQuietly(s.socket);
        }
    }

    /**
     * An alarm another system (groupware, approvals) raises for the user: kept for GetNotiList and sent at once as
     * NotificationEvent to the user's sessions.
     */
    public void alarm(String userId, String code, String sender, String system, String title, String text, String link,
            String date) {
        String[] a = {code, sender, system, title, text, link, date};
        List<Session> to = new ArrayList<>();
        synchronized (this) {
            alarms.computeIfAbsent(userId, k -> new ArrayList<>()).add(a);
            for (Session s : sessions) {
                if (userId.equals(s.userId)) {
                    to.add(s);
                }
            }
        }
        for (Session s : to) {
            s.send("NotificationEvent\t" + alarmJson(a));
        }
    }

    /** The administrator ends the user's service: NOTIFY titled #$LOGOUT_SERVICE$#, kept until the user answers. */
    public void logoutService(String userId) {
        String ackId = nextId("L");
        deliver(userId, ackId, String.join("\t", "NOTIFY", ackId, "admin\n관리자", now(), "#$LOGOUT_SERVICE$#", "관리자가 서비스를 종료했습니다"));
    }

    /** Ids of the users with a session that said HI. */
    public synchronized Set<String> onlineUsers() {
        Set<String> ids = new LinkedHashSet<>();
        for (Session s : sessions) {
            if (s.userId != null) {
                ids.add(s.userId);
            }
        }
        return ids;
    }

    private void accept(ServerSocket server, boolean isMessenger) {
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket s = server.accept();
                    open.add(s);
                    Thread h = new Thread(() -> {
                        try {
                            if (isMessenger) {
                                new Session(s).run();
                            } else {
                                proxy(s);
                            }
                        } catch (IOException e) {
                            // connection ended
                        } finally {
                            open.remove(s);
                            closeQuietly(s);
                        }
                    }, "StubServer-" + (isMessenger ? "session" : "proxy"));
                    h.setDaemon(true);
                    h.start();
                } catch (IOException e) {
                    if (running) {
                        log("accept: " + e);
                    }
                }
            }
        }, "StubServer-accept-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- data file

    private synchronized void load() throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "key":
                    String[] b = f[1].split(",");
                    key = new byte[b.length];
                    for (int i = 0; i < b.length; i++) {
                        key[i] = (byte) Integer.parseInt(b[i].trim());
                    }
                    break;
                case "config":
                    config.put(f[1], f[2]);
                    break;
                case "part":
                    parts.put(f[1], new String[] {f[1], f[2], f[3], f[4]});
                    break;
                case "user":
                    User u = new User();
                    u.id = f[1];
                    u.password = f[2];
                    u.part = f[3];
                    u.name = f[4];
                    u.position = f[5];
                    u.phone = f[6];
                    u.mobile = f[7];
                    u.email = f[8];
                    u.nick = f.length > 9 ? f[9] : "";
                    u.job = f.length > 10 ? f[10] : "";
                    u.role = f.length > 11 ? f[11] : "";
                    u.order = users.size() + 1;
                    users.put(u.id, u);
                    break;
                case "folder":
                    folders.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new String[] {f[2], f[3], f[4]});
                    break;
                case "buddy":
                    buddies.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new String[] {f[2], f[3]});
                    break;
                case "alarm":
                    alarms.computeIfAbsent(f[1], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 2, 9));
                    break;
                case "text":
                    texts.put(f[1], f[2].replace("\\n", "\n"));
                    break;
                case "package":
                    packages.put(f[1], updatePackage(f[2], f[3]));
                    break;
                case "otp":
                    otps.put(f[1], f[2]);
                    break;
                case "signon":
                    signOnKey = f[1];
                    break;
                case "sso":
                    ssoSessions.put(f[1], f[2]);
                    break;
                default:
                    log("data: unknown record " + f[0]);
            }
        }
    }

    /** Config and text values may name this server as ${http} (http://127.0.0.1:proxyPort). */
    String expand(String value) {
        return value.replace("${http}", "http://127.0.0.1:" + proxyPort);
    }

    // ---------------------------------------------------------------- records

    /** A stand-in update package: a zip whose manifest entry names the package and its version. */
    static byte[] updatePackage(String packageName, String versionName) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(b)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + packageName + "\" versionName=\"" + versionName + "\" />\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return b.toByteArray();
    }

    static String plainId(String id) {
        int i = id.indexOf(SEP);
        return i > 0 ? id.substring(0, i) : id;
    }

    String partName(String partId) {
        String[] p = parts.get(partId);
        return p == null ? "" : p[2];
    }

    /** name#position#part#phone#fmc#mobile#email#birth#mobileState#pstnState#job#role (StringUtil.parseName; role 1
     * student, 2 professor, as TalkWindowHit reads it). */
    String info(User u) {
        return String.join("#", u.name, u.position, partName(u.part), u.phone, "", u.mobile, u.email, "", "0", "0",
                u.job, u.role);
    }

    /** The user whose company phone or mobile number, without dashes, is the given digits; null when nobody's is. */
    User userByPhone(String digits) {
        for (User u : users.values()) {
            if (!digits.isEmpty() && (digits.equals(u.phone.replace("-", "")) || digits.equals(u.mobile.replace("-", "")))) {
                return u;
            }
        }
        return null;
    }

    boolean online(String id) {
        for (Session s : sessions) {
            if (id.equals(s.userId)) {
                return true;
            }
        }
        return false;
    }

    int mobileIcon(User u) {
        return online(u.id) ? u.status : 0;
    }

    /** id, part, PC icon, info, order, nick, nick, photo, mobile icon, sort index (User, SearchResult, USER_DETAIL). */
    String userRecord(String command, User u) {
        return String.join("\t", command, u.id, u.part, "0", info(u), u.name, u.nick, u.nick, "",
                Integer.toString(mobileIcon(u)), Integer.toString(u.order));
    }

    String now() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    String nextId(String prefix) {
        return prefix + System.currentTimeMillis() + "_" + seq.incrementAndGet();
    }

    // ---------------------------------------------------------------- messenger sessions

    final class Session {
        final Socket socket;
        final OutputStream out;
        final Codec codec = new Codec(key);
        boolean enc = true;
        volatile String userId;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void run() throws IOException {
            synchronized (StubServer.this) {
                sessions.add(this);
            }
            try {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    for (int i = 0; i < n; i++) {
                        if (buf[i] != '\f') {
                            frame.write(buf[i]);
                        } else if (frame.size() > 0) {
                            String line = decode(frame.toByteArray());
                            frame.reset();
                            handle(line);
                        }
                    }
                }
            } finally {
                end();
            }
        }

        private String decode(byte[] raw) {
            if (enc) {
                byte[] clear = codec.decrypt(raw);
                if (clear != null) {
                    return new String(clear, StandardCharsets.UTF_8);
                }
                enc = false;
            }
            return new String(raw, StandardCharsets.UTF_8);
        }

        void send(String line) {
            byte[] clear = line.getBytes(StandardCharsets.UTF_8);
            try {
                synchronized (out) {
                    out.write(enc ? codec.encrypt(clear) : clear);
                    out.write('\f');
                    out.flush();
                }
            } catch (IOException e) {
                closeQuietly(socket);
            }
        }

        private void end() {
            String id;
            synchronized (StubServer.this) {
                sessions.remove(this);
                id = userId;
                userId = null;
                if (id == null || online(id)) {
                    return;
                }
            }
            broadcast("MobileICN\t" + id + "\t0");
        }

        private void handle(String line) {
            String[] p = line.split("\t", -1);
            try {
                command(this, p[0], p);
            } catch (RuntimeException e) {
                log("command " + p[0] + ": " + e);
            }
        }
    }

    /** To every session that said HI. */
    void broadcast(String line) {
        List<Session> to;
        synchronized (this) {
            to = new ArrayList<>();
            for (Session s : sessions) {
                if (s.userId != null) {
                    to.add(s);
                }
            }
        }
        for (Session s : to) {
            s.send(line);
        }
    }

    /** Sends to every session of the user now; kept until the user answers SUCCESS with the first field. */
    void deliver(String userId, String ackId, String line) {
        List<Session> to = new ArrayList<>();
        synchronized (this) {
            pending.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(ackId, line);
            for (Session s : sessions) {
                if (userId.equals(s.userId)) {
                    to.add(s);
                }
            }
        }
        for (Session s : to) {
            s.send(line);
        }
    }

    private void command(Session s, String cmd, String[] p) {
        String me = s.userId;
        switch (cmd) {
            case "Login":
            case "NameList":
                login(s, cmd, p);
                break;
            case "HI":
                hi(s, p);
                break;
            case "hi":
                if (me == null && p.length > 1) {
                    // hi id Android: a connection of its own (the push-woken RequestMessageService) fetches what waits
                    synchronized (this) {
                        if (users.containsKey(plainId(p[1]))) {
                            s.userId = plainId(p[1]);
                        }
                    }
                }
                replay(s);
                break;
            case "noop":
                s.send("noop");
                break;
            case "timeRequest":
                s.send("nowTime\t" + now());
                break;
            case "SUCCESS":
                synchronized (this) {
                    Map<String, String> q = me == null ? null : pending.get(me);
                    String line = q == null ? null : q.remove(p[1]);
                    if (line != null) {
                        acknowledged.add(me + "\t" + line);
                    }
                }
                break;
            case "SubOrganizationRequest":
            case "UcSubOrganizationRequest":
            case "SubOrganizationRequestMyPart":
                organization(s, cmd.equals("SubOrganizationRequestMyPart"), p[1].trim());
                break;
            case "TotalSearchRequest":
                search(s, p.length > 2 ? p[2] : "");
                break;
            case "USER_DETAIL": {
                String line = null;
                synchronized (this) {
                    User u = users.get(plainId(p[1]));
                    if (u != null) {
                        line = userRecord("USER_DETAIL", u);
                    }
                }
                if (line != null) {
                    s.send(line);
                }
                break;
            }
            case "MyFolderRequest":
                myFolder(s, plainId(p[1]));
                break;
            case "GroupAdd":
            case "GroupMod":
            case "GroupDel":
            case "UserAdd":
            case "UserDel":
                folderChange(cmd, p);
                break;
            case "USERSTATUS": {
                StringBuilder b = new StringBuilder("USERSTATUS");
                synchronized (this) {
                    for (String id : p[1].split(",")) {
                        if (!id.isEmpty()) {
                            b.append('#').append(id).append(':').append(online(plainId(id)) ? "ON" : "OFF");
                        }
                    }
                }
                s.send(b.toString());
                break;
            }
            case "PERSONALAGREE":   // the user's privacy consent, FALSE when withdrawn in the settings
                consent.put(plainId(p[1]), p[2].trim());
                break;
            case "MobileICN": {
                String id = plainId(p[1]);
                synchronized (this) {
                    User u = users.get(id);
                    if (u == null || !id.equals(me)) {
                        break;
                    }
                    u.status = Integer.parseInt(p[2].trim());
                }
                broadcast("MobileICN\t" + id + "\t" + p[2].trim());
                break;
            }
            case "Nick":
                if (me != null) {
                    String nick = p.length > 1 ? p[1] : "";
                    synchronized (this) {
                        users.get(me).nick = nick;
                    }
                    broadcast("Nick\t" + me + "\t" + nick);
                }
                break;
            case "CHANGE_PWD":
            case "CHANGE_JOB": {
                boolean ok;
                synchronized (this) {
                    User u = users.get(plainId(json(p[1], "ID")));
                    String value = json(p[1], cmd.equals("CHANGE_PWD") ? "NEWPASSWORD" : "NEWJOB");
                    ok = u != null && u.id.equals(me) && value != null && !(cmd.equals("CHANGE_PWD") && value.isEmpty());
                    if (ok && cmd.equals("CHANGE_PWD")) {
                        u.password = value;
                    } else if (ok) {
                        u.job = value;
                    }
                }
                s.send(cmd + "\t{\"RETURN\":\"" + (ok ? "COMPLETE" : "FAIL") + "\"}");
                break;
            }
            case "setUserPassword": {
                boolean ok;
                synchronized (this) {
                    User u = users.get(plainId(p[2]));
                    ok = u != null && u.id.equals(me) && u.password.equals(p[3]) && !p[4].isEmpty();
                    if (ok) {
                        u.password = p[4];
                    }
                }
                s.send("setUserPasswordResponse\t" + p[2] + "\t" + (ok ? "OK" : "FAIL"));
                break;
            }
            case "setUserInfo":
                setUserInfo(s, p);
                break;
            case "SetPin":
            case "ValidatePin": {
                String result;
                synchronized (this) {
                    User u = users.get(plainId(p[2]));
                    if (u == null || !u.id.equals(me)) {
                        result = "FAIL";
                    } else if (cmd.equals("SetPin")) {
                        u.pin = p[3];
                        u.pinFails = 0;
                        result = "0";
                    } else if (u.pin.isEmpty()) {
                        result = "NOPIN";
                    } else {
                        // wrong PINs in a row, as the app counts them up to ten; the right one clears them
                        u.pinFails = u.pin.equals(p[3]) ? 0 : u.pinFails + 1;
                        result = String.valueOf(u.pinFails);
                    }
                }
                s.send(cmd + "Response\t" + p[1] + "\t" + result);
                break;
            }
            case "RequestLogout":
                synchronized (this) {
                    s.userId = null;
                }
                s.send("SuccessLogout");
                if (me != null && onlineUsers().contains(me) == false) {
                    broadcast("MobileICN\t" + me + "\t0");
                }
                break;
            case "BADGE_TOTAL_COUNT":
            case "BADGE_COUNT":
                synchronized (this) {
                    User u = users.get(plainId(p[1]));
                    if (u != null) {
                        u.badge = Integer.parseInt(p[2].trim());
                    }
                }
                break;
            case "NOTIFY":
                chat(s, p);
                break;
            case "MESSAGE":
                note(s, p);
                break;
            case "MESSAGE_READ":
                noteRead(s, p);
                break;
            case "RESERVED_MESSAGEFROMPC":
                reservedNote(s, p);
                break;
            case "[DELETE_MESSAGE]":
            case "[DELETE_MESSAGE_ALL]":
                noteDelete(s, cmd, p);
                break;
            case "GetNoteList":
            case "GetUnReadNoteList":
                noteList(s, cmd, p);
                break;
            case "RoomInfo":
                roomInfo(s, p[1]);
                break;
            case "GetNotiList":
                notiList(s, p);
                break;
            case "EventSuccess":
                synchronized (this) {
                    List<String[]> list = me == null ? null : alarms.get(me);
                    if (list != null) {
                        list.removeIf(a -> a[0].equals(p[1]));
                    }
                }
                break;
            default:
                log("ignored: " + cmd);
        }
    }

    private void login(Session s, String cmd, String[] p) {
        String reply;
        synchronized (this) {
            User u = users.get(plainId(p[1]));
            if (cmd.equals("NameList")) {
                // by id, else by name; a name several users share gives their list, to log in with one of them
                List<User> named = new ArrayList<>();
                for (User c : users.values()) {
                    if (u == null && c.name.equals(p[1])) {
                        named.add(c);
                    }
                }
                if (named.size() == 1) {
                    u = named.get(0);
                }
                StringBuilder list = new StringBuilder("MultiUser");
                for (User c : named) {
                    list.append('\t').append(c.id).append('/').append(c.name).append('/').append(c.position).append('/').append(parts.get(c.part)[2]);
                }
                reply = u != null ? "Login\t" + u.id : named.isEmpty() ? "NoUser" : list.toString();
            } else if (u == null) {
                reply = "NoUser";
            } else if (!u.password.equals(p.length > 2 ? p[2] : "")) {
                reply = "NoPassword";
            } else {
                // 12 characters: the app keeps it encoded (STONE_PASS_TOKEN), and reads back only one-block values
                reply = "Passport\t" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                passports.put(reply.substring(9), u.id);
            }
        }
        s.send(reply);
    }

    private void hi(Session s, String[] p) {
        List<String> lines = new ArrayList<>();
        String id = plainId(p[1]);
        synchronized (this) {
            User u = users.get(id);
            if (u == null) {
                lines.add("HIERROR");
            } else {
                s.userId = id;
                lines.add("Name\t" + id + "\t" + info(u));
                lines.add("Nick\t" + id + "\t" + u.nick); // the app keeps its own nick only from a Nick line
                for (Map.Entry<String, String> c : config.entrySet()) {
                    lines.add("CONFIG\t" + c.getKey() + "\t" + expand(c.getValue()));
                }
                lines.add("CONFIG_END");
            }
        }
        for (String line : lines) {
            s.send(line);
        }
        replay(s);
    }

    /** What the user has not yet acknowledged, between RESERVED_START and RESERVED_END. */
    private void replay(Session s) {
        List<String> lines;
        synchronized (this) {
            Map<String, String> q = s.userId == null ? null : pending.get(s.userId);
            if (q == null || q.isEmpty()) {
                return;
            }
            lines = new ArrayList<>(q.values());
        }
        s.send("RESERVED_START");
        for (String line : lines) {
            s.send(line);
        }
        s.send("RESERVED_END");
    }

    private void organization(Session s, boolean myPart, String partId) {
        List<String> lines = new ArrayList<>();
        synchronized (this) {
            List<String> open = new ArrayList<>();
            open.add(partId);
            User me = s.userId == null ? null : users.get(s.userId);
            if (myPart && partId.equals("0") && me != null) {
                // the path from the top down to my part, each level with its sub-parts
                for (String id = me.part; id != null && !id.equals("0"); ) {
                    open.add(1, id);
                    String[] part = parts.get(id);
                    id = part == null ? null : part[1];
                }
            }
            for (String id : open) {
                for (String[] part : parts.values()) {
                    if (part[1].equals(id)) {
                        lines.add(String.join("\t", "Part", part[0], part[1], part[2], part[3]));
                    }
                }
            }
            String usersOf = myPart && partId.equals("0") && me != null ? me.part : partId;
            for (User u : users.values()) {
                if (u.part.equals(usersOf)) {
                    lines.add(userRecord("User", u));
                }
            }
            lines.add("OrganizationEnd");
        }
        for (String line : lines) {
            s.send(line);
        }
    }

    private void search(Session s, String key) {
        List<String> lines = new ArrayList<>();
        synchronized (this) {
            for (User u : users.values()) {
                if (!key.isEmpty() && (u.id.contains(key) || u.name.contains(key) || u.position.contains(key)
                        || partName(u.part).contains(key) || u.phone.contains(key) || u.mobile.contains(key))) {
                    lines.add(userRecord("SearchResult", u));
                }
            }
            lines.add("SearchEnd");
        }
        for (String line : lines) {
            s.send(line);
        }
    }

    private void myFolder(Session s, String owner) {
        List<String> lines = new ArrayList<>();
        synchronized (this) {
            for (String[] f : folders.getOrDefault(owner, new ArrayList<>())) {
                lines.add(String.join("\t", "MyFolder", f[0], f[1], "6", f[2], f[2]));
            }
            for (String[] b : buddies.getOrDefault(owner, new ArrayList<>())) {
                User u = users.get(b[1]);
                if (u != null) {
                    lines.add(String.join("\t", "MyFolder", u.id, b[0], "0", info(u), u.name, "", u.nick, "",
                            Integer.toString(mobileIcon(u)), Integer.toString(u.order)));
                }
            }
            lines.add("MyFolderEnd");
        }
        for (String line : lines) {
            s.send(line);
        }
    }

    /** GroupAdd me key parent name 6 / GroupMod me key parent name / GroupDel me key parent / UserAdd me user folder name 0 / UserDel me user folder. */
    private synchronized void folderChange(String cmd, String[] p) {
        String owner = plainId(p[1]);
        List<String[]> own = folders.computeIfAbsent(owner, k -> new ArrayList<>());
        List<String[]> members = buddies.computeIfAbsent(owner, k -> new ArrayList<>());
        switch (cmd) {
            case "GroupAdd":
                own.add(new String[] {p[2], p[3], p[4]});
                break;
            case "GroupMod":
                for (String[] f : own) {
                    if (f[0].equals(p[2])) {
                        f[2] = p[4];
                    }
                }
                break;
            case "GroupDel":
                own.removeIf(f -> f[0].equals(p[2]));
                members.removeIf(b -> b[0].equals(p[2]));
                break;
            case "UserAdd":
                members.removeIf(b -> b[0].equals(p[3]) && b[1].equals(plainId(p[2])));
                members.add(new String[] {p[3], plainId(p[2])});
                break;
            default:
                members.removeIf(b -> b[0].equals(p[3]) && b[1].equals(plainId(p[2])));
        }
    }

    private void setUserInfo(Session s, String[] p) {
        String id = plainId(p[2]);
        boolean ok;
        synchronized (this) {
            User u = users.get(id);
            ok = u != null && id.equals(s.userId);
            if (ok && p[3].equals("job")) {
                u.job = p[4];
            } else if (ok && p[3].equals("work")) {
                u.work = p[4];
            } else if (ok && p[3].equals("workTime")) {
                u.workTime = p[4];
            }
        }
        s.send("setUserInfoResponse\t" + id + "\t" + (ok ? "OK" : "FAIL"));
        if (ok && !p[3].equals("job")) {
            s.send("workInfo\t" + id + "\t" + p[3] + "\t" + p[4]);
        }
    }

    /**
     * NOTIFY msgId sender senderName nick userIds "roomId\nuserIds\nuserNames\nmsgId\njson" date content, relayed to
     * the room's other members as NOTIFY ackId "sender\nname\nnick" date CHAT content "roomId\n...".
     */
    private void chat(Session s, String[] p) {
        if (p.length < 9 || s.userId == null) {
            log("NOTIFY not relayed: " + p.length + " fields");
            return;
        }
        String sender = plainId(p[2]);
        String content = p[8];
        String[] roomLines = p[6].split("\n", -1);
        String roomId = roomLines[0];
        List<String> to = new ArrayList<>();
        synchronized (this) {
            Room room = rooms.computeIfAbsent(roomId, Room::new);
            String[] ids = p[5].split(",");
            String[] names = roomLines.length > 2 ? roomLines[2].split(",", -1) : new String[0];
            for (int i = 0; i < ids.length; i++) {
                String id = plainId(ids[i].trim());
                if (!id.isEmpty() && !content.equals("[READ_COMPLETE]")) {
                    room.members.put(id, i < names.length && !names[i].isEmpty() ? names[i] : room.members.getOrDefault(id, id));
                }
                if (!id.isEmpty() && !id.equals(sender) && !to.contains(id)) {
                    to.add(id);
                }
            }
            if (content.equals("[ROOM_OUT]") || content.equals("[SILENT_ROOM_OUT]")) {
                room.members.remove(sender);
            } else if (content.equals("[ROOM_NAME]") && roomLines.length > 4) {
                String name = json(roomLines[4], "RoomName");
                room.name = name == null ? "" : name;
            }
        }
        for (String id : to) {
            String ackId = nextId("C");
            deliver(id, ackId, String.join("\t", "NOTIFY", ackId, sender + "\n" + p[3] + "\n" + p[4], p[7], "CHAT",
                    content, p[6]));
        }
        s.send("SUCCESS\t" + p[1]);
    }

    /** MESSAGE dstIds sender name part subject "msgId\nimage\nattach\nreceivers\ncontent" to each receiver. */
    private void note(Session s, String[] p) {
        if (p.length < 7 || s.userId == null) {
            return;
        }
        deliverNote(new String[] {p[6].split("\n", 2)[0], plainId(p[2]), p[1], p[5], p[6], now(), p[3], p[4]});
    }

    /** The note, kept in the state, goes to every receiver but the sender as NOTIFY ... [MESSAGE]. */
    void deliverNote(String[] n) {
        synchronized (this) {
            notes.add(n);
        }
        for (String id : receivers(n[2], n[1])) {
            String ackId = nextId("M");
            deliver(id, ackId, String.join("\t", "NOTIFY", ackId, n[1] + "\n" + n[6] + "\n" + n[7], n[5], n[3], n[4],
                    "[MESSAGE]"));
        }
    }

    static Set<String> receivers(String dstIds, String sender) {
        Set<String> to = new LinkedHashSet<>();
        for (String id : dstIds.split(",")) {
            if (!id.trim().isEmpty() && !plainId(id.trim()).equals(sender)) {
                to.add(plainId(id.trim()));
            }
        }
        return to;
    }

    /**
     * RESERVED_MESSAGEFROMPC time(yyyyMMddHHmm) dstIds sender name part subject body [\t body]: the note is
     * delivered as MESSAGE is, when that time comes (at once when it has passed).
     */
    private void reservedNote(Session s, String[] p) {
        if (p.length < 8 || s.userId == null) {
            return;
        }
        final String[] n = {p[7].split("\n", 2)[0], plainId(p[3]), p[2], p[6], p[7], p[1] + "00000", p[4], p[5]};
        long at;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC")); // the app sends it in the server's zone, 0 unless stored
            at = f.parse(p[1].trim()).getTime();
        } catch (java.text.ParseException e) {
            log("RESERVED_MESSAGEFROMPC: bad time " + p[1]);
            return;
        }
        reserved.schedule(new java.util.TimerTask() {
            public void run() {
                deliverNote(n);
            }
        }, new Date(Math.max(at, System.currentTimeMillis())));
    }

    /**
     * GetNoteList uuid: every note the user sent or received; GetUnReadNoteList uuid id date: the notes to the user
     * after that date that the user has not read. Answered as the JSON array AtTalkServiceHit reads, each message
     * "sender\nname\npart\tdate\tsubject\tbody".
     */
    private void noteList(Session s, String cmd, String[] p) {
        StringBuilder json = new StringBuilder("[");
        synchronized (this) {
            String me = s.userId == null ? "" : s.userId;
            boolean unread = cmd.equals("GetUnReadNoteList");
            String since = unread && p.length > 3 ? p[3].trim() : "";
            for (String[] n : notes) {
                boolean mine = receivers(n[2], n[1]).contains(me);
                if (noteDeletes.contains(n[0] + "\t" + me)) {
                    continue;
                }
                if (unread ? !mine || noteReads.contains(n[0] + "\t" + me) || n[5].compareTo(since) <= 0
                        : !mine && !n[1].equals(me)) {
                    continue;
                }
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append("{\"invokeId\":").append(quote(nextId("L"))).append(",\"noteCode\":").append(quote(n[0]))
                        .append(",\"message\":").append(quote(n[1] + "\n" + n[6] + "\n" + n[7] + "\t" + n[5] + "\t" + n[3]
                        + "\t" + n[4])).append('}');
            }
        }
        s.send(cmd + "Response\t" + (p.length > 1 ? p[1] : "") + "\t" + json.append(']') + "\t0");
    }

    /**
     * [DELETE_MESSAGE] me me name nick msgId msgId: that note leaves the user's list; [DELETE_MESSAGE_ALL] me me name
     * nick msgId senderId: every note to the user does. The sender of the note (the one named) is told, as NOTIFY ...
     * [DELETE_MESSAGE(_ALL)].
     */
    private void noteDelete(Session s, String cmd, String[] p) {
        if (p.length < 7 || s.userId == null) {
            return;
        }
        String sender = null;
        synchronized (this) {
            for (String[] n : notes) {
                boolean hit = cmd.equals("[DELETE_MESSAGE]") ? n[0].equals(p[5]) : receivers(n[2], n[1]).contains(s.userId);
                if (hit) {
                    noteDeletes.add(n[0] + "\t" + s.userId);
                    if (n[0].equals(p[5])) {
                        sender = n[1];
                    }
                }
            }
            if (cmd.equals("[DELETE_MESSAGE_ALL]")) {
                sender = users.containsKey(plainId(p[6])) ? plainId(p[6]) : null;
            }
        }
        if (sender != null && !sender.equals(s.userId)) {
            String ackId = nextId("D");
            deliver(sender, ackId, String.join("\t", "NOTIFY", ackId, s.userId + "\n" + p[3], now(), cmd, p[5], cmd));
        }
    }

    /** MESSAGE_READ targets reader name part "" msgId: each target learns who read the note and when. */
    private void noteRead(Session s, String[] p) {
        if (p.length < 7 || s.userId == null) {
            return;
        }
        String date = now();
        synchronized (this) {
            noteReads.add(p[6] + "\t" + s.userId);
        }
        for (String id : receivers(p[1], s.userId)) {
            String ackId = nextId("R");
            deliver(id, ackId, String.join("\t", "NOTIFY", ackId, plainId(p[2]) + "\n" + p[3], date, "MESSAGE_READ",
                    p[6], "[MESSAGE_READ]"));
        }
    }

    private void roomInfo(Session s, String roomId) {
        String line;
        synchronized (this) {
            Room room = rooms.get(roomId);
            if (room == null) {
                return;
            }
            List<String> names = new ArrayList<>();
            for (Map.Entry<String, String> m : room.members.entrySet()) {
                User u = users.get(m.getKey());
                names.add(u == null ? m.getValue() : u.name + "#" + u.position);
            }
            line = "RoomInfo\t" + roomId + "\t" + String.join("\u000f", room.members.keySet()) + "\t"
                    + String.join("\u000f", names);
        }
        s.send(line);
    }

    /** GetNotiList uuid lastDate: the user's alarms sent after that date, as the JSON array AtTalkServiceHit reads. */
    private void notiList(Session s, String[] p) {
        StringBuilder json = new StringBuilder("[");
        synchronized (this) {
            String since = p.length > 2 ? p[2] : "";
            for (String[] a : alarms.getOrDefault(s.userId == null ? "" : s.userId, new ArrayList<>())) {
                if (a[6].compareTo(since) <= 0) {
                    continue;
                }
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append(alarmJson(a));
            }
        }
        s.send("GetNotiListResponse\t" + p[1] + "\t" + json.append(']') + "\t0");
    }

    /** One alarm {code, sender, system, title, text, link, date} as the JSON object AtTalkServiceHit reads. */
    static String alarmJson(String[] a) {
        return "{\"notiCode\":" + quote(a[0]) + ",\"invokeId\":" + quote(a[0]) + ",\"senderName\":" + quote(a[1])
                + ",\"systemName\":" + quote(a[2]) + ",\"notiTitle\":" + quote(a[3]) + ",\"notiContents\":" + quote(a[4])
                + ",\"linkUrl\":" + quote(a[5]) + ",\"sendDate\":" + quote(a[6]) + ",\"alertType\":\"0\"}";
    }

    // ---------------------------------------------------------------- proxy: files, photos and HTTP

    /** TLS when the client starts with a handshake (ProxySSLSocket), else plain TCP (JNISocket, FileUploader). */
    private void proxy(Socket plain) throws IOException {
        plain.setSoTimeout(60000);
        InputStream raw = plain.getInputStream();
        int first = raw.read();
        if (first < 0) {
            return;
        }
        if (first != 0x16) {
            proxy(plain, new SequenceInputStream(new ByteArrayInputStream(new byte[] {(byte) first}), raw),
                    plain.getOutputStream());
            return;
        }
        Tls t = new Tls(tls().createSSLEngine(), raw, plain.getOutputStream(), (byte) first);
        proxy(plain, t.in, t.out);
        t.close();
    }

    private void proxy(Socket s, InputStream in, OutputStream out) throws IOException {
        byte[] head = readCommand(s, in);
        String text = new String(head, EUC_KR);
        if (text.startsWith("GET ") || text.startsWith("POST ") || text.startsWith("HEAD ")) {
            http(s, in, out, head);
            return;
        }
        String[] p = text.replace("\f", "").trim().split("\t", -1);
        switch (p[0]) {
            case "PUTA": {
                // PUTA suffix name [length] M: the data follows "ready", ended by the length or by "finish\f"
                long length = p.length > 4 ? Long.parseLong(p[3]) : -1;
                out.write("ready".getBytes(EUC_KR));
                out.flush();
                byte[] data = length >= 0 ? readFully(in, length) : readUntilFinish(in);
                synchronized (this) {
                    files.put(p[1] + "\t" + p[2], data);
                }
                out.write(("complete\t" + data.length).getBytes(EUC_KR));
                out.flush();
                break;
            }
            case "GETA": {
                byte[] data;
                synchronized (this) {
                    data = files.get(p[1] + "\t" + p[2]);
                }
                if (data == null) {
                    out.write("nofile".getBytes(EUC_KR));
                    out.flush();
                    break;
                }
                out.write(("ready\t" + data.length).getBytes(EUC_KR));
                out.flush();
                readCommand(s, in); // "ok\t0\f"
                out.write(data);
                out.flush();
                break;
            }
            case "puts":
            case "putP": {
                long length = p.length > 2 ? Long.parseLong(p[2].trim()) : 0;
                String user = plainId(p[1]);
                if (p[0].equals("putP") || length == 0) {
                    synchronized (this) {
                        photos.remove(user);
                    }
                    out.write("complete".getBytes(EUC_KR));
                    out.flush();
                    break;
                }
                out.write("ready".getBytes(EUC_KR));
                out.flush();
                byte[] data = readFully(in, length);
                synchronized (this) {
                    photos.put(user, data);
                }
                out.write(("complete\t" + data.length).getBytes(EUC_KR));
                out.flush();
                break;
            }
            default:
                log("proxy: unknown command " + p[0]);
        }
    }

    /** The proxy's key and certificate (proxy.p12 beside the data file); res/raw/android.bks holds the certificate. */
    private synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try (InputStream p12 = Files.newInputStream(Paths.get(dataFile).resolveSibling("proxy.p12"))) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(p12, "stubserver".toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, "stubserver".toCharArray());
                tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /**
     * TLS over an accepted socket whose first byte was already read, by an SSLEngine (the host's provider: a
     * Robolectric JVM puts Conscrypt first, whose sockets cannot take over an open one).
     */
    static final class Tls {
        private final SSLEngine engine;
        private final InputStream rawIn;
        private final OutputStream rawOut;
        private final ByteBuffer netIn, appIn, netOut;
        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                while (appIn.position() == 0) {
                    if (!unwrap()) {
                        return -1;
                    }
                }
                appIn.flip();
                int n = Math.min(len, appIn.remaining());
                appIn.get(b, off, n);
                appIn.compact();
                return n;
            }
        };
        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer data = ByteBuffer.wrap(b, off, len);
                do {
                    wrap(data);
                } while (data.hasRemaining());
            }
        };

        Tls(SSLEngine engine, InputStream rawIn, OutputStream rawOut, byte first) throws IOException {
            this.engine = engine;
            this.rawIn = rawIn;
            this.rawOut = rawOut;
            engine.setUseClientMode(false);
            int packet = engine.getSession().getPacketBufferSize();
            netIn = ByteBuffer.allocate(packet).put(first);
            netOut = ByteBuffer.allocate(packet);
            appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
            engine.beginHandshake();
            for (SSLEngineResult.HandshakeStatus hs = engine.getHandshakeStatus();
                    hs != SSLEngineResult.HandshakeStatus.FINISHED && hs != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING;
                    hs = engine.getHandshakeStatus()) {
                if (hs == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                    wrap(ByteBuffer.allocate(0));
                } else if (hs == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                    for (Runnable task; (task = engine.getDelegatedTask()) != null; ) {
                        task.run();
                    }
                } else if (!unwrap()) {
                    throw new IOException("closed during the TLS handshake");
                }
            }
        }

        /** Sends close_notify. */
        void close() throws IOException {
            engine.closeOutbound();
            while (!engine.isOutboundDone()) {
                wrap(ByteBuffer.allocate(0));
            }
        }

        private void wrap(ByteBuffer data) throws IOException {
            netOut.clear();
            SSLEngineResult r = engine.wrap(data, netOut);
            if (r.getStatus() != SSLEngineResult.Status.OK && r.getStatus() != SSLEngineResult.Status.CLOSED) {
                throw new IOException("TLS wrap: " + r.getStatus());
            }
            rawOut.write(netOut.array(), 0, netOut.position());
            rawOut.flush();
        }

        /** Decrypts the next record (reading from the network as needed); false at the end of the stream. */
        private boolean unwrap() throws IOException {
            for (;;) {
                netIn.flip();
                SSLEngineResult r = engine.unwrap(netIn, appIn);
                netIn.compact();
                if (r.getStatus() == SSLEngineResult.Status.CLOSED) {
                    return false;
                }
                if (r.getStatus() == SSLEngineResult.Status.OK) {
                    return true;
                }
                if (r.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    throw new IOException("TLS unwrap: " + r.getStatus());
                }
                int n = rawIn.read(netIn.array(), netIn.position(), netIn.remaining());
                if (n < 0) {
                    return false;
                }
                netIn.position(netIn.position() + n);
            }
        }
    }

    private void http(Socket s, InputStream in, OutputStream out, byte[] head) throws IOException {
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        req.write(head);
        byte[] buf = new byte[8192];
        while (indexOf(req.toByteArray(), "\r\n\r\n".getBytes(EUC_KR)) < 0) {
            int n = in.read(buf);
            if (n <= 0) {
                return;
            }
            req.write(buf, 0, n);
        }
        byte[] all = req.toByteArray();
        int end = indexOf(all, "\r\n\r\n".getBytes(EUC_KR));
        String header = new String(all, 0, end, StandardCharsets.ISO_8859_1);
        String[] first = header.split("\r\n")[0].split(" ");
        Matcher len = Pattern.compile("(?im)^Content-Length:\\s*(\\d+)").matcher(header);
        byte[] body = Arrays.copyOfRange(all, end + 4, all.length);
        if (len.find() && body.length < Integer.parseInt(len.group(1))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(body);
            b.write(readFully(in, Integer.parseInt(len.group(1)) - body.length));
            body = b.toByteArray();
        }
        Matcher auth = Pattern.compile("(?im)^Authorization:\\s*Bearer\\s+(\\S+)").matcher(header);
        String bearer = auth.find() ? auth.group(1) : null;
        String path = first.length > 1 ? first[1] : "/";
        Map<String, String> query = new HashMap<>();
        int q = path.indexOf('?');
        if (q >= 0) {
            for (String kv : path.substring(q + 1).split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) {
                    query.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
                }
            }
            path = path.substring(0, q);
        }
        int status = 200;
        String type = "text/plain; charset=utf-8";
        String disposition = null;
        byte[] reply;
        synchronized (this) {
            String text = texts.get(path);
            if (path.equals("/token")) {
                // TOKEN_REQUEST_URL: a token for a right id and password
                User u = users.get(query.getOrDefault("id", ""));
                if (u != null && u.password.equals(query.get("pw"))) {
                    String token = Base64.getUrlEncoder().withoutPadding().encodeToString(
                            ("{\"sub\":\"" + u.id + "\",\"jti\":\"" + UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8));
                    tokens.put(token, u.id);
                    reply = token.getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 401;
                    reply = new byte[0];
                }
            } else if (path.equals("/msgauth/auth.jsp")) {
                // one-time password check (StonePassView): the passport of a login and that user's one-time password
                String id = passports.get(query.getOrDefault("token", ""));
                boolean ok = id != null && query.getOrDefault("otp", "").equals(otps.get(id));
                reply = (ok ? "{\"RESULT\":true}" : "{\"RESULT\":false,\"MESSAGE\":\"인증번호가 맞지 않습니다.\"}").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/userinfo")) {
                // the caller popup and the call log (UserInfoThread): the user whose company phone or mobile is the number
                User u = userByPhone(query.getOrDefault("phone", ""));
                status = u == null ? 404 : 200;
                reply = u == null ? new byte[0] : userRecord("USER_DETAIL", u).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/login.jsp") || path.equals("/mobile/mobileGate.ds")) {
                // groupware (WebGroupware) and mail (WebReferer, only with a Referer) sign-on: the device id, encrypted with
                // the sign-on key, opens a page that links the texts under /groupware/ or /mail/
                boolean mail = path.startsWith("/mobile/");
                String device = signOnId(query.get(mail ? "keyenc" : "enc_id"), mail);
                if (device == null || (mail && !Pattern.compile("(?im)^Referer:").matcher(header).find())) {
                    status = 403;
                    reply = new byte[0];
                } else {
                    reply = page(mail ? "메일" : "그룹웨어", device + " 님, 로그인되었습니다.", mail ? "/mail/" : "/groupware/");
                    type = "text/html; charset=utf-8";
                }
            } else if (path.equals("/SynapDocViewServer/job") && first[0].equals("POST")) {
                // document conversion (LHDocumentConvertView): the attachment the form's filePath names, as a page with
                // the watermark text; a text file shows its text
                Map<String, String> form = new HashMap<>();
                for (String kv : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) {
                        form.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
                    }
                }
                String filePath = form.getOrDefault("filePath", "");
                byte[] file = attachment(filePath.replaceFirst("^https?://[^/]*", ""));
                if (file == null) {
                    status = 404;
                    reply = new byte[0];
                } else {
                    String name = filePath.substring(filePath.lastIndexOf('/') + 1);
                    reply = page(name, form.getOrDefault("watermarkText", ""), null, new String(file, StandardCharsets.UTF_8));
                    type = "text/html; charset=utf-8";
                }
            } else if (attachment(path) != null) {
                // a chat or message attachment by HTTP, as the conversion server reads it
                reply = attachment(path);
                type = "application/octet-stream";
            } else if (path.equals("/sso")) {
                // the SSO client (SsoApiClient stand-in): the user a session of the data file belongs to
                String id = ssoSessions.get(query.getOrDefault("sid", ""));
                status = id == null ? 401 : 200;
                reply = (id == null ? "등록되지 않은 SSO 세션입니다." : id).getBytes(StandardCharsets.UTF_8);
            } else if (text != null && (!path.startsWith("/consult") || (bearer != null && tokens.containsKey(bearer)))) {
                // static texts of the data file; the consult ones only with a token from /token
                reply = expand(text).getBytes(StandardCharsets.UTF_8);
                if (path.startsWith("/groupware/") || path.startsWith("/mail/")) {
                    // the groupware and mail files come as attachments of their own type, as those servers send them
                    disposition = "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"";
                    type = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), type);
                }
                if (first[0].equals("POST")) {
                    posted.add(path + " " + new String(body, StandardCharsets.UTF_8));
                }
            } else if (text != null) {
                status = 401;
                reply = new byte[0];
            } else if (packages.containsKey(path)) {
                // the update package the update text names
                reply = packages.get(path);
                type = "application/vnd.android.package-archive";
            } else {
                // a user's photo: GET /<id> or GET /[w:h]<id>
                String id = plainId(path.substring(1).replaceFirst("^\\[[^\\]]*\\]", ""));
                reply = photos.get(id);
                type = "image/jpeg";
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            }
        }
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + (disposition == null ? "" : "\r\nContent-Disposition: " + disposition) + "\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (!first[0].equals("HEAD")) {
            out.write(reply);
        }
        out.flush();
    }

    /**
     * An attachment by its HTTP path: /CHAT_GroupMessageAttachment/<msgId> (the chat message's file) or
     * /MSG_GroupMessageAttachment/<msgId>/<file>; null when none is kept.
     */
    private byte[] attachment(String path) {
        String[] p = path.split("/");
        if (p.length == 3 && p[1].equals("CHAT_GroupMessageAttachment")) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                if (f.getKey().startsWith(p[2] + "\t")) {
                    return f.getValue();
                }
            }
        } else if (p.length == 4 && p[1].equals("MSG_GroupMessageAttachment")) {
            return files.get(p[2] + "\t" + URLDecoder.decode(p[3], StandardCharsets.UTF_8));
        }
        return null;
    }

    /**
     * The device id of a sign-on: Base64 of AES with the sign-on key, CBC with a zero IV over the id (groupware) or
     * ECB over "noPw=1&id=<id>&domain=<domain>" (mail); null when it does not decrypt.
     */
    private String signOnId(String encrypted, boolean mail) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(mail ? "AES/ECB/PKCS5Padding" : "AES/CBC/PKCS5Padding");
            javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(signOnKey.getBytes(StandardCharsets.UTF_8), "AES");
            if (mail) {
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            } else {
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, new javax.crypto.spec.IvParameterSpec(new byte[16]));
            }
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
            if (!mail) {
                return plain;
            }
            Matcher id = Pattern.compile("(?:^|&)id=([^&]+)").matcher(plain);
            return id.find() ? id.group(1) : null;
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /** A small HTML page: a title, a line, the texts of the data file under linkPrefix as links, and a text. */
    private byte[] page(String title, String line, String linkPrefix, String... text) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(html(title))
                .append("</title></head><body><h1>").append(html(title)).append("</h1><p>").append(html(line)).append("</p>");
        if (linkPrefix != null) {
            for (String path : new java.util.TreeSet<>(texts.keySet())) {
                if (path.startsWith(linkPrefix)) {
                    b.append("<p><a href=\"").append(html(path)).append("\">").append(html(path.substring(linkPrefix.length()))).append("</a></p>");
                }
            }
        }
        for (String t : text) {
            b.append("<pre>").append(html(t)).append("</pre>");
        }
        return b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One command: what arrives until the peer pauses (commands carry no terminator and wait for a reply). */
    private static byte[] readCommand(Socket s, InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int timeout = s.getSoTimeout();
        try {
            int n = in.read(buf);
            if (n <= 0) {
                throw new IOException("closed");
            }
            b.write(buf, 0, n);
            s.setSoTimeout(100);
            while ((n = in.read(buf)) > 0) {
                b.write(buf, 0, n);
            }
        } catch (SocketTimeoutException e) {
            // the command is complete
        } finally {
            s.setSoTimeout(timeout);
        }
        return b.toByteArray();
    }

    private static byte[] readFully(InputStream in, long length) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (b.size() < length) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, length - b.size()));
            if (n <= 0) {
                throw new IOException("closed after " + b.size() + " of " + length + " bytes");
            }
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    private static byte[] readUntilFinish(InputStream in) throws IOException {
        byte[] finish = "finish\f".getBytes(EUC_KR);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            b.write(buf, 0, n);
            byte[] all = b.toByteArray();
            if (all.length >= finish.length && indexOf(Arrays.copyOfRange(all, all.length - finish.length, all.length), finish) == 0) {
                return Arrays.copyOf(all, all.length - finish.length);
            }
        }
        throw new IOException("closed before finish");
    }

    private static int indexOf(byte[] data, byte[] what) {
        outer:
        for (int i = 0; i + what.length <= data.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    /** The string value of one key in a flat JSON object, or null. */
    static String json(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        String v = m.group(1);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c != '\\' || i + 1 >= v.length()) {
                b.append(c);
                continue;
            }
            char e = v.charAt(++i);
            if (e == 'u' && i + 4 < v.length()) {
                b.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
            }
        }
        return b.toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c == '\n') {
                b.append("\\n");
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    static void log(String message) {
        System.out.println("[StubServer] " + message);
    }

    /**
     * The AmCodec cipher (stubs/native AmCodec.c): 16-byte blocks, a 16-round Feistel keyed by the init key,
     * PKCS#7 padding, Base64 text. decrypt answers null for anything that is not such text.
     */
    static final class Codec {
        private final long[] roundKeys = new long[16];

        Codec(byte[] key) {
            long seed = 0x6a09e667f3bcc908L;
            for (int i = 0; i < key.length; i++) {
                seed = mix(seed ^ (key[i] & 0xff)) + i;
            }
            for (int i = 0; i < 16; i++) {
                roundKeys[i] = seed = mix(seed + 0x9e3779b97f4a7c15L);
            }
        }

        private static long mix(long z) {
            z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
            z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
            return z ^ (z >>> 31);
        }

        private void block(byte[] b, int off, boolean decrypt) {
            long l = 0, r = 0, t;
            for (int i = 0; i < 8; i++) {
                l = (l << 8) | (b[off + i] & 0xff);
                r = (r << 8) | (b[off + 8 + i] & 0xff);
            }
            for (int i = 0; i < 16; i++) {
                t = r;
                r = l ^ mix(r ^ roundKeys[decrypt ? 15 - i : i]);
                l = t;
            }
            for (int i = 7; i >= 0; i--) {
                b[off + i] = (byte) r;
                b[off + 8 + i] = (byte) l;
                r >>>= 8;
                l >>>= 8;
            }
        }

        byte[] encrypt(byte[] clear) {
            int len = (clear.length / 16 + 1) * 16;
            byte[] b = Arrays.copyOf(clear, len);
            Arrays.fill(b, clear.length, len, (byte) (len - clear.length));
            for (int i = 0; i < len; i += 16) {
                block(b, i, false);
            }
            return Base64.getEncoder().encode(b);
        }

        byte[] decrypt(byte[] text) {
            byte[] b;
            try {
                b = Base64.getDecoder().decode(text);
            } catch (IllegalArgumentException e) {
                return null;
            }
            // AmCodec's own text (AtTalkServiceJSocket, RequestMessageService) has up to two filler bytes after the blocks
            b = Arrays.copyOf(b, b.length - b.length % 16);
            if (b.length == 0 || text.length % 4 != 0) {
                return null;
            }
            for (int i = 0; i < b.length; i += 16) {
                block(b, i, true);
            }
            int pad = b[b.length - 1] & 0xff;
            if (pad < 1 || pad > 16) {
                return null;
            }
            for (int i = 1; i <= pad; i++) {
                if ((b[b.length - i] & 0xff) != pad) {
                    return null;
                }
            }
            return Arrays.copyOf(b, b.length - pad);
        }
    }
}
