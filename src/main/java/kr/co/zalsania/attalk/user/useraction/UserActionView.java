/*
 * Wires a bar of user-action buttons found in an activity or an inflated view: talk, message, work
 * phone, mobile, secure call, voice, video, PTT and close. It hides the buttons that BaseDefine
 * flags switch off and dims those the target user cannot receive. Most clicks ask the
 * OnGetUserListener for the current user array and forward it through ServiceBinder as
 * MSG_USER_ACTION, with the action type taken from the clicked button's tag via
 * UserActionManager.getType. Mobile, talk and secure-call clicks can pass through a confirmation
 * dialog first, and voice and video open a conference screen through an activity result launcher
 * when one was obtained. ResetButtons lets the host grey out or re-evaluate the call-related
 * buttons after construction.
 */
package kr.co.zalsania.attalk.user.useraction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.OrgManager;
import kr.co.zalsania.attalk.base.util.OnSingleClickListener;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.BuddyView;
import kr.co.zalsania.attalk.user.UserDetailActivity;

/**
 * Serves as the shared click dispatcher for most buttons; the work-phone and mobile buttons get
 * their own OnSingleClickListener instances instead, so onClick never receives them.
 */
public class UserActionView implements View.OnClickListener {
    /**
     * Supplied by the hosting screen and the only source of target users; it is queried again on
     * each click and in ResetButtons rather than cached.
     */
    public interface OnGetUserListener {
        /**
         * Element 0 is read as the user id for OrgManager lookups, and the call, voice and video
         * paths also read element 1, so those paths need at least two entries. Only the
         * constructors and ResetButtons tolerate a null or empty array, by skipping their lookups.
         */
        public String[] onGetUser();
        /**
         * Invoked only by the close button; the host decides how the buttons go away.
         */
        public void CloseUserActionButtons();
    }

    protected final String TAG = "UserActionView";
    protected OnGetUserListener listener;
    /**
     * Any of these stays null when the layout lacks the id; every use outside onClick is
     * null-checked, and onClick only compares against them.
     */
    protected View btnTalk, btnMessage, btnAudio, btnVideo, btnSecureCall, btnCall, btnMobile, btnPtt;
    protected TextView tvTalkTitle, tvMessageTitle, tvMobileTitle, tvCallTitle, tvVoiceTitle, tvVideoTitle, tvSecureCallTitle, tvPttTitle;
    protected ImageButton closeUserAction;
    protected Context context;
    /**
     * Stays null when built from a View, which also leaves mcuLauncher null and isUserDetailAct
     * false.
     */
    protected ComponentActivity activity=null;
    /**
     * Set only by the activity constructor; when null, voice and video clicks send the user-action
     * message instead of opening the conference screen.
     */
    protected ActivityResultLauncher<Intent> mcuLauncher=null;
    /**
     * Holds the listener's class name, which is only written to the log.
     */
    protected String getListenerClass = null;
    /**
     * When true, buttons disabled for a missing number or for targeting oneself are also removed
     * from the layout, not just dimmed.
     */
    protected boolean isUserDetailAct = false;

