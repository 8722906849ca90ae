/*
 * A RecyclerView that lays out selected-user chips with a flexbox layout manager and owns the
 * entry list it shares with a SelectedUserAdapter. Ids pass through ResourceUtil.getConcurrentId
 * before each lookup or insert, and the optional static userNameInterface can rewrite display
 * names. The view is the adapter's listener, so chip taps come back through onDeleteUser and
 * onClearUser here. These forward to the owner's listener and hide the view once no users remain.
 * A separate list of folder ids is kept alongside but never displayed.
 */
package kr.co.zalsania.attalk.resource.selecteduser;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.zalsania.attalk.resource.util.ResourceUtil;

public class SelectedUserView extends RecyclerView implements SelectedUserAdapter.OnChangeUserListener
{
    /**
     * Shared with the adapter; getCount, getEditableCount and getUser treat every entry before the
     * first TYPE_ONE entry as a header.
     */
    protected List<SelectedUserData> list;
    protected SelectedUserAdapter adapter;
    /**
     * Null until setOnChangeUserListener; while null, add and remove callbacks and most visibility
     * changes are skipped.
     */
    protected OnChangeUserListener listener = null;

    /**
     * Created on the first addMyFolder; null means no folders were recorded.
     */
    protected ArrayList<String> myFolderList = null;

    /**
     * Static, so it is shared by every instance; when set, names go through
     * getUserNameAndPosition.
     */
    public static GetUserNameInterface userNameInterface = null;
    public SelectedUserView(Context context)
    {
        super(context);

        init();
    }

    public SelectedUserView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public SelectedUserView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Every constructor runs this, so the list, adapter and layout manager exist before any add
     * call.
     */
    protected void init()
    {
        list = Collections.synchronizedList(new ArrayList<SelectedUserData>());
        adapter = new SelectedUserAdapter(list, this);
        FlexboxLayoutManager fl = new FlexboxLayoutManager(getContext());
        this.setLayoutManager(fl);
        this.setAdapter(adapter);
    }

    /**
     * Returns the first entry's stored name, passed again through userNameInterface when set, or
     * null when the id is absent.
     */
    public String getUserName(String userId)
    {
        String key = ResourceUtil.getConcurrentId(userId);
        for (SelectedUserData d : list)
        {
            if (d.userId.equals(key))
            {
                if(userNameInterface != null){
                    return userNameInterface.getUserNameAndPosition(key,d.userName);
                }else{
                    return d.userName;
                }
            }
        }

        return null;
    }

    public void setOnChangeUserListener(OnChangeUserListener listener)
    {
        this.listener = listener;
    }

    public void addConfig(String userId, String userName)
    {
        String key = ResourceUtil.getConcurrentId(userId);

        if(userNameInterface != null){
            userName = userNameInterface.getUserNameAndPosition(key,userName);
        }

        // A match on an entry of any type counts as a duplicate and leaves the list unchanged.
        for (SelectedUserData d : list)
        {
            if (d.userId.equals(key))
            {
                return;
            }
        }

        // Inserted at the front so config entries stay ahead of the summary and users.
        list.add(0, new SelectedUserData(key, userName, true, SelectedUserData.TYPE_CONFIG));
        adapter.notifyDataSetChanged();

        if (listener != null)
        {
            confirmVisible();

            listener.onAddUser(key, true);
        }
    }

    /**
     * Appends with no duplicate check, unlike the other add methods.
     */
    public void addAllButton(String userId, String userName)
    {
        String key = ResourceUtil.getConcurrentId(userId);

        if(userNameInterface != null){
            userName = userNameInterface.getUserNameAndPosition(key,userName);
        }
        list.add(new SelectedUserData(key, userName, false, SelectedUserData.TYPE_ALL));

        adapter.notifyDataSetChanged();
    }

    public void addUser(String userId, String userName, boolean isEditable)
    {
        String key = ResourceUtil.getConcurrentId(userId);

        Log.d("AddUserTAG","name : " + userName + ", userNameInterface : " + userNameInterface);
        if(userNameInterface != null){
            userName = userNameInterface.getUserNameAndPosition(key,userName);
            Log.d("AddUserTAG","name : " + userName);
        }

        if (isExist(key))
        {
            return;
        }

        // For the first user, a summary entry with text 1 plus a suffix is appended just before
        // the user, after any config entries.
        if (getCount() == 0)
        {
            list.add(new SelectedUserData("{ALL}", "1명", false, SelectedUserData.TYPE_ALL));
        }
        else
        {
            SelectedUserData sud = getAllType();
            if(sud.userId.equals("{ALL}")){
                // With 2 users already present, the summary text becomes 3 plus a suffix, matching
                // the user about to be appended.
                sud.userName = (getCount() + 1) + "명";
            }
        }

        list.add(new SelectedUserData(key, userName, isEditable, SelectedUserData.TYPE_ONE));
        adapter.notifyDataSetChanged();

        if (listener != null)
        {
            confirmVisible();

            listener.onAddUser(key, false);
        }
    }

