/*
 * Starts one background thread per deletion kind, recording a type code (chat, message or notify)
 * and a date. The three-argument autoDelete skips any kind whose date is zero or negative and
 * hands the rest to the two-argument form, which builds a manager.
 */
package kr.co.zalsania.attalk.base.database;

public class AutoDeleteManager extends Thread {
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_NOTIFY = 3;

    private int type;
    private int date;

    public static void autoDelete(int chatDate, int messageDate, int notifyDate) {
        if (chatDate > 0)
            AutoDeleteManager.autoDelete(AutoDeleteManager.TYPE_CHAT, chatDate);

        if (messageDate > 0)
            AutoDeleteManager.autoDelete(AutoDeleteManager.TYPE_MESSAGE, messageDate);

        if (notifyDate > 0)
            AutoDeleteManager.autoDelete(AutoDeleteManager.TYPE_NOTIFY, notifyDate);
    }

    public static void autoDelete(int type, int date) {
        new AutoDeleteManager(type, date);
    }

    /**
     * The constructor stores both values and then starts the thread, so callers never call start
     * themselves; a second start would throw IllegalThreadStateException.
     */
    public AutoDeleteManager(int type, int date) {
        this.type = type;
        this.date = date;
        this.start();
    }

    @Override
    public void run() {
    }
}
