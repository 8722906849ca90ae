package kr.co.zalsania.attalk.service;

import android.app.Service;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.ULog;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

public class AtTalkService extends Service {
    protected String TAG = "AtTalkServiceTAG";
    protected static AtTalkService instance;
    protected HashMap<String, Integer> mapWaitResponse = new HashMap();

    protected void deleteAllChat(String roomId) {
        // One try wraps the whole loop, so an exception on any row stops the remaining rows and is
        // only logged.
        try {
            Log.d(this.TAG, "deleteAllChat roomId:" + roomId);
            ArrayList<ArrayList<String>> result = Database.instance().selectChatContentOrder(roomId);
            if (result != null && result.size() > 0) {
                int size = result.size();
                Log.d(this.TAG, "deleteAllChat roomId:" + roomId + ", loopSize:" + size);
                for (int i = 0; i < size; i++) {
                    // Column 0 holds the chat id and column 6 holds the message content.
                    ArrayList<String> item = result.get(i);
                    String chatId = (String) item.get(0);
                    String content = (String) item.get(6);
                    // The content's last '.' splits off the extension. Content with no dot yields
                    // the whole string, which never matches an image extension, so that row is
                    // skipped.
                    String ext = content.substring(content.lastIndexOf(46) + 1);
                    Log.d(this.TAG, "deleteAllChat roomId:" + roomId + ", i:" + i + ", chatId:" + chatId + ", content:" + content + ", ext:" + ext);
                    if (content.indexOf("ATTACH://") >= 0) {
                        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("webp")) {
                            File saveFileSmall = new File(getFilesDir(), "small_" + chatId + content.substring(content.lastIndexOf(46)));
                            if (saveFileSmall.exists()) {
                                saveFileSmall.delete();
                            }
                            File saveFile = new File(getFilesDir(), chatId + content.substring(content.lastIndexOf(46)));
                            if (saveFile.exists()) {
                                saveFile.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.TAG, e.getMessage(), e);
        }
    }

    protected void deleteAllImage() {
        try {
            ArrayList<ArrayList<String>> result = Database.instance().selectChatContent((String) null);
            for (int i = 0; i < result.size(); i++) {
                ArrayList<String> item = (ArrayList) result.get(i);
                // Null rows are skipped; other rows follow the same attachment and extension rule
                // as deleteAllChat.
                if (item != null) {
                    String ext = ((String) item.get(6)).substring(((String) item.get(6)).lastIndexOf(46) + 1);
                    if (((String) item.get(6)).indexOf("ATTACH://") >= 0) {
                        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("webp")) {
                            File saveFileSmall = new File(getFilesDir(), "small_" + ((String) item.get(0)) + ((String) item.get(6)).substring(((String) item.get(6)).lastIndexOf(46)));
                            if (saveFileSmall.exists()) {
                                saveFileSmall.delete();
                            }
                            File saveFile = new File(getFilesDir(), ((String) item.get(0)) + ((String) item.get(6)).substring(((String) item.get(6)).lastIndexOf(46)));
                            if (saveFile.exists()) {
                                saveFile.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(this.TAG, "deleteAllImage", e);
        }
    }

    public void recordSetting(boolean isOn) {
        if (BaseDefine.getFmcModule()) {
            // When call recording is not in use, views always get "N", whatever isOn is. Nothing
            // is sent when the FMC module is off.
            if (!BaseDefine.isUseRecordCall()) {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_RECORD_SET, "N", 0, 0);
                return;
            }
            Log.d("AtSmart", "AtTalkService recordSetting isOn:" + isOn);
            if (isOn) {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_RECORD_SET, "Y", 0, 0);
            } else {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_RECORD_SET, "N", 0, 0);
            }
        }
    }

    public void btHeadsetSetting(boolean isOn) {
        if (BaseDefine.getFmcModule()) {
            Log.d("AtSmart", "AtTalkService bloothSetting isOn:" + isOn);
            if (isOn) {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_BLOOTH_SET, "Y", 0, 0);
            } else {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_BLOOTH_SET, "N", 0, 0);
            }
        }
    }

    public void personalAgree() {
        send("PERSONALAGREE\t" + BaseDefine.getMyId() + "\tTRUE");
    }

    public void userMobileInfo() {
        // Fields are tab-separated and positional, so their order must not change. The last three
        // are fixed values.
        send("MOBILEINFO\t" + BaseDefine.getMyId() + "\t" + ("Android(" + Build.VERSION.RELEASE + ")") + "\t" + Build.MODEL + "\t" + BaseDefine.VERSION + "\tLTE\t1\tspeechQuality");
    }

    public void userStateInfo() {
        // Runs off the calling thread and hands the result to m_Handler, so the database read does
        // not block the caller.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Nothing is sent while the user id is empty.
                    if (!BaseDefine.getMyId().equals("")) {
                        int state = 1;
                        String myStateInfo = Database.instance().selectConfig("STATEINFO");
                        // A missing or empty stored state is saved as "1" and reported as state 1.
                        if (myStateInfo == null || myStateInfo.equals("")) {
                            Database.instance().updateConfig("STATEINFO", "1");
                        } else if (myStateInfo.equals("1")) {
                            state = 1;
                        } else if (myStateInfo.equals("2")) {
                            state = 2;
                        } else if (myStateInfo.equals("3")) {
                            state = 3;
                        } else if (myStateInfo.equals("4")) {
                            state = 4;
                        } else if (myStateInfo.equals("5")) {
                            state = 5;
                        } else {
                            // any other stored value is treated as state 0
                            state = 0;
                        }
                        Message msg = new Message();
                        msg.what = MessageDefine.MSG_SEND_STATE;
                        msg.obj = Integer.toString(state);
                        m_Handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    EXCEPTION(e);
                }
            }
        }).start();
    }

    public void EXCEPTION(Throwable e) {
        Log.d(this.TAG, "service exception e:" + e.toString());
    }

    public void LOG(String message, int level) {
        Log.d(this.TAG, "service log msg:" + message);
    }

    /**
     * A second call with the same message replaces the earlier id.
     */
    public void AddWaitResponse(String message, int messageId) {
        this.mapWaitResponse.put(message, messageId);
    }

    /**
     * Returns -1 when nothing is waiting for this message.
     */
    public int GetWaitResponse(String message) {
        if (this.mapWaitResponse.containsKey(message)) {
            return ((Integer) this.mapWaitResponse.get(message)).intValue();
        }
        return -1;
    }

    class Command {
        public String command;
        public ArrayList<String> param;

        public Command(String _command, ArrayList<String> _param) {
            this.command = _command;
            this.param = _param;
        }
    }

    // Queues commands and hands them to processInThread on its own thread.
    class ProcessThread extends Thread {
        /**
         * Commands run one at a time, in the order queued, on this thread only.
         */
        protected ConcurrentLinkedQueue<Command> commands = new ConcurrentLinkedQueue();

        /**
         * Constructing a ProcessThread starts it at once.
         */
        public ProcessThread() {
            start();
        }

        public void process(String command, ArrayList<String> param) {
            // The command is queued before the notify, so a woken thread finds it in the queue.
            this.commands.add(new Command(command, param));
            synchronized (this) {
                notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                if (this.commands.isEmpty()) {
                    try {
                        synchronized (this) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
                // Drains every queued command before waiting again.
                while (!this.commands.isEmpty()) {
                    Command command = (Command) this.commands.poll();
                    if (command != null) {
                        AtTalkService.this.processInThread(command.command, command.param);
                    }
                }
            }
        }
    }

    public class ServiceMessage {
        public int arg1;
        public int arg2;
        public Object obj;
        public int what;

        public ServiceMessage(int _what, Object _obj, int _arg1, int _arg2) {
            this.what = _what;
            this.obj = _obj;
            this.arg1 = _arg1;
            this.arg2 = _arg2;
        }

        public Message getMessage() {
            // Builds a new Message on each call, so one ServiceMessage can be sent more than once.
            Message msg = new Message();
            msg.what = this.what;
            msg.obj = this.obj;
            msg.arg1 = this.arg1;
            msg.arg2 = this.arg2;
            return msg;
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Clients bound to the service send their messages to it through this handler.
         */
        public Handler getServiceHandler() {
            return AtTalkService.this.m_Handler;
        }
    }
}