    /**
     * Updates every entry with the id, not just the first.
     */
    public void setEditable(String key, boolean isEditable)
    {
        key = ResourceUtil.getConcurrentId(key);
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).userId.equals(key))
            {
                list.get(i).isEditable = isEditable;
            }
        }

        adapter.notifyDataSetChanged();
    }

    public boolean isEditable(String key)
    {
        key = ResourceUtil.getConcurrentId(key);
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).userId.equals(key))
            {
                return list.get(i).isEditable;
            }
        }

        return false;
    }

    /**
     * Summary entries are skipped, but editable config entries count.
     */
    public boolean existEditableUser()
    {
        boolean result = false;

        for (SelectedUserData d : list)
        {
            if (d.type != SelectedUserData.TYPE_ALL &&
                d.isEditable)
            {
                result = true;
                break;
            }
        }

        return result;
    }

    public ArrayList<SelectedUserData> getUserList()
    {
        // Works on a copy and walks backwards, so removals don't shift indices still to be
        // visited.
        ArrayList<SelectedUserData> result = new ArrayList<SelectedUserData>(list);
        for (int i = result.size() - 1; i >= 0; i--)
        {
            if (result.get(i).type != SelectedUserData.TYPE_ONE)
            {
                result.remove(i);
            }
        }

        return result;
    }

    // Size of the list minus the leading entries before the first editable user
    public int getEditableCount()
    {
        // Example: [ALL, A locked, B editable, C] gives 2 leading entries, so it returns 2.
        int count = 0;

        if(list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() && (list.get(i).type != SelectedUserData.TYPE_ONE || list.get(i).isEditable == false)) {
                    count++;
                    continue;
                }
                break;
            }
        }
        return list.size() - count;
    }

    // Size of the list minus the leading entries before the first user
    public int getCount()
    {
        // Example: [CONFIG, ALL, A, B] gives 2 leading entries, so it returns 2; an empty list
        // gives 0.
        int count = 0;

        if (list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                if (i < list.size() && list.get(i).type != SelectedUserData.TYPE_ONE)
                {
                    count++;

                    continue;
                }

                break;
            }


            count = list.size() - count;
        }

        return count;
    }
    /**
     * The first summary entry, or null when there is none.
     */
    public SelectedUserData getAllType()
    {
        SelectedUserData result = null;

        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).type == SelectedUserData.TYPE_ALL)
            {
                return list.get(i);
            }
        }

        return result;
    }

    /**
     * Position counts only entries after the header, so for [ALL, A, B] getUser(1) reads index 2
     * and returns B. It returns null when position is not below the full list size.
     */
    public SelectedUserData getUser(int position)
    {
        SelectedUserData result = null;
        if (list.size() > position)
        {
            int count = 0;
            for (int i = 0; i < list.size(); i++)
            {
                if (i < list.size() && list.get(i).type != SelectedUserData.TYPE_ONE)
                {
                    count++;

                    continue;
                }

                break;
            }

            result = list.get(position + count);
        }

        return result;
    }

    public void removeUser(String userId)
    {
        removeUser(userId, false);
    }

    public void removeUser(String userId, boolean isConfig)
    {
        userId = ResourceUtil.getConcurrentId(userId);
        boolean success = false;
        for (int i = 0; i < list.size(); i++)
        {
            // With isConfig only TYPE_CONFIG entries match, and without it only non-config entries
            // match; the first match is removed.
            if (isConfig == false || list.get(i).type == SelectedUserData.TYPE_CONFIG)
            {
                if (isConfig == true || list.get(i).type != SelectedUserData.TYPE_CONFIG)
                {
                    if (list.get(i).userId.equals(userId))
                    {
                        list.remove(i);
                        success = true;
                        break;
                    }
                }
            }
        }

        // When no users remain, the whole list is cleared, including config and summary entries;
        // the clear is reported and the view hidden only when a listener is set.
        if (getCount() == 0)
        {
            if (listener != null)
            {
                list.clear();
                listener.onClearUser();
                setVisibility(View.GONE);
            }

            list.clear();
            adapter.notifyDataSetChanged();
        }
        else if (listener != null && success == true)
        {
            listener.onDeleteUser(userId,isConfig);
            if(list.size() > 0){
                SelectedUserData sud = getAllType();
                if(sud.userId.equals("{ALL}")){
                    sud.userName = getCount() + "명";
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void addMyFolder(String folderId)
    {
        // Folder ids are normalised the same way as user ids, and duplicates are ignored.
        folderId = ResourceUtil.getConcurrentId(folderId);
        if (myFolderList == null)
        {
            myFolderList = new ArrayList<>();
        }

        for (int i = 0; i < myFolderList.size(); i++)
        {
            if (myFolderList.get(i).equals(folderId))
            {
                return;
            }
        }

        myFolderList.add(folderId);
    }

    public void removeMyFolder(String folderId)
    {
        folderId = ResourceUtil.getConcurrentId(folderId);
        if (myFolderList != null)
        {
            for (int i = 0; i < myFolderList.size(); i++)
            {
                if (myFolderList.get(i).equals(folderId))
                {
                    myFolderList.remove(i);
                    break;
                }
            }
        }
    }

    public boolean myFolderExist(String folderId)
    {
        folderId = ResourceUtil.getConcurrentId(folderId);
        boolean result = false;
        if (myFolderList != null)
        {
            for (int i = 0; i < myFolderList.size(); i++)
            {
                if (myFolderList.get(i).equals(folderId))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public void removeAllUser()
    {
        ArrayList<SelectedUserData> deleted = new ArrayList<>();

        // Walks backwards so removals don't shift entries still to be visited. Config entries and
        // non-editable users are kept, summaries are dropped, and removed editable users are
        // collected for reporting.
        for (int i = list.size() - 1; i >= 0; i--)
        {
            if (list.get(i).type == SelectedUserData.TYPE_CONFIG)
            {
                continue;
            }
            
            if (list.get(i).type != SelectedUserData.TYPE_ONE || list.get(i).isEditable == true)
            {
                if (list.get(i).type == SelectedUserData.TYPE_ONE)
                {
                    Log.d("DeleteUserSize","Delete : " + list.get(i).userId);

                    deleted.add(list.remove(i));
                }
                else
                {
                    list.remove(i);
                }
            }
        }

        // A summary left on its own is dropped too.
        if (list.size() == 1 && list.get(0).type == SelectedUserData.TYPE_ALL)
        {
            list.remove(0);
        }

        // Re-adds a summary at index 0 if locked users remain. For example, [CONFIG, ALL, A
        // locked, B] becomes [CONFIG, A] after the loop and then [ALL, CONFIG, A].
        adapter.notifyWithCount();

        // An empty list is reported as one clear and hides the view; otherwise each removed user
        // is reported separately with isConfig false.
        if (listener != null && list.size() == 0)
        {
            listener.onClearUser();
            setVisibility(View.GONE);
        }
        else if (listener != null)
        {
            Log.d("DeleteUserSize","" + deleted.size());
            for (SelectedUserData sud : deleted)
            {
                listener.onDeleteUser(sud.userId, false);
            }
        }
    }

    private void confirmVisible()
    {
        // Only switches from GONE, so an INVISIBLE view stays as it is.
        if (getVisibility() == View.GONE)
        {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches an entry of any type, including config and summary entries.
     */
    public boolean isExist(String userId)
    {
        userId = ResourceUtil.getConcurrentId(userId);
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).userId.equals(userId))
            {
                Log.d("NewSelected","exist : " + userId);
                return true;
            }
        }

        Log.d("NewSelected","not exist : " + userId);
        return false;
    }

    /**
     * Returns ids in slot 0 and names in slot 1, each comma-joined in list order over TYPE_ONE
     * entries only; both slots are empty when there are no users.
     */
    public String[] getSelectedUserString()
    {
        String[] result = new String[] {"", ""};

        if(list == null)
        {
            Log.d("AtSmart","SelectedUserView getSelectedUserString list null");
        }

        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).type == SelectedUserData.TYPE_ONE)
            {
                if (!result[0].isEmpty())
                {
                    result[0] += ",";
                    result[1] += ",";
                }

                result[0] += list.get(i).userId;
                result[1] += list.get(i).userName;
            }
        }

        return result;
    }

    @Override
    public void onDeleteUser(String userId, boolean isConfig)
    {
        // Config deletions go to the owner at once, whatever state the list is in.
        if (isConfig && listener != null)
        {
            listener.onDeleteUser(userId, isConfig);
        }

        // The summary id clears all removable entries instead of deleting a single entry.
        if (userId.equals("{ALL}"))
        {
            removeAllUser();
        }
        else
        {
            // No users are left after the adapter's removal. removeAllUser reports a clear if the
            // list empties; if config or other entries remain, the deleted user is reported here,
            // because removeAllUser reports only users it removed itself.
            if (list.size() == 0 || getCount() == 0)
            {
                removeAllUser();
                if (listener != null && !isConfig && list.size() > 0)
                {
                    listener.onDeleteUser(userId, isConfig);
                }
            }
            else
            {
                if (listener != null && !isConfig)
                {
                    Log.d("DeleteUser", "2");
                    listener.onDeleteUser(userId,isConfig);
                }
                // Refreshes the summary after the adapter's removal; for example, [ALL, A, B] with
                // B tapped becomes 1 plus a suffix.
                if(list.size() > 0){
                    SelectedUserData sud = getAllType();
                    if(sud.userId.equals("{ALL}")){
                        sud.userName = getCount() + "명";
                    }
                }
            }
        }
    }

    @Override
    public void onClearUser()
    {
        removeAllUser();
    }

    /**
     * Callbacks to the owner for additions, per-entry removals and a full clear.
     */
    public interface OnChangeUserListener
    {
        void onAddUser(String userId, boolean isConfig);
        void onDeleteUser(String userId, boolean isConfig);
        void onClearUser();
    }

    /**
     * Name formatting hook; only getUserNameAndPosition is called here, with the normalised id and
     * the current name.
     */
    public interface GetUserNameInterface{
        public String getUserName(String id,String name);
        public String getUserNameAndPosition(String id,String name);
    }
}
