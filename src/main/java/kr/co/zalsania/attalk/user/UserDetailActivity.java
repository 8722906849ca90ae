/*
 * Shows one user's profile from a string list passed in the launching Intent. Index 0 is the user
 * id, 2 a PC status code, 3 a packed info string that UserNameParser splits into name, part,
 * position and numbers, 4 an order value, 6 a status message, and the optional 8 a mobile status
 * code. onCreate fills the header, the status rows and a ListView of contact rows drawn by the
 * inner adapter. A ServiceBinder feeds nick, status and photo updates into m_Handler on the main
 * looper. Menu items, result launchers and a second Handler turn taps into service commands,
 * broadcasts to other views, database writes, contact deletes and photo uploads. For the own
 * profile, extra panels let the user edit the nickname and the mobile status.
 */
package kr.co.zalsania.attalk.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.socket.AtTalkPhotoUploader;
import kr.co.zalsania.attalk.base.util.ImageUtil;
import kr.co.zalsania.attalk.base.util.IntentData;
import kr.co.zalsania.attalk.base.util.OnSingleClickListener;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.ImageDownloader;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserData;
import kr.co.zalsania.attalk.resource.threadpool.CallablePhotoItem;
import kr.co.zalsania.attalk.resource.threadpool.PhotoDownloadService;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.buddylistadd.BuddylistSelectionActivity;
import kr.co.zalsania.attalk.user.dialog.CustomDialogBtnStyle;
import kr.co.zalsania.attalk.user.dialog.NickNameDialog;
import kr.co.zalsania.attalk.user.dialog.StatusDialog;
import kr.co.zalsania.attalk.user.photoview.PhotoViewActivity;
import kr.co.zalsania.attalk.user.search.OrgUserSearchActivity;
import kr.co.zalsania.attalk.user.useraction.UserActionView;

/**
 * The activity is its own click listener and ServiceBindListener, and it answers UserActionView
 * through onGetUser. setCompany, refreshWorkInfo and showCalendar are protected hooks: here the
 * first only sets the layout and the other two do nothing, so a subclass can replace them.
 */
public class UserDetailActivity extends MessengerActivity implements View.OnClickListener, UserActionView.OnGetUserListener, ServiceBindListener {
	protected final String TAG = "UserDetailActivity";
	/**
	 * True only when param[0] is the signed-in user's id, as set in MakeBtn. The adapter and the
	 * popup menu both branch on it.
	 */
	protected boolean isMe = false;
	/**
	 * The list from the Intent extra. It is changed in place: MakeBtn blanks index 6 for the own
	 * profile. Everything else only reads it by fixed index.
	 */
	protected ArrayList<String> param;
	protected UserDetailAdapter adapter;
	protected UserImageView userPhoto;
	protected TextView userName;

	protected TextView userJob;
	protected TextView userPosition;

	protected ImageButton closeButton;
	protected ImageButton deleteImage;

	protected LinearLayout my_info;
	protected TextView my_status;
	protected TextView my_nick;
	protected TextView my_diary;
	protected TextView my_photo_edit;
	protected ImageButton openStatus;
	protected LinearLayout statusPanel;
	protected View nick_panel;
	protected View status_panel;
	protected View diary_panel;
	protected ListView listView;

	protected ImageButton menuButton;
	protected ImageButton favoriteButton;

	/**
	 * Copy of param[0], assigned after the adapter is attached. getView reads it for the per-user
	 * mobile privacy check.
	 */
	protected String userId = "";

	/**
	 * Created in onCreate before MakeBtn and released in onDestroy, which calls unregister on it
	 * without a null check.
	 */
	protected ServiceBinder binder = null;
	/**
	 * nameInfo, position, workNumber and mobileNumber are filled only when the contact tab is
	 * enabled. deleteContact reuses them to repeat the device-contact lookup.
	 */
	protected String nameInfo = "";
	protected String position = "";
	protected String workNumber = "";
	protected String mobileNumber = "";
	/**
	 * Id of a matching device contact, or null when none was found or the lookup was skipped. The
	 * menu offers "add" for null and "edit"/"delete" otherwise.
	 */
	protected String findContactId = null;
	/**
	 * Starts false. The MSG_POPUP branch of handler sets it, after which getView shows the real
	 * mobile number in place of the lookup prompt.
	 */
	protected boolean isMobileNumberShow = false;

	/**
	 * onCreate calls this before any findViewById, so every view lookup depends on the layout it
	 * sets.
	 */
	protected void setCompany() {
		setContentView(R.layout.activity_user_detail);
	}

	@Override
	public boolean isStatusBarTextWhite() {
		return true;
	}

	@Override
	public String getStatusColor() {
		return "#FF0045A7";
	}

	@Override
	protected boolean onBackPressedReallyFinish() {
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// The binder is nulled after unregistering, so any later binder use from a callback in
		// this activity would hit null.
		binder.unregister();
		binder = null;

		// API 34 and later register the close transition through overrideActivityTransition. Older
		// releases fall back to overridePendingTransition.
		if (Build.VERSION.SDK_INT >= 34) {
			overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.fadein, R.anim.fadeout);
		} else {
			overridePendingTransition(R.anim.fadeout, 0);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The binder must exist before MakeBtn(), because MakeBtn() hands it to the UserActionView
		// it creates at its end, and a later assignment would not reach it.
		binder = new ServiceBinder(this, m_Handler, this);
		binder.register();

		// Portrait is locked before the layout is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setCompany();

		// From API 33 (TIRAMISU) the extra is read with its class. Older releases use the untyped
		// call and a cast. Either way the extra "stringarray" must be an IntentData whose getData1
		// returns the string list; otherwise this line throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			param = (ArrayList<String>) getIntent().getSerializableExtra("stringarray", IntentData.class).getData1();
		} else {
			param = (ArrayList<String>) ((IntentData) getIntent().getSerializableExtra("stringarray")).getData1();
		}

		for (int i = 0; i < param.size(); i++) {
			Log.d("UserDetailActivity", "param(" + i + ") : " + param.get(i));
		}
		// This must come before the favoriteButton and userPhoto uses below. It assigns both, and
		// for the own profile it clears param[6] so the adapter adds no status-message row.
		MakeBtn();

		// When favorites are enabled, the star shows only if the favorite table already holds this
		// user id. With the feature off, the star keeps whatever visibility the layout gives it.
		if (BaseDefine.getUseFavoriteOrgUser()) {
			String id = param.get(0);
			int favoriteCnt = Database.instance().selectFavoriteOrgUserExist(id);
			Log.d("UserDetailActivity", "onCreate selectFavoriteOrgUserExist has:" + favoriteCnt);
			if(favoriteCnt > 0){
				favoriteButton.setVisibility(View.VISIBLE);
			} else {
				favoriteButton.setVisibility(View.INVISIBLE);
			}
		}

		// The "[100:100]" prefix asks for the 100x100 photo. The same prefix is recognised in
		// getUserPhotoData, which strips it and appends "/100/100" to the picture URL.
		userPhoto.setUserId("[100:100]" + param.get(0), StringUtil.getUserNameExclusionPos(param.get(3)));
		userName = findViewById(R.id.userName);
		userName.setText(UserNameParser.getInstance().getName(param.get(3)));

		userJob = findViewById(R.id.userJob);
		userJob.setText(UserNameParser.getInstance().getPart(param.get(3)));

		userPosition = findViewById(R.id.userPosition);
		userPosition.setText(UserNameParser.getInstance().getPosition(param.get(3)));

		statusPanel = findViewById(R.id.statusPanel);

		// This needs statusPanel (assigned just above) and openStatus (from MakeBtn) already set,
		// since it may hide the one and clear the other's listener.
		setStatusIcon();

		listView = findViewById(R.id.userInfoList);
		// parseInfo returns rows of {title, key, value}. The adapter changes that list itself and
		// may append param[6] as a status-message row.
		adapter = new UserDetailAdapter(this, UserNameParser.getInstance().parseInfo(param.get(0), param.get(3)), param.get(6));
		listView.setAdapter(adapter);
		userId = param.get(0);

