/*
 * Builds a user-profile screen on top of UserDetailActivity, using its own layout and its own
 * wiring of buttons and click handling. setCompany supplies the layout, onCreate runs the parent
 * setup and then attaches a UserActionViewHit, and MakeBtn looks up the views and configures them
 * differently for the signed-in user's own profile and for another user's profile. onClick sends
 * each tap to a branch according to which view was tapped. The branches share inherited state
 * (param, isMe, findContactId, binder, handler), send changes to the service through binder and
 * notify other screens through ServiceBinder.sendMessageToViews.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;

import kr.co.zalsania.atsmart.basic.UserActionViewHit;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.UserDetailActivity;
import kr.co.zalsania.attalk.user.UserNameParser;
import kr.co.zalsania.attalk.user.buddylistadd.BuddylistSelectionActivity;
import kr.co.zalsania.attalk.user.dialog.CustomDialogBtnStyle;
import kr.co.zalsania.attalk.user.dialog.NickNameDialog;
import kr.co.zalsania.attalk.user.dialog.StatusDialog;
import kr.co.zalsania.attalk.user.search.OrgUserSearchActivity;

public class UserDetailActivityHit extends UserDetailActivity {
    @Override
    protected void setCompany() {
        this.setContentView(kr.co.zalsania.atsmart.basic.R.layout.activity_user_detail_hit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it reads binder and param, which are only read here
        // once the parent has finished its setup; param.get(3) is the same name string that the
        // menu actions later parse.
        new UserActionViewHit(this, this, binder, param.get(3));
    }

    @Override
    protected void MakeBtn() {
        my_photo_edit = findViewById(R.id.my_photo_edit);
        my_photo_edit.setOnClickListener(this);

        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        menuButton = findViewById(R.id.menu);
        menuButton.setOnClickListener(this);
        // The menu button starts out hidden, but its click listener stays attached, so the
        // popup-menu branch in onClick runs whenever the button is made visible.
        menuButton.setVisibility(View.INVISIBLE);
        favoriteButton = findViewById(R.id.detail_favorite);
        favoriteButton.setOnClickListener(this);

        my_info = findViewById(R.id.my_info);
        my_status = findViewById(R.id.status);
        my_nick = findViewById(R.id.nick);
        deleteImage = findViewById(R.id.deleteImage);

        // Whether this is the user's own profile is decided by StringUtil.isMe on param.get(0),
        // the id that the actions below also use; the resulting isMe later controls the photo
        // listener and the "removeProfile" menu entry.
        if (StringUtil.isMe(param.get(0))) {
            isMe = true;
            deleteImage.setVisibility(View.VISIBLE);
            deleteImage.setOnClickListener(this);
            param.set(6, "");
            // INVISIBLE rather than GONE keeps the edit button's space in the layout when
            // profile-image editing is turned off.
            if (BaseDefine.getMyProfileImgEdit())
                my_photo_edit.setVisibility(View.VISIBLE);
            else
                my_photo_edit.setVisibility(View.INVISIBLE);
            my_info.setVisibility(View.VISIBLE);
            findViewById(R.id.buttonPanel).setVisibility(View.GONE);

            // set my nick
            if (BaseDefine.getMyNickName().isEmpty())
                my_nick.setText(getString(R.string.undefined));
            else
                my_nick.setText(BaseDefine.getMyNickName());

            // set my status
            String str = Database.instance().selectConfig("STATEINFO");
            Log.d("AtSmart", "errortest info:" + str);
            // The status falls back to 1 when the STATEINFO config is null or empty. For example,
            // a stored "3" gives 3, while a non-numeric value makes Integer.parseInt throw.
            int status = 1;
            if (str != null && !str.isEmpty())
                status = Integer.parseInt(str);
            my_status.setText(StringUtil.getStatusString(this, status));

            nick_panel = findViewById(R.id.nick_panel);
            nick_panel.setOnClickListener(this);
            status_panel = findViewById(R.id.status_panel);
            status_panel.setOnClickListener(this);
            // Hiding the panel with GONE also makes it untappable, even though its click listener
            // was attached just above.
            if (!BaseDefine.getUseMobileStatus()) {
                status_panel.setVisibility(View.GONE);
            }

            // When SET_COMPANY is 35, my_info is hidden again, overriding the VISIBLE set earlier
            // in this branch.
            if (BaseDefine.SET_COMPANY == 35) {
                my_info.setVisibility(View.GONE);
            }

        }
        else {
            // For another user's profile, all three own-profile controls are removed from the
            // layout, and nick_panel and status_panel are never looked up here.
            my_info.setVisibility(View.GONE);
            my_photo_edit.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
        }

        userPhoto = findViewById(R.id.userPhoto);
        // A tap on the photo opens it only when photo viewing is enabled. On the user's own
        // profile it also requires that profile-image editing is allowed; on other profiles it
        // does not.
        if (BaseDefine.getUserInfoPhotoView()) {
            if (isMe) {
                if (BaseDefine.getMyProfileImgEdit())
                    userPhoto.setOnClickListener(this);
            }
            else
                userPhoto.setOnClickListener(this);
        }

        openStatus = findViewById(R.id.openStatus);
        openStatus.setOnClickListener(this);
        // openStatus starts out selected, and the openStatus branch of onClick keeps its selected
        // state matched to whether statusPanel is visible.
        openStatus.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        // Android's View does not override equals, so both equals and == compare identity here.
        // When nick_panel or status_panel were never set, view.equals returns false for them, so
        // their branches cannot match.
        if (view.equals(deleteImage)) {
            deletePhoto();
        }
        else if (view == closeButton) {
            finish();
        }
        else if (view == favoriteButton) {
            // Hiding the star keeps it in step with the stored favorite state, which is removed by
            // param.get(0).
            favoriteButton.setVisibility(View.INVISIBLE);
            Database.instance().deleteFavoriteOrgUser(param.get(0));
            Toast.makeText(this, getString(R.string.favorite_del_msg), Toast.LENGTH_SHORT).show();
        }
        else if (view == menuButton) {
            // A new popup is built on every tap, so the list of entries reflects the current
            // permissions and favorite state. The callback receives the key of the chosen entry.
            ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(this, (String str) -> {
                // 팝업메뉴 추가 시 이곳에 선언
                if (str.equals("addContact")) {
                    // The name string is parsed into a map, and the user id is added so that the
                    // screen receiving MSG_CONTACT_ADD knows which user to save. This activity
                    // then closes.
                    HashMap<String, String> hashMap = UserNameParser.getInstance().parse(param.get(3));
                    hashMap.put("userId", param.get(0));
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_CONTACT_ADD, hashMap, 0, 0);
                    finish();
                }
                else if (str.equals("editContact")) {
                    Log.d("AtSmart", "UserDetailActivity editContact, name:" + param.get(3) + ", id:" + param.get(0));
                    HashMap<String, String> hashMap = UserNameParser.getInstance().parse(param.get(3));
                    hashMap.put("userId", param.get(0));
                    // findContactId is non-null here because "editContact" is only added to the
                    // menu when a contact was found.
                    hashMap.put("contactId", findContactId);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_CONTACT_EDIT, hashMap, 0, 0);
                    finish();
                }
                else if (str.equals("deleteContact")) {
                    Log.d("AtSmart", "UserDetailActivity deleteContact, name:" + param.get(3) + ", id:" + param.get(0));
                    CustomDialogBtnStyle dlg = new CustomDialogBtnStyle(this, R.style.CustomDialogStyleTheme);
                    dlg.show();
                    dlg.setBtnText(getString(R.string.contact_detail_delete_msg), getString(R.string.cancel), getString(R.string.delete));
                    // The dialog only asks for confirmation. Its result is sent back to handler as
                    // MSG_COMPLETE, and any deletion happens in that handler.
                    dlg.setCallBackHandler(handler, MessageDefine.MSG_COMPLETE);
                }
                else if (str.equals("addMyFolder")) {
                    Intent intent = new Intent(this, BuddylistSelectionActivity.class);
                    intent.putExtra("userId", param.get(0));
                    intent.putExtra("userName", UserNameParser.getInstance().getNamePosition(param.get(3)));
                    // The selected folder comes back through the myFolderSelector launcher's
                    // callback, not through this method.
                    myFolderSelector.launch(intent);
                }
                else if (str.equals("share")) {
                    Bundle args = new Bundle();
                    // The search screen is opened in "selectuser" mode, with the current user's id
                    // as "key" and the localized "add" label as "result".
                    args.putString("type","selectuser");
                    args.putString("key", param.get(0));
                    args.putString("result", getString(R.string.add));
                    Intent intent = new Intent(this, OrgUserSearchActivity.class);
                    intent.putExtras(args);
                    share.launch(intent);
                }
                else if (str.equals("removeProfile")) {
                    deletePhoto();
                }
                else if (str.equals("addFavoriteUser")) {
                    String getId = param.get(0);
                    String getHigh = param.get(1);
                    String getIcon = param.get(2);
                    String getName = UserNameParser.getInstance().getName(param.get(3));
                    String getPos = UserNameParser.getInstance().getPosition(param.get(3));
                    String getOrder = param.get(4);
                    String getInfo = param.get(3);
                    Log.d("UserDetailActivity", "menu click addFavoriteUser getId:" + getId + ", high:" + getHigh + ", icon:" + getIcon + ", name:" + getName + ", pos:" + getPos + ", order:" + getOrder + ", info:" + getInfo);
                    // The favorite is stored with an empty file-server value, and the button is
                    // shown so that the star reflects the new record.
                    String userFileSvr = "";
                    Database.instance().insertFavoriteOrgUser(getId, getHigh, getName, getPos, getInfo, getIcon, userFileSvr, getOrder);
                    Toast.makeText(this, getString(R.string.favorite_add_msg), Toast.LENGTH_SHORT).show();
                    favoriteButton.setVisibility(View.VISIBLE);
                }
                else if (str.equals("removeFavoriteUser")) {
                    String getId = param.get(0);
                    Log.d("UserDetailActivity", "menu click removeFavoriteUser getId:" + getId);
                    Database.instance().deleteFavoriteOrgUser(getId);
                    Toast.makeText(this, getString(R.string.favorite_del_msg), Toast.LENGTH_SHORT).show();
                    favoriteButton.setVisibility(View.INVISIBLE);
                }
                else
                    Log.d("UserDetailActivity", str);
            });
            if (isMe)
                popupMenu.addMenu("removeProfile", "프로필 사진 삭제하기", false, false);

            // Contact entries appear only when WRITE_CONTACTS is granted and the contact tab is
            // enabled. With no matching contact (findContactId null) only "add" is offered;
            // otherwise "edit" and "delete" are offered.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED && BaseDefine.getUseContactTab(this)) {
                Log.d("AtSmart", "UserDetailActivity setMenu workNum:" + workNumber + ", mobileNum:" + mobileNumber + ", findContactId:" + findContactId);
                if (findContactId == null) {
                    if (BaseDefine.SET_COMPANY != 35)
                        popupMenu.addMenu("addContact", getString(R.string.contact_detail_option_save), false, false);
                    else
                        popupMenu.addMenu("addContact", getString(R.string.contact_option_save), false, false);
                }
                else {
                    popupMenu.addMenu("editContact", getString(R.string.contact_option_edit), false, false);
                    popupMenu.addMenu("deleteContact", getString(R.string.contact_option_delete), false, false);
                }
            }
            if (!BaseDefine.getFmcModule()) {
                popupMenu.addMenu("addMyFolder", getString(R.string.contact_option_add_myfolder), false, false);
            }
            if (BaseDefine.getUseFavoriteOrgUser()) {
                String getId = param.get(0);
                // A count above zero means the user is already a favorite, so only removal is
                // offered; otherwise only adding is offered.
                int exist = Database.instance().selectFavoriteOrgUserExist(getId);
                Log.d("UserDetailActivity", "popupMenu selectFavoriteOrgUserExist has:" + exist);
                if (exist > 0)
                    popupMenu.addMenu("removeFavoriteUser", getString(R.string.contact_option_delete_favorite), false, false);
                else
                    popupMenu.addMenu("addFavoriteUser", getString(R.string.contact_option_save_favorite), false, false);
            }
            int count = popupMenu.getLinearChildViewCount();
            Log.d("UserDetailActivity", "popupMenu getLinearChildViewCount:" + count);
            // The popup is shown only when at least one entry was added. For example, on another
            // user's profile without contact permission, with the FMC module on and favorites off,
            // the count is 0 and nothing appears.
            if (count > 0)
                popupMenu.popup(view);
        }
        else if (view == openStatus) {
            // The panel's visibility and openStatus's selected state are flipped together, so one
            // tap collapses the panel and the next tap expands it.
            if (statusPanel.getVisibility() == View.VISIBLE) {
                statusPanel.setVisibility(View.GONE);
                openStatus.setSelected(false);
            }
            else {
                statusPanel.setVisibility(View.VISIBLE);
                openStatus.setSelected(true);
            }
        }
        else if (view.equals(nick_panel)) {
            NickNameDialog nickNameDialog = new NickNameDialog(this, BaseDefine.getMyNickName(), (String nick_str) -> {
                // A null nickname means the dialog ended without a value, so nothing is sent or
                // changed.
                if (nick_str == null)
                    return;
                // The service message is tab-separated, for example "Nick\tBob". The local
                // nickname is updated, and other views are told to refresh the own user's entry.
                String msg = "Nick" + "\t" + nick_str;
                Log.d("UserDetailActivity", "Send : " + msg);
                binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);
                setNick(nick_str);
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_REFRESH_PHOTO, BaseDefine.getMyId(), 0, 0);
            });
            nickNameDialog.show();
        }
        else if (view.equals(status_panel)) {
            // BaseDefine.myMobileIcon is parsed as the dialog's initial choice, and a returned -1
            // means no new status was picked.
            StatusDialog statusDialog = new StatusDialog(this, Integer.parseInt(BaseDefine.myMobileIcon), (int icn) -> {
                if (icn == -1)
                    return;

                // For example, id "u1" and icon 2 send "MobileICN\tu1\t2". The same value is saved
                // as STATEINFO, which MakeBtn reads to show the status the next time the screen
                // opens.
                String msg = "MobileICN" + "\t" + BaseDefine.getMyId() + "\t" + icn;
                Log.d("UserDetailActivity", "Send : " + msg);
                binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);
                Database.instance().updateConfig("STATEINFO", Integer.toString(icn));
                my_status.setText(StringUtil.getStatusString(this, icn));
                setMobileIcon(icn);
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_REFRESH_PHOTO, BaseDefine.getMyId(), 0, 0);
            });
            statusDialog.show();
        }
        else if (view.equals(my_photo_edit)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // MessengerActivity is flagged with setWaitForResult before the image picker opens.
            // The picked image is returned to galleryLauncher's callback.
            MessengerActivity.setWaitForResult();
            galleryLauncher.launch(intent);
        }
        else if (view.equals(userPhoto)) {
            openPhoto();
        }
    }
}
