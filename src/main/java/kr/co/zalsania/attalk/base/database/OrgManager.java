/*
 * Keeps in-memory caches of users, departments and personal folders, and answers name lookups.
 * addUser stores each user record and also splits the '#'-delimited name into userNameMap, which
 * getUserInfo and the SelectedUserView callbacks read. The constructor registers the instance as
 * SelectedUserView.userNameInterface, so the most recently constructed instance answers those
 * lookups. getInstance lazily creates one shared instance under a lock.
 */
package kr.co.zalsania.attalk.base.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.data.MyFolderPart;
import kr.co.zalsania.attalk.base.data.OrgPart;
import kr.co.zalsania.attalk.base.data.OrgUser;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;

/**
 * 사용자, 부서 이름을 관리하는 클래스
 */
public class OrgManager implements SelectedUserView.GetUserNameInterface {
    /**
     * getUserInfo에 사용할 사용자 정보 옵션값
     */
    public static final int USER_FIELD_NAME = 1;
    /**
     * Each constant is one more than the index it reads from the split name, for example
     * USER_FIELD_PART reads info[2].
     */
    public static final int USER_FIELD_POSITION = 2;
    public static final int USER_FIELD_PART = 3;
    public static final int USER_FIELD_COMPANY_PHONE = 4;
    public static final int USER_FIELD_IPPHONE = 5;
    public static final int USER_FIELD_MOBILE = 6;
    public static final int USER_FIELD_EMAIL = 7;

    protected final String TAG = "OrgManagerTAG";
    private static OrgManager orgManager = null;
    private final ConcurrentHashMap<String, OrgPart> partMap;
    private final ConcurrentHashMap<String, OrgUser> userMap;
    /**
     * Maps a user id to the '#'-split parts of the name given to addUser or setUserInfo.
     */
    private final ConcurrentHashMap<String, String[]> userNameMap;

    /**
     * The list is searched linearly by id. Its order is insertion order, and updates do not
     * reorder it.
     */
    private final List<MyFolderPart> myFolderList;

    public OrgManager() {
        partMap = new ConcurrentHashMap<>();
        userMap = new ConcurrentHashMap<>();
        userNameMap = new ConcurrentHashMap<>();
        myFolderList = Collections.synchronizedList(new ArrayList<MyFolderPart>());

        SelectedUserView.userNameInterface = this;
    }

    public static synchronized OrgManager getInstance() {
        if (orgManager == null)
            orgManager = new OrgManager();

        return orgManager;
    }

    public synchronized void addUser(String id, String high, String name, int icon, String nick, int mobileIcon, int ucIcon) {
        // Ids containing the concurrent separator are ignored completely and enter neither userMap
        // nor userNameMap.
        if (id.contains(BaseDefine.g_ConcurrentIdSeparator))
            return;

        // The split name is refreshed first. An existing OrgUser is then changed in place, so code
        // holding that object sees the new values.
        setUserInfo(id, name);

        OrgUser user = userMap.get(id);

        if (user != null) {
            user.name = name;
            user.icon = icon;
            user.high = high;
            user.nick = nick;
            user.mobileIcon = mobileIcon;
            user.ucIcon = ucIcon;
        } else {
            userMap.put(id, new OrgUser(id, high, name, icon, nick, mobileIcon, ucIcon));
        }
    }

    /**
     * Users whose ids reduce to the same getConcurrentId are merged, and the first one met is
     * kept. ConcurrentHashMap iteration order is unspecified, so which of them survives is not
     * fixed. The check scans the result list for each user.
     */
    public OrgUser[] getAllUserList() {
        ArrayList<OrgUser> result = new ArrayList<>();

        for(OrgUser user : userMap.values())
        {
            if(!contains(user, result))
                result.add(user);
        }

        OrgUser[] userArray = new OrgUser[result.size()];
        userArray = result.toArray(userArray);
        return userArray;
    }

    private boolean contains(OrgUser user, ArrayList<OrgUser> newList)
    {
        for(OrgUser newUser : newList)
        {
            if(StringUtil.getConcurrentId(newUser.id).equals(StringUtil.getConcurrentId(user.id)))
                return true;
        }

        return false;
    }

    public synchronized void addPart(String id, String high, String name) {
        OrgPart part = partMap.get(id);
        if (part != null) {
            part.name = name;
            part.high = high;

        } else
        {
            partMap.put(id, new OrgPart(id, high, name));
        }
    }

    public OrgUser getUser(String id) {
        return userMap.get(id);
    }

