/*
 * Adapter that binds organisation search results into list rows, with each added item placed at
 * the top. getView fills a row from one OrgUserSearchResultData item: name, position, nickname,
 * mobile and PC presence icons, birthday and trophy markers, a call button and a selection
 * checkbox. Mobile presence comes from the shared BaseDefine.searchMobileOn map and PC presence
 * from the item's icon field, both read with the same status codes. Selection is only read from
 * the SelectedUserView given to the constructor; checkbox taps go to the listener, and the adapter
 * changes no selection itself.
 */
package kr.co.zalsania.attalk.user.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.UserNameParser;

public class OrgUserSearchResultItem extends ArrayAdapter<OrgUserSearchResultData> {

	/**
	 * Public and writable directly, but only setMultiSelectMode also rebinds the visible rows.
	 */
	public boolean isMultiSelectMode = false;
	private SelectedUserView selectedUserView;
 	
	private final String TAG = OrgUserSearchResultItem.class.getSimpleName();
	
	public Context context;
		
	protected onAddSelectedUserListener listener;
	
	public interface onAddSelectedUserListener {
		public void onTouchUserRadio(String id, String name);
	}
	
	protected boolean contains(String data) {
		return false;
	}
	
	public OrgUserSearchResultItem(Context con, boolean isMultiSelectMode, SelectedUserView selectedUserView, onAddSelectedUserListener lis) {
		super(con, R.layout.sub_org_search_result_item);
		
		context = con;
		this.selectedUserView = selectedUserView;
		this.isMultiSelectMode = isMultiSelectMode;
		this.listener = lis;
		
		Log.d(TAG, "OrgUserSearchResultItem getItem");
	}
 	
	
	/**
	 * notifyDataSetChanged makes visible rows rebind, so their checkboxes appear or vanish with
	 * the new mode.
	 */
	public void setMultiSelectMode(boolean isMultiSelectMode) {
		this.isMultiSelectMode = isMultiSelectMode;
		this.notifyDataSetChanged();
	}

