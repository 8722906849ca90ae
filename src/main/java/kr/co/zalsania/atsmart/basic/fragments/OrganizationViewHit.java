/*
 * Plugs UserActionViewHit into the organization screen and sends its searches to
 * OrgUserSearchActivityHit. instance lazily creates the shared organizationViewInstance as this
 * subclass. CreateView binds the selected-user list, action button, bottom margin and the current
 * user's photo. processSearch packs the keyword, and in multi-select mode the current selection,
 * into a bundle and starts the search screen through the search launcher.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import kr.co.zalsania.atsmart.basic.UserActionViewHit;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;
import kr.co.zalsania.attalk.user.OrganizationView;

public class OrganizationViewHit extends OrganizationView {

    /**
     * Builds the shared instance only when the inherited static field is empty. An instance that
     * already exists is returned as is, whatever its class.
     */
    public static OrganizationView instance(){
        if(organizationViewInstance == null)
            organizationViewInstance = new OrganizationViewHit();

        return organizationViewInstance;
    }

    @Override
    protected void CreateView(){
        m_SelectedUserListView  = (SelectedUserView)view.findViewById(R.id.selected_list);
        // This view listens for selected-list changes, so edits there reach its inherited change
        // callback.
        m_SelectedUserListView.setOnChangeUserListener( this );

        m_UserActionView = new UserActionViewHit(view, this);

        m_UserActionButton = (RelativeLayout) view.findViewById( R.id.action_button );
        m_MarginView = view.findViewById( R.id.bottom_margin );

        UserImageView user_photo = (UserImageView)view.findViewById(R.id.user_photo);
        user_photo.setUserId("[100:100]" + StringUtil.getConcurrentId(BaseDefine.getMyId()), BaseDefine.getMyName());
    }

    @Override
    protected void processSearch(String key){
        Bundle bundle = new Bundle();
        bundle.putString( "type", "organization");
        bundle.putString( "searchKey", key);
        // The selection travels under userIds and userNames only in multi-select mode. The search
        // screen returns its results under these same keys.
        if( isMultiSelectMode ) {
            String[] mSelectedData = m_SelectedUserListView.getSelectedUserString();
            bundle.putString("userIds", mSelectedData[0]);
            bundle.putString("userNames", mSelectedData[1]);
        }

        Log.d("AtSmart","OrganizationView processSearch key:" + key);

        Intent intent = new Intent(getActivity(),OrgUserSearchActivityHit.class );
        intent.putExtras( bundle );
        // The search launcher delivers the search screen's result to this view's inherited result
        // callback.
        search.launch( intent );
    }
}
