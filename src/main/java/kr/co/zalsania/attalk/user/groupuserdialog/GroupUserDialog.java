/*
 * Activity that lists the members of a chat room with their mobile on/off status. onCreate reads
 * comma-separated ids and names from the intent, binds the adapter to an empty list and starts a
 * thread that runs run(). run() builds a socket whose connect callback requests USERSTATUS for
 * those ids. The first USERSTATUS reply is posted as message 1000 to customHandler on the main
 * looper, which pairs each status with the id and name at the same position, fills the list, caps
 * the list height and refreshes. Row clicks come back as message 2000. statusSocket and destroyed
 * are shared with onDestroy under the activity's lock.
 */
package kr.co.zalsania.attalk.user.groupuserdialog;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.database.OrgManager;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.service.AtTalkServiceSocket;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.custom.SoltaToProtocol;

public class GroupUserDialog extends MessengerActivityWithServiceBinder implements Runnable, View.OnClickListener {
    protected static final String TAG = "GroupUserDialog";
    protected GroupUserAdapter adapter;
    protected ArrayList<GroupUser> list;
    protected AmCodec codec;
    protected Thread thread;
    /**
     * Comma-separated user ids from the "UserIds" extra. They are sent verbatim in the status
     * request and split by position when the reply is handled.
     */
    protected String ids;
    /**
     * Comma-separated names from the "UserNames" extra, in the same order as ids.
     */
    public String explain;
    protected String roomId;
    protected boolean isDeleteRoom = false;
    protected ListView listview;
    /**
     * Ensures that only the first USERSTATUS reply is posted to the handler, even if the server
     * sends more.
     */
    protected AtomicBoolean isFirst = new AtomicBoolean(true);
    protected LinearLayout topLayout;
    protected ImageView svgPeopleAdd;
    protected Button btnResign;
    protected Button btnMandate;
    protected TextView tvMembers;
    protected TextView tvTitle;

    protected Context context;

    /**
     * Read and written only inside synchronized (this), together with destroyed.
     */
    private AtTalkServiceSocket statusSocket;
    private boolean destroyed;