	public void addItem(OrgUserSearchResultData item) {
		
		// Inserting at index 0 puts each new item on top: adding a, then b lists b above a.
		insert(item, 0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView");
		
		View view = convertView;
		try {
			// The checkbox listener is attached only when a row is inflated, and recycled rows
			// keep it. It reads the item from the button's tag, which is reset on every bind, so a
			// recycled row reports its current item rather than the one it was built for.
			if (convertView == null) {
				view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sub_org_search_result_item, null);
			
				ImageButton checkbox = (ImageButton) view.findViewById(R.id.svg_checkBoxSearchItem);
				checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != OrgUserSearchResultItem.this.listener) {
							OrgUserSearchResultData Data = (OrgUserSearchResultData)v.getTag();
							listener.onTouchUserRadio(Data.id , StringUtil.getNamePosition(Data.name));
						}
					}
				});
			}
	
			UserImageView userImage = (UserImageView) view.findViewById(R.id.searchResultUser);
			
			TextView userName = (TextView) view.findViewById(R.id.searchResultName);

			ImageView mobileStatus = view.findViewById(R.id.ic_mobile_state);

			ImageView pcStatus = view.findViewById(R.id.ic_pc_state);

			ImageButton checkbox = (ImageButton) view.findViewById(R.id.svg_checkBoxSearchItem);
			checkbox.setTag(getItem(position));
			
			Button userCall = (Button) view.findViewById(R.id.searchResultCall);
			// The call listener is replaced on every bind so it captures the current position; a
			// null or empty number parsed from the name sends nothing.
			userCall.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					String workNumber = UserNameParser.getInstance().getPhoneNumber(getItem(position).name);
					if(workNumber != null && !workNumber.isEmpty()) {
						Log.d("AtSmart", "fmcCall click! workNumber:" + workNumber);
						ServiceBinder.sendMessageToViews(MessageDefine.MSG_CALLPHONE, workNumber, 0, 0);
					} else {
						Log.d("AtSmart", "fmcCall click! workNumber empty");
					}
	            }
	        });
			if(BaseDefine.getUseSearchResultCall()) {
				userCall.setVisibility(View.VISIBLE);
			} else {
				userCall.setVisibility(View.GONE);
			}
			
			TextView partName = (TextView) view.findViewById(R.id.searchResultPartName);
			
			TextView nickName = (TextView) view.findViewById(R.id.searchResultNickName);
			
			LinearLayout divide = (LinearLayout) view.findViewById(R.id.searchResultDivide);
			
			int userStatus = getItem(position).icon;

			userImage.setUserId("[100:100]" + getItem(position).id,
					StringUtil.getUserNameExclusionPos(getItem(position).name));

			userName.setTypeface(Font.getFontTypeRegular());
			String nick = StringUtil.getNickName(getItem(position).nickName, userStatus);
			getItem(position).name.split("#");
			userName.setText(StringUtil.getNamePosition(getItem(position).name));

			// companies 54 and 55 show vacation/education instead of away/busy
			if ("0".equals(BaseDefine.searchMobileOn.get(getItem(position).id))) {
				mobileStatus.setImageResource(R.drawable.ic_status_list_mobile_offline);
				context.getString(R.string.offline);
			} else if ("1".equals(BaseDefine.searchMobileOn.get(getItem(position).id))) {
				mobileStatus.setImageResource(R.drawable.ic_status_list_mobile_online);
				context.getString(R.string.online);

			} else if ("2".equals(BaseDefine.searchMobileOn.get(getItem(position).id))) {

				int companyCode = BaseDefine.SET_COMPANY;
                if(companyCode == 54 || companyCode == 55){
					mobileStatus.setImageResource(R.drawable.ic_status_list_mobile_vacation);
					context.getString(R.string.status_set_vacation);
				}else{
					mobileStatus.setImageResource(R.drawable.ic_status_list_mobile_away);
					context.getString(R.string.leftSeat);
				}
				
			} else if ("5".equals(BaseDefine.searchMobileOn.get(getItem(position).id))) {
				mobileStatus.setImageResource(R.drawable.ic_status_list_mobile_meeting);
				context.getString(R.string.meeting);
			} else if ("4".equals(BaseDefine.searchMobileOn.get(getItem(position).id))) {
				mobileStatus.setImageResource(R.drawable.ic_status_list_mobile_phone);
				context.getString(R.string.lineEngaged);
			} else if ("3".equals(BaseDefine.searchMobileOn.get(getItem(position).id))) {
				int companyCode = BaseDefine.SET_COMPANY;
                if(companyCode == 54 || companyCode == 55){
					mobileStatus.setImageResource(R.drawable.ic_status_list_mobile_education);
					context.getString(R.string.status_set_education);
				}else {
                    mobileStatus.setImageResource(R.drawable.ic_status_list_mobile_other);
                    context.getString(R.string.busy);
                }
			} else {
				mobileStatus.setImageResource(R.drawable.ic_status_list_mobile_offline);
				context.getString(R.string.offline);
			}

			// The divider follows the mobile icon, and both are hidden when mobile status is off.
			if(!BaseDefine.getUseMobileStatus()){
				mobileStatus.setVisibility(View.GONE);
				divide.setVisibility(View.GONE);
            }else{
				mobileStatus.setVisibility(View.VISIBLE);
				divide.setVisibility(View.VISIBLE);
            }


			if(!BaseDefine.usePcState){
				pcStatus.setVisibility(View.GONE);
			}else{
				pcStatus.setVisibility(View.VISIBLE);
				if(BaseDefine.usePcState){
					// PC status uses the item's int icon value with the same code meanings as the
					// mobile map, so 4 shows the phone icon and 7 falls back to offline.
					if(userStatus == 0) {
						pcStatus.setImageResource(R.drawable.ic_status_list_pc_offline);
					} else if(userStatus == 1) {
						pcStatus.setImageResource(R.drawable.ic_status_list_pc_online);
					} else if(userStatus == 2) {
						int companyCode = BaseDefine.SET_COMPANY;
						if(companyCode == 54 || companyCode == 55){
							pcStatus.setImageResource(R.drawable.ic_status_list_pc_vacation);
						}else{
							pcStatus.setImageResource(R.drawable.ic_status_list_pc_away);
						}

					} else if(userStatus == 5) {
						pcStatus.setImageResource(R.drawable.ic_status_list_pc_meeting);
					} else if(userStatus == 4) {
						pcStatus.setImageResource(R.drawable.ic_status_list_pc_phone);
					} else if(userStatus == 3) {
						int companyCode = BaseDefine.SET_COMPANY;
						if(companyCode == 54 || companyCode == 55){
							pcStatus.setImageResource(R.drawable.ic_status_list_pc_education);
						}else {
							pcStatus.setImageResource(R.drawable.ic_status_list_pc_other);
						}
					} else {
						pcStatus.setImageResource(R.drawable.ic_status_list_pc_offline);
					}
				} else {
					pcStatus.setImageResource(R.drawable.ic_status_list_pc_offline);
				}
			}

			

			partName.setTypeface(Font.getFontTypeRegular());
 			// The name is a "#"-separated record; position, birthday, trophy and office status are
 			// picked from it by configured indices.
 			String[] data = getItem(position).name.split("#");

			String posName = "";
			ImageView birthdayIcon = view.findViewById(R.id.birthday);
			ImageView trophyIcon = view.findViewById(R.id.trophy);


			// With a configured index the field at that index is used, and without one index 2 is
			// the default. For "a#b#c" with no index, posName becomes "c"; with index 5 it stays
			// empty. A non-numeric index makes parseInt throw, and the catch below then leaves the
			// rest of the row unbound.
			String deptIndex = BaseDefine.getCompanyNameIndexByUserSearch();
			if(deptIndex != null && !deptIndex.isEmpty()) {
				int depPosition = 0;
				depPosition = Integer.parseInt(deptIndex);
				if(data != null && data.length > depPosition) {
					posName = data[depPosition];
				}
			} else {
				if(data.length > 2) {
					posName = data[2];
				}
 			}

			String birthdayIndex = BaseDefine.getBirthdayNameIndexByUser();
			if(birthdayIndex != null && !birthdayIndex.isEmpty()) {
				int birthdayPosition = 0;
				birthdayPosition = Integer.parseInt(birthdayIndex);
				if(data != null && data.length > birthdayPosition) {

					Log.d("AtSmart", "OrgUserSearchResultItem pss get birthday:" + data[birthdayPosition] + ", pos:" + birthdayPosition);
					// Only an exact "Y" shows the icon. If the index is unset or past the last
					// field, the icon keeps whatever visibility the recycled row had.
					if(data[birthdayPosition].equals("Y")){
						birthdayIcon.setVisibility(View.VISIBLE);
					}else {
						birthdayIcon.setVisibility(View.GONE);
					}
				}
			}

			String trophyIndex = BaseDefine.gettrophyNameIndexByUser();
			if(trophyIndex != null && !trophyIndex.isEmpty()) {
				int trophyPosition = 0;
				trophyPosition = Integer.parseInt(trophyIndex);
				if(data != null && data.length > trophyPosition) {

					Log.d("AtSmart", "OrgUserSearchResultItem pss get trophy:" + data[trophyPosition] + ", pos:" + trophyPosition);
					if(data[trophyPosition].equals("Y")){
						trophyIcon.setVisibility(View.VISIBLE);
					}else {
						trophyIcon.setVisibility(View.GONE);
					}
				}
			}


			
			// When enabled, the nickname is replaced by the office status parsed from the name
			// fields, and null becomes empty so the view hides.
			if(BaseDefine.getOfficeStatusReplacedNick()) {
				nick = BaseDefine.nameParseOfficeStatus(data);
				if(nick == null) nick = "";
			}

			partName.setText(posName);
			// A blank nickname hides the view; a null nick skips this test and goes to setText
			// with the view left visible.
			if (nick != null && nick.trim().equals("")) {
				nickName.setVisibility(View.GONE);
			} else {
				nickName.setText(nick);
				nickName.setVisibility(View.VISIBLE);
			}

 			// The highlight follows selection in both modes, but the checkbox is shown and set
 			// only in multi-select mode.
 			boolean isExist = selectedUserView.isExist(getItem(position).id);
			
			if(!isMultiSelectMode) {
				checkbox.setVisibility(View.GONE);
			} else {
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setSelected(isExist);
			}
			
			if (isExist) {
				view.setBackgroundColor(ResourceDefine.getColor(R.color.treeSelectedBackColor));
			} else {
				view.setBackgroundColor(ResourceDefine.getColor(R.color.treeNormalBackColor));
			}
			
		} catch (Exception e) {
			// Any failure while binding is only logged, and the row is returned as far as it was
			// filled.
			e.printStackTrace();
			Log.e(TAG, "getView", e);
		}
	
		return view;
	}
}
