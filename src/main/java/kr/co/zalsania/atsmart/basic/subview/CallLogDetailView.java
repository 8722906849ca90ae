/*
 * Shows the detail screen for one call log entry: the number, contact name and photo, and up to
 * three recent calls with a type icon, a date and a duration. onCreate takes the selected records
 * from CallLogHolder and copies record 0 into single-value fields that drive the header and the
 * buttons. Each onResume looks the number up in the contacts provider through selectFavorite,
 * which sets contactId, userName and the registered and favorite flags. The add-contact button
 * reads those flags, so the lookup has to run before it is tapped. One onClick dispatches every
 * button and marks the call log list and the holder for refresh after a contact or favorite
 * change.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.resource.control.CircleImageView;
import kr.co.zalsania.atsmart.basic.data.CallRecord;
import kr.co.zalsania.atsmart.basic.util.CallHelper;
import kr.co.zalsania.atsmart.basic.util.CallLogMoreDialog;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;
import kr.co.zalsania.atsmart.basic.view.CallLogHolder;
import kr.co.zalsania.atsmart.basic.view.CallLogListView;

public class CallLogDetailView extends BaseActivity implements View.OnClickListener {
    /**
     * Shared selection list taken from CallLogHolder in onCreate; index 0 is the record whose
     * number, type and photo fill the header, and indexes 0 to 2 fill the three history rows.
     */
    ArrayList<CallRecord> callRecords = null;
    /**
     * Copy of the intent's "selectedItemArrayIndex" extra, defaulting to 0 when the extra is
     * absent.
     */
    int selectedIndex = 0;
    private TextView
	numberTitle, recordTitle, addContactTitle, telephoneText, title1, date1, duration1,
	title2, date2, duration2, title3, date3, duration3;
    TextView addContactMsg;

    private ImageView
	typeIcon1, typeIcon2, typeIcon3;

    private Button
            removeButton, optionButton, chatButton, moreButton, smsButton, fmcCallButton;
    private RelativeLayout fmcCallLayout;
    private RelativeLayout callLayout;
    private Button
	callButton;
    Button
        addContactButton;
    /**
     * Panel shown and hidden by the option button; every action branch in onClick hides it again
     * after it runs.
     */
    LinearLayout optionDialog;

    private CircleImageView photoView = null;

    /**
     * Photo row id from record 0, passed to loadContactPhoto once the views are set up.
     */
    private long photoId;

    /**
     * Populates and returns a bitmap for use by a contact who has the inputted photoId
     *
     * @param photoId
     * @return Bitmap
     */
    private Bitmap loadContactPhoto(long photoId) {
        // The photo id is appended to the contacts content URI and handed to
        // openContactPhotoInputStream; a null stream means the provider has no photo for that URI,
        // and the method then returns null.
        Uri photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, photoId);
        InputStream photoDataStream = Contacts.openContactPhotoInputStream(
                getContentResolver(), photoUri);

        if (photoDataStream == null) {
            return null;
        } else {
            try {
                // decodeStream may also return null for data it cannot decode, so callers must
                // handle null on both paths.
                return BitmapFactory.decodeStream(photoDataStream);
            } finally {
                // The stream is closed in finally whether or not decoding threw; a failure while
                // closing is ignored so it cannot hide the decoded bitmap.
                try {
                    photoDataStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Contact key, label and URI are set only when record 0 carries a contact key; otherwise they
     * stay null.
     */
    private String contactKey = null;
    private String contactLabel = null;
    private String contactUri = null;
    private String displayName = null;
    private String duration;
    private String callType;
    private String callTag;
    private String phoneNumber = null;
    /**
     * Number as formatted by PhoneNumberUtils in onCreate; the SMS action strips its dashes before
     * building the smsto URI.
     */
    private String formattedNumber;
    private String date;

    /**
     * Visibility toggle for optionDialog, flipped on each option tap and reset to false at the end
     * of onCreate.
     */
    private boolean optionVisible;

    /**
     * Splits a duration in seconds into hours, minutes and seconds for display. For "3725": d = 0,
     * h = 3725 / 3600 = 1, m = (3725 - 3600) / 60 = 2, s = 3725 % 60 = 5, giving "1시간 2분 5초". A
     * non-numeric string throws NumberFormatException, which onCreate's catch sends to
     * handleException.
     */
    private String formatDuration(String durationStr) {
	int durationInt = Integer.parseInt(durationStr);
	int d = durationInt / (60 * 60 * 24);
	int h = (durationInt - d * 60 * 60 * 24) / (60 * 60);
	int m = (durationInt - d * 60 * 60 * 24 - h * 60 * 60) / (60);
	int s = durationInt % 60;

	return h + "시간 " + m + "분 " + s + "초";
    }

    /**
     * Built on the main looper, so the delayed favorite messages are handled on the UI thread no
     * matter where they were posted.
     */
    public Handler handler = new DetailHandler(this, Looper.getMainLooper());

    /**
     * Flips the STARRED column of the contact found by the last selectFavorite call, using the
     * favorite flag to decide the direction. It relies on contactId and favorite having been set
     * by resetData2, which runs in onResume, so it should not be called before the screen has
     * resumed.
     */
    private void toggleFavorite() {
	try {
	    // When the lookup found no name, the record's display name stands in for the log message.
	    if (userName == null || userName.equals(""))
		userName = displayName;
	    Log.e("AtSmart",
		    "[CallLogdetailView] Favorite Check: " + favorite + " , userName: "
			    + userName);

	    if (favorite) { // 즐겨찾기 해제
		ContentValues values = new ContentValues();
		// The star is matched by the contact id found by number in selectFavorite.
		String where = Contacts._ID + "= ?";
		String[] whereParams = new String[] {
		    String.valueOf(contactId)
		};
		values.put(Contacts.STARRED, 0);
		getContentResolver().update(Contacts.CONTENT_URI, values, where,
			whereParams);
		// Message 105 follows the removal of the star and message 104 follows its addition, each
		// 200 ms after the provider update.
		handler.sendEmptyMessageDelayed(105, 200);

		// Toast msg
		LayoutInflater inflater = getLayoutInflater();
		// The toast inflates a custom layout so it can use the app's default typeface; it is shown
		// centered for the short duration.
		View customView = inflater.inflate(
			R.layout.custom_toast,
			(ViewGroup) findViewById(R.id.custom_toast_layout));

		TextView text = (TextView) customView.findViewById(R.id.tv);
		text.setTypeface(AppConfig.getDefaultTypeface());
		text.setText(getString(R.string.favorite_del_msg));

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
	    } else { // 즐겨찾기 등록
		ContentValues values = new ContentValues();
		String where = Contacts._ID + "= ?";
		String[] whereParams = new String[] {
		    String.valueOf(contactId)
		};
		values.put(Contacts.STARRED, 1);
		getContentResolver().update(Contacts.CONTENT_URI, values, where,
			whereParams);
		handler.sendEmptyMessageDelayed(104, 200);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(
			R.layout.custom_toast,
			(ViewGroup) findViewById(R.id.custom_toast_layout));

		TextView text = (TextView) customView.findViewById(R.id.tv);
		text.setTypeface(AppConfig.getDefaultTypeface());
		text.setText(getString(R.string.favorite_add_msg));

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customView);
		toast.show();
	    }
	} catch (Exception e) {
	    // Provider or inflation errors end here, so a failed update leaves the screen unchanged
	    // apart from the handler call.
	    handleException(e);
	}
    }

    // 주소록과 함께 비교해 주소록 등록여부 및 즐겨찾기 정보 리턴
    // 리턴값 : 0(주소록 비등록), 1(즐겨찾기 등록), 2(주소록 등록, 즐겨찾기 비등록)
    private String userName = "";
    /**
     * Row id of the contact matched by number in selectFavorite; toggleFavorite uses it as the key
     * of its update.
     */
    private long contactId;

    /**
     * Looks the number up through PhoneLookup and reads the display name, starred value and id of
     * the first match. As side effects it stores the name in userName and the id in contactId,
     * which toggleFavorite depends on. It returns 0 for an empty or null number, a missing
     * resolver, no match, an empty starred value or an exception; it returns 1 when starred is "1"
     * and 2 for any other starred value.
     */
    public int selectFavorite(String phoneNum) {
	// The local displayName shadows the field of the same name, so the lookup never changes the
	// name shown on screen.
	String displayName = null;
	String stared = null;

	int retval = 0;
	Log.d("AtSmart", "[CallLogDetailView] selectFavorite phoneNum :" + phoneNum);

	if (phoneNum == null || phoneNum.equals(""))
	    return retval;

	ContentResolver cr;
	try {
	    // The resolver from AtSmartManager is tried first; if getting it throws, the application
	    // context's resolver is used instead, and if that also fails the lookup returns 0.
	    cr = AtSmartManager.getInstance().getContentResolver();
	} catch (Exception e) {
	    try {
		cr = getApplicationContext().getContentResolver();
	    } catch (Exception e2) {
		handleException(e2);
		return retval;
	    }
	}
	Cursor cur = null;
	try {
	    cur = cr
		    .query(Uri.withAppendedPath(
			    PhoneLookup.CONTENT_FILTER_URI,
			    Uri.encode(phoneNum)), new String[] {
				PhoneLookup.DISPLAY_NAME, PhoneLookup.STARRED, PhoneLookup._ID
			    }, null, null, null);
	    Log.d("AtSmart", "[CallLogDetailView] selectFavorite count:"
		    + cur.getCount());
	    // Only the first matching row is read, so when several contacts share the number the first
	    // one returned wins.
	    if (cur == null || cur.getCount() <= 0 || !cur.moveToFirst())
		return retval;
	    displayName = cur.getString(cur.getColumnIndex(PhoneLookup.DISPLAY_NAME));
	    Log.d("AtSmart", "[CallLogDetailView] selectFavorite displayName:"
		    + displayName);
	    userName = displayName;
	    contactId = cur.getLong(cur.getColumnIndex(PhoneLookup._ID));
	    // favorite 여부 조회
	    stared = cur.getString(cur
		    .getColumnIndex(PhoneLookup.STARRED));
	    Log.d("AtSmart", "[CallLogDetailView] selectFavorite stared:"
		    + stared);
	    if (stared == null || stared.equals(""))
		return 0;
	    else {
		if (stared.equals("1"))
		    return 1;
		else
		    return 2;
	    }
	} catch (Exception e) {
	    handleException(e);
	} finally {
	    // The cursor is closed on every path, including the early returns inside the try block.
	    if (cur != null)
		cur.close();
	}
	return retval;
    }

    /**
     * Set only by resetData2: registered is true for lookup results 1 and 2, and favorite is true
     * only for 1.
     */
    private boolean registered;
    boolean favorite;

    /**
     * Resets both flags to false, then sets them again from selectFavorite so that a contact added
     * or starred elsewhere is seen on return. For result 2 only registered is set, for 1 both are
     * set, and for 0 neither. The add-contact message and button image are then chosen from the
     * two flags, and onClick later reads the same flags.
     */
    public void resetData2() {
	try {
	    Log.d("AtSmart", "[CallLogDetailView] resetData()");
	    registered = false;
	    favorite = false;
	    int regType = selectFavorite(phoneNumber);
	    Log.d("AtSmart", "[CallLogDetailView] resetData select Fovorite cnt :"
		    + regType);
	    if (regType == 2) {
		registered = true;
	    } else if (regType == 1) {
		registered = true;
		favorite = true;
	    }

	    if (!registered) {
		// For an unknown number the button offers contact creation; this is also the fallback when
		// the lookup fails.
		addContactMsg.setTypeface(AppConfig.getDefaultTypeface());
		addContactMsg.setText(getString(R.string.new_contact));
		addContactButton.setBackgroundResource(R.drawable.btn_add_contact); // 신규 연락처 생성
	    } else {
		if (favorite) {
		    addContactMsg.setText(getString(R.string.bookmark));
		    addContactButton.setBackgroundResource(R.drawable.detailinfo_favories); // 즐겨찾기 등록 이미지
		} else {
		    addContactMsg.setText(getString(R.string.bookmark));
		    addContactButton
			    .setBackgroundResource(R.drawable.detailinfo_favories_act); // 즐겨찾기 해제 이미지
		}
	    }
	} catch (Exception e) {
	    handleException(e);
	}
    }

    @Override
    public void onClick(View v) {
	try {
	    // The delete confirmation cannot be cancelled by touching outside it or pressing back, so
	    // the user must pick OK or cancel. The work is done by the two listener classes, which
	    // receive this activity.
	    if (v.getId() == R.id.calllog_detail_remove) {
		AlertDialog.Builder delDialog = new AlertDialog.Builder(
			CallLogDetailView.this);
		delDialog.setTitle(getApplicationContext().getString(
			R.string.app_name));
		delDialog.setMessage(
			getApplicationContext().getString(R.string.call_delete_Msg))
			.setCancelable(false);
		delDialog.setPositiveButton(
			getApplicationContext().getString(R.string.ok),
			new DeleteClickListener(this));
		delDialog.setNegativeButton(getString(R.string.cancel),
			new CancelClickListener(this));

		AlertDialog dialog = delDialog.create();
		dialog.show();
	    } else if (v.getId() == R.id.calllog_detail_option) {
		// Each tap flips the panel between visible and gone.
		optionVisible = !optionVisible;
		if (optionVisible)
		    optionDialog.setVisibility(View.VISIBLE);
		else
		    optionDialog.setVisibility(View.GONE);
	    } else if (v.getId() == R.id.calllog_detail_add_contact) {
		// The number passed to ContactAddView is the displayed text with spaces trimmed and dashes
		// removed, so it is the digits of the formatted number.
		if (callRecords.size() > 0) {
		    if (!registered) {
			Intent i = new Intent(this, ContactAddView.class);
			i.putExtra("number", telephoneText.getText()
				.toString().trim().replaceAll("-", ""));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		    } else {
			toggleFavorite();
		    }
		}
		// The list and the holder are refreshed after any add-contact tap, even when the list was
		// empty and nothing was changed.
		CallLogListView.getInstance().needsRefresh = true;
		CallLogListView.getInstance().refresh();
		CallLogHolder.getInstance().needsRefresh = true;
		CallLogHolder.getInstance().refresh();
		optionDialog.setVisibility(View.GONE);
	    } else if (v.getId() == R.id.calllog_detail_call || v.getId() == R.id.calllog_detail_call_layout) {
		if (callRecords.size() > 0) {
		    // Both call paths dial record 0's number through CallHelper and differ only in the
		    // mode argument (1 here, 0 for the other button) and in the context passed.
		    CallHelper.call(
			    callRecords.get(0).getPhoneNumber(),
			    1,
			    getApplicationContext());
		}
		optionDialog.setVisibility(View.GONE);
	    } else if (v.getId() == R.id.calllog_detail_fmc_call || v.getId() == R.id.calllog_detail_fmc_call_layout) {
		if (callRecords.size() > 0) {
		    CallHelper.call(callRecords.get(0).getPhoneNumber(),
			    0, CallLogDetailView.this);
		}
		optionDialog.setVisibility(View.GONE);
	    }

	    else if (v.getId() == R.id.calllog_detail_sms) {
		// Opens the system SENDTO handler for the dash-stripped number; unlike the other actions,
		// this branch neither checks the record count nor hides the option panel.
		Uri uri = Uri.parse("smsto:"
			+ formattedNumber.replaceAll("-", ""));
		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(i);
	    } else if (v.getId() == R.id.calllog_detail_more) {
		if (callRecords.size() > 0) {

		    // The dialog receives the whole record list and a title made of the display name, a
		    // tab and the number in parentheses.
		    CallLogMoreDialog dialog = new CallLogMoreDialog(this,
			    callRecords, displayName + "\t(" + phoneNumber + ")");
		    WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		    // The window parameters are copied from the dialog so its other attributes are kept,
		    // then only width and height are widened to fill the screen; they are applied after
		    // show().
		    lpWindow.copyFrom(dialog.getWindow().getAttributes());
		    lpWindow.width = WindowManager.LayoutParams.FILL_PARENT;
		    lpWindow.height = WindowManager.LayoutParams.FILL_PARENT;
		    dialog.show();
		    dialog.getWindow().setAttributes(lpWindow);
		}
		optionDialog.setVisibility(View.GONE);
	    }
	} catch (Exception e) {
	    handleException(e);
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The no-title feature must be requested before setContentView, because window features cannot
	// be changed once content has been added.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);

	setContentView(R.layout.calllog_detail);
	try {
	    numberTitle = (TextView) findViewById(R.id.calllog_number_title);
	    recordTitle = (TextView) findViewById(R.id.calllog_record_title);

	    numberTitle.setTypeface(AppConfig.getDefaultTypeface());
	    recordTitle.setTypeface(AppConfig.getDefaultTypeface());

	    if (getIntent() != null) {
		try {
		    // Records come from the selection shared through CallLogHolder: a new screen selects the
		    // call log list's entry that the intent's index names. Every single-value field below is
		    // taken from record 0.
		    if (savedInstanceState == null || CallLogHolder.getInstance().selectedRecords == null) {
			CallLogHolder.getInstance().select(getIntent().getIntExtra("selectedItemArrayIndex", 0), this);
		    }
		    callRecords = CallLogHolder.getInstance().selectedRecords;
		    // When the holder has no selection the fields stay null and later steps fail inside
		    // the outer try, which reports through handleException.
		    if (callRecords != null) {
			displayName = callRecords.get(0).getDisplayName();
			// The display name is read from record 0 in both cases; the contact key, label and URI
			// are copied only when record 0 is tied to a contact.
			if (callRecords.get(0).contactKey == null) {
			    displayName = callRecords.get(0).getDisplayName();
			} else {
			    contactKey = callRecords.get(0).contactKey;
			    contactLabel = callRecords.get(0).getContactLabel();
			    contactUri = callRecords.get(0).contactUri;
			}

			phoneNumber = callRecords.get(0).getPhoneNumber();
			date = callRecords.get(0).getDate();

			duration = callRecords.get(0).getDuration();
			callType = callRecords.get(0).getCallType();
			photoId = callRecords.get(0).getPhotoId();
			callTag = callRecords.get(0).getCallTag();
			selectedIndex = getIntent().getIntExtra(
				"selectedItemArrayIndex", 0);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	    chatButton = (Button) findViewById(R.id.calllog_detail_chat);
	    chatButton.setOnClickListener(this);
	    chatButton.setBackgroundResource(R.drawable.icon_chat_none);

	    removeButton = (Button) findViewById(R.id.calllog_detail_remove);
	    removeButton.setOnClickListener(this);
	    removeButton.setTypeface(AppConfig.getDefaultTypeface());

	    optionDialog = (LinearLayout) findViewById(R.id.calllog_detail_option_dialog);
	    optionButton = (Button) findViewById(R.id.calllog_detail_option);
	    optionButton.setOnClickListener(this);
	    optionButton.setTypeface(AppConfig.getDefaultTypeface());

	    addContactButton = (Button) findViewById(R.id.calllog_detail_add_contact);

	    addContactButton.setOnClickListener(this);
	    callButton = (Button) findViewById(R.id.calllog_detail_call);
	    callButton.setOnClickListener(this);

	    moreButton = (Button) findViewById(R.id.calllog_detail_more);
	    moreButton.setOnClickListener(this);
	    moreButton.setTypeface(AppConfig.getDefaultTypeface());

	    smsButton = (Button) findViewById(R.id.calllog_detail_sms);
	    smsButton.setOnClickListener(this);

	    fmcCallButton = (Button) findViewById(R.id.calllog_detail_fmc_call);
	    fmcCallButton.setOnClickListener(this);

	    typeIcon1 = (ImageView) findViewById(R.id.callog_detail_icon1);
	    typeIcon2 = (ImageView) findViewById(R.id.callog_detail_icon2);
	    typeIcon3 = (ImageView) findViewById(R.id.callog_detail_icon3);

	    addContactTitle = (TextView) findViewById(R.id.keypad_addcontact_title);
	    addContactMsg = (TextView) findViewById(R.id.calllog_detail_add_msg);
	    telephoneText = (TextView) findViewById(R.id.calllog_detail_telephone);

	    title1 = (TextView) findViewById(R.id.calllog_detail_title1);
	    date1 = (TextView) findViewById(R.id.calllog_detail_date1);
	    duration1 = (TextView) findViewById(R.id.calllog_detail_duration1);

	    title2 = (TextView) findViewById(R.id.calllog_detail_title2);
	    date2 = (TextView) findViewById(R.id.calllog_detail_date2);
	    duration2 = (TextView) findViewById(R.id.calllog_detail_duration2);

	    title3 = (TextView) findViewById(R.id.calllog_detail_title3);
	    date3 = (TextView) findViewById(R.id.calllog_detail_date3);
	    duration3 = (TextView) findViewById(R.id.calllog_detail_duration3);

	    // The history rows are chosen from this count: 0 hides all three icons, 1 and 2 fill that
	    // many rows, and any larger count fills only the first three rows.
	    int count = callRecords.size();

	    addContactTitle.setTypeface(AppConfig.getDefaultTypeface());
	    telephoneText.setTypeface(AppConfig.getDefaultTypeface());

	    addContactTitle.setText(callRecords.get(0).getDisplayName());

	    smsButton.setVisibility(View.VISIBLE);
	    callButton.setVisibility(View.VISIBLE);
	    fmcCallButton.setVisibility(View.VISIBLE);
	    
	    fmcCallLayout = (RelativeLayout)findViewById(R.id.calllog_detail_fmc_call_layout);
	    callLayout = (RelativeLayout)findViewById(R.id.calllog_detail_call_layout);
	    fmcCallLayout.setOnClickListener(this);
	    callLayout.setOnClickListener(this);

	    // When formatting yields null or an empty string, the SMS, call and FMC buttons get their
	    // "none" images and the two call layouts are disabled; otherwise they get their active
	    // images and the formatted number is shown.
	    formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber);
	    if (formattedNumber == null || formattedNumber.equals("")) {
		smsButton.setBackgroundResource(R.drawable.icon_message_none);
		telephoneText.setText("");
		callButton.setBackgroundResource(R.drawable.icon_mobile_none);
		fmcCallButton.setBackgroundResource(R.drawable.icon_call_fmc_none);
		fmcCallLayout.setEnabled(false);
		callLayout.setEnabled(false);
	    } else {
		telephoneText.setText(formattedNumber);
		smsButton.setBackgroundResource(R.drawable.btn_detail_message);
		callButton.setBackgroundResource(R.drawable.btn_detail_call);
		fmcCallButton.setBackgroundResource(R.drawable.btn_detail_fmc);
	    }

	    title1.setTypeface(AppConfig.getDefaultTypeface());
	    date1.setTypeface(AppConfig.getDefaultTypeface());
	    duration1.setTypeface(AppConfig.getDefaultTypeface());

	    title2.setTypeface(AppConfig.getDefaultTypeface());
	    date2.setTypeface(AppConfig.getDefaultTypeface());
	    duration2.setTypeface(AppConfig.getDefaultTypeface());

	    title3.setTypeface(AppConfig.getDefaultTypeface());
	    date3.setTypeface(AppConfig.getDefaultTypeface());
	    duration3.setTypeface(AppConfig.getDefaultTypeface());

	    if (count == 0) {
		typeIcon1.setVisibility(View.INVISIBLE);
		typeIcon2.setVisibility(View.INVISIBLE);
		typeIcon3.setVisibility(View.INVISIBLE);
	    } else if (count == 1) {
		typeIcon1.setVisibility(View.VISIBLE);
		typeIcon2.setVisibility(View.INVISIBLE);
		typeIcon3.setVisibility(View.INVISIBLE);

		// The call type is matched against localized strings to pick an icon; a type that matches
		// none keeps the layout's own background.
		if (callType.equals(getString(R.string.call_in)))
		    typeIcon1.setBackgroundResource(R.drawable.img_incomingcall);
		else if (callType.equals(getString(R.string.call_out)))
		    typeIcon1.setBackgroundResource(R.drawable.img_sendcall);
		else if (callType.equals(getString(R.string.call_missed)))
		    typeIcon1.setBackgroundResource(R.drawable.img_missedcall);
		else if (callType.equals(getString(R.string.call_reject)))
		    typeIcon1.setBackgroundResource(R.drawable.img_refusecall);

		// The duration field is reused for each row in turn, so after onCreate it holds the text
		// of the last row shown rather than record 0's value.
		duration = formatDuration(duration);
		if (callType != null)
		    title1.setText(callType);

		if (date != null)
		    date1.setText(date);

		if (duration != null)
		    duration1.setText(duration);
	    } else if (count == 2) {
		typeIcon1.setVisibility(View.VISIBLE);
		typeIcon2.setVisibility(View.VISIBLE);
		typeIcon3.setVisibility(View.INVISIBLE);

		if (callType.equals(getString(R.string.call_in)))
		    typeIcon1.setBackgroundResource(R.drawable.img_incomingcall);
		else if (callType.equals(getString(R.string.call_out)))
		    typeIcon1.setBackgroundResource(R.drawable.img_sendcall);
		else if (callType.equals(getString(R.string.call_missed)))
		    typeIcon1.setBackgroundResource(R.drawable.img_missedcall);
		else if (callType.equals(getString(R.string.call_reject)))
		    typeIcon1.setBackgroundResource(R.drawable.img_refusecall);

		duration = formatDuration(duration);
		if (callType != null)
		    title1.setText(callType);

		if (date != null)
		    date1.setText(date);

		if (duration != null)
		    duration1.setText(duration);

		// The second row reloads callType, date and duration from record 1, replacing the record 0
		// values those fields held.
		callType = callRecords.get(1).getCallType();
		date = callRecords.get(1).getDate();
		duration = callRecords.get(1).getDuration();

		if (callType.equals(getString(R.string.call_in)))
		    typeIcon2.setBackgroundResource(R.drawable.img_incomingcall);
		else if (callType.equals(getString(R.string.call_out)))
		    typeIcon2.setBackgroundResource(R.drawable.img_sendcall);
		else if (callType.equals(getString(R.string.call_missed)))
		    typeIcon2.setBackgroundResource(R.drawable.img_missedcall);
		else if (callType.equals(getString(R.string.call_reject)))
		    typeIcon2.setBackgroundResource(R.drawable.img_refusecall);

		duration = formatDuration(duration);
		if (callType != null)
		    title2.setText(callType);

		if (date != null)
		    date2.setText(date);

		if (duration != null)
		    duration2.setText(duration);
	    } else {
		// Any count of three or more fills all three rows from records 0, 1 and 2 and ignores the
		// rest.
		if (callType.equals(getString(R.string.call_in)))
		    typeIcon1.setBackgroundResource(R.drawable.img_incomingcall);
		else if (callType.equals(getString(R.string.call_out)))
		    typeIcon1.setBackgroundResource(R.drawable.img_sendcall);
		else if (callType.equals(getString(R.string.call_missed)))
		    typeIcon1.setBackgroundResource(R.drawable.img_missedcall);
		else if (callType.equals(getString(R.string.call_reject)))
		    typeIcon1.setBackgroundResource(R.drawable.img_refusecall);

		duration = formatDuration(duration);
		if (callType != null)
		    title1.setText(callType);

		if (date != null)
		    date1.setText(date);

		if (duration != null)
		    duration1.setText(duration);

		callType = callRecords.get(1).getCallType();
		date = callRecords.get(1).getDate();
		duration = callRecords.get(1).getDuration();

		if (callType.equals(getString(R.string.call_in)))
		    typeIcon2.setBackgroundResource(R.drawable.img_incomingcall);
		else if (callType.equals(getString(R.string.call_out)))
		    typeIcon2.setBackgroundResource(R.drawable.img_sendcall);
		else if (callType.equals(getString(R.string.call_missed)))
		    typeIcon2.setBackgroundResource(R.drawable.img_missedcall);
		else if (callType.equals(getString(R.string.call_reject)))
		    typeIcon2.setBackgroundResource(R.drawable.img_refusecall);

		duration = formatDuration(duration);
		if (callType != null)
		    title2.setText(callType);

		if (date != null)
		    date2.setText(date);

		if (duration != null)
		    duration2.setText(duration);

		// The third row reads record 2, which exists because this branch is reached only with a
		// count of three or more.
		callType = callRecords.get(2).getCallType();
		date = callRecords.get(2).getDate();
		duration = callRecords.get(2).getDuration();

		if (callType.equals(getString(R.string.call_in)))
		    typeIcon3.setBackgroundResource(R.drawable.img_incomingcall);
		else if (callType.equals(getString(R.string.call_out)))
		    typeIcon3.setBackgroundResource(R.drawable.img_sendcall);
		else if (callType.equals(getString(R.string.call_missed)))
		    typeIcon3.setBackgroundResource(R.drawable.img_missedcall);
		else if (callType.equals(getString(R.string.call_reject)))
		    typeIcon3.setBackgroundResource(R.drawable.img_refusecall);

		duration = formatDuration(duration);
		if (callType != null)
		    title3.setText(callType);

		if (date != null)
		    date3.setText(date);

		if (duration != null)
		    duration3.setText(duration);

	    }

	    photoView = (CircleImageView) findViewById(R.id.calllog_detail_photo);
	    photoView.setDisableCircularTransformation(true);
	    Bitmap contactPhotoBitmap;
	    // A missing or undecodable photo gives null, and the default profile drawable is shown
	    // instead.
	    contactPhotoBitmap = loadContactPhoto(photoId);
	    Log.d("AtSmart", "photoId:" + photoId + " , bmp:" + contactPhotoBitmap);
	    if (contactPhotoBitmap != null) {
		photoView.setImageBitmap(contactPhotoBitmap);
	    } else {
		photoView.setImageDrawable(getResources().getDrawable(
			R.drawable.img_profile));
	    }

	    // The panel starts hidden, so the first tap on the option button shows it.
	    optionVisible = false;
	} catch (Exception e) {
	    handleException(e);
	}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
    }

    @Override
    protected void onResume() {
	// Contact and favorite state is reloaded before the superclass resume, so returning from
	// ContactAddView or another app updates the add-contact button.
	resetData2();
	super.onResume();
    }
}
