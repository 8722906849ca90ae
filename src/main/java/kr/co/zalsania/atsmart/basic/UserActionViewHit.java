/*
 * Adapts the shared user action bar for the Hit screens. Every constructor hides the message and
 * video buttons, and the info-string constructor can also hide the talk button. Clicks become
 * MSG_USER_ACTION messages sent through ServiceBinder, with the users read from the listener at
 * click time. ResetButtons enables or dims each button from the selected user's organisation data.
 * Secure call and talk ask for confirmation first; message and push-talk send at once.
 */
package kr.co.zalsania.atsmart.basic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.OrgManager;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;
import kr.co.zalsania.attalk.user.useraction.UserActionView;

public class UserActionViewHit extends UserActionView {

    public UserActionViewHit(ComponentActivity activity, UserActionView.OnGetUserListener listener, ServiceBinder serverBinder) {
        super(activity, listener, serverBinder);
        // The null checks let layouts that lack these buttons work. The hidden buttons stay GONE
        // because ResetButtons changes only enabled state and alpha.
        if(btnMessage != null) btnMessage.setVisibility(View.GONE);
        if(btnVideo != null) btnVideo.setVisibility(View.GONE);
    }

    public UserActionViewHit(View view, OnGetUserListener listener) {
        super(view, listener);
        if(btnMessage != null) btnMessage.setVisibility(View.GONE);
        if(btnVideo != null) btnVideo.setVisibility(View.GONE);
    }

