/*
 * Handles clicks on the message-compose screen in place of the SendMessageView handler, using
 * views and state from that base class. It toggles the attachment list, opens the user search with
 * the current recipients, and shows the attach and more popups, which report selections back to
 * this activity as their listener. It also closes the screen and sends. Sending first builds a
 * message id and, when files are attached, uploads them through UpDownProgress before calling
 * sendMsg.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.dialog.UpDownProgress;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.message.SendMessageView;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;

public class SendMessageViewHit extends SendMessageView {
    @Override
    public void onClick(View v) {

        if(v == btnAttachOpen) {

            ViewGroup.LayoutParams p = attach_list.getLayoutParams();
            // A height of zero means collapsed. The button toggles between 0 and 150 dp converted
            // to pixels, and its selected state matches the open list.
            if (p.height == 0) {
                btnAttachOpen.setSelected(true);
                p.height = ResourceDefine.dipToPx(150.0f);
            } else {
                btnAttachOpen.setSelected(false);
                p.height = 0;
            }

            attach_list.setLayoutParams(p);

        } else if (v == btnAddUser) {

            Bundle extras = new Bundle();
            extras.putString("type", "message");
            // Element 0 carries the selected user ids and element 1 their names, and both go to
            // the search screen as extras.
            String[] info = m_SelectedUserListView.getSelectedUserString();
            extras.putString("userIds", info[0]);
            extras.putString("userNames", info[1]);
            extras.putString("result", getString(R.string.add));

            Intent intent = new Intent(SendMessageViewHit.this, OrgUserSearchActivityHit.class);
            intent.putExtras(extras);

            search.launch(intent);

        } else if (v == btnAttach) {

            ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(getApplicationContext(), this);
            // Each item id is what the popup reports back to this activity as its listener.
            popupMenu.addMenu("image", "이미지", false, false);
            popupMenu.addMenu("video", "동영상", false, false);
            popupMenu.addMenu("camera", "카메라", false, false);
            popupMenu.addMenu("file", "파일", false, false);

            popupMenu.popup(v);

        } else if (v == btnMore) {

            ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(getApplicationContext(), this);
            popupMenu.addMenu("schedule", "예약전송", false, false);
            popupMenu.addMenu("separated", "개별전송", false, false);

            popupMenu.popup(v);

        } else if (v == btnClose) {

            finish();

        } else if (v == btnSend) {

            hideKeyboard();

            // Invalid input stops the send before a message id is made.
            if (!checkInputCorrect()) return;

            // The id is the user's id, an underscore and the current date-time string, and the
            // same id is handed to the attachment upload.
            msgId = BaseDefine.getMyId() + "_" + StringUtil.getNowDateTime();

            // With attachments, sendMsg runs only when the upload reports success, so a failed
            // upload sends nothing.
            if (fileAr.size() > 0) {
                new UpDownProgress(this, msgId, fileAr, false, new UpDownProgress.UpDownResultListener() {
                    @Override
                    public void onUpDownResult(boolean result) {
                        if (result) sendMsg();
                    }
                }).show();
            } else {
                sendMsg();
            }
        } else if (v.equals(cancel_reserved)) {
            onDeleteUser("schedule", true);
        }
    }
}
