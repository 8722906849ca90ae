package kr.co.zalsania.attalk.talk;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.EmoticonManager;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.CircleAnimIndicator;
import kr.co.zalsania.attalk.resource.control.CircleProgressDialog;
import kr.co.zalsania.attalk.resource.control.EmoticonTabButton;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.talk.bookmark.TalkBookmarkView;
import kr.co.zalsania.attalk.talk.emoticon.EmoticonPagerAdapter;
import kr.co.zalsania.attalk.talk.sumview.SumViewActivity;
import kr.co.zalsania.attalk.user.groupuserdialog.GroupUserDialog;
import kr.co.zalsania.attalk.user.search.OrgUserRegisterActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room screen. It handles the room menu, room deletion, reply preview, emoticon tabs and
 * pages, and the chat list's scroll reloads.
 */
public class TalkWindow extends MessengerActivityWithServiceBinder implements View.OnClickListener, AbsListView.OnScrollListener, TalkData.OnUploadCompleteListener, CustomDeleteRoomDialog.OnDeleteRoomResult, ZalsaniaPopupMenuListener, PttTalkingThread.OnPttRecordListener {
	protected boolean isSearchMode = false;
	public ListView chatOutput;
	protected CircleAnimIndicator circleAnimIndicator;
	
	protected ViewPager2 emoticonViewPager = null;

	protected EmoticonPagerAdapter emoticonPagerAdapter = null;

	/**
	 * Emoticons shown per pager page. The page count in emoticonView depends on this.
	 */
	protected int mEmoticonVisibleCount = 12;
	protected ArrayList<EmoticonTabButton> emoticonTabButtons;

	public String userIds;
	public String userNames;
	public String roomId;
	protected String originalRoomName = "";
	protected boolean isDeleteRoom = false;

	public boolean topItemVisibleFlag = false;
	public int isScrollStates = 0;
	protected CircleProgressDialog customProgressDialog = null;
	protected ImageView list_background;
	protected TextView lblTitle;
    protected HashMap<String, String> readCompleteMap;
    protected RelativeLayout emoticonPreviewLayout;
	protected LinearLayout return_to_reply;
	protected LinearLayout replyLayout;
	protected TalkData currentReplyTalk = null;
	protected TextView replyTitle;
	protected TextView replyContent;
	protected UserImageView replyPhoto;
	protected ImageView btnReply;
	protected ImageButton btnAddFile;

	protected Handler emoticonHandler;
	protected LinearLayout bottomArrowNewContent;
	protected ActivityResultLauncher<Intent> search;
    protected ActivityResultLauncher<Intent> autoDeletePopup;

