/*
 * Subclass of the buddy view that keeps one shared instance, sets up its widgets and hands
 * searches and user picks to OrgUserSearchActivityHit through activity-result launchers. Its tree
 * context menu is the core: for folder rows it offers rename, delete, subgroup, top-level group
 * and add-user actions, and for other rows only delete. Each group edit builds a tab-separated
 * command string and sends it with binder.sendMessageToService. Adds also update OrgManager and
 * the local tree, and every change ends with listAdapter.notifyDataSetChanged so the list redraws.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import kr.co.zalsania.atsmart.basic.UserActionViewHit;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.data.TreeItemData;
import kr.co.zalsania.attalk.base.database.OrgManager;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.tree.TreeFolder;
import kr.co.zalsania.attalk.resource.control.tree.TreeItem;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.user.BuddyView;
import kr.co.zalsania.attalk.user.dialog.GroupNameDialog;

public class BuddyViewHit extends BuddyView {

    /**
     * Creates a BuddyViewHit only while the inherited static field is null; after that every call
     * returns whatever instance that field holds.
     */
    public static BuddyView instance() {
        if(buddyViewInstance == null) {
            buddyViewInstance = new BuddyViewHit();
        }
        return buddyViewInstance;
    }

    /**
     * Reads its widgets from the inherited view, so the view must already be inflated; the
     * selection list reports changes back to this object, and UserActionViewHit gets both the view
     * and this fragment.
     */
    protected void CreateView() {
        Log.d("BuddyViewTAG", "sadf");
        m_SelectedUserListView = (SelectedUserView) view.findViewById(R.id.selected_list);
        m_SelectedUserListView.setOnChangeUserListener(this);
        m_UserActionButton = (RelativeLayout) view.findViewById(R.id.action_button);
        m_UserActionView = new UserActionViewHit(view, this);
        m_MarginView = view.findViewById(R.id.bottom_margin);

        UserImageView imgView = (UserImageView) view.findViewById(R.id.user_photo);
        // The photo id is the fixed "[100:100]" prefix joined to the concurrent form of the user's
        // own id, with the user's name passed alongside.
        imgView.setUserId("[100:100]" + StringUtil.getConcurrentId(BaseDefine.getMyId()), BaseDefine.getMyName());
    }

    /**
     * In multi-select mode the current selection goes along as two strings, index 0 holding ids
     * and index 1 holding names; the search result comes back through the searchUser launcher's
     * callback, not through this method.
     */
    protected void processSearch(String searchKey) {

        Bundle extras = new Bundle();
        extras.putString("type", "organization");
        extras.putString("searchKey", searchKey);
        if(isMultiSelectMode) {
            String selectedUsers[] = m_SelectedUserListView.getSelectedUserString();
            extras.putString("userIds", selectedUsers[0]);
            extras.putString("userNames", selectedUsers[1]);
        }

        Intent intent = new Intent(getActivity(), OrgUserSearchActivityHit.class);
        intent.putExtras(extras);
        searchUser.launch(intent);

    }

    /**
     * Rows with itemType 1 get the group menu; every other row gets the user menu. The listeners
     * capture data and item, so they act on that row after the dialog closes.
     */
    protected void popupMenu(TreeItemData data, TreeItem item){
        if(data.itemType == 1) {
            ZalsaniaPopupMenu popup = ZalsaniaPopupMenu.CreatePopupMenu(getContext(), new ZalsaniaPopupMenuListener() {
                @Override
                public void onMenuSelected(String menuId) {
                    if (menuId.equals("rename")) {
                        GroupNameDialog dlg;
                        dlg = new GroupNameDialog(getContext(), data.name, 3, new kr.co.zalsania.attalk.user.dialog.GroupNameDialog.OnGroupNameListener() {
                            @Override
                            public void onGroupName(String groupname) {
                                // A blank name ends the callback: nothing is sent and the row
                                // keeps its old name.
                                if (groupname.isEmpty()) return;
                                // The row's name is set before the message is built, so the
                                // message carries the new name: "GroupMod", own id, group id,
                                // parent (high) and name, separated by tabs.
                                data.name = groupname;
                                String msg = "GroupMod" + "\t" + StringUtil.getConcurrentId(BaseDefine.getMyId()) + "\t";
                                msg += data.id+"\t";
                                msg += data.high+"\t";
                                msg += data.name;
                                binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                        dlg.show();
                    } else if (menuId.equals("delete")) {
                        ConfirmDialog confirmDlg = new ConfirmDialog(getContext(), getString(R.string.alertdeleteMsg), new ConfirmDialog.OnConfirmDialogListener() {
                            @Override
                            public void OnConfirmResult(boolean result) {
                                // Deletion happens only when the user confirms; cancelling leaves
                                // the tree unchanged.
                                if (result) {
                                        deleteBuddy(data, item);
                                        listAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        confirmDlg.show();

                    } else if (menuId.equals("addsubpart")) {
                        GroupNameDialog dlg = new GroupNameDialog(getContext(), null, 2, new GroupNameDialog.OnGroupNameListener() {
                            @Override
                            public void onGroupName(String groupname) {
                                if (groupname.isEmpty()) return;
                                // The same new id goes into the server message, OrgManager and the
                                // local tree, which keeps all three in step.
                                String id = OrgManager.getInstance().getMaxGroupId();
                                // Layout: "GroupAdd", own id, new id, parent id (the pressed
                                // folder), name and a fixed last field "6", joined by tabs.
                                String msg = "GroupAdd" + "\t" + StringUtil.getConcurrentId(BaseDefine.getMyId()) + "\t";
                                msg += id + "\t";
                                msg += data.id + "\t";
                                msg += groupname + "\t";
                                msg += "6";
                                binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);
                                Log.d("MyFolderAdd", "Sub : " + id + " to " + data.id);
                                // The group name is passed twice, both to OrgManager and to
                                // addFolder.
                                OrgManager.getInstance().addMyFolder(id, data.id, groupname, groupname);
                                addFolder(id, data.id, groupname, groupname, false);
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                        dlg.show();

                    } else if (menuId.equals("addtoppart")) {
                        GroupNameDialog dlg = new GroupNameDialog(getContext(), null, 1, new GroupNameDialog.OnGroupNameListener() {
                            @Override
                            public void onGroupName(String groupname) {
                                if (groupname.isEmpty()) return;
                                String id = OrgManager.getInstance().getMaxGroupId();
                                String msg = "GroupAdd" + "\t" + StringUtil.getConcurrentId(BaseDefine.getMyId()) + "\t";
                                msg += id + "\t";
                                // A parent id of "0" puts the new group at the top level; apart
                                // from that this matches the subgroup branch.
                                msg += "0" + "\t";
                                msg += groupname + "\t";
                                msg += "6";
                                binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);
                                Log.d("MyFolderAdd", id);
                                OrgManager.getInstance().addMyFolder(id, "0", groupname, groupname);
                                addFolder(id, "0", groupname, groupname, false);
                                listAdapter.notifyDataSetChanged();
                            }
                        });

                        dlg.show();

                    } else if (menuId.equals("adduser")) {
                        Bundle extraData = new Bundle();
                        extraData.putString("type", "selectuser");
                        // The folder id travels as "key" so the picker knows which group to add
                        // to, and "result" carries the label of the add string.
                        extraData.putString("key", data.id);
                        extraData.putString("result", getString(R.string.add));
                        Intent intent = new Intent(getActivity(), OrgUserSearchActivityHit.class);
                        intent.putExtras(extraData);
                        addUser.launch(intent);
                        Log.d("AddSubUser", data.name + ":" + data.id);
                        // The cast relies on itemType 1 rows being TreeFolder items; the folder is
                        // expanded right after the picker is launched, before any result arrives.
                        TreeFolder folder = (TreeFolder) item;
                        folder.expand();
                    }
                }
            });
            // The "<BOLD>" entry is a heading showing the group name; no listener branch matches
            // it, so picking it does nothing.
            popup.addMenu("<BOLD>", data.name, false, false);
            // Groups with id "1", "-1" or "-2" get only the heading and the top-level add, so they
            // can't be renamed, deleted or given members here.
            if (!data.id.equals("1") && !data.id.equals("-1") && !data.id.equals("-2")) {
                popup.addMenu("rename", "그룹명 변경", false, false);
                popup.addMenu("delete", "그룹 삭제", false, false);
                popup.addMenu("addsubpart", "하위 그룹 추가", false, false);
                popup.addMenu("adduser", "사용자 추가", false, false);
            }
            popup.addMenu("addtoppart", "최상위 그룹 추가", false, false);
            popup.popupCenter(buddyList);
        } else {
            // For user rows, delete runs at once with no confirmation dialog.
            ZalsaniaPopupMenu popup = ZalsaniaPopupMenu.CreatePopupMenu(getContext(), new ZalsaniaPopupMenuListener() {
                    @Override
                     public void onMenuSelected(String menuId) {
                            if(menuId.equals("delete")) {
                                deleteBuddy(data, item);
                                listAdapter.notifyDataSetChanged();
                            }
                    }
                });
            // Users whose parent group is "1" or "-1" get no menu: the popup is built but never
            // shown.
            if(!data.high.equals("1") && !data.high.equals("-1")) {
                popup.addMenu("<BOLD>", data.name, false, false);
                popup.addMenu("delete", "사용자 삭제", false, false);
                popup.popupCenter(buddyList);
            }
        }
    }
}