    /**
     * Only OrgUser.name changes here; userNameMap keeps the old split, so getUserName and
     * getUserInfo still return the previous name.
     */
    public void setUserName(String id, String name) {
        OrgUser user = userMap.get(id);
        if (user != null) {
            user.name = name;
        }
    }

    public void setUserIcon(String id, int icon) {
        OrgUser user = userMap.get(id);
        if (user != null) {
            user.icon = icon;
        }
    }

    public void setUserNick(String id, String nick) {
        OrgUser user = userMap.get(id);
        if (user != null) {
            user.nick = nick;
        }
    }

    public void addFavorite(String id, boolean favorite)
    {
    }

    public synchronized void addMyFolder(String id, String high, String name, String order) {
        // An empty order falls back to the folder name.
        if(order.isEmpty())
            order = name;

        MyFolderPart part = null;

        for(int i=0; i<myFolderList.size(); i++){
            if(myFolderList.get(i).id.equals(id)){
                part = myFolderList.get(i);
                break;
            }
        }

        if (part != null) {
            part.id = id;
            part.high = high;
            part.name = name;
            part.order = order;
        } else
        {
            myFolderList.add(new MyFolderPart(id, high, name, order));
        }
    }

    /**
     * An entry is removed only when both id and high match, and only the first such entry is
     * removed.
     */
    public synchronized void removeMyFolder(String id, String high) {
        for(int i=0; i<myFolderList.size(); i++){
            if(myFolderList.get(i).id.equals(id) && myFolderList.get(i).high.equals(high)){
                myFolderList.remove(i);
                break;
            }
        }
    }

    /**
     * Returns the live synchronized list. Iterating over it requires synchronizing on the list, as
     * Collections.synchronizedList requires.
     */
    public List<MyFolderPart> getMyFolderList(){
        return myFolderList;
    }

    /**
     * Starts at 2, skips ids that are not numbers, and returns the highest id plus one. For
     * example, ids "5" and "x" give "6", and an empty list gives "3".
     */
    public synchronized String getMaxGroupId(){
        int groupId = 2;
        for(int i=0; i<myFolderList.size(); i++){
            try {
                int id = Integer.parseInt(myFolderList.get(i).id);
                if(id > groupId){
                    groupId = id;
                }
            }catch(Exception e){

            }
        }

        return "" + ++groupId;
    }

    public void setUserInfo(String id, String name) {
        // String.split drops trailing empty parts, so "A#B##" yields only two elements.
        String[] split = name.split("#");
        userNameMap.put(id, split);
    }

    public String getUserInfo(String id, int field) {
        if(userNameMap == null)
        {
            return null;
        }

        String[] info = userNameMap.get(id);

        if(info == null)
        {
            return null;
        }

        // Splits with fewer than ten parts give null, although at most seven are read.
        if(info.length < 10)
            return null;

        switch (field) {
            case USER_FIELD_NAME:
                return info[0];
            case USER_FIELD_POSITION:
                return info[1];
            case USER_FIELD_PART:
                return info[2];
            case USER_FIELD_COMPANY_PHONE:
                return info[3];
            case USER_FIELD_IPPHONE:
                return info[4];
            case USER_FIELD_MOBILE:
                return info[5];
            case USER_FIELD_EMAIL:
                return info[6];
        }

        // An unknown field code gives an empty string, whereas a missing user or a short split
        // gives null.
        return "";
    }

    @Override
    public String getUserNameAndPosition(String id, String name) {
        // The lookup key is the concurrent id. When no split is stored, the name is parsed with
        // StringUtil.getNamePosition instead.
        String userId = StringUtil.getConcurrentId(id);
        Log.d("AddUserTAG", "getUserNameAndPosition : " + userId + ", " + name);
        if (userNameMap.get(userId) != null) {
            String[] split = userNameMap.get(userId);
            Log.d("AddUserTAG", "return1 : " + split[USER_FIELD_NAME - 1]);
            // useNameOnlyParse selects the name alone; otherwise the name and position are joined
            // with a space.
            if(BaseDefine.useNameOnlyParse)
                return split[USER_FIELD_NAME - 1];
            else
                return split[USER_FIELD_NAME - 1] + " " + split[USER_FIELD_POSITION - 1];
        }

        Log.d("AddUserTAG", "return2 : " + name);
        return StringUtil.getNamePosition(name);
    }

    @Override
    public String getUserName(String id, String name) {
        String userId = StringUtil.getConcurrentId(id);

        if (userNameMap.get(userId) != null)
        {
            String[] split = userNameMap.get(userId);
            return split[USER_FIELD_NAME - 1];
        }

        // With no stored split, the name is taken from the passed string by StringUtil.getName.
        return StringUtil.getName(name);
    }
}