    protected ActivityResultLauncher<Intent> memberPopup;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrollStates = scrollState;
        // Any scroll state change while the top row is visible reloads the chat data. Search mode
        // suppresses this so the search results stay in place.
        if (topItemVisibleFlag == true && isSearchMode == false) {
            resetChatData();
        }
    }

	@Override
	public void onDeleteRoomSecretResult(boolean result) {
		if (result == true) {
			// The local rows are removed before anything is sent. Only after the notices does
			// deleteAllChat run and the window finish.
			Database.instance().deleteChatBysRoomId(roomId);
			Database.instance().deleteChatRoomById(roomId);
			// Only rooms whose id starts with "GROUP_" notify the other members. Leaving a
			// one-to-one room stays local.
			if (roomId.startsWith("GROUP_")) {
				if (BaseDefine.getRoomCloseSend()) {
					sendChat("[ROOM_CLOSE]", null, null);
				}
				try {
					// Short pause so the timestamp taken next, which also forms the chat id, is
					// read after the [ROOM_CLOSE] send.
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
				String sendTime = StringUtil.getNowDateTime();
				String parseId = BaseDefine.getMyId();
				String chatId = parseId + "_" + sendTime;
				// Same flow as onDeleteRoomResult, except the broadcast body is [SILENT_ROOM_OUT]
				// instead of [ROOM_OUT].
				sendBroadcastChat(chatId, roomId, userIds, userNames, "[SILENT_ROOM_OUT]", sendTime, originalRoomName);
			}
			deleteAllChat();
			finish();
		}
	}

	@Override
	public void onDeleteRoomResult(boolean result) {
		if (result == true) {
			Database.instance().deleteChatBysRoomId(roomId);
			Database.instance().deleteChatRoomById(roomId);
			if (roomId.startsWith("GROUP_")) {
				if (BaseDefine.getRoomCloseSend()) {
					sendChat("[ROOM_CLOSE]", null, null);
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
				String sendTime = StringUtil.getNowDateTime();
				String parseId = BaseDefine.getMyId();
				String chatId = parseId + "_" + sendTime;
				sendBroadcastChat(chatId, roomId, userIds, userNames, "[ROOM_OUT]", sendTime, originalRoomName);

            }
            deleteAllChat();
            finish();
        }
    }

    public void listViewScrollMove(int position) {
        chatOutput.setSelection(position);
    }

    public void customDialog(boolean isShow) {
        try {
            if (isShow) {
                customProgressDialog = new CircleProgressDialog(this);
                customProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customProgressDialog.setCancelable(false);
                customProgressDialog.show();
                WindowManager.LayoutParams lpWindow = customProgressDialog.getWindow().getAttributes();
                lpWindow.dimAmount = 0.5f;
                customProgressDialog.getWindow().setAttributes(lpWindow);
                customProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                // Any exception here, including one from dismissing, is printed and swallowed, so
                // callers get no signal.
                customProgressDialog.dismiss();
                customProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBackgroundMode() {
        Log.d("AtSmart", "TalkWindow setBackgorundMode start");
        Drawable backgroundDrawable = null;
        if (BaseDefine.getTalkBackgoundMark()) {
            backgroundDrawable = TalkInfoUtil.getBackgroundMark(getApplicationContext(), roomId);
        } else {
            backgroundDrawable = TalkInfoUtil.getTalkBackgroundImage(roomId);
        }
        // With no mark or image for the room, the room's background colour is used instead.
        if (backgroundDrawable == null) {
            int talkBackgroundColor = TalkInfoUtil.getTalkBackgroundColor(roomId);
            list_background.setImageDrawable(null);
            list_background.setBackgroundColor(talkBackgroundColor);
        } else {
            if (list_background != null)
                list_background.setImageDrawable(backgroundDrawable);
        }
    }

    public Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels, int w, int h, boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);

        //make sure that our rounded corner is scaled appropriately
        final float roundPx = pixels * densityMultiplier;

        paint.setAntiAlias(true);
        // The output starts fully transparent, so areas outside the rounded mask stay clear.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        //draw rectangles over the corners we want to be square
        if (squareTL) {
            canvas.drawRect(0, 0, w / 2, h / 2, paint);
        }
        if (squareTR) {
            canvas.drawRect(w / 2, 0, w, h / 2, paint);
        }
        if (squareBL) {
            canvas.drawRect(0, h / 2, w / 2, h, paint);
        }
        if (squareBR) {
            canvas.drawRect(w / 2, h / 2, w, h, paint);
        }

        //set the transfer mode to draw only where our original image is
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //finally draw the image with no effects
        canvas.drawBitmap(input, 0, 0, paint);

        return output;
    }

	protected void initEmoticon() {
		if (emoticonTabButtons == null) {
			emoticonTabButtons = new ArrayList<>();
		}
		emoticonTabButtons.clear();
		LinearLayout tabLayout = findViewById(R.id.emoticon_tab_menu_top);

		ArrayList<File> fl = EmoticonManager.instance().getEmoticonFolders();
		if(fl != null) {
			Log.d("AtSmart", "TalkWindow initEmoticon fl:"+fl.size());
		}
		String orderEmoticon = "recent/emoticon_namuneulbo/emoticon_millenniumgammini/emoticon_gonggongi/emoticon_wifi/emoticon_at/emoticon_dongle/emoticon_p/emoticon_pp/emoticon_q/emoticon_s/emoticon_companycon/emoticon_rabbit";
		// The tab order and the set of tabs depend on BaseDefine.SET_COMPANY. Any value other than
		// 50, 51 or 54 uses the default list.
		switch (BaseDefine.SET_COMPANY) {
			case 50:
				orderEmoticon = "recent/emoticon_at/emoticon_companycon/emoticon_dongle/emoticon_p/emoticon_pp/emoticon_q/emoticon_rabbit/emoticon_s";
				break;
			case 51:
				orderEmoticon = "recent/emoticon_gonggongi/emoticon_wifi/emoticon_at/emoticon_dongle/emoticon_p/emoticon_pp/emoticon_q/emoticon_s/emoticon_companycon/emoticon_rabbit";
				break;
			case 54:
				orderEmoticon = "recent/emoticon_emoticon/emoticon_female/emoticon_hand/emoticon_male/emoticon_namuneulbo/emoticon_millenniumgammini/emoticon_gonggongi/emoticon_wifi/emoticon_at/emoticon_dongle/emoticon_p/emoticon_pp/emoticon_q/emoticon_s/emoticon_companycon/emoticon_rabbit";
				break;
			default:
				orderEmoticon = "recent/emoticon_namuneulbo/emoticon_millenniumgammini/emoticon_gonggongi/emoticon_wifi/emoticon_at/emoticon_dongle/emoticon_p/emoticon_pp/emoticon_q/emoticon_s/emoticon_companycon/emoticon_rabbit";
				break;
		}
		// Reorder the emoticon folders to follow the configured tab order
		ArrayList<File> foldersArray = new ArrayList<>();
		// Folders appear in the order of this '/'-separated list. Folders not named in it are
		// dropped, and for each name only the first matching folder is taken.
		String orderList[] = orderEmoticon.split("/");
		for(String order : orderList ) {
			for (File folder : fl) {
				if (order.equals(folder.getName())) {
					foldersArray.add(folder);
					break;
				}
			}
		}
		for(File folder : foldersArray){
		}
		// The list from EmoticonManager is refilled in place with the ordered folders, so the tab
		// loop below sees only those.
		fl.clear();
		fl.addAll(foldersArray);
        int tabLayoutWidth = ResourceDefine.dipToPx(55F);
        int tabLayoutHeight = ResourceDefine.dipToPx(50F);
        int dividerColor = Color.parseColor(getString(R.string.emoticonTabDividerColor));
        int dividerWidth = ResourceDefine.dipToPx(1F);
        int dividerHeight = ResourceDefine.dipToPx(50F);
        for (int i = 0; i < fl.size(); i++) {
			File[] mSelectedImage = EmoticonManager.instance().emoticonFolderImages(fl.get(i));
			EmoticonTabButton tabButton = new EmoticonTabButton(this, fl.get(i), mSelectedImage, emoticonHandler);
			tabButton.setLayoutParams(new LinearLayout.LayoutParams(tabLayoutWidth, tabLayoutHeight));
			tabLayout.addView(tabButton);
			tabButton.setTag(fl.get(i));
			emoticonTabButtons.add(tabButton);

			// A divider goes between tabs, so n tabs get n - 1 dividers.
			if (i < fl.size() - 1) {
				View divider = new View(this);
				divider.setBackgroundColor(dividerColor);
				divider.setLayoutParams(new LinearLayout.LayoutParams(dividerWidth, dividerHeight));
				tabLayout.addView(divider);
			}
		}
	}

	protected void emoticonView(File[] mSelectedImage) {
		try {
			// Number of emoticon pages is a ceiling division. With 30 images and 12 per page, 30 /
			// 12 * 12 = 24, which is less than 30, so one extra page is added: 2 + 1 = 3 pages.
			// With 24 images this gives exactly 2 pages, and with 0 images it gives 0.
			int sizeResult = mSelectedImage.length / mEmoticonVisibleCount * mEmoticonVisibleCount;
			int addCount = 0;
			if (sizeResult < mSelectedImage.length) {
				addCount = 1;
			}
			int totalCount = mSelectedImage.length / mEmoticonVisibleCount + addCount;
			if (circleAnimIndicator != null) {
				circleAnimIndicator.removeAllViews();
			}

			emoticonViewPager = findViewById(R.id.pager);

			// The field keeps the first adapter created, while the pager gets a fresh adapter
			// built from the current images on every call.
			if (emoticonPagerAdapter == null) {
				emoticonPagerAdapter = new EmoticonPagerAdapter(this, mSelectedImage, emoticonHandler, mEmoticonVisibleCount);
			}
			emoticonViewPager.setAdapter(new EmoticonPagerAdapter(this, mSelectedImage, emoticonHandler, mEmoticonVisibleCount));
			// The callback reads circleAnimIndicator when a page is selected, not when it is
			// registered, so the lookup below it is seen in time.
			emoticonViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
				@Override
				public void onPageSelected(int position) {
					super.onPageSelected(position);
					circleAnimIndicator.selectDot(position);
				}
			});

			circleAnimIndicator = findViewById(R.id.circleAnimIndicator);
			circleAnimIndicator.setItemMargin(15); // 인디케이터 좌우 여백
			circleAnimIndicator.setAnimDuration(300); // 인디케이터 전환 애니메이션 속도
			circleAnimIndicator.createDotPanel(totalCount, R.drawable.emoticon_icon_count_normal, R.drawable.emoticon_icon_count_active);
		}catch(Exception e){
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

    public void showImportantMessageReadResult(TalkData talkData) {
        hideKeyboard();
        Intent intent = new Intent(this, GroupUserDialog.class);
        intent.putExtra("RoomId", roomId);
        intent.putExtra("UserIds", userIds);
        intent.putExtra("UserNames", userNames);
        intent.putExtra("isDeleteRoom", isDeleteRoom);

        String readUserIds = "";
        for (Map.Entry<String, String> entry : readCompleteMap.entrySet()) {
            // The read time and talkDate are compared as strings, so this only orders them by time
            // when both share one fixed-width date format. A user counts as having read the
            // message when their read time is equal to or later than it.
            if (entry.getValue().compareTo(talkData.talkDate) >= 0) {
                if (readUserIds.isEmpty() == false) readUserIds += ",";
                readUserIds += entry.getKey();
            }
        }
        intent.putExtra("ReadUserIds", readUserIds);
        startActivity(intent);
    }

	@Override
	public boolean isStatusBarTextWhite() {
		return false;
	}

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    protected void setInitView() {

    }


    @Override
    public void onMenuSelected(String item) {
        if (item.equals("background")) {
            Intent intent = new Intent(this, BackgroundDialog.class);
            intent.putExtra("ROOMID", roomId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (item.equals("album")) {
            hideKeyboard();
            Intent intentAlbum = new Intent(this, AlbumDialog.class);
            intentAlbum.putExtra("ROOMID", roomId);
            intentAlbum.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentAlbum);
        } else if (item.equals("sumview")) {
            hideKeyboard();
            Intent intentSum = new Intent(this, SumViewActivity.class);
            intentSum.putExtra("roomId", roomId);
            this.startActivity(intentSum);
        } else if (item.equals("autodelete")) {
            Intent intentAutoDel = new Intent(this, TalkAutoDeleteSelector.class);
            intentAutoDel.putExtra("roomId", roomId);
            autoDeletePopup.launch(intentAutoDel);

        } else if (item.equals("member")) {
            Intent intentMember = new Intent(this, GroupUserDialog.class);
            intentMember.putExtra("RoomId", roomId);
            intentMember.putExtra("UserIds", userIds);
            intentMember.putExtra("UserNames", userNames);
            intentMember.putExtra("isDeleteRoom", isDeleteRoom);
            memberPopup.launch(intentMember);
        } else if (item.equals("addUser")) {
            hideKeyboard();
            // The static BaseDefine fields carry the current room to the user search screen in
            // addition to the extras.
            BaseDefine.currentRoomUserId = userIds;
            BaseDefine.currentRoomUserName = userNames;
            BaseDefine.currentRoomId = roomId;
            Bundle args = new Bundle();
            args.putString("type", "chat");
            args.putString("userIds", userIds);
            args.putString("userNames", userNames);
            args.putBoolean("isDeleteRoom", isDeleteRoom);
            args.putString("result", getString(R.string.add));
            Intent intentAddUser = new Intent(this, OrgUserRegisterActivity.class);
            intentAddUser.putExtras(args);
            search.launch(intentAddUser);
        } else if (item.equals("roomName")) {
            hideKeyboard();
            Intent intentRoomName = new Intent(this, TalkRoomName.class);
            intentRoomName.putExtra("RoomId", roomId);
            startActivity(intentRoomName);
        } else if (item.equals("bookmark")) {
            hideKeyboard();
            Intent intentBookmark = new Intent(this, kr.co.zalsania.attalk.talk.bookmark.TalkBookmarkView.class);
            intentBookmark.putExtra("RoomId", roomId);
            startActivity(intentBookmark);

        } else if (item.equals("out")) {
            hideKeyboard();
            CustomDeleteRoomDialog dialog = new CustomDeleteRoomDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, this);
            dialog.show();
        }
    }

		protected void showReply(TalkData addObj, boolean setVisible) {
			// Hiding happens only when the given talk is the one being replied to. A null or
			// different talk leaves the reply bar alone.
			if (!setVisible) {
				if (addObj != null && addObj.equals(currentReplyTalk)) {
					replyLayout.setVisibility(View.GONE);
					btnAddFile.setVisibility(View.VISIBLE);
					btnReply.setVisibility(View.GONE);
					currentReplyTalk = null;
					if (emoticonPreviewLayout.getVisibility() == View.VISIBLE) {
						emoticonPreviewLayout.setVisibility(View.GONE);
					}
					setSendButtonFocussed();
				}
			} else {
				if (bottomArrowNewContent.getVisibility() == View.VISIBLE) {
					bottomArrowNewContent.setVisibility(View.GONE);
				}
				// The new-content arrow is hidden even when addObj is null.
				if (addObj == null) return;
				return_to_reply.setVisibility(View.GONE);
				currentReplyTalk = addObj;
				replyPhoto.setUserId(addObj.talkerId, StringUtil.getUserNameExclusionPos(addObj.talkerName));
				// "%s" is replaced as literal text, not through String.format.
				replyTitle.setText(getString(R.string.reply_to).replace("%s", addObj.talkerName));
				if (addObj.talkContent.startsWith("ATTACH://") || addObj.talkContent.startsWith("FILE://")) {
					String fileName = addObj.talkContent.substring(addObj.talkContent.indexOf("//") + 2);
					String serverPart = fileName.substring(0, fileName.indexOf('/'));
					// A ':' inside the server part (for example host:port) makes the reply show a
					// fixed image label instead of a file name.
					if (serverPart.indexOf(':') > 0) {
						replyContent.setText("이미지");
					} else {
						fileName = fileName.substring(fileName.indexOf('/') + 1);
						if (fileName.indexOf('/') > 0) {
							fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
						}
						replyContent.setText(fileName);
					}
				} else {
					replyContent.setText(addObj.talkContent);
				}
				replyLayout.setVisibility(View.VISIBLE);
				btnAddFile.setVisibility(View.INVISIBLE);
				btnReply.setVisibility(View.VISIBLE);
				showKeyboard();
			}

		}


		public void showReturnToReply(String text) {
			return_to_reply.setTag(text);
			return_to_reply.setVisibility(View.VISIBLE);
		}

		protected void setTitle(String roomName) {
			if (lblTitle != null) {
				lblTitle.setText(roomName);
			}
		}

	protected void callBrowserUrl(String url) {
        try {
            // The argument is a JSON object whose "URL" field holds the link. A missing field or
            // invalid JSON is only logged.
            JSONObject jData = new JSONObject(url);
            String linkUrl = jData.getString("URL");
            // Removes every backslash left after JSON parsing. The regex "\\\\" matches one
            // backslash.
            linkUrl = linkUrl.replaceAll("\\\\", "");
            if (linkUrl != null && linkUrl.isEmpty() == false) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(linkUrl));
                startActivity(intent);
            } else {
                Toast.makeText(this, "URL이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e1) {
			Log.e("TalkWindowTAG", e1.toString());
        }
    }

}
