package kr.co.zalsania.attalk.attalkapp.config;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import kr.co.zalsania.attalk.attalkapp.BasicDefine;
import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.attalkapp.util.StringUtil;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.badge.AtTalkNotificationManager;

/**
 * The same instance is registered as click listener on the header views and on the tb_register
 * toggles, but onClick acts only on a tagged tb_register toggle; every other click reaches it and
 * does nothing.
 */
public class ConfigItem extends ArrayAdapter<ConfigData> implements OnClickListener{
	protected final String TAG = "ConfigItemTAG";
	private Context context;
	private String ratio = null;
	/**
	 * Supplies the LayoutInflater used in getView and receives the callMenu and uploadDB callbacks
	 * from arrow clicks.
	 */
	private ConfigView parent;
	
	public ConfigItem(Context context, ConfigView parent){
		// getView inflates R.layout.sub_config_list itself, so the layout given here only
		// satisfies the ArrayAdapter constructor; rows come from items added through the inherited
		// add methods.
		super(context, android.R.layout.simple_list_item_1);
		this.context = context;
		this.parent = parent;
	}
	
	@Override
	public View getView (int position, View convertView, ViewGroup group){
		LayoutInflater inflater = this.parent.inflater;
		View v = inflater.inflate(R.layout.sub_config_list, null);
		final ConfigData data = getItem(position);

		try{
			TextView title = (TextView)(v.findViewById(R.id.custom_title2));
			title.setText(data.title);
			
			TextView message = (TextView)(v.findViewById(R.id.info));
			message.setText(data.info);
			
		 RelativeLayout config_row = (RelativeLayout) v.findViewById(R.id.config_row);
		 
		 TextView value = (TextView)(v.findViewById(R.id.value));

		 // Width and height are set explicitly because the row was inflated with a null root,
		 // which leaves it without params from a parent.
		 config_row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			if(data.value.indexOf("USERID://")>=0){
				title.setOnClickListener(this);
				message.setOnClickListener(this);
				
				LayoutParams valueParam = value.getLayoutParams();
				// A width of zero collapses the value column so the header row shows no value
				// text.
				valueParam.width = 0;
				value.setLayoutParams(valueParam);
				
				title.setTextColor(
						Color.rgb(58, 66, 98));

				UserImageView picture = (UserImageView)(v.findViewById(R.id.UserIcon));
				LayoutParams pictureDem = picture.getLayoutParams();
				// For the listed SET_COMPANY codes the picture is 0.4 by 0.5 of the display width,
				// otherwise half the width square; with displayWidth 1080 that is 432×540 versus
				// 540×540.
				if(BaseDefine.SET_COMPANY ==33||BaseDefine.SET_COMPANY ==35||BaseDefine.SET_COMPANY ==53||BaseDefine.SET_COMPANY ==49||BaseDefine.SET_COMPANY ==50){
					ratio = "[300:400]";
					pictureDem.width =(int) (BasicDefine.displayWidth *0.4);
					pictureDem.height = (int) (BasicDefine.displayWidth *0.5);
				} else {
                    ratio = "[200:200]";
                    pictureDem.width = BasicDefine.displayWidth / 2;
                    pictureDem.height = BasicDefine.displayWidth / 2;
                }

				picture.setUserId(data.value.substring(9), BaseDefine.getMyName());
				picture.setLayoutParams(pictureDem);
				picture.setVisibility(View.VISIBLE);
				picture.setScaleType(ScaleType.FIT_XY);
				
				picture.setOnClickListener(this);
				
				ImageView arrow = (ImageView)(v.findViewById(R.id.arrow));
				arrow.setBackgroundResource(R.drawable.icon_arrow_mystatus_normal);
				arrow.setOnClickListener(this);

				if(BaseDefine.SET_COMPANY !=35) arrow.setVisibility(View.VISIBLE);
				else arrow.setVisibility(View.GONE);
				
				android.widget.RelativeLayout.LayoutParams arrowLayout = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				arrowLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// Both margins are passed through BasicDefine.getDpFromPx, so the arrow's position
				// scales with the device density rather than being raw pixels.
				arrowLayout.topMargin=BasicDefine.getDpFromPx(context,450);
				arrowLayout.rightMargin = BasicDefine.getDpFromPx(context,36);
				
				arrow.setLayoutParams(arrowLayout);				
				message.setTextColor(Color.rgb(116, 123, 150));
				
				// The name string is split on '#': part 0 becomes the title and parts 1 and 2 the
				// message, so "A#B#C" shows title "A" and message "B / C". With fewer than three
				// parts both texts are cleared.
				String[] myinfo = BaseDefine.getMyName().split("#");
				String myDepartment = "";
				if((myinfo != null) &&(myinfo.length > 2)){
					myDepartment = myinfo[2];
				String userName = myinfo[0];
				String temp = "";				
				title.setText(userName);				
				
				if(myinfo.length >= 2)
					message.setText(myinfo[1] + " / " + myDepartment+temp);
				else
					message.setText(temp);
				}
				else{
					title.setText("");				
					message.setText("");
				}
					
				LinearLayout line = (LinearLayout)(v.findViewById(R.id.config_line));
				line.setVisibility(View.GONE);
				
				TextView editTitle = (TextView)(v.findViewById(R.id.config_edit_title));
				if(BaseDefine.getMyProfileImgEdit() ) editTitle.setVisibility(View.VISIBLE);
				else editTitle.setVisibility(View.GONE);
				
				LayoutParams editTitleDem = editTitle.getLayoutParams();
				editTitleDem.height =BasicDefine.getDpFromPx(context,97);
				editTitle.setLayoutParams(editTitleDem);
				editTitle.setOnClickListener(this);
				
				TextView stateTitle = (TextView)(v.findViewById(R.id.custom_title_sub));
				stateTitle.setVisibility(View.VISIBLE);
				stateTitle.setOnClickListener(this);
				
				// A missing or empty STATEINFO is written back as "1" and shown as online, so the
				// first display stores the default. Values other than "0" to "5" leave the
				// layout's own text in place.
				String stateinfo=Database.instance(context).selectConfig("STATEINFO");
				
				if(stateinfo==null||stateinfo.equals("")){
					Database.instance(context).updateConfig("STATEINFO","1");
					stateTitle.setText(R.string.online);
				}else{					
					if(stateinfo.equals("1"))stateTitle.setText(R.string.online);
					else if(stateinfo.equals("2"))stateTitle.setText(R.string.leftSeat);
					else if(stateinfo.equals("3"))stateTitle.setText(R.string.busy);
					else if(stateinfo.equals("4"))stateTitle.setText(R.string.lineEngaged);
					else if(stateinfo.equals("5"))stateTitle.setText(R.string.meeting);
					else if(stateinfo.equals("0"))stateTitle.setText(R.string.offline);
				}
				
				if(BaseDefine.SET_COMPANY !=35) stateTitle.setVisibility(View.VISIBLE);
				else stateTitle.setVisibility(View.GONE);
				
				TextView stateTitlesub = (TextView)(v.findViewById(R.id.info_sub));
				stateTitlesub.setVisibility(View.VISIBLE);
				
				stateTitlesub.setText(context.getString(R.string.state_setup));
				stateTitlesub.setOnClickListener(this);
				stateTitlesub.setTextColor(0xFF74AFEA);

				if(BaseDefine.SET_COMPANY !=35) stateTitlesub.setVisibility(View.VISIBLE);
				else stateTitlesub.setVisibility(View.GONE);
				
				LinearLayout divide = (LinearLayout)(v.findViewById(R.id.config_divide));
				divide.setVisibility(View.GONE);
				
				// photo_top_back
				LinearLayout photo_top_back = (LinearLayout)(v.findViewById(R.id.photo_top_back));
				photo_top_back.setVisibility(View.VISIBLE);
				photo_top_back.setBackgroundColor(0xFFDEECFA);
				photo_top_back.setGravity(Gravity.CENTER_VERTICAL);

				LayoutParams photo_top_params = photo_top_back.getLayoutParams();

				// With displayWidth 1080 the top band is 648×270 for 33, 648×540 for 35 and
				// 540×270 otherwise. Together with the bottom band below, the two heights add up
				// to the picture height in every case, apart from integer truncation.
				switch(BaseDefine.SET_COMPANY){
					case 33:
						photo_top_params.width =(int) (BasicDefine.displayWidth * 0.6);
						photo_top_params.height =(int)((BasicDefine.displayWidth * 0.5) *0.5);
						break;
					case 35:
						photo_top_params.width =(int) (BasicDefine.displayWidth * 0.6);
						photo_top_params.height =(int)((BasicDefine.displayWidth * 0.5)*1);
						break;
					default:
						photo_top_params.width = BasicDefine.displayWidth / 2;
						photo_top_params.height = (int )((BasicDefine.displayWidth / 2)*0.5);
						break;
				}

				photo_top_back.setLayoutParams(photo_top_params);
				photo_top_back.setOnClickListener(this);
				
				// photo_bottom_back
				LinearLayout photo_bottom_back = (LinearLayout)(v.findViewById(R.id.photo_bottom_back));
				photo_bottom_back.setVisibility(View.VISIBLE);
				photo_bottom_back.setBackgroundColor(0xFF003E7C);
				photo_bottom_back.setGravity(Gravity.CENTER_VERTICAL);
				
				LayoutParams photo_bottom_params = photo_bottom_back.getLayoutParams();

				switch(BaseDefine.SET_COMPANY){
					case 33:
						photo_bottom_params.width = (int)(BasicDefine.displayWidth * 0.6);
						photo_bottom_params.height =(int)((BasicDefine.displayWidth * 0.5) * 0.5);
						break;
					case 35:
						photo_bottom_params.width = (int) (BasicDefine.displayWidth * 0.6);
						// Zero height leaves only the top band beside the picture, matching the
						// full-height top band chosen for this code.
						photo_bottom_params.height = 0;
						break;
					default:
						photo_bottom_params.width = BasicDefine.displayWidth / 2;
						photo_bottom_params.height = (int )((BasicDefine.displayWidth / 2)*0.5);
						break;
				}

				photo_bottom_back.setLayoutParams(photo_bottom_params);
			}else{
			  // These keys are section headers: grey background, no arrow, no info text and no
			  // dividers.
			  if(data.key.equals("account_title")
					  ||data.key.equals("setting")
					  ||data.key.equals("fmcsetting_title")
					  ||data.key.equals("screen_title")
					  ||data.key.equals("userinfo_modify_title")
					  ||data.key.equals("permission")
					|| data.key.equals("record_title")
					|| data.key.equals("delete_title")
					|| data.key.equals("senddb_title")
					|| data.key.equals("notification_title")
					|| data.key.equals("bandwidth_title")
					){

					v.setBackgroundColor(Color.parseColor("#f0f4f5"));
					
					// getDimension returns pixels, and the text size is applied with
					// COMPLEX_UNIT_PX so it is not scaled a second time.
					int title_text_size=(int) this.context.getResources().getDimension(R.dimen.config_title_textsize);
					int title_margin_left=(int) this.context.getResources().getDimension(R.dimen.config_title_margin_left);
					int title_margin_top=(int) this.context.getResources().getDimension(R.dimen.config_title_margin_top);
					int title_margin_bottom=(int) this.context.getResources().getDimension(R.dimen.config_title_margin_bottom);
					
					 config_row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
					 
					ImageView arrow = (ImageView)(v.findViewById(R.id.arrow));
					arrow.setVisibility(View.GONE);
					
					// The cast requires the title's parent in the layout to be a LinearLayout;
					// otherwise the ClassCastException ends styling in the outer catch.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)title.getLayoutParams();
					lp.leftMargin=title_margin_left;
					lp.topMargin=title_margin_top;
					lp.bottomMargin=title_margin_bottom;
					title.setLayoutParams(lp);
					
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_text_size);
					title.setTextColor(Color.parseColor("#000000"));
					

					message.setVisibility(View.GONE);
					
					LinearLayout line = (LinearLayout)(v.findViewById(R.id.config_line));
					line.setVisibility(View.GONE);
					
					LinearLayout divide = (LinearLayout)(v.findViewById(R.id.config_divide));
					divide.setVisibility(View.GONE);
					
					 // Only the notification_title header shows a toggle, checked from
					 // UseNotification(null), which is the same call that gates the per-category
					 // rows below.
					 if(data.key.equals("notification_title")) {
                         ToggleButton tButton = drawSwitch(config_row, true);
                         // The tag carries the row key so that onClick can tell onChangeSwitch
                         // which setting the toggle belongs to.
                         tButton.setTag(data.key);
                         if (tButton != null) {
                             if (!AtTalkNotificationManager.UseNotification(null))
                                 tButton.setChecked(false);
                             else
                                 tButton.setChecked(true);
                         }
                     }
                     else {
						 // Every other header hides the tb_register toggle.
						 drawSwitch(config_row, false);
					 }
				}else if (data.key.equals("update")) {// 버전 업데이트 부분
					
					ImageView arrow = (ImageView)(v.findViewById(R.id.arrow));
					
					android.widget.RelativeLayout.LayoutParams arrowLayout = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					arrowLayout.addRule(RelativeLayout.CENTER_VERTICAL);
					arrowLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					arrowLayout.rightMargin = BasicDefine.getDpFromPx(context,36);;
					
					arrow.setLayoutParams(arrowLayout);
					
					value.setText(data.value);
					
					try{
						// When StringUtil.updateVersionCheck returns true for the current and new
						// version the info text turns red, otherwise blue. If the check throws,
						// the arrow listener below is not attached, though the value text is
						// already set.
						if(StringUtil.updateVersionCheck(BaseDefine.VERSION, BaseDefine.NEW_VERSION)){
							message.setTextColor(Color.RED);
						}else{
							message.setTextColor(Color.parseColor("#0072de"));
						}
						
						arrow.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								parent.callMenu("update");
							}
						});
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if (data.key.equals("senddb")) {
					ImageView arrow = (ImageView)(v.findViewById(R.id.arrow));
						// Only the click action is set here; the arrow keeps its layout params
						// from the XML and no value text is shown.
						arrow.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								parent.uploadDB();
							}
						});
				}else if (data.key.equals("notification_talk") || data.key.equals("notification_talk_ptt")
						|| data.key.equals("notification_message") || data.key.equals("notification_mcu")) {
					// When the master notification setting is off these toggles are disabled and
					// their checked state is left as inflated; only in the enabled case is the
					// arrow hidden and the state read.
					ToggleButton tButton = showSwitch(config_row, true);
                    tButton.setTag(data.key);
					if(!AtTalkNotificationManager.UseNotification(null)) tButton.setEnabled(false);
                    else {
                        tButton.setEnabled(true);
                        ImageButton arrow = (ImageButton) v.findViewById(R.id.arrow);
                        boolean flag = false;
                        // These key-to-category mappings must stay the same as those in
                        // onChangeSwitch, or a toggle would show one setting and write another.
                        if (data.key.equals("notification_talk")){
                            flag = AtTalkNotificationManager.UseNotification("TALK");
                        }
                        else if (data.key.equals("notification_talk_ptt")){
                            flag = AtTalkNotificationManager.UseNotification("PTT");
                        }
                        else if (data.key.equals("notification_message")){
                            flag = AtTalkNotificationManager.UseNotification("MESSAGE");
                        }
                        else if (data.key.equals("notification_mcu")){
                            flag = AtTalkNotificationManager.UseNotification("MCU");
                        }
                        arrow.setVisibility(View.GONE);
                        if (!flag)
                            tButton.setChecked(false);
                        else
                            tButton.setChecked(true);
                    }
				}else{
					// All rows that reach this branch hide the tb_register toggle; the
					// nativeCallPcid row uses its own tb_native_cid toggle instead.
					showSwitch(config_row,false);	
					if (data.key.equals("account")) {
						message.setTextColor(Color.parseColor("#0072de"));
						LinearLayout divide = (LinearLayout)(v.findViewById(R.id.config_divide));
						divide.setVisibility(View.GONE);
					} else if (data.key.equals("writeLog")) {
						LinearLayout divide = (LinearLayout)(v.findViewById(R.id.config_divide));
						// The divider under writeLog is shown only when
						// BaseDefine.getUseNativeCallPcidMenu() is true.
						if(BaseDefine.getUseNativeCallPcidMenu()) divide.setVisibility(View.VISIBLE); 
						else divide.setVisibility(View.GONE);
					} else if (data.key.equals("blocked_number") || data.key.equals("callRecording") ) {
						LinearLayout divide = (LinearLayout)(v.findViewById(R.id.config_divide));
						divide.setVisibility(View.GONE);
					}else if(data.key.equals("cloude_register")){
						message.setTextColor(Color.parseColor("#0072de"));
					}else if (data.key.equals("nativeCallPcid")) {
						//최초 default 값 Y;
						ImageView arrow_img = (ImageView)(v.findViewById(R.id.arrow));
						arrow_img.setVisibility(View.GONE);
						
						// This toggle writes straight to the database through its own listener and
						// does not go through onClick or onChangeSwitch.
						ToggleButton switch_PCID_button = (ToggleButton)(v.findViewById(R.id.tb_native_cid));
						switch_PCID_button.setVisibility(View.VISIBLE);
						
						String nativeCallPCID = Database.instance(context).selectConfig("nativeCallPcid");
						// A missing or empty value and "Y" both show checked; "N" or any other
						// stored value shows unchecked.
						if(nativeCallPCID==null || nativeCallPCID.isEmpty() ){
							switch_PCID_button.setChecked(true);
						}else if(nativeCallPCID.equals("Y")){
							switch_PCID_button.setChecked(true);
						}else{
							switch_PCID_button.setChecked(false);
						}
						
						// The listener is attached after setChecked, so setting the initial state
						// does not trigger a database write.
						switch_PCID_button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								Log.d("AtSmart","ConfigItem toggle cid check:"+isChecked);
								if(isChecked){
									Database.instance(context).updateConfig("nativeCallPcid", "Y");
								}else{
									Database.instance(context).updateConfig("nativeCallPcid", "N");
								}
							}
						});
					}
					
					// This runs for every row in this branch, including the special keys above:
					// the arrow is centred on the right and its click asks the parent to open the
					// menu for the row's key.
					ImageView arrow = (ImageView)(v.findViewById(R.id.arrow));
					android.widget.RelativeLayout.LayoutParams arrowLayout = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					arrowLayout.addRule(RelativeLayout.CENTER_VERTICAL);
					arrowLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					arrowLayout.rightMargin = BasicDefine.getDpFromPx(context,36);
					
					arrow.setLayoutParams(arrowLayout);
					
					value.setText(data.value);
					
					// The key is copied to a final local so the anonymous listener can capture it.
					final String key = data.key;
						arrow.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								parent.callMenu(key);
							}
						});
				}
			}
		}catch(Exception e){
			android.util.Log.e(TAG, e.getMessage(), e);
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		try{
            // CompoundButton flips its checked state before calling the click listener, so
            // isChecked here is already the new state that gets stored.
            if (v.getId() == R.id.tb_register && v.getTag() != null) {
                ToggleButton t = (ToggleButton) v;
                onChangeSwitch((String) t.getTag(), t.isChecked());
            }
		}catch(Exception e){
			android.util.Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Used for header rows. When visible is true the layout must contain tb_register, since it is
	 * dereferenced without a check. The button is returned even when hidden, and may be null in
	 * that case. The shown switch is a 38dp square placed 21dp from the right edge.
	 */
	protected ToggleButton drawSwitch(RelativeLayout config_row, boolean visible) {
		ToggleButton tButton = (ToggleButton) config_row.findViewById(R.id.tb_register);
		if(visible) {
			android.widget.RelativeLayout.LayoutParams tbLayout = new RelativeLayout.LayoutParams(ResourceDefine.dipToPx(38.0F), ResourceDefine.dipToPx(38.0F));
			tbLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tbLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			tButton.setOnClickListener(this);
			tbLayout.setMargins(0, 0, ResourceDefine.dipToPx(21.0F), 0);
			
			tButton.setLayoutParams(tbLayout);
			tButton.setVisibility(View.VISIBLE);
		} else {
			if(tButton != null)
				tButton.setVisibility(View.GONE);
		}
		return tButton;
	}

	/**
	 * Does the same as drawSwitch: only the order of setMargins and setOnClickListener differs,
	 * which does not change the result.
	 */
	protected ToggleButton showSwitch(RelativeLayout config_row, boolean visible) {
		ToggleButton tButton = (ToggleButton) config_row.findViewById(R.id.tb_register);
		if(visible) {
			android.widget.RelativeLayout.LayoutParams tbLayout = new RelativeLayout.LayoutParams(ResourceDefine.dipToPx(38.0F), ResourceDefine.dipToPx(38.0F));
			tbLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tbLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			tbLayout.setMargins(0, 0, ResourceDefine.dipToPx(21.0F), 0);
			tButton.setOnClickListener(this);
			
			tButton.setLayoutParams(tbLayout);
			tButton.setVisibility(View.VISIBLE);
		} else {
			if(tButton != null)
				tButton.setVisibility(View.GONE);
		}
		return tButton;
	}

	/**
	 * An unknown key stores nothing, but the list is still redrawn. Redrawing makes getView
	 * re-read all notification states, so turning the master setting off disables the per-category
	 * toggles on the next pass.
	 */
	protected void onChangeSwitch(String key, boolean checked) {
        if(key.equals("notification_title")) AtTalkNotificationManager.SetUseNotification(null, checked);
        else if(key.equals("notification_talk")) AtTalkNotificationManager.SetUseNotification("TALK", checked);
        else if(key.equals("notification_talk_ptt")) AtTalkNotificationManager.SetUseNotification("PTT", checked);
        else if(key.equals("notification_message")) AtTalkNotificationManager.SetUseNotification("MESSAGE", checked);
        else if(key.equals("notification_mcu")) AtTalkNotificationManager.SetUseNotification("MCU", checked);
        this.notifyDataSetChanged();
    }
}