    public UserActionViewHit(ComponentActivity activity, UserActionView.OnGetUserListener listener, ServiceBinder serverBinder, String info) {
        super(activity, listener, serverBinder);

        if(btnMessage != null) btnMessage.setVisibility(View.GONE);
        if(btnVideo != null) btnVideo.setVisibility(View.GONE);

        // info must be non-null and is split on '#'. When it has at least 24 fields and field 23
        // is "0", the talk button is disabled, dimmed and hidden. A record with fewer fields
        // leaves the button as it is.
        String[] infoArr = info.split("#");
        if(infoArr.length > 23 ){
            if(infoArr[23].equals("0")){
                btnTalk.setEnabled(false);
                btnTalk.setAlpha(0.3f);
                btnTalk.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(final View view) {
        // Without a listener the selected users cannot be fetched, so every click is ignored.
        if(listener != null) {
            // 보안 통화
            if(view.equals(btnSecureCall)) {
                final String[] users = listener.onGetUser();
                // users[0] holds the target ids joined by commas. For example, {"a,b", "x"} splits
                // into two ids, so a toast is shown and no dialog opens. This check runs only when
                // the array has exactly two entries.
                if(users.length == 2) {
                    if(users[0].split(",").length > 1) {// 다자에 통화를 걸려고 했을 경우
                        Toast.makeText(context,context.getResources().getText(kr.co.zalsania.attalk.resource.R.string.ptt_call_only_one),Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The dialog uses the clicked view's context with the device default light dialog
                // theme. setCancelable(false) keeps back presses and outside taps from closing it,
                // so only the two buttons do.
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog));
                alert_confirm.setTitle("대화");
                alert_confirm.setMessage("대화를 시작 하시겠습니까?").setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            // 확인 버튼 클릭시 동작
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The phone number comes from org field 3 of the first user, with
                                // null turned into an empty string. It is looked up only after
                                // confirmation.
                                String[] args = new String[]{users[0], users[1], ""};
                                String phone = OrgManager.getInstance().getUserInfo(users[0], 3);
                                if(phone == null) phone = "";
                                args[2] = phone;
                                // The action subtype is UserActionManager.getType of the view's
                                // tag, so each button's tag string selects what the manager does.
                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, args, UserActionManager.getType((String)view.getTag()), 0);
                                dialog.dismiss();
                            }
                        })
                        // 취소 버튼 클릭시 닫기만 함
                        .setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).show();
            }
            // 대화
            else if (view == btnTalk) {
                final String[] users = listener.onGetUser();
                // These checks only log; the dialog is still built on the view's context.
                if (activity == null) {
                    Log.d("AtSmart", "UserActionView click talk, act null");
                } else if (view.getContext() == null) {
                    Log.d("AtSmart", "UserActionView click talk, view.getContext null");
                }
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog));
                alert_confirm.setTitle("대화");
                alert_confirm.setMessage("대화를 시작 하시겠습니까?").setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            // 확인 버튼 클릭시 동작
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (String s : users) {
                                    Log.d("AtSmart", "UserActionView click talk, loop s:"+s);
                                }
                                // Unlike the secure call, the user array is forwarded unchanged.
                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String)view.getTag()), 0);
                                dialog.dismiss();
                            }
                        })
                        // 취소 버튼 클릭시 닫기만 함
                        .setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).show();
            }
            // 메시지
            else if (view == btnMessage) {
                final String[] users = listener.onGetUser();
                // No confirmation here: the action is sent as soon as the button is tapped.
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String)view.getTag()), 0);
            }
            // 푸시톡
            else if(view.equals(btnPtt)) {
                final String[] users = listener.onGetUser();
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, users, UserActionManager.getType((String)view.getTag()), 0);
            }
            // 닫기
            else if (view == closeUserAction) {
                // Closing is left to the listener; no message is sent.
                listener.CloseUserActionButtons();
            }
        }
    }

    /**
     * When isCount is true, the call, mobile and secure call buttons are dimmed, and talk is
     * dimmed too if field 11 of the signed-in user's record is "1". When false, call and mobile
     * are recomputed from the first selected user, and audio, video, secure call and talk are
     * re-enabled. Alpha 1.0 marks enabled and 0.3 disabled. Visibility is never changed.
     */
    @Override
    public void ResetButtons(boolean isCount) {
        Log.d("ResetButtons", "ResetButtons : "+isCount);
        // isCount 가 true 면 통화 버튼 비활성화
        if(isCount) {
            if(btnCall != null) {
                btnCall.setEnabled(false);
                btnCall.setAlpha(0.3f);
            }
            if(btnMobile != null) {
                btnMobile.setEnabled(false);
                btnMobile.setAlpha(0.3f);
            }
            if(btnSecureCall != null) {
                btnSecureCall.setEnabled(false);
                btnSecureCall.setAlpha(0.3f);
            }
            // getMyInfo is the signed-in user's own '#' record, not the selected user's. With 11
            // or fewer fields, talk keeps its current state.
            String[] infoArr = BaseDefine.getMyInfo().split("#");
            if(infoArr.length > 11 ){
                if(infoArr[11].equals("1")){
                    btnTalk.setEnabled(false);
                    btnTalk.setAlpha(0.3f);
                }
            }
        } else {
            if(btnCall != null) {
                String[] users = listener.onGetUser();
                if (users != null && users.length > 0) {
                    String phone = "";
                    // The office number comes from org field 4, except for company code 35, which
                    // uses field 5.
                    if(BaseDefine.SET_COMPANY != 35) {
                        phone = OrgManager.getInstance().getUserInfo(users[0], 4);
                    } else {
                        phone = OrgManager.getInstance().getUserInfo(users[0], 5);
                    }
                    Log.d("UserActionView", "create3 user length : " + users.length);
                    Log.d("UserActionView", users[0]);
                    Log.d("UserActionView", "isMe : " + StringUtil.isMe(users[0]));
                    Log.d("UserActionView", "btnCall : " + btnCall);
                    // When more than one user is selected and StringUtil.isMe accepts users[0],
                    // the call button is dimmed whatever the phone value. For example, {me, a}
                    // stays disabled even if a number exists.
                    if(users.length > 1 && StringUtil.isMe(users[0])) {
                        if(btnCall != null) {
                            Log.d("UserActionView", "userActionView create3 phone2:" + phone);
                            btnCall.setEnabled(false);
                            btnCall.setAlpha(0.3f);
                        }
                    } else if(phone != null && !phone.isEmpty()) {
                        Log.d("UserActionView", "userActionView create3 phone1:" + phone);
                        if(btnCall != null) {
                            Log.d("UserActionView", "userActionView create3 phone2:" + phone);
                            btnCall.setEnabled(true);
                            btnCall.setAlpha(1.0f);
                        } else {
                            Log.d("UserActionView", "userActionView create3 phone3:" + phone);
                        }
                    } else {
                        Log.d("UserActionView", "userActionView create3 phone4:" + phone);
                        if(btnCall != null) {
                            Log.d("UserActionView", "userActionView create3 phone5:" + phone);
                            btnCall.setEnabled(false);
                            btnCall.setAlpha(0.3f);
                        } else {
                            Log.d("UserActionView", "userActionView create3 phone6:" + phone);
                        }
                    }
                }
            }
            if(btnMobile != null) {
                String[] users = listener.onGetUser();
                if (users != null && users.length > 0) {
                    // The mobile button follows user info field 6: it is enabled when that field
                    // is non-empty and the user is not private-mobile, and disabled otherwise.
                    String mobile = OrgManager.getInstance().getUserInfo(users[0], 6);

                    if(!BaseDefine.isPrivateMobileUser(users[0]) && mobile != null && !mobile.isEmpty()) {
                        if(btnMobile != null) {
                            btnMobile.setEnabled(true);
                            btnMobile.setAlpha(1.0f);
                        }
                    } else {
                        if(btnMobile != null) {
                            btnMobile.setEnabled(false);
                            btnMobile.setAlpha(0.3f);
                        }
                    }
                }
            }
            // These buttons are re-enabled on every non-count reset. This undoes any earlier
            // dimming, including the talk dimming from the own-record check.
            if(btnAudio != null) {
                btnAudio.setEnabled(true);
                btnAudio.setAlpha(1.0f);
            }
            if(btnVideo != null) {
                btnVideo.setEnabled(true);
                btnVideo.setAlpha(1.0f);
            }
            if(btnSecureCall != null) {
                btnSecureCall.setEnabled(true);
                btnSecureCall.setAlpha(1.0f);
            }
            if(btnTalk != null) {
                btnTalk.setEnabled(true);
                btnTalk.setAlpha(1.0f);
            }
        }
    }
}