    /**
     * Binds against the activity's own layout. All flag checks run after the views are found, and
     * the per-user dimming runs last so it acts on the final set of buttons.
     */
    public UserActionView(ComponentActivity activity, OnGetUserListener listener, ServiceBinder binder) {
        this.listener = listener;
        this.activity = activity;
        this.context = activity;
        // The listener must be non-null here.
        getListenerClass = listener.getClass().getName();
        Log.d("AtSmart", "userActionView create struc1 getListenerClass:"+getListenerClass);
        if(this.activity != null) {
            // The detail screen and its subclasses count as the detail screen.
            if (this.activity instanceof UserDetailActivity) {
                isUserDetailAct = true;
            }
        }
        // Kept for onClick; if the manager returns null, voice and video fall back to the plain
        // message.
        mcuLauncher = UserActionManager.getInstance().getLauncher(this.activity, binder);
        btnCall = activity.findViewById(R.id.btn_call);
        if(btnCall!=null) {
            // Work-phone clicks skip onClick and any confirmation; the button's tag alone decides
            // the action type sent with the users.
            btnCall.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Log.d("AtSmart", "UserActionView tree popup single click1");
                    String[] users = listener.onGetUser();
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String) view.getTag()), 0);
                }
            });
        }
        tvMobileTitle = activity.findViewById(R.id.tv_mobile_title);
        if(tvMobileTitle != null){
            // The mobile label is reset to the default text on every construction, whatever the
            // layout holds.
            tvMobileTitle.setText(R.string.useraction_menu_mobile_title_by_default);
        }
        btnMobile = activity.findViewById(R.id.btn_mobile);
        if(btnMobile != null) {
            btnMobile.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Log.d("AtSmart", "UserActionView tree popup single click2");
                    // The array is read once at tap time and captured by the positive listener, so
                    // confirming later sends the list as it was when the button was tapped.
                    String[] users = listener.onGetUser();
                    if(BaseDefine.getUseDialogMenu()) {
                        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String) view.getTag()), 0);
                                dialog.dismiss();
                            }
                        };
                        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(UserActionView.this.activity, android.R.style.Theme_DeviceDefault_Light_Dialog));
                        // Not cancelable, so back or an outside touch cannot close it; only the
                        // positive button sends the action, and both buttons dismiss it.
                        ad.setTitle("휴대전화").setMessage("통화를 시작 하시겠습니까?").setPositiveButton("확인", posListener).setNegativeButton("취소", negListener).setCancelable(false).show();
                    } else {
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String) view.getTag()), 0);
                    }
                }
            });
        }
        // Secure call, talk, message, voice, video, PTT and close all share onClick, which tells
        // them apart by identity.
        btnSecureCall = activity.findViewById(R.id.btn_secure_call);
        if(btnSecureCall != null) {
            btnSecureCall.setOnClickListener(this);
        }
        btnTalk = activity.findViewById(R.id.btn_talk);
        if(btnTalk != null) {
            btnTalk.setOnClickListener(this);
        }
        btnMessage = activity.findViewById(R.id.btn_message);
        if(btnMessage != null) {
            btnMessage.setOnClickListener(this);
        }
        tvMessageTitle = activity.findViewById(R.id.tv_message_title);
        tvTalkTitle = activity.findViewById(R.id.tv_talk_title);
        if(tvTalkTitle != null) {
            // A null custom title leaves the layout's own label in place.
            String title = BaseDefine.getCustomActionViewTitleByTalk();
            if(title != null){
                tvTalkTitle.setText(title);
            }
        }
        // With broadcast messages on, the message button is relabelled and shown only when the
        // listener is a BuddyView. The tab and permission check further down runs later and can
        // still hide it.
        if(BaseDefine.getUseBroadcastMessage()) {
            if (tvMessageTitle != null) {
                tvMessageTitle.setText(R.string.menu_broadcast_message);
            }
            if (btnMessage != null) {
                if (listener instanceof BuddyView) {
                    btnMessage.setVisibility(View.VISIBLE);
                } else {
                    btnMessage.setVisibility(View.GONE);
                }
            }
        } else {
            if(tvMessageTitle != null) {
                tvMessageTitle.setText(R.string.menu_message);
            }
            if(btnMessage != null) {
                btnMessage.setVisibility(View.VISIBLE);
            }
        }
        btnAudio = activity.findViewById(R.id.btn_voice);
        if(btnAudio != null) {
            btnAudio.setOnClickListener(this);
        }
        btnVideo = activity.findViewById(R.id.btn_video);
        if(btnVideo != null) {
            btnVideo.setOnClickListener(this);
        }
        closeUserAction = activity.findViewById(R.id.closeUserAction);
        if(closeUserAction!=null)
            closeUserAction.setOnClickListener(this);
        // Each disabled feature hides its button with GONE so the remaining buttons close up;
        // these checks only hide and never show, so a button hidden here stays hidden.
        if(!BaseDefine.getUseChattingTab()){
            if(btnTalk != null) {
                btnTalk.setVisibility(View.GONE);
            }
        }
        // Message needs both the tab flag and write authority; missing either one hides it.
        if(!BaseDefine.getUseMessageTab() || !BaseDefine.getAuthWriteMessage()){
            if(btnMessage != null) {
                btnMessage.setVisibility(View.GONE);
            }
        }
        if(!BaseDefine.isUseAudioConference()){
            if(btnAudio != null) {
                btnAudio.setVisibility(View.GONE);
            }
        }
        if(!BaseDefine.isUseVideoConference()){
            if(btnVideo != null) {
                btnVideo.setVisibility(View.GONE);
            }
        }
        if(!BaseDefine.getUseMobileIcon()){
            if(btnMobile != null) {
                btnMobile.setVisibility(View.GONE);
            }
        }
        if(!BaseDefine.getUseSecureCallIcon()){
            if(btnSecureCall != null) {
                btnSecureCall.setVisibility(View.GONE);
            }
        }
        if(!BaseDefine.isUseWorkPhoneIcon()){
            if(btnCall != null) {
                btnCall.setVisibility(View.GONE);
            }
        }
        // PTT is looked up only after the other flag checks and carries its own flag check.
        btnPtt = activity.findViewById(R.id.btn_ptt);
        if(btnPtt!=null) {
            btnPtt.setOnClickListener(this);
            if(!BaseDefine.getUsePopupMenuPTT()) {
                btnPtt.setVisibility(View.GONE);
            }
        }
        // The listener is asked again here for the user whose data decides dimming; with a null or
        // empty array no button is dimmed.
        String[] users = listener.onGetUser();
        String phone;
        if(users != null && users.length>0) {
            // The field index used for the phone lookup depends on SET_COMPANY, while the mobile
            // lookup always uses the same index.
            if (BaseDefine.SET_COMPANY != 35) {
                phone = OrgManager.getInstance().getUserInfo(users[0], 4);
            } else {
                phone = OrgManager.getInstance().getUserInfo(users[0], 5);
            }
            String mobile = OrgManager.getInstance().getUserInfo(users[0],6);
            Log.d(TAG, "userActionView create1 phone:" + phone + ", mobile:" + mobile);
            Log.d(TAG, "users.length:" + users.length+", userId:"+BaseDefine.getMyId());
            // Example: users = {""} or {own id} disables the call button, but {own id, x} does not
            // pass, because the length must be exactly 1.
            if ((users.length == 1) && (users[0].isEmpty() || StringUtil.isMe(users[0]))) {
                if (btnCall != null) {
                    btnCall.setEnabled(false);
                    btnCall.setAlpha(0.3f);
                    if (isUserDetailAct) {
                        btnCall.setVisibility(View.GONE);
                    }
                }
            }
            // The dimming steps are cumulative and none re-enables, so a button dimmed by the self
            // check stays dimmed even when a phone value exists.
            if (phone == null || phone.isEmpty()) {
                if (btnCall != null) {
                    btnCall.setEnabled(false);
                    btnCall.setAlpha(0.3f);
                    if (isUserDetailAct) btnCall.setVisibility(View.GONE);
                }
            }
            // A private-mobile user dims the mobile button whatever number is stored; for other
            // users only an empty number decides.
            if (BaseDefine.isPrivateMobileUser(users[0])) {
                if (btnMobile != null) {
                    btnMobile.setEnabled(false);
                    btnMobile.setAlpha(0.3f);
                    if (isUserDetailAct) btnMobile.setVisibility(View.GONE);
                }
            } else {
                // 전화번호가 없는 경우
                if (mobile == null || mobile.isEmpty()) {
                    if (btnMobile != null) {
                        btnMobile.setEnabled(false);
                        btnMobile.setAlpha(0.3f);
                        if (isUserDetailAct) btnMobile.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Binds against an inflated view. Because no activity is stored, mcuLauncher stays null and
     * confirmation dialogs take their theme context from the view.
     */
    public UserActionView(View view, OnGetUserListener listener) {
        this.listener = listener;
        this.context = view.getContext();
        getListenerClass = listener.getClass().getName();
        Log.d("AtSmart", "userActionView create struc2, getListenerClass:"+getListenerClass);
        btnCall = view.findViewById(R.id.btn_call);
        if(btnCall!=null){
            btnCall.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Log.d("AtSmart", "UserActionView tree popup single click3");
                    String[] users = listener.onGetUser();
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String) view.getTag()), 0);
                }
            });
        }
        tvMobileTitle = view.findViewById(R.id.tv_mobile_title);
        if(tvMobileTitle != null){
            tvMobileTitle.setText(R.string.useraction_menu_mobile_title_by_default);
        }
        btnMobile = view.findViewById(R.id.btn_mobile);
        if(btnMobile != null) {
            btnMobile.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Log.d("AtSmart", "UserActionView tree popup single click4");
                    String[] users = listener.onGetUser();
                    if(BaseDefine.getUseDialogMenu()) {
                        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String) v.getTag()), 0);
                                dialog.dismiss();
                            }
                        };
                        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        // Uses the constructor's view parameter for the dialog context, not the
                        // clicked view v.
                        AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog));
                        ad.setTitle("휴대전화").setMessage("통화를 시작 하시겠습니까?").setPositiveButton("확인", posListener).setNegativeButton("취소", negListener).setCancelable(false).show();
                    } else {
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String) v.getTag()), 0);
                    }
                }
            });
        }
        btnSecureCall = view.findViewById(R.id.btn_secure_call);
        if(btnSecureCall!=null) {
            btnSecureCall.setOnClickListener(this);
        }
        btnTalk = view.findViewById(R.id.btn_talk);
        if(btnTalk!=null) {
            btnTalk.setOnClickListener(this);
        }
        btnMessage = view.findViewById(R.id.btn_message);
        if(btnMessage!=null) {
            btnMessage.setOnClickListener(this);
        }
        tvMessageTitle = view.findViewById(R.id.tv_message_title);
        tvTalkTitle = view.findViewById(R.id.tv_talk_title);
        if(tvTalkTitle != null) {
            String title = BaseDefine.getCustomActionViewTitleByTalk();
            if(title != null){
                tvTalkTitle.setText(title);
            }
        }
        if(BaseDefine.getUseBroadcastMessage()) {
            if (tvMessageTitle != null) {
                tvMessageTitle.setText(R.string.menu_broadcast_message);
            }
            if (btnMessage != null) {
                if (listener instanceof BuddyView) {
                    btnMessage.setVisibility(View.VISIBLE);
                } else {
                    btnMessage.setVisibility(View.GONE);
                }
            }
        } else {
            if(tvMessageTitle != null) {
                tvMessageTitle.setText(R.string.menu_message);
            }
            if(btnMessage != null) {
                btnMessage.setVisibility(View.VISIBLE);
            }
        }
        btnAudio = view.findViewById(R.id.btn_voice);
        if(btnAudio!=null) {
            btnAudio.setOnClickListener(this);
        }
        btnVideo = view.findViewById(R.id.btn_video);
        if(btnVideo!=null) {
            btnVideo.setOnClickListener(this);
        }
        closeUserAction = view.findViewById(R.id.closeUserAction);
        if(closeUserAction!=null)
            closeUserAction.setOnClickListener(this);
        // As in the activity constructor, the flag checks skip any button the layout lacks.
        if(!BaseDefine.getUseChattingTab()){
            if(btnTalk != null) btnTalk.setVisibility(View.GONE);
        }
        if(!BaseDefine.getUseMessageTab() || !BaseDefine.getAuthWriteMessage()){
            if(btnMessage != null) btnMessage.setVisibility(View.GONE);
        }
        if(!BaseDefine.isUseAudioConference()){
            if(btnAudio != null) btnAudio.setVisibility(View.GONE);
        }
        if(!BaseDefine.isUseVideoConference()){
            if(btnVideo != null) btnVideo.setVisibility(View.GONE);
        }
        if(!BaseDefine.getUseMobileIcon()){
            if(btnMobile != null) btnMobile.setVisibility(View.GONE);
        }
        if(!BaseDefine.getUseSecureCallIcon()){
            if(btnSecureCall != null) btnSecureCall.setVisibility(View.GONE);
        }
        if(!BaseDefine.isUseWorkPhoneIcon()){
            if(btnCall != null) btnCall.setVisibility(View.GONE);
        }
        btnPtt = view.findViewById(R.id.btn_ptt);
        if(btnPtt!=null) {
            btnPtt.setOnClickListener(this);
            if(!BaseDefine.getUsePopupMenuPTT()) {
                btnPtt.setVisibility(View.GONE);
            }
        }
        // Repeats the per-user dimming of the activity constructor with a different self check:
        // StringUtil.isMe is not consulted here.
        String[] users = listener.onGetUser();
        if(users != null && users.length>0) {
            String phone;
            if (BaseDefine.SET_COMPANY != 35) {
                phone = OrgManager.getInstance().getUserInfo(users[0], 4);
            } else {
                phone = OrgManager.getInstance().getUserInfo(users[0], 5);
            }
            String mobile = OrgManager.getInstance().getUserInfo(users[0],6);
            // Only a two-entry array with an empty first entry dims the call button here;
            // isUserDetailAct is always false in this constructor, so no button is hidden, only
            // dimmed.
            if (users.length==2 && users[0].isEmpty()) {
                if (btnCall != null) {
                    btnCall.setEnabled(false);
                    btnCall.setAlpha(0.3f);
                    if(isUserDetailAct) btnCall.setVisibility(View.GONE);
                }
            }
            if (phone == null || phone.isEmpty()) {
                if (btnCall != null) {
                    btnCall.setEnabled(false);
                    btnCall.setAlpha(0.3f);
                }
            }
            if (BaseDefine.isPrivateMobileUser(users[0])) {
                if (btnMobile != null) {
                    btnMobile.setEnabled(false);
                    btnMobile.setAlpha(0.3f);
                }
            } else {
                if (mobile == null || mobile.isEmpty()) {
                    if (btnMobile != null) {
                        btnMobile.setEnabled(false);
                        btnMobile.setAlpha(0.3f);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Log.d("userActionView", "Capture : " + listener);
        if (listener == null) {
            return;
        }

        String[] users;

        if(view.equals(btnSecureCall)){
            users = listener.onGetUser();
            // Example: users = {"a,b", "x"} splits into two ids, so a toast refuses the secure
            // call, while {"a", "x"} proceeds; arrays whose length is not 2 skip this guard.
            if(users.length == 2 && users[0].split(",").length > 1){
                Toast.makeText(context, context.getResources().getText(R.string.ptt_call_only_one), Toast.LENGTH_SHORT).show();
            } else {
                // Falls back to the clicked view's context when the instance was built from a
                // View.
                Context fac_context = (activity == null)? view.getContext():activity;
                // If either talk confirmation string resource is empty the call goes out at once;
                // otherwise the dialog flag decides whether the call_confirm texts are shown
                // first.
                if(fac_context.getString(kr.co.zalsania.attalk.user.R.string.talk_confirm_title).isEmpty() || fac_context.getString(kr.co.zalsania.attalk.user.R.string.talk_confirm_message).isEmpty()){
                    call(users, (String) view.getTag());
                } else {
                    if(BaseDefine.getUseDialogMenu()) {
                        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                call(users, (String) view.getTag());
                                dialog.dismiss();
                            }
                        };
                        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog));
                        ad.setTitle(fac_context.getString(kr.co.zalsania.attalk.user.R.string.call_confirm_title)).setMessage(fac_context.getString(kr.co.zalsania.attalk.user.R.string.call_confirm_message)).setPositiveButton("확인", posListener).setNegativeButton("취소", negListener).setCancelable(false).show();
                    } else {
                        call(users, (String) view.getTag());
                    }
                }
            }
        } else if (view == btnTalk) {
            // The activity and context checks only log; the branch continues either way.
            users = listener.onGetUser();
            if(activity==null){
                Log.d("AtSmart", "UserActionView click talk, act null");
            } else {
                if (view.getContext() == null) {
                    Log.d("AtSmart", "UserActionView click talk, view.getContext null");
                }
            }
            // Uses the same rule as the secure-call branch: empty talk confirmation texts or a
            // switched-off dialog flag open the talk directly.
            Context fac_context = (activity == null)? view.getContext():activity;
            if(fac_context.getString(kr.co.zalsania.attalk.user.R.string.talk_confirm_title).isEmpty() || fac_context.getString(kr.co.zalsania.attalk.user.R.string.talk_confirm_message).isEmpty()){
                openTalk(users, (String) view.getTag());
            } else {
                if(BaseDefine.getUseDialogMenu()) {
                    DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openTalk(users, (String) view.getTag());
                            dialog.dismiss();
                        }
                    };
                    DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog));
                    ad.setTitle(fac_context.getString(kr.co.zalsania.attalk.user.R.string.talk_confirm_title)).setMessage(fac_context.getString(kr.co.zalsania.attalk.user.R.string.talk_confirm_message)).setPositiveButton(fac_context.getString(R.string.ok), posListener).setNegativeButton("취소", negListener).setCancelable(false).show();
                } else {
                    openTalk(users, (String) view.getTag());
                }
            }
        } else if (view == btnMessage) {
            users = listener.onGetUser();
            // Message and PTT send straight away with no confirmation.
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String) view.getTag()), 0);
        } else if (view == btnAudio) {
            users = listener.onGetUser();
            if (mcuLauncher != null) {
                // Voice and video differ only in the first argument, 30 for voice and 4 for video;
                // both read users[0] and users[1].
                UserActionManager.getInstance().openCreateMCU(30, users[0], users[1], mcuLauncher);
            } else {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String) view.getTag()), 0);
            }
        } else if (view == btnVideo) {
            users = listener.onGetUser();
            if (mcuLauncher != null) {
                UserActionManager.getInstance().openCreateMCU(4, users[0], users[1], mcuLauncher);
            } else {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String) view.getTag()), 0);
            }
        } else if(view.equals(btnPtt)){
            users = listener.onGetUser();
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users , UserActionManager.getType((String) view.getTag()), 0);
        } else if (view == closeUserAction){
            // This class never changes its own visibility; closing is left to the host.
            listener.CloseUserActionButtons();
        }
    }

    /**
     * Protected and overridable; by default it sends the users unchanged with the type mapped from
     * the tag.
     */
    protected void openTalk(String[] users,String tag){
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType(tag), 0);
    }

    /**
     * Builds a three-entry payload of users[0], users[1] and the field-3 lookup for users[0],
     * dropping any further entries. Example: {"u1", "u2"} with nothing stored sends {"u1", "u2",
     * ""}, because a null lookup becomes an empty string.
     */
    protected void call(String[] users,String tag){
        String phone = OrgManager.getInstance().getUserInfo(users[0], 3);
        String[] params = {users[0], users[1], phone};
        if(params[2] == null) params[2] = "";
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, params, UserActionManager.getType(tag), 0);
    }

    /**
     * With true, it dims the call, mobile and secure-call buttons without touching visibility or
     * the other buttons. With false, it re-evaluates call and mobile from fresh user data and
     * re-enables voice, video and secure call, which also undoes an earlier true. Visibility set
     * by the constructors is never changed here.
     */
    public void ResetButtons(boolean bresetbuttins) {
        Log.d("ResetButtons", "ResetButtons : " + bresetbuttins);
        if(bresetbuttins){
            if (btnCall != null) {
                btnCall.setEnabled(false);
                btnCall.setAlpha(0.3f);
            }
            if (btnMobile != null) {
                btnMobile.setEnabled(false);
                btnMobile.setAlpha(0.3f);
            }
            if (btnSecureCall != null) {
                btnSecureCall.setEnabled(false);
                btnSecureCall.setAlpha(0.3f);
            }
        } else {
            if (btnCall != null) {
                // The users are fetched again so the result matches the host's current selection.
                String[] users = listener.onGetUser();
                if(users != null && users.length>0) {
                    String phone;
                    if (BaseDefine.SET_COMPANY != 35) {
                        phone = OrgManager.getInstance().getUserInfo(users[0], 4);
                    } else {
                        phone = OrgManager.getInstance().getUserInfo(users[0], 5);
                    }
                    Log.d("UserActionView", "create3 user length : " + users.length);
                    Log.d("UserActionView", users[0]);
                    Log.d("UserActionView", "isMe : " + StringUtil.isMe(users[0]));
                    Log.d("UserActionView", "btnCall : " + btnCall);
                    // Unlike the activity constructor, this self check needs more than one entry:
                    // {own id, x} dims the call button, while {own id} falls through to the phone
                    // check.
                    if ((users.length > 1) && StringUtil.isMe(users[0])) {
                        if (btnCall != null) {
                            Log.d("UserActionView", "userActionView create3 phone2:" + phone);
                            btnCall.setEnabled(false);
                            btnCall.setAlpha(0.3f);
                        }
                    } else if(phone != null && !phone.isEmpty()){
                        Log.d("UserActionView", "userActionView create3 phone1:" + phone);
                        if (btnCall != null) {
                            Log.d("UserActionView", "userActionView create3 phone2:" + phone);
                            btnCall.setEnabled(true);
                            btnCall.setAlpha(1.0f);
                        } else {
                            Log.d("UserActionView", "userActionView create3 phone3:" + phone);
                        }
                    } else {
                        Log.d("UserActionView", "userActionView create3 phone4:" + phone);
                        if (btnCall != null) {
                            Log.d("UserActionView", "userActionView create3 phone5:" + phone);
                            btnCall.setEnabled(false);
                            btnCall.setAlpha(0.3f);
                        } else {
                            Log.d("UserActionView", "userActionView create3 phone6:" + phone);
                        }
                    }
                }
            }
            // A private-mobile user or a missing mobile number disables the button; otherwise a
            // mobile number enables it.
            if (btnMobile != null) {
                String[] users = listener.onGetUser();
                if(users != null && users.length>0) {
                    String mobile = OrgManager.getInstance().getUserInfo(users[0], 6);
                    // A private-mobile user is dimmed even when a mobile number exists, as in the
                    // constructors.
                    if (BaseDefine.isPrivateMobileUser(users[0]) || mobile == null || mobile.isEmpty()) {
                        if (btnMobile != null) {
                            btnMobile.setEnabled(false);
                            btnMobile.setAlpha(0.3f);
                        }
                    } else {
                        if (btnMobile != null) {
                            btnMobile.setEnabled(true);
                            btnMobile.setAlpha(1.0f);
                        }
                    }
                }
            }
            // Voice, video and secure call have no per-user condition, so they are simply restored
            // to full opacity and enabled.
            if (btnAudio != null) {
                btnAudio.setEnabled(true);
                btnAudio.setAlpha(1.0f);
            }
            if (btnVideo != null) {
                btnVideo.setEnabled(true);
                btnVideo.setAlpha(1.0f);
            }
            if (btnSecureCall != null) {
                btnSecureCall.setEnabled(true);
                btnSecureCall.setAlpha(1.0f);
            }
        }
    }
}