    /**
     * The handler runs on the main looper, so list and adapter change only on the UI thread even
     * though the reply arrives on the socket's side.
     */
    public Handler customHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1000) {
                    String statusString = (String) msg.obj;
                    // The first '#'-separated piece is skipped because the loop starts at 1. Each
                    // later piece is "id:STATE", and piece i maps to idsTemp[i-1] and
                    // namesTemp[i-1], so the reply must follow the request order. For example,
                    // with ids "a,b" and pieces "a:ON" and "b:OFF", a is shown as on and b as off.
                    String userStatus[] = statusString.split("#");
                    String idsTemp[] = ids.split(",");
                    String namesTemp[] = GroupUserDialog.this.explain.split(",");
                    int len = userStatus.length;
                    for (int i = 1; i < len; i++) {
                        String keyVal[] = userStatus[i].split(":");
                        // A piece without a colon adds no row, but it still uses up its index, so
                        // later pieces stay aligned with ids.
                        if (keyVal.length < 2)
                            continue;

                        String position = OrgManager.getInstance().getUserInfo(keyVal[0], 3);
                        String status = "";

                        // The OrgManager value for the id, when present, goes in front of the
                        // status text, followed by a space.
                        if(position!=null)
                            status = position+" ";

                        // States other than ON or OFF add no row.
                        if (keyVal[1].equals("ON")) {
                            Log.d(TAG, "AddOn : "+idsTemp[i - 1]);
                            status += getString(R.string.mobileOn);
                            list.add(new GroupUser(idsTemp[i - 1], namesTemp[i - 1], R.drawable.icon_mobile_on, status, false));
                        } else if (keyVal[1].equals("OFF")) {
                            Log.d(TAG, "AddOff : "+idsTemp[i - 1]);
                            status += getString(R.string.mobileOff);
                            list.add(new GroupUser(idsTemp[i - 1], namesTemp[i - 1], R.drawable.icon_mobile_off, status, false));
                        }
                    }

                    int len2 = adapter.getCount();
                    // Each row is counted as 70dp, converted to pixels. Once the total reaches the
                    // display height minus 120dp, the list is fixed at that height and scrolls.
                    // For example, ten rows (700dp) on an 800dp display give a limit of 680dp, so
                    // the list is set to 680dp. Below the limit, the layout params are left
                    // untouched.
                    int maxHeight = ResourceDefine.dipToPx(70) * len2;
                    int minHeight = ResourceDefine.dipToPx(120);
                    int calc = ResourceDefine.getDisplayHeight(GroupUserDialog.this) - minHeight;

                    if (maxHeight >= calc) { // Scrolling
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calc);
                        listview.setLayoutParams(params2);
                        Log.d(TAG, "[CustomDialog] overSize maxHeight:" + maxHeight + ", calc:" + calc);
                    }
                    // Needed because rows were added to list directly rather than through the
                    // adapter.
                    adapter.refresh();
                    Log.d(TAG, "[CustomDialog] item size:" + adapter.getCount() + ", dip:" + ResourceDefine.dipToPx(70) + ", display h:" + ResourceDefine.getDisplayHeight(GroupUserDialog.this) + ", calc:" + calc + ", maxHeight:" + maxHeight + ", minHeight:" + minHeight);
                } else if (msg.what == 2000) {
                    String pk_id = (String) msg.obj;
                    // Only a non-empty id sends "USER_DETAIL\t<id>" to the service through the
                    // binder, and only then is the dialog closed.
                    if (pk_id != null && !pk_id.isEmpty()) {
                        binder.sendMessageToService(MessageDefine.MSG_SEND, "USER_DETAIL\t" + pk_id, 0, 0);
                        Log.d("AtSmart", "GroupUserDialog request detail id:" + pk_id);
                        finish();
                    }

                } else {
                    super.handleMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_user_dialog);

        if (Build.VERSION.SDK_INT != 26)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Names and ids must list the same users in the same order, because the status handler
        // pairs them by index.
        if (getIntent() != null) {
            this.explain = getIntent().getStringExtra("UserNames");
            this.ids = getIntent().getStringExtra("UserIds");
            this.roomId = getIntent().getStringExtra("RoomId");
            this.isDeleteRoom = getIntent().getBooleanExtra("isDeleteRoom", false);
        }

        ///[START.layout_root]
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        topLayout.setOnClickListener(this);
        //[END.layout_root]

        ///[START.toolbar]
        tvTitle = (TextView) findViewById(R.id.custom_title_count);
        // The member count comes from the names string, not the loaded list, so it appears before
        // any status arrives.
        int count = StringUtil.getChatRoomCount(this.explain);
        tvTitle.setText(getString(R.string.userslist));
        tvTitle.setTypeface(Font.getFontTypeBold());

        tvMembers = (TextView) findViewById(R.id.custom_title_members);
        tvMembers.setText(count+getString(R.string.people));

        svgPeopleAdd = (ImageView) findViewById(R.id.custom_title_people_add);
        svgPeopleAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK to the caller and closes; the caller decides what happens
                // next.
                setResult(RESULT_OK);
                finish();
            }
        });
        ///[END.toolbar]

        ///[START.listview]
        listview = (ListView) findViewById(R.id.listView);
        list = new ArrayList<>();
        //[END.listview]

        btnResign = findViewById(R.id.btn_resign);
        btnResign.setOnClickListener(this);
        btnMandate = findViewById(R.id.btn_mandate);
        btnMandate.setOnClickListener(this);

        // Both buttons start hidden, and their clicks only log.
        btnResign.setVisibility(View.INVISIBLE);
        btnMandate.setVisibility(View.INVISIBLE);

        // "ReadUserIds" is optional; when it is absent, the adapter receives null and shows no
        // read labels.
        String readUserIds = getIntent().getStringExtra("ReadUserIds");
        String[] readUserId = null;
        if(readUserIds != null)
            readUserId = readUserIds.split(",");
        adapter = new GroupUserAdapter(this, R.layout.group_user_item, list, customHandler, readUserId);

        listview.setAdapter(adapter);

        codec = new AmCodec();


        // run() creates the status socket on this separate thread instead of the main thread.
        thread = new Thread(GroupUserDialog.this);
        thread.start();
    }

    @Override
    public void addFilters() {
    }

    @Override
    public boolean isStatusBarTextWhite() { return false; }

    @Override
    public String getStatusColor() {
        return "#FFFFFFFF";
    }

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Shares the lock with the end of run(): whichever side runs second closes the socket. A
        // socket stored after destroy is closed at once, and one stored before is closed here.
        synchronized (this) {
            destroyed = true;
            if (statusSocket != null)
                statusSocket.close();
        }
        super.onDestroy();
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void run() {

        // The port string must parse as an int. A SoltaToProtocol is passed only when
        // getUseSoltaTo is true; otherwise null is passed.
        AtTalkServiceSocket socket = new AtTalkServiceSocket(BaseDefine.getServerIp(), Integer.parseInt(BaseDefine.getServerPort()), new AtTalkServiceSocket.AtTalkServiceSocketListner() {
            @Override
            public void onConnect(AtTalkServiceSocket socket) {
                socket.send("USERSTATUS\t" + GroupUserDialog.this.ids);
            }

            @Override
            public void onReceive(String message, AtTalkServiceSocket socket) {
                // A "WhoAU?" from the server is answered by sending the same status request again.
                if (message.equals("WhoAU?")) {
                    socket.send("USERSTATUS\t" + GroupUserDialog.this.ids);
                } else if (message.startsWith("USERSTATUS")) {
                    // Only the first USERSTATUS reply reaches the handler, but every USERSTATUS
                    // reply closes the socket.
                    if (isFirst.get()) {
                        isFirst.set(false);

                        Message msg = customHandler.obtainMessage(1000, null);
                        msg.obj = message;
                        customHandler.sendMessage(msg);
                    }
                    socket.close();
                }
            }

            @Override
            public void onDisconnect(AtTalkServiceSocket socket) {
            }
        }, BaseDefine.getUseSoltaTo(getApplicationContext()) ? new SoltaToProtocol(this) : null);
        synchronized (this) {
            statusSocket = socket;
            if (destroyed)
                socket.close();
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the root layout, the area around the dialog content, closes the dialog.
        if(view.equals(topLayout))
            finish();
        else if(view==btnResign) {
            Log.d(TAG, "click resign");
        }
        else if(view==btnMandate) {
            Log.d(TAG, "click mandate");
        }
    }
}