		// The device-contact lookup runs only when the contact tab is enabled. Otherwise
		// findContactId stays null.
		if (BaseDefine.getUseContactTab(this)) {
			nameInfo = UserNameParser.getInstance().getName(param.get(3));
			mobileNumber = UserNameParser.getInstance().getMobileNumber(param.get(3));
			position = UserNameParser.getInstance().getPosition(param.get(3));

			// For SET_COMPANY 35 the work number comes from the FMC field rather than the phone
			// field.
			if (BaseDefine.SET_COMPANY != 35) {
				workNumber = UserNameParser.getInstance().getPhoneNumber(param.get(3));
			} else {
				workNumber = UserNameParser.getInstance().getFmcNumber(param.get(3));
			}
			String findnumber = mobileNumber;
			String findname = nameInfo + " " + position;
			// The mobile number is preferred. With mobile "" and work "0212345678", the lookup
			// uses "0212345678" together with the name "<name> <position>".
			if (findnumber.isEmpty()) {
				findnumber = workNumber;
			}
			Log.d("AtSmart", "userdetail findnumber:" + findnumber + ", findname:" + findname);

			findContactId = BaseDefine.getContactIdFromCallLogNumber(getApplicationContext(), findname, findnumber.trim());
		}
	}

	/**
	 * Looks up and wires the header controls, then branches on whether param[0] is the signed-in
	 * user. It must run after param is read and before anything uses favoriteButton, userPhoto or
	 * openStatus. At its end it hands the binder to a new UserActionView.
	 */
	protected void MakeBtn() {
		my_photo_edit = findViewById(R.id.my_photo_edit);
		my_photo_edit.setOnClickListener(this);
		closeButton = (ImageButton) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(this);
		menuButton = (ImageButton) findViewById(R.id.menu);
		menuButton.setOnClickListener(this);
		// The menu button starts hidden, yet it keeps its listener, so onClick still builds the
		// popup whenever the button becomes visible.
		menuButton.setVisibility(View.INVISIBLE);
		favoriteButton = findViewById(R.id.detail_favorite);
		favoriteButton.setOnClickListener(this);

		my_info = findViewById(R.id.my_info);
		my_status = findViewById(R.id.status);
		my_nick = findViewById(R.id.nick);
		my_diary = findViewById(R.id.diary);
		deleteImage = findViewById(R.id.deleteImage);

		// Own-profile branch: it shows the delete-photo button and the my_info panel, hides
		// buttonPanel, and blanks the status message.
		if (StringUtil.isMe(param.get(0))) {
			isMe = true;
			deleteImage.setVisibility(View.VISIBLE);
			deleteImage.setOnClickListener(this);
			param.set(6, "");
			if (BaseDefine.getMyProfileImgEdit()) {
				// The photo-edit link is shown only when editing the own profile image is allowed.
				my_photo_edit.setVisibility(View.VISIBLE);
			} else {
				my_photo_edit.setVisibility(View.INVISIBLE);
			}
			my_info.setVisibility(View.VISIBLE);
			findViewById(R.id.buttonPanel).setVisibility(View.GONE);

			// An empty stored nickname is shown as the "undefined" string, the same rule setNick
			// applies.
			if (BaseDefine.getMyNickName().isEmpty()) {
				my_nick.setText(getString(R.string.undefined));
			} else {
				my_nick.setText(BaseDefine.getMyNickName());
			}

			// STATEINFO holds the mobile status as a decimal string, and missing or empty means 1.
			// The status dialog in onClick saves it too. A non-numeric value makes parseInt throw.
			String statusIcon = Database.instance().selectConfig("STATEINFO");

			// Starts at 1 so a missing or empty config value reads as online.
			int status = 1;
			if (statusIcon == null || statusIcon.isEmpty()) {
				status = 1;
			} else {
				status = Integer.parseInt(statusIcon);
			}
			my_status.setText(StringUtil.getStatusString(UserDetailActivity.this, status));

			nick_panel = findViewById(R.id.nick_panel);
			nick_panel.setOnClickListener(this);
			status_panel = findViewById(R.id.status_panel);
			status_panel.setOnClickListener(this);
			diary_panel = findViewById(R.id.diary_panel);
			diary_panel.setOnClickListener(this);
			// The diary panel gets a listener but is hidden. Its click reaches showCalendar, which
			// does nothing here.
			diary_panel.setVisibility(View.GONE);

			if (!BaseDefine.getUseMobileStatus()) {
				status_panel.setVisibility(View.GONE);
			}

			// SET_COMPANY 35 hides the whole my_info panel after it has been filled.
			if (BaseDefine.SET_COMPANY == 35) {
				my_info.setVisibility(View.GONE);
			}

		} else {
			// Other users' profiles show none of the own-profile editing controls.
			my_info.setVisibility(View.GONE);
			my_photo_edit.setVisibility(View.GONE);
			deleteImage.setVisibility(View.GONE);
		}

		userPhoto = findViewById(R.id.userPhoto);
		// Tapping the photo opens the photo viewer only when that feature is on. For the own
		// profile, editing must also be allowed.
		if (BaseDefine.getUserInfoPhotoView()) {
			if (isMe) {
				if(BaseDefine.getMyProfileImgEdit()) {
					userPhoto.setOnClickListener(this);
				}
			}
			else {
				userPhoto.setOnClickListener(this);
			}
		}

		openStatus = findViewById(R.id.openStatus);
		openStatus.setOnClickListener(this);
		// Selected marks the status panel as open. The openStatus branch of onClick keeps the two
		// in step.
		openStatus.setSelected(true);

		// The UserActionView reference is not kept. It receives this activity both as the activity
		// and as the OnGetUserListener, plus the binder.
		new UserActionView(this, this, binder);
	}

	/**
	 * Passes id, "name position" and part to PhotoViewActivity. It is reached from a tap on
	 * userPhoto.
	 */
	protected void openPhoto() {
		Intent intent = new Intent(this, PhotoViewActivity.class);
		intent.putExtra("userId", param.get(0));
		intent.putExtra("userName", UserNameParser.getInstance().getNamePosition(param.get(3)));
		intent.putExtra("part", UserNameParser.getInstance().getPart(param.get(3)));
		startActivity(intent);
	}

	/**
	 * Stores the nickname first and then reads it back, so the label shows what BaseDefine keeps,
	 * with "undefined" for an empty value.
	 */
	protected void setNick(String nick) {
		BaseDefine.setMyNickName(nick);

		if (BaseDefine.getMyNickName().isEmpty()) {
			my_nick.setText(getString(R.string.undefined));
		} else {
			my_nick.setText(BaseDefine.getMyNickName());
		}
	}

	// status codes: 1 online, 2 away, 3 busy, 4 on the phone, 5 meeting, others offline
	protected void setMobileIcon(int status) {
		// The views are looked up on every call. onCreate and the MSG_MOBILEICON and status-dialog
		// paths all call it.
		ImageView mobileStatusIcon = findViewById(R.id.mobileStatusIcon);
		TextView mobileStatusText = findViewById(R.id.mobileStatusText);
		LinearLayout mobileStatusLayout = findViewById(R.id.mobileStatusLayout);
		// With mobile status disabled, the whole row is hidden and the code is ignored.
		if (!BaseDefine.getUseMobileStatus()) {
			mobileStatusLayout.setVisibility(View.GONE);
		} else {
			switch (status) {
				case 1:
					mobileStatusIcon.setImageResource(R.drawable.ic_status_detail_mobile_online);
					mobileStatusText.setText(R.string.online);
					break;
				case 5:
					mobileStatusIcon.setImageResource(R.drawable.ic_status_detail_mobile_meeting);
					mobileStatusText.setText(R.string.meeting);
					break;
				case 4:
					mobileStatusIcon.setImageResource(R.drawable.ic_status_detail_mobile_phone);
					mobileStatusText.setText(R.string.lineEngaged);
					break;
				case 2:
					// For SET_COMPANY 54 or 55, codes 2 and 3 are relabelled with the vacation and
					// education icons and texts. For example, code 2 with company 54 shows
					// "vacation" rather than "left seat".
					if (BaseDefine.SET_COMPANY == 54 ||
							BaseDefine.SET_COMPANY == 55) {
						mobileStatusIcon.setImageResource(R.drawable.ic_status_detail_mobile_vacation);
						mobileStatusText.setText(R.string.status_set_vacation);
					} else {
						mobileStatusIcon.setImageResource(R.drawable.ic_status_detail_mobile_away);
						mobileStatusText.setText(R.string.leftSeat);
					}
					break;
				case 3:
					if (BaseDefine.SET_COMPANY == 54 ||
							BaseDefine.SET_COMPANY == 55) {
						mobileStatusIcon.setImageResource(R.drawable.ic_status_detail_mobile_education);
						mobileStatusText.setText(R.string.status_set_education);
					} else {
						mobileStatusIcon.setImageResource(R.drawable.ic_status_detail_mobile_other);
						mobileStatusText.setText(R.string.busy);
					}
					break;
				default:
					mobileStatusIcon.setImageResource(R.drawable.ic_status_detail_mobile_offline);
					mobileStatusText.setText(R.string.offline);
					break;
			}
		}
	}

	/**
	 * Same code-to-icon mapping as setMobileIcon, using the PC drawables and gated by usePcState.
	 * onCreate and the MSG_ICON message both call it.
	 */
	protected void setPCIcon(int status) {
		ImageView pcStatusIcon = findViewById(R.id.pcStatusIcon);
		TextView pcStatusText = findViewById(R.id.pcStatusText);
		TextView pcStatusTitle = findViewById(R.id.pcStatusTitle);
		LinearLayout pcStatusLayout = findViewById(R.id.pcStatusLayout);
		if (!BaseDefine.usePcState) {
			pcStatusLayout.setVisibility(View.GONE);
		} else {
			switch (status) {
				case 1:
					pcStatusIcon.setImageResource(R.drawable.ic_status_detail_pc_online);
					pcStatusText.setText(R.string.online);
					break;
				case 5:
					pcStatusIcon.setImageResource(R.drawable.ic_status_detail_pc_meeting);
					pcStatusText.setText(R.string.meeting);
					break;
				case 4:
					pcStatusIcon.setImageResource(R.drawable.ic_status_detail_pc_phone);
					pcStatusText.setText(R.string.lineEngaged);
					break;
				case 2:
					if (BaseDefine.SET_COMPANY == 54 ||
							BaseDefine.SET_COMPANY == 55) {
						pcStatusIcon.setImageResource(R.drawable.ic_status_detail_pc_vacation);
						pcStatusText.setText(R.string.status_set_vacation);
					} else {
						pcStatusIcon.setImageResource(R.drawable.ic_status_detail_pc_away);
						pcStatusText.setText(R.string.leftSeat);
					}
					break;
				case 3:
					if (BaseDefine.SET_COMPANY == 54 ||
							BaseDefine.SET_COMPANY == 55) {
						pcStatusIcon.setImageResource(R.drawable.ic_status_detail_pc_education);
						pcStatusText.setText(R.string.status_set_education);
					} else {
						pcStatusIcon.setImageResource(R.drawable.ic_status_detail_pc_other);
						pcStatusText.setText(R.string.busy);
					}
					break;
				default:
					pcStatusIcon.setImageResource(R.drawable.ic_status_detail_pc_offline);
					pcStatusText.setText(R.string.offline);
					break;
			}
		}
	}

	// call status codes: 1 online, 2 on a call, others offline
	protected void setStatusIcon() {
		ImageView callStatusIcon = findViewById(R.id.callStatusIcon);
		ImageView ipCallStatusIcon = findViewById(R.id.ipCallStatusIcon);
		TextView callStatusText = findViewById(R.id.callStatusText);
		TextView ipCallStatusText = findViewById(R.id.ipCallStatusText);
		// Index 1 of the parsed array drives the FMC call row and index 2 the IP call row. Index 0
		// is not read here.
		int[] mobilePstnFmcStatus = UserNameParser.getInstance().getMobilePstnFmcStatus(param.get(3));

		// A list of 8 entries or an empty param[8] gives 0, which falls to the offline case. A
		// non-numeric value makes parseInt throw, and so does a non-numeric param[2] on the next
		// line.
		setMobileIcon(param.size() > 8 && !param.get(8).isEmpty() ? Integer.parseInt(param.get(8)) : 0);
		setPCIcon(Integer.parseInt(param.get(2)));

		LinearLayout callStatusLayout = findViewById(R.id.callStatusLayout);
		if (!BaseDefine.isUseFmcCallStatus()) {
			callStatusLayout.setVisibility(View.GONE);
		} else {
			switch (mobilePstnFmcStatus[1]) {
				case 1:
					callStatusIcon.setImageResource(R.drawable.ic_status_detail_phone_online);
					callStatusText.setText(R.string.online);
					break;
				case 2:
					callStatusIcon.setImageResource(R.drawable.ic_status_detail_phone_ing);
					callStatusText.setText(R.string.lineEngaged);
					break;
				default:
					callStatusIcon.setImageResource(R.drawable.ic_status_detail_phone_offline);
					callStatusText.setText(R.string.offline);
					break;
			}
		}

		LinearLayout ipCallStatusLayout = findViewById(R.id.ipCallStatusLayout);
		if (!BaseDefine.isUseIpCallStatus()) {
			ipCallStatusLayout.setVisibility(View.GONE);
		} else {
			switch (mobilePstnFmcStatus[2]) {
				case 1:
					ipCallStatusIcon.setImageResource(R.drawable.ic_status_detail_ipphone_online);
					ipCallStatusText.setText(R.string.online);
					break;
				case 2:
					ipCallStatusIcon.setImageResource(R.drawable.ic_status_detail_ipphone_ing);
					ipCallStatusText.setText(R.string.lineEngaged);
					break;
				default:
					ipCallStatusIcon.setImageResource(R.drawable.ic_status_detail_ipphone_offline);
					ipCallStatusText.setText(R.string.offline);
					break;
			}
		}

		// When all four status kinds are disabled, the panel is hidden and the toggle loses its
		// listener, so the arrow can no longer reopen it.
		if (!BaseDefine.getUseMobileStatus() && !BaseDefine.usePcState && !BaseDefine.isUseFmcCallStatus()
				&& !BaseDefine.isUseIpCallStatus()) {
			statusPanel.setVisibility(View.GONE);
			openStatus.setOnClickListener(null);
		}
	}

	/**
	 * Handles the result of OrgUserSearchActivity launched from the "share" menu item. It sends
	 * the displayed user's contact card as a message to the users picked there.
	 */
	protected ActivityResultLauncher<Intent> share = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			if (result.getResultCode() == RESULT_OK) {
				Intent data = result.getData();

				// userIds and userNames are comma-separated lists that are paired by position.
				Bundle args = data.getExtras();
				String id = args.getString("userIds");
				String name = args.getString("userNames");
				String key = args.getString("key");
				StringTokenizer idTokenizer = new StringTokenizer(id, ",");
				StringTokenizer nameTokenizer = new StringTokenizer(name, ",");
				// The card contents come from the displayed user's packed info in param[3], not
				// from the picked users.
				HashMap<String, String> userInfo = UserNameParser.getInstance().parse(param.get(3));

				// The room id is "{CALLINFO}_", then the own id, then the current date-time from
				// StringUtil.
				String roomid = "{CALLINFO}_" + BaseDefine.getMyId() + "_" + StringUtil.getNowDateTime();
				// Subject and preview are readable text for the chat. The preview holds one
				// labelled line each for name, position, number, email and part.
				String subject = userInfo.get("name") + " 연락처";
				String preview = "이름 : " + userInfo.get("name") + "\n";
				preview += "직책 : " + userInfo.get("position") + "\n";
				preview += "전화번호 : " + userInfo.get("number") + "\n";
				preview += "이메일 : " + userInfo.get("email") + "\n";
				preview += "부서 : " + userInfo.get("part");

				// addInfo carries the same fields tab-separated, in the order name, position,
				// part, number, email, with a tab after each one, including the last.
				String addInfo = userInfo.get("name") + "\t";
				addInfo += userInfo.get("position") + "\t";
				addInfo += userInfo.get("part") + "\t";
				addInfo += userInfo.get("number") + "\t";
				addInfo += userInfo.get("email") + "\t";
				String url = "";

				ArrayList<SelectedUserData> selectedUserList = new ArrayList<>();

				// Pairing stops at the shorter list. For ids "a,b,c" and names "A,B", only a/A and
				// b/B become recipients.
				while (idTokenizer.hasMoreElements() && nameTokenizer.hasMoreElements()) {
					String u_key = idTokenizer.nextToken();
					String u_name = nameTokenizer.nextToken();

					selectedUserList.add(new SelectedUserData(u_key, u_name, true, SelectedUserData.TYPE_ONE));
				}

				try {
					// The method is found by name and exact parameter types, boxed Boolean
					// included. A change in that signature shows up only as the log in the catch.
					Class<?> c = Class.forName("kr.co.zalsania.attalk.message.SendMessageView");
					Method method;
					method = c.getMethod("sendAtTalkMessage", ServiceBinder.class, ComponentActivity.class,
							String.class, String.class, String.class,
							String.class, String.class, Object.class, Boolean.class, Boolean.class, Boolean.class);
					// url stays empty and the recipient list is passed as the Object parameter.
					// Any reflection or invocation error is caught below and logged.
					method.invoke(c, binder, UserDetailActivity.this, roomid, subject, preview, addInfo, url, selectedUserList, false, false, false);
				} catch (Exception e) {
					Log.e(TAG, "SendMessage", e);
				}
			}
		}
	});

	/**
	 * Receives only the message types registered in onServiceConnected, and runs on the main
	 * looper, so it can touch views directly.
	 */
	protected Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MessageDefine.MSG_NICK) {
				// obj is {id, nick}. Only a message about the signed-in user updates my_nick,
				// which is assigned in MakeBtn for every profile.
				String[] idAndNick = (String[]) msg.obj;
				if (StringUtil.isMe(idAndNick[0])) {
					my_nick.setText(idAndNick[1]);
				}
			} else if (msg.what == MessageDefine.MSG_ICON) {
				ArrayList<String> statusData = (ArrayList) msg.obj;
				// obj must be {id, code}. Lists of any other size are ignored, and only the
				// displayed user's PC row changes.
				if (statusData.size() == 2) {
					if (param.get(0).equals(statusData.get(0))) {
						setPCIcon(Integer.parseInt(statusData.get(1)));
					}
				}
			} else if (msg.what == MessageDefine.MSG_MOBILEICON) {
				ArrayList<String> statusData = (ArrayList) msg.obj;
				if (statusData.size() == 2) {
					// Both checks can pass at once when the own profile is shown: the editable
					// status text and the status icon then both update.
					if (StringUtil.isMe(statusData.get(0))) {
						my_status.setText(StringUtil.getStatusString(UserDetailActivity.this, Integer.parseInt(statusData.get(1))));
					}
					if (param.get(0).equals(statusData.get(0))) {
						setMobileIcon(Integer.parseInt(statusData.get(1)));
					}
				}
			} else if (msg.what == MessageDefine.MSG_REFRESH_PHOTO) {
				String id = (String) msg.obj;
				// Only a refresh for the displayed user reloads the photo. Here the id is passed
				// without the "[100:100]" prefix used in onCreate.
				if (param.get(0).equals(id)) {
					userPhoto.setUserId(id, UserNameParser.getInstance().getName(param.get(3)));
				}
			} else if (msg.what == MessageDefine.MSG_WORK_REFRESH) {
				refreshWorkInfo();
			}
		}
	};

	/**
	 * Takes results that come from dialogs and from the photo uploader callbacks. Posting them
	 * here moves their view work onto the main looper.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// PHOTO_MESSAGE: profile photo result; arg1 PHOTO_SUCCESS uploaded, PHOTO_DELETE
			// deleted, otherwise failed
			if (msg.what == AtTalkPhotoUploader.PHOTO_MESSAGE) {
				if (msg.arg1 == AtTalkPhotoUploader.PHOTO_SUCCESS) {
					UserImageView.clearUserImage(BaseDefine.getMyId());
					ServiceBinder.sendMessageToViews(MessageDefine.MSG_REFRESH_PHOTO, BaseDefine.getMyId(), 0, 0);
				} else if (msg.arg1 == AtTalkPhotoUploader.PHOTO_DELETE) {

					// After a successful delete, just as after an upload, the cached own image is
					// cleared and a refresh is broadcast, so views showing the own photo reload
					// it.
					UserImageView.clearUserImage(BaseDefine.getMyId());
					ServiceBinder.sendMessageToViews(MessageDefine.MSG_REFRESH_PHOTO, BaseDefine.getMyId(), 0, 0);
				} else {
					Log.d(TAG, "Fail");
					// On failure the default picture is set at once, and the refresh is still
					// broadcast.
					userPhoto.setImageResource(R.drawable.img_profile_72x72);
					ServiceBinder.sendMessageToViews(MessageDefine.MSG_REFRESH_PHOTO, BaseDefine.getMyId(), 0, 0);
				}
			} else if (msg.what == MessageDefine.MSG_COMPLETE) {
				Log.d("AtSmart", "UserDetailActivity handler. deleteContact");
				// MSG_COMPLETE comes from the delete-contact dialog set up in the menu. The
				// broadcast carries findContactId before deleteContact looks it up again, so
				// listeners get the id that is being deleted.
				HashMap<String, String> userInfo = UserNameParser.getInstance().parse(param.get(3));
				userInfo.put("userId", param.get(0));
				userInfo.put("contactId", findContactId);
				ServiceBinder.sendMessageToViews(MessageDefine.MSG_CONTACT_DELETE, userInfo, 0, 0);
				deleteContact(findContactId);
			} else if (msg.what == MessageDefine.MSG_POPUP) {
				// MSG_POPUP comes from the private-number dialog. Redrawing the rows makes getView
				// show the real mobile number.
				isMobileNumberShow = true;
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Asks for confirmation and then uses the uploader with no bitmap and true, where the upload
	 * path passes a bitmap and false.
	 */
	protected void deletePhoto() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.alertdeleteMsg), new ConfirmDialog.OnConfirmDialogListener() {
			@Override
			public void OnConfirmResult(boolean isOk) {
				if (isOk) {
					new AtTalkPhotoUploader(null, true, new AtTalkPhotoUploader.AtTalkPhoeoUploaderListener() {
						@Override
						public void onUploadSuccess() {

						}

						@Override
						public void onDeleteSuccess() {
							// Only a successful delete posts to handler. The other two callbacks
							// are empty, so nothing happens on screen if the delete fails.
							Message msg = handler.obtainMessage(AtTalkPhotoUploader.PHOTO_MESSAGE);
							msg.arg1 = AtTalkPhotoUploader.PHOTO_DELETE;
							handler.sendMessage(msg);
						}

						@Override
						public void onUploadFail() {

						}
					});


				}
			}
		});
		confirmDialog.show();
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity. Panels that are never assigned for other users stay null
		// and simply never match.
		if (view.equals(deleteImage)) {
			deletePhoto();
		} else if (view == closeButton) {
			finish();
		} else if (view == favoriteButton) {
			// Tapping the visible star removes the user from favorites and hides the star, the
			// same as the removeFavoriteUser menu item.
			favoriteButton.setVisibility(View.INVISIBLE);
			Database.instance().deleteFavoriteOrgUser(param.get(0));
			Toast.makeText(UserDetailActivity.this, getString(R.string.favorite_del_msg), Toast.LENGTH_SHORT).show();
		} else if (view == menuButton) {

			// The popup is rebuilt on every tap, so the items reflect the current permission,
			// contact id and favorite state.
			ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(this, menuId -> {
				if (menuId.equals("addContact")) {
					// Add and edit hand the parsed info, plus userId and, for edit, contactId, to
					// other views through a broadcast, then close this screen.
					HashMap<String, String> userInfo = UserNameParser.getInstance().parse(param.get(3));
					userInfo.put("userId", param.get(0));

					ServiceBinder.sendMessageToViews(MessageDefine.MSG_CONTACT_ADD, userInfo, 0, 0);
					finish();

				} else if (menuId.equals("editContact")) {
					Log.d("AtSmart", "UserDetailActivity editContact, name:" + param.get(3) + ", id:" + param.get(0));

					HashMap<String, String> userInfo = UserNameParser.getInstance().parse(param.get(3));
					userInfo.put("userId", param.get(0));
					userInfo.put("contactId", findContactId);

					ServiceBinder.sendMessageToViews(MessageDefine.MSG_CONTACT_EDIT, userInfo, 0, 0);
					finish();

				} else if (menuId.equals("deleteContact")) {
					Log.d("AtSmart", "UserDetailActivity deleteContact, name:" + param.get(3) + ", id:" + param.get(0));
					// The dialog reports back through handler with MSG_COMPLETE, which performs
					// the broadcast and the actual delete.
					CustomDialogBtnStyle cdd = new CustomDialogBtnStyle(this, R.style.CustomDialogStyleTheme);
					cdd.show();
					cdd.setBtnText(getString(R.string.contact_detail_delete_msg),
							getString(R.string.cancel),
							getString(R.string.delete));
					cdd.setCallBackHandler(handler, MessageDefine.MSG_COMPLETE);

				} else if(menuId.equals("addMyFolder")) {
					Intent intent = new Intent(this, BuddylistSelectionActivity.class);
					intent.putExtra("userId", param.get(0));
					intent.putExtra("userName", UserNameParser.getInstance().getNamePosition(param.get(3)));
					// The chosen folder comes back to myFolderSelector.
					myFolderSelector.launch(intent);

				} else if(menuId.equals("share")) {
					final Intent intent;
					Bundle bundle;

					bundle = new Bundle();
					// The search screen opens in "selectuser" mode, keyed by the displayed user's
					// id. Its result comes back to share.
					bundle.putString("type", "selectuser");
					bundle.putString("key", param.get(0));
					bundle.putString("result", getString(R.string.add));

					intent = new Intent(this, OrgUserSearchActivity.class);
					intent.putExtras(bundle);
					share.launch(intent);

				} else if (menuId.equals("removeProfile")) {
					deletePhoto();
				} else if (menuId.equals("addFavoriteUser")) {
					String id = param.get(0);
					String high = param.get(1);
					String icon = param.get(2);
					String name = UserNameParser.getInstance().getName(param.get(3));
					String display = UserNameParser.getInstance().getPosition(param.get(3));
					String order = param.get(4);
					String detail = param.get(3);
					Log.d("UserDetailActivity", "menu click addFavoriteUser getId:" + id + ", high:" + high + ", icon:" + icon + ", name:" + name + ", pos:" + display + ", order:" + order + ", info:" + detail);
					// Arguments map as id=param[0], high=param[1], icon=param[2], order=param[4],
					// detail=the full param[3], with name and position parsed from it and an empty
					// string in the seventh slot.
					Database.instance().insertFavoriteOrgUser(id, high, name, display, detail, icon, "", order);
					Toast.makeText(UserDetailActivity.this, getString(R.string.favorite_add_msg), Toast.LENGTH_SHORT).show();
					favoriteButton.setVisibility(View.VISIBLE);
				} else if (menuId.equals("removeFavoriteUser")) {
					String id = param.get(0);
					Log.d("UserDetailActivity", "menu click removeFavoriteUser getId:" + id);
					Database.instance().deleteFavoriteOrgUser(id);
					Toast.makeText(UserDetailActivity.this, getString(R.string.favorite_del_msg), Toast.LENGTH_SHORT).show();
					favoriteButton.setVisibility(View.INVISIBLE);
				} else {
					Log.d(TAG, menuId);
				}
			});

			// The photo-delete item is offered only on the own profile.
			if (isMe) {
				popupMenu.addMenu("removeProfile", "프로필 사진 삭제하기", false, false);
			}

			// Contact items appear only with WRITE_CONTACTS granted and the contact tab enabled. A
			// null findContactId offers "add"; otherwise "edit" and "delete" appear.
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				if(BaseDefine.getUseContactTab(this)) {
					Log.d("AtSmart", "UserDetailActivity setMenu workNum:" + workNumber + ", mobileNum:" + mobileNumber + ", findContactId:" + findContactId);
					if (findContactId == null) {
						if (BaseDefine.SET_COMPANY != 35) {
							popupMenu.addMenu("addContact", getString(R.string.contact_detail_option_save), false, false);
						} else {
							popupMenu.addMenu("addContact", getString(R.string.contact_option_save), false, false);
						}
					} else {
						popupMenu.addMenu("editContact", getString(R.string.contact_option_edit), false, false);
						popupMenu.addMenu("deleteContact", getString(R.string.contact_option_delete), false, false);
					}
				}
			}

			if (!BaseDefine.getFmcModule()) {
				popupMenu.addMenu("addMyFolder", getString(R.string.contact_option_add_myfolder), false, false);
			}
			// The favorite item toggles: it is "remove" when the user is already stored and "add"
			// otherwise.
			if (BaseDefine.getUseFavoriteOrgUser()) {
				String id = param.get(0);
				int favoriteCnt = Database.instance().selectFavoriteOrgUserExist(id);
				Log.d("UserDetailActivity", "popupMenu selectFavoriteOrgUserExist has:" + favoriteCnt);
				if(favoriteCnt > 0){
					popupMenu.addMenu("removeFavoriteUser", getString(R.string.contact_option_delete_favorite), false, false);
				} else {
					popupMenu.addMenu("addFavoriteUser", getString(R.string.contact_option_save_favorite), false, false);
				}
			}

			int popupCount = popupMenu.getLinearChildViewCount();
			Log.d("UserDetailActivity", "popupMenu getLinearChildViewCount:" + popupCount);
			// When every condition above added nothing, no popup is shown.
			if (popupCount > 0) {
				popupMenu.popup(view);
			}

		} else if (view == openStatus) {
			// Toggles the status panel and keeps the arrow's selected state matching it.
			if (statusPanel.getVisibility() == View.VISIBLE) {
				statusPanel.setVisibility(View.GONE);
				openStatus.setSelected(false);
			} else {
				statusPanel.setVisibility(View.VISIBLE);
				openStatus.setSelected(true);
			}

		} else if (view.equals(diary_panel)) {
			showCalendar();
		} else if (view.equals(nick_panel)) {
			final NickNameDialog dialog = new NickNameDialog(UserDetailActivity.this, BaseDefine.getMyNickName(), (nick) -> {
				// A null nick means the dialog was dismissed without a value.
				if (nick == null) {
					return;
				}
				// The service command is "Nick", a tab, then the new nickname. The local label and
				// the broadcast follow straight after, without waiting for a reply.
				String tmp = new String("Nick\t" + nick);
				Log.d(TAG, "Send : " + tmp);
				binder.sendMessageToService(MessageDefine.MSG_SEND, tmp, 0, 0);
				setNick(nick);
				ServiceBinder.sendMessageToViews(MessageDefine.MSG_REFRESH_PHOTO, BaseDefine.getMyId(), 0, 0);
			});
			dialog.show();
		} else if (view.equals(status_panel)) {
			// The dialog starts from BaseDefine.myMobileIcon parsed as an int, and returns -1 on
			// cancel.
			final StatusDialog dialog = new StatusDialog(UserDetailActivity.this, Integer.parseInt(BaseDefine.myMobileIcon), (status) -> {
				if (status == -1) {
					return;
				}
				// The command is "MobileICN", own id and the new code, separated by tabs. The code
				// is also saved to STATEINFO, which MakeBtn reads on the next open.
				String tmp = new String("MobileICN\t" + BaseDefine.getMyId() + "\t" + status);
				Log.d(TAG, "Send : " + tmp);
				binder.sendMessageToService(MessageDefine.MSG_SEND, tmp, 0, 0);

				Database.instance().updateConfig("STATEINFO", Integer.toString(status));
				my_status.setText(StringUtil.getStatusString(UserDetailActivity.this, status));
				setMobileIcon(status);
				ServiceBinder.sendMessageToViews(MessageDefine.MSG_REFRESH_PHOTO, BaseDefine.getMyId(), 0, 0);
			});
			dialog.show();
		} else if (view.equals(my_photo_edit)) {
			// Lets the user pick any image through ACTION_GET_CONTENT. The result goes to
			// galleryLauncher.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			setWaitForResult();
			galleryLauncher.launch(intent);
		} else if (view.equals(userPhoto)) {
			openPhoto();
		}
	}

	/**
	 * Decodes the picked image and uploads it as the new own profile photo. The uploader outcome
	 * reaches handler as PHOTO_MESSAGE.
	 */
	protected ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			if (result.getResultCode() != RESULT_OK) {
				return;
			}
			Uri uri = result.getData().getData();
			Bitmap bitmap = null;
			Log.d("AtSmart", "UserDetailActivity galleryLauncher RESULT_OK");
			// API 28 and later decode through ImageDecoder, older releases through MediaStore. An
			// IOException is logged and leaves bitmap null, so nothing is uploaded.
			if (Build.VERSION.SDK_INT >= 28) {
				ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uri);
				try {
					bitmap = ImageDecoder.decodeBitmap(source);
				} catch (IOException e) {
					Log.e(TAG, "galleryLauncher", e);
				}
			} else {
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				} catch (IOException e) {
					Log.e(TAG, "galleryLauncher", e);
				}
			}

			if (bitmap != null) {
				// A final copy is needed because the anonymous listener can only capture
				// effectively final locals.
				Bitmap finalSelectBitmap = bitmap;
				new AtTalkPhotoUploader(bitmap, false, new AtTalkPhotoUploader.AtTalkPhoeoUploaderListener() {
					@Override
					public void onUploadSuccess() {
						Message msg = handler.obtainMessage(AtTalkPhotoUploader.PHOTO_MESSAGE);
						msg.arg1 = AtTalkPhotoUploader.PHOTO_SUCCESS;
						msg.obj = finalSelectBitmap;
						handler.sendMessage(msg);
					}

					@Override
					public void onDeleteSuccess() {

					}

					@Override
					public void onUploadFail() {
						Message msg = handler.obtainMessage(AtTalkPhotoUploader.PHOTO_MESSAGE);
						// PHOTO_FAIL falls into the failure branch of handler.
						msg.arg1 = AtTalkPhotoUploader.PHOTO_FAIL;
						handler.sendMessage(msg);
					}
				});

			}
		}
	});

	/**
	 * Handles the folder chosen in BuddylistSelectionActivity. It tells the service to add the
	 * displayed user to that folder.
	 */
	protected ActivityResultLauncher<Intent> myFolderSelector = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			if (result.getResultCode() == RESULT_OK) {
				String id = result.getData().getStringExtra("id");
				String name = result.getData().getStringExtra("name");

				// A copy is changed so that param in this activity keeps its own index 1. The
				// copy, carrying the folder id at index 1, goes to other views.
				ArrayList<String> data = new ArrayList<>(param);
				data.set(1, id);

				// The command is "UserAdd", the own id as converted by getConcurrentId, the user
				// id, the folder id, the packed info, and "0", separated by tabs.
				String command = "UserAdd\t" + StringUtil.getConcurrentId(BaseDefine.getMyId()) + "\t";
				command += param.get(0) + "\t";
				command += id + "\t";
				command += param.get(3) + "\t";
				command += "0";

				binder.sendMessageToService(MessageDefine.MSG_SEND, command, 0, 0);

				// MSG_MYFOLDER with the row is sent before MSG_MYFOLDER_END.
				ServiceBinder.sendMessageToViews(MessageDefine.MSG_MYFOLDER, data, 0, 0);
				ServiceBinder.sendMessageToViews(MessageDefine.MSG_MYFOLDER_END, null, 0, 0);
			}
		}
	});

	/**
	 * Reached from the MSG_WORK_REFRESH message. It does nothing here.
	 */
	protected void refreshWorkInfo() {

	}
	/**
	 * Reached from a diary_panel click. It does nothing here.
	 */
	protected void showCalendar() {

	}

	/**
	 * Draws the {title, key, value} rows of the profile. The key decides which action buttons a
	 * row gets. phone, mobile, email and fmc keep the value of the last row of that kind that was
	 * drawn, and the click handlers read those fields rather than the row.
	 */
	class UserDetailAdapter extends ArrayAdapter<String[]> implements View.OnClickListener {
		/**
		 * Same list object that parseInfo returned. The constructor changes it directly.
		 */
		protected ArrayList<String[]> param;
		protected String phone;
		protected String mobile;
		protected String email;
		protected String fmc;
		protected Activity context;

		/**
		 * Rows are not passed to ArrayAdapter. getCount therefore returns this.param's size.
		 */
		public UserDetailAdapter(Activity c, ArrayList<String[]> param, String nick) {
			super(c, R.layout.list_item_user_detail);
			Log.d(TAG, "Param size1 : " + param.size());

			this.param = param;

			try {
				// Only the first row keyed "part" is removed. An exception here, for example from
				// a row shorter than two entries, is printed and the remaining rows stay.
				for (int i = 0; i < this.param.size(); i++) {
					if (this.param.get(i)[1].equals("part")) {
						this.param.remove(i);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A non-empty status message becomes a row keyed "nick", unless the office status
			// takes its place. onCreate passes "" for the own profile, so no row is added then.
			if (!nick.isEmpty() && !BaseDefine.getOfficeStatusReplacedNick()) {
				String[] tmp = new String[3];
				tmp[0] = "상태메시지";
				tmp[1] = "nick";
				tmp[2] = nick;

				this.param.add(tmp);
			}

			context = c;
		}

		@Override
		public int getCount() {
			return param.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each branch below sets both buttons' visibility again rather
			// than relying on the inflated defaults.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = context.getLayoutInflater();
				v = vi.inflate(R.layout.list_item_user_detail, null);
			}

			TextView t1 = (TextView) v.findViewById(R.id.title);
			TextView t2 = (TextView) v.findViewById(R.id.value);
			ImageButton b1 = (ImageButton) v.findViewById(R.id.firstButton);
			ImageButton b2 = (ImageButton) v.findViewById(R.id.secondButton);

			final String[] tmp = param.get(position);
			t1.setText(tmp[0]);
		  	t2.setText(tmp[2]);

			// On the own profile only the "phone" row gets a button. Every other key hides both
			// buttons.
			if (isMe) {
				if (tmp[1].equals("phone")) {
					b1.setVisibility(View.GONE);
					b2.setImageResource(R.drawable.btn_circle_call);
					b2.setVisibility(View.VISIBLE);
					b2.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void onSingleClick(View view) {
							Log.d("AtSmart", "UserDetailActivity single click1");
							String tag = (String) view.getTag();
							// The tag guards against a button with no role. Each call button sets
							// its tag right after its listener is attached.
							if (tag == null) {
								return;
							}

							// With the dialog option on, the call needs a confirmation that cannot
							// be cancelled by tapping outside. Either way the number goes out as
							// MSG_CALLPHONE to other views.
							if (BaseDefine.getUseDialogMenu()) {
								AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UserDetailActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog));
								AlertDialog dialog = builder.setTitle("회사전화")
										.setMessage("통화를 시작 하시겠습니까?")
										.setPositiveButton("확인", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Log.d("AtSmart", "UserDetailActivity phone click:" + UserDetailAdapter.this.phone);
												ServiceBinder.sendMessageToViews(MessageDefine.MSG_CALLPHONE, UserDetailAdapter.this.phone, 0, 0);
												dialog.dismiss();
											}
										})
										.setNegativeButton("취소", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
										.setCancelable(false)
										.show();
							} else {
								ServiceBinder.sendMessageToViews(MessageDefine.MSG_CALLPHONE, UserDetailAdapter.this.phone, 0, 0);
							}
						}
					});
					b2.setTag("phone");
					phone = tmp[2];
					// An empty phone hides the call button and leaves the empty value in the text.
					if (phone.isEmpty()) {
						b2.setVisibility(View.GONE);
					} else {
						// Masking changes only the text. phone still holds the real number, so the
						// button still calls it.
						if (BaseDefine.isPrivateWorkNumberInUserInfo()) {
							t2.setText("***-****-****");
						} else {
							t2.setText(BaseDefine.phoneNumberHyphenAdd(phone));
						}
					}
				} else {
					b1.setVisibility(View.GONE);
					b2.setVisibility(View.GONE);
				}
			} else {
				// For other users, "phone", "fmc", "mobile" and "email" rows get buttons. Every
				// other key hides both.
				if (tmp[1].equals("phone")) {
					b1.setVisibility(View.GONE);
					b2.setImageResource(R.drawable.btn_circle_call);
					b2.setVisibility(View.VISIBLE);
					b2.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void onSingleClick(View view) {
							Log.d("AtSmart", "UserDetailActivity single click1");
							String tag = (String) view.getTag();
							if (tag == null) {
								return;
							}

							if (BaseDefine.getUseDialogMenu()) {
								AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UserDetailActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog));
								AlertDialog dialog = builder.setTitle("회사전화")
										.setMessage("통화를 시작 하시겠습니까?")
										.setPositiveButton("확인", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Log.d("AtSmart", "UserDetailActivity phone click:" + UserDetailAdapter.this.phone);
												ServiceBinder.sendMessageToViews(MessageDefine.MSG_CALLPHONE, UserDetailAdapter.this.phone, 0, 0);
												dialog.dismiss();
											}
										})
										.setNegativeButton("취소", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
										.setCancelable(false)
										.show();
							} else {
								ServiceBinder.sendMessageToViews(MessageDefine.MSG_CALLPHONE, UserDetailAdapter.this.phone, 0, 0);
							}
						}
					});
					b2.setTag("phone");
					phone = tmp[2];
					if (phone.isEmpty()) {
						b2.setVisibility(View.GONE);
					} else {
						if (BaseDefine.isPrivateWorkNumberInUserInfo()) {
							t2.setText("***-****-****");
						} else {
							t2.setText(BaseDefine.phoneNumberHyphenAdd(phone));
						}
					}
				} else if (tmp[1].equals("fmc")) {
					b1.setVisibility(View.GONE);
					b2.setImageResource(R.drawable.btn_circle_call);
					b2.setVisibility(View.VISIBLE);
					// FMC calls go out at once, with no confirmation dialog, using the last fmc
					// value drawn.
					b2.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void onSingleClick(View view) {
							Log.d("AtSmart", "UserDetailActivity single click2");
							String tag = (String) view.getTag();
							if (tag == null) {
								return;
							}

							Log.d("AtSmart", "UserDetailActivity fmc click:" + fmc);
							ServiceBinder.sendMessageToViews(MessageDefine.MSG_CALLPHONE, fmc, 0, 0);
						}
					});
					b2.setTag("fmc");
					fmc = tmp[2];
					if (fmc.isEmpty()) {
						b2.setVisibility(View.GONE);
					} else {
						// A private FMC number is masked in the text only. Otherwise the number is
						// shown as stored, without added hyphens.
						if (BaseDefine.isPrivateFmcNumberInUserInfo()) {
							t2.setText("***-****-****");
						} else {
							t2.setText(fmc);
						}
					}
				} else if (tmp[1].equals("mobile")) {
					// Mobile rows get SMS on the first button and call on the second. The tags
					// route SMS to this adapter's onClick.
					b1.setImageResource(R.drawable.btn_circle_sms);
					b1.setTag("sms");
					b2.setImageResource(R.drawable.btn_circle_mobile);
					b2.setTag("mobile");
					b1.setVisibility(View.VISIBLE);
					b2.setVisibility(View.VISIBLE);

					// For users whose mobile number is private, both buttons are dimmed and get no
					// listener on this pass. mobile holds the mask text rather than a number.
					if (BaseDefine.isPrivateMobileUser(userId)) {
						b1.setAlpha(0.5f);
						b2.setAlpha(0.5f);
						mobile = "***-****-****";
						t2.setText("***-****-****");
					} else {
						b1.setOnClickListener(this);
						b2.setOnClickListener(new OnSingleClickListener() {
							@Override
							public void onSingleClick(View view) {
								Log.d("AtSmart", "UserDetailActivity single click3");
								String tag = (String) view.getTag();
								if (tag == null) {
									return;
								}

								if (BaseDefine.getUseDialogMenu()) {
									AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UserDetailActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog));
									AlertDialog dialog = builder.setTitle("휴대전화")
											.setMessage("통화를 시작 하시겠습니까?")
											.setPositiveButton("확인", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Log.d("AtSmart", "UserDetailActivity mobile click:" + UserDetailAdapter.this.mobile);
													ServiceBinder.sendMessageToViews(MessageDefine.MSG_CALLPHONE, UserDetailAdapter.this.mobile, 0, 0);
													dialog.dismiss();
												}
											})
											.setNegativeButton("취소", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											})
											.setCancelable(false)
											.show();
								} else {
									ServiceBinder.sendMessageToViews(MessageDefine.MSG_CALLPHONE, UserDetailAdapter.this.mobile, 0, 0);
								}
							}
						});


						mobile = tmp[2];
						// An empty mobile hides both buttons.
						if (mobile.isEmpty()) {
							b1.setVisibility(View.GONE);
							b2.setVisibility(View.GONE);
						} else {
							// With number privacy on, the text shows a lookup prompt until
							// isMobileNumberShow is set. Tapping the prompt goes to onClick with
							// tag "privateNumber". After MSG_POPUP, the redraw shows the
							// hyphenated number and removes the prompt's click.
							if (BaseDefine.isPrivateMobileNumberInUserInfo()) {
								if(isMobileNumberShow) {
									t2.setText(BaseDefine.phoneNumberHyphenAdd(mobile));
									t2.setTag(null);
									t2.setOnClickListener(null);
								} else {
									t2.setText(getString(R.string.mobile_number_lookup_title));
									t2.setTag("privateNumber");
									t2.setOnClickListener(this);
								}
							} else {
								t2.setText(BaseDefine.phoneNumberHyphenAdd(mobile));
							}
						}
					}
				} else if (tmp[1].equals("email")) {
					Log.d("AtSmart", "showemail1");
					b1.setVisibility(View.GONE);
					b2.setImageResource(R.drawable.btn_circle_email);
					b2.setVisibility(View.VISIBLE);
					// Email uses this adapter's onClick, keyed by the "email" tag.
					b2.setOnClickListener(this);
					b2.setTag("email");
					email = tmp[2];
					if (email.isEmpty()) {
						b2.setVisibility(View.GONE);
					}
				} else {
					b1.setVisibility(View.GONE);
					b2.setVisibility(View.GONE);
				}
			}

			View divider = v.findViewById(R.id.divider);
			// The divider is hidden only under the last row. Both states are set because rows are
			// recycled.
			if (position == param.size() - 1) {
				divider.setVisibility(View.GONE);
			}
			else {
				divider.setVisibility(View.VISIBLE);
			}

			return v;
		}

		/**
		 * Handles the SMS, email and private-number taps, keyed by view tag. An untagged view is
		 * ignored.
		 */
		@Override
		public void onClick(View view) {
			String tag = (String) view.getTag();
			if (tag == null) {
				return;
			}

			if (tag.equals("sms")) {
				Log.d("AtSmart", "UserDetailActivity sms click:" + mobile);
				// Inside the adapter, mobile is the adapter's field. The activity copies it into
				// its own field while asking for permission.
				UserDetailActivity.this.requestSmsPermission(mobile);
			} else if (tag.equals("email")) {
				Log.d("AtSmart", "UserDetailActivity email click:" + email);
				if (email.isEmpty()) {
					return;
				}
				// Opens a chooser for ACTION_SEND with type message/rfc822 and the address in
				// EXTRA_EMAIL.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent, "Select email client"));
			} else if (tag.equals("privateNumber")) {
				Log.d("AtSmart", "userDetailActivity privateNumber click");
				CustomDialogBtnStyle cdd = new CustomDialogBtnStyle(UserDetailActivity.this, R.style.CustomDialogStyleTheme);
				cdd.show();
				cdd.setBtnText(getString(R.string.call_private_content_by_ibk), getString(R.string.cancel), getString(R.string.ok));
				// The confirm dialog reports through handler with MSG_POPUP, which reveals the
				// numbers.
				cdd.setCallBackHandler(handler, MessageDefine.MSG_POPUP);
			}
		}
	}

	/**
	 * Request code for SEND_SMS, matched in onRequestPermissionsResult.
	 */
	protected final int PERMISSION_SEND_SMS = 1000;
	/**
	 * Activity-level copy of the number waiting for the SMS permission result. It is separate from
	 * the adapter's field of the same name.
	 */
	protected String mobile = null;

	/**
	 * Deletes every raw contact whose contact_id matches. The count is only logged. Any exception
	 * is printed, and the toast shows either way.
	 */
	protected void deleteContact(String contactId) {
		try {
			int result = getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id =?", new String[]{String.valueOf(contactId)});
			Log.d("AtSmart", "UserDetailActivity deleteContact -> id:" + contactId + " - result:" + Integer.toString(result));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(this, getString(R.string.contact_delete), Toast.LENGTH_SHORT).show();

		// The lookup is repeated with the same name and number rule as onCreate, so findContactId
		// reflects what is left and the next menu shows add or edit accordingly.
		String findnumber = mobileNumber;
		String findname = nameInfo + " " + position;
		if (findnumber.isEmpty()) {
			findnumber = workNumber;
		}
		findContactId = BaseDefine.getContactIdFromCallLogNumber(getApplicationContext(), findname, findnumber.trim());
	}

	protected void requestSmsPermission(String mobile) {
		// The number is stored before the request so that onRequestPermissionsResult can use it
		// once permission is granted.
		this.mobile = mobile;
		Log.d("AtSmart", "userdetailAct requestSmsPermission1 mobile:" + mobile);
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
			Log.d("AtSmart", "userdetailAct requestSmsPermission2 mobile:" + mobile);
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.SEND_SMS}, PERMISSION_SEND_SMS);
		} else {
			Log.d("AtSmart", "userdetailAct requestSmsPermission3 mobile:" + mobile);
			sendSms(mobile);
		}
	}

	protected void sendSms(String num) {
		Log.d(TAG, "sendSms");

		// The number also travels in the "address" extra of an ACTION_VIEW intent with the sms
		// MIME type.
		Uri uri = Uri.parse("tel:" + num);

		Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
		i.putExtra("address", num);
		i.setType("vnd.android-dir/mms-sms");
		startActivity(i);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the SMS request with a non-empty result is handled. A denial does nothing.
		if (requestCode == PERMISSION_SEND_SMS && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				sendSms(mobile);
			}
		}
	}

	@Override
	public String[] onGetUser() {
		String ret[] = new String[2];
		ret[0] = param.get(0);
		ret[1] = UserNameParser.getInstance().getNamePosition(param.get(3));

		return ret;
	}

	/**
	 * The constructors call start(), so creating an instance begins the download. run reads param
	 * and userPhoto from the activity.
	 */
	protected class getUserPhotoData extends Thread {
		String mobileNumber = "";
		String officeNumber = "";

		protected getUserPhotoData() {
			start();
		}

		protected getUserPhotoData(String mobile, String office) {
			mobileNumber = mobile;
			officeNumber = office;

			start();
		}

		@Override
		public void run() {

			InputStream is = null;
			OutputStream os = null;
			OutputStreamWriter dos = null;
			Socket socketConn = null;
			Bitmap tmp = null;

			// The id always carries the "[100:100]" prefix, which also names the cached file.
			String id = "[100:100]" + param.get(0);
			Log.d("AtSmart", "UserDetailActivity getUserPhotoData user picture userId:" + id);

			// OTHER_PICTURE_URL is a template with an <EMPCODE> or <USER_ID> placeholder, and
			// <EMPCODE> is checked first. For user "u1", "base/<USER_ID>" becomes
			// "base/u1/100/100". An empty setting uses the proxy socket instead.
			String url = ResourceDefine.getSharedPrefString(UserDetailActivity.this, "OTHER_PICTURE_URL");
			if (!url.equals("")) {
				if (id.startsWith("[100:100]")) {
					if (url.contains("<EMPCODE>")) {
						url = url.replaceAll("<EMPCODE>", id.replace("[100:100]", ""));
					} else if (url.contains("<USER_ID>")) {
						url = url.replaceAll("<USER_ID>", id.replace("[100:100]", ""));
					}
					url = url + "/100/100";
				} else if (id.startsWith("[300:300]")) {
					if (url.contains("<EMPCODE>")) {
						url = url.replaceAll("<EMPCODE>", id.replace("[300:300]", ""));
					} else if (url.contains("<USER_ID>")) {
						url = url.replaceAll("<USER_ID>", id.replace("[300:300]", ""));
					}
					url = url + "/300/300";
				} else {
					if (url.contains("<EMPCODE>")) {
						url = url.replaceAll("<EMPCODE>", id);
					} else if (url.contains("<USER_ID>")) {
						url = url.replaceAll("<USER_ID>", id);
					}
				}
				Log.d("AtSmart", "UserDetailActivity getUserPhotoData user picture url:" + url);

				try {
					// The target file is files/photo/<id>. The photo folder is created if missing.
					String fileName = getFilesDir() + File.separator + "photo" + File.separator + id;
					File photoRoot = new File(getFilesDir() + File.separator + "photo");
					if (photoRoot.exists() == false) {
						photoRoot.mkdirs();
					}
					CallablePhotoItem callablePhotoItem = new CallablePhotoItem(id, url, fileName);
					// On the URL path the download and the image update are handed to the pool, so
					// tmp stays null and the cache save at the end of run() does not run.
					PhotoDownloadService.JobInsertPool(callablePhotoItem, userPhoto, getApplicationContext());
				} catch (Exception e) {
					Log.d("AtSmart", "UserDetailActivity getUserPhotoData error:" + e.toString());
				}
			} else {
				Log.d("AtSmart", "UserImageView default download id:" + id);

				int dataReadSize = 0;
				byte[] buff = new byte[4096];
				StringBuffer buffer = new StringBuffer();
				ByteArrayOutputStream baos = null;
				try {
					// Sends a bare "GET /<id>" request through the proxy socket, written in
					// EUC-KR, and collects only the bytes after the header.
					socketConn = ImageDownloader.getProxySocket();

					is = socketConn.getInputStream();
					os = socketConn.getOutputStream();
					dos = new OutputStreamWriter(os, "EUC-KR");

					baos = new ByteArrayOutputStream();

					String strData = "GET /" + id + " HTTP/1.1\r\n\r\n";
					dos.write(strData);
					dos.flush();
					Log.d("ProxySocketData", "Send50 : " + strData.getBytes().length);

					String response;

					boolean start = false;

					// skip the response header; keep any body bytes read with it
					while ((dataReadSize = is.read(buff, 0, 1024)) >= 0) {
						// At most 1024 bytes are read at a time into the 4096-byte buffer.
						response = new String(buff, 0, dataReadSize, "EUC-KR");
						int prevLen = buffer.length();
						buffer.append(response);

						// The header end is searched in the text gathered across all reads so far.
						// Body bytes are taken from 4 bytes past the first blank line, counted
						// from the start of the current read.
						int start_pos = buffer.indexOf("\r\n\r\n");
						if (start_pos >= 0) {
							start = true;
							// Worked example with an all-ASCII header: a first read of 30 bytes
							// has no blank line. A second read of 50 bytes puts "\r\n\r\n" at
							// index 40, so start_pos = 40 + 4 - 30 = 14, and bytes 14 through 49
							// of that read are written.
							start_pos += 4 - prevLen;

							// When the blank line ends exactly at the end of a read, nothing is
							// written yet, and the next loop collects the body.
							if (start_pos < dataReadSize) {
								baos.write(buff, start_pos, dataReadSize - start_pos);
							}
							break;
						}
					}

					// This loop drains the socket to end of stream. If the first loop hit end of
					// stream before any blank line, start stays false, nothing is written, and
					// buff ends up empty, so the buff.length check below skips decoding.
					while ((dataReadSize = is.read(buff, 0, 1024)) >= 0) {
						if (start) {
							baos.write(buff, 0, dataReadSize);
						}
					}

					baos.flush();
					buff = baos.toByteArray();

				} catch (Exception e) {
					e.printStackTrace();
					// A null buffer after any failure skips decoding and the cache save.
					buff = null;
				} finally {
					try {
						if (socketConn != null) {
							socketConn.close();
						}
					} catch (Exception e) {
					}
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
					try {
						if (os != null) {
							os.close();
						}
					} catch (Exception e) {
					}
					try {
						if (dos != null) {
							dos.close();
						}
					} catch (Exception e) {
					}
					try {
						if (baos != null) {
							baos.close();
						}
					} catch (Exception e) {
					}
				}
				if (buff != null && buff.length > 0) {
					ByteArrayInputStream bais = null;

					try {
						bais = new ByteArrayInputStream(buff);
						is = new BufferedInputStream(bais);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// This first pass reads only the bounds, so the stream is used up. The
						// bytes are wrapped again for the real decodeStream below.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, options);

						// downsample images larger than 300x300
						if (((options.outHeight) * (options.outWidth)) >= (300 * 300)) {
							if (options.outHeight > 300) {
								int ratio1 = (int) Math.pow(2.0, (int) Math.round(Math.log(((double) 300 / (double) Math.max(options.outHeight, options.outWidth))) / Math.log(0.5)));
								options.inSampleSize = ratio1;
							} else if (options.outWidth > 300) {
								int ratio2 = (int) Math.pow(2.0, (int) Math.round(Math.log(((double) 300 / (double) Math.max(options.outHeight, options.outWidth))) / Math.log(0.5)));
								options.inSampleSize = ratio2;
							}
						} else {
							// Smaller images decode at full size.
							options.inSampleSize = 1;
						}

						try {
							if (is != null) {
								is.close();
							}
							is = null;
						} catch (Exception e) {
						}
						try {
							if (bais != null) {
								bais.close();
							}
							bais = null;
						} catch (Exception e) {
						}

						// Fresh streams over the same bytes are used for the real decode.
						bais = new ByteArrayInputStream(buff);
						options.inJustDecodeBounds = false;
						is = new BufferedInputStream(bais, buff.length);
						tmp = BitmapFactory.decodeStream(is, null, options);
					} catch (Exception e) {
						e.printStackTrace();
						tmp = null;
					} finally {
						try {
							if (is != null) {
								is.close();
							}
						} catch (Exception e) {
						}
						try {
							if (bais != null) {
								bais.close();
							}
						} catch (Exception e) {
						}
					}
				}
			}

			// Only a decoded bitmap is written to files/photo under the prefixed id.
			if (tmp != null) {
				String fileName = getFilesDir() + File.separator + "photo";
				ImageUtil.SaveBitmapToFileCache(tmp, fileName, id);
				Log.d("AtSmart", "UserDetailActivity getUserPhotoData user pictureUrl:" + url + ", bitmap id:" + id);
			}
		}
	}

	@Override
	public void onServiceConnected() {
		binder.addFilter(MessageDefine.MSG_NICK);
		binder.addFilter(MessageDefine.MSG_MOBILEICON);
		binder.addFilter(MessageDefine.MSG_ICON);
		binder.addFilter(MessageDefine.MSG_REFRESH_PHOTO);
		binder.addFilter(MessageDefine.MSG_WORK_REFRESH);
	}

	@Override
	public void onServiceDisConnected() {
	}

	@Override
	public void CloseUserActionButtons() {
	}
}
