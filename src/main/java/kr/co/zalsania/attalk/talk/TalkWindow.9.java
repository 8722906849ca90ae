package kr.co.zalsania.attalk.talk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import org.json.JSONObject;

/**
 * Chat screen for one room. It handles search, the draft kept between pauses, room title refresh,
 * the join message and the floating date shown while scrolling.
 */
public class TalkWindow extends MessengerActivityWithServiceBinder implements
		View.OnClickListener, AbsListView.OnScrollListener, TalkData.OnUploadCompleteListener,
		CustomDeleteRoomDialog.OnDeleteRoomResult, ZalsaniaPopupMenuListener, PttTalkingThread.OnPttRecordListener {

	public EditText chatInput = null;
	public ListView chatOutput = null;

	protected LinearLayout bottomBar = null;
	protected RelativeLayout attachFilesLayout = null;
	protected RelativeLayout emoticonLayout = null;
	protected LinearLayout bottomArrowNewContent = null;
	protected ImageButton btnScrollDownArrow = null;
	protected ImageButton btnPttIcon;
	protected boolean isSearchMode = false;
	protected boolean isEmoticonMode = false;

	protected LinearLayout layoutTopSubNameLayout = null;
	protected LinearLayout layoutTopSubSearchLayout = null;
	protected RelativeLayout searchBottomLayout = null;
	protected EditText searchInput = null;
	protected TextView resultCount = null;
	protected ImageView svgSearchUp = null;
	protected ImageView svgSearchDown = null;
	

	/**
	 * Index order matches chatOutput positions, because setChatSelection passes an itemData index
	 * straight to setSelection. Older rows loaded from the database are put in at index 0.
	 */
	protected ArrayList<TalkData> itemData;
	protected TalkAdapter talkAdapter = null;

	/**
	 * Holds talkDate keys (column 5 of searchChat rows), which setChatSelection looks up. Index 0
	 * is the first row the database returned.
	 */
	protected ArrayList<String> searchResult = null;
	protected int nowSelectSearchResult = 0;

	public String roomId;
	public String userIds;
	public String userNames;
	protected String originalRoomName = "";
	protected String myRoomName = "";
	protected boolean isDeleteRoom = false;
	
	public boolean topItemVisibleFlag = false;
	public boolean lastItemVisibleFlag = false;

	protected boolean isPaused = false;

	public Handler uploadHandler;

	protected Timer dateViewTimer;
	protected long lastScrollTime;
	protected TextView dateView;
	protected SimpleDateFormat scrollDateFormat;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back closes one overlay per press, checked in this order: search, emoticon,
					// PTT, attach panel. Returning true consumes the key, so the activity only
					// gets the default back handling once nothing is open.
					if (isSearchMode) {
						searchBottomLayout.setVisibility(View.GONE);
						layoutTopSubSearchLayout.setVisibility(View.GONE);
						layoutTopSubNameLayout.setVisibility(View.VISIBLE);
						bottomBar.setVisibility(View.VISIBLE);
						emoticonLayout.setVisibility(View.GONE);

						isSearchMode = false;
						talkAdapter.SearchEnd();
						resultCount.setText("");
						searchInput.setText("");
						return true;
					} else if (isEmoticonMode) {
						emoticonLayout.setVisibility(View.GONE);
						isEmoticonMode = false;
						attachFilesLayout.setVisibility(View.GONE);
						return true;
					} else if (btnPttIcon.isSelected()) {
						showHidePttView(false);
						return true;
						
					} else if (attachFilesLayout.isShown()) {
						attachFilesLayout.setVisibility(View.GONE);
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showNoResult() {
		Toast.makeText(this, getString(kr.co.zalsania.attalk.resource.R.string.noResultsFound), Toast.LENGTH_SHORT).show();
	}

	protected void searchDown() {
		try {
			// Moving down goes toward index 0. At either end a toast is shown and the index does
			// not change.
			if (nowSelectSearchResult > 0) {
				nowSelectSearchResult --;
				setChatSelection(searchResult.get(nowSelectSearchResult));
			}else
				showNoResult();
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

	protected void searchUp() {
		try {
			if (nowSelectSearchResult < searchResult.size() - 1) {
				nowSelectSearchResult++;
				setChatSelection(searchResult.get(nowSelectSearchResult));
			}else
				showNoResult();
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

	protected void searchData() {
		try {
			if (searchInput == null)
				return;

			String toSearch = searchInput.getText().toString();
			ArrayList<ArrayList<String>> result = Database.instance()
					.searchChat(roomId, toSearch);

			searchResult.clear();
			nowSelectSearchResult = 0;


			for (int i = 0; i < result.size(); i++) {
				// Rows whose content contains the in or out notice text, or whose talker field
				// contains "system", are left out, so those rows are never search hits.
				String content = result.get(i).get(6);
				if (!content.contains(getApplicationContext().getString(
						kr.co.zalsania.attalk.resource.R.string.gsInMessage))
						&& !content.contains(getApplicationContext().getString(
								kr.co.zalsania.attalk.resource.R.string.outMessage))) {
					if (!result.get(i).get(2).contains("system")) {
						searchResult.add(result.get(i).get(5));
					}
				}
			}

			if (searchResult.size() > 0) {
				resultCount.setText(searchResult.size()
						+ getString(kr.co.zalsania.attalk.resource.R.string.chat_search_result_count));
				svgSearchUp.setEnabled(true);
				svgSearchDown.setEnabled(true);

				setChatSelection(searchResult.get(0));
				nowSelectSearchResult = 0;
			} else {
				showNoResult();
				resultCount.setText(getString(kr.co.zalsania.attalk.resource.R.string.noSearchData));
			}
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

	public void setChatSelection(String talkDate) {
		Log.d("TalkDataContent", "yes reply");
		try {
			Log.d("TalkWindowTAG", "setChatSelection talkDate:"+talkDate+", now itemData.size:"+itemData.size());
			int idx = -1;
			// Scans from the newest end and takes the first row whose talkDate matches exactly.
			for (int i = itemData.size() - 1; i >= 0; i--) {
				Log.d("TalkWindowTAG", "setChatSelection loop i:"+i+", content:"+itemData.get(i).talkContent+", date:"+itemData.get(i).talkDate);
				if (itemData.get(i).talkDate.equals(talkDate)) {
					idx = i;
					break;
				}
			}
			Log.d("TalkWindowTAG", "setChatSelection index : " + idx);
			if (idx >= 0) {
				chatOutput.setSelection(idx);
				Log.d("TalkWindowTAG", "setChatSelection set1 : " + idx);
				talkAdapter.onItemSelected(idx,
						idx >= chatOutput.getFirstVisiblePosition()
								&& idx <= chatOutput.getLastVisiblePosition());
				talkAdapter.needShake = true;
			} else {
				// The target is not loaded yet, so rows from talkDate up to the oldest loaded row
				// are fetched. A leading "system" row is skipped when picking that bound.
				String first = "";
				if (itemData.get(0).talkerId.equals("system")) {

					if (itemData.size() > 1) {
						first = itemData.get(1).talkDate;
					}
				} else {
					first = itemData.get(0).talkDate;
				}
				// The bound is brought to talkDate's length through StringUtil.FillZero, so both
				// ends of the range have the same width.
				String last = StringUtil.FillZero(first, talkDate.length(), true);
				Log.d("TalkWindowTAG", "setChatSelection roomId:"+roomId+", talkDate:"+talkDate+", last:"+last);
				ArrayList<ArrayList<String>> caharArr = Database.instance()
						.selectChatContentSearch(roomId, talkDate, last);

				Log.d("TalkWindowTAG", "setChatSelection roomId:"+roomId+", cahtArr size:"+caharArr.size());
				if (caharArr.size() == 0) {
					return;
				}

				for (int i = 0; i < caharArr.size(); i++) {
					ArrayList<String> item = caharArr.get(i);
					if (item != null) {
						Log.d("TalkWindowTAG", "setChatSelection second loop i:"+i+", content:"+item.get(6)+", date:"+item.get(5));
						// Only column 7 decides the boolean passed to TalkData. Whatever column 9
						// holds, the same arguments are used.
						if (item.get(7).equals("Y")) {
							if (item.get(9) == null) {
								itemData.add(
										0,
										new TalkData(item.get(0), roomId, item
												.get(2), item.get(3), item
												.get(4), item.get(5), item
												.get(6), 0, true, item.get(8),
												item.get(10), this));
							} else {
								if (item.get(9).equals("Y")) {
									itemData.add(
											0,
											new TalkData(item.get(0), roomId,
													item.get(2), item.get(3),
													item.get(4), item.get(5),
													item.get(6), 0, true, item
															.get(8), item
															.get(10), this));
								} else {
									itemData.add(
											0,
											new TalkData(item.get(0), roomId,
													item.get(2), item.get(3),
													item.get(4), item.get(5),
													item.get(6), 0, true, item
															.get(8), item
															.get(10), this));
								}
							}
						} else {
							itemData.add(
									0,
									new TalkData(item.get(0), roomId, item
											.get(2), item.get(3), item.get(4),
											item.get(5), item.get(6), 0, false,
											item.get(8), item.get(10), this));
						}
					}
				}
				checkDate();
				talkAdapter.notifyDataSetChanged();
				Log.d("TalkWindowTAG", "setChatSelection getNext");
				

				// The rows are now in itemData. The selection is retried through uploadHandler
				// after 1000 ms, which gives the list time to take in the new rows.
				Message msg = uploadHandler.obtainMessage(MessageDefine.MSG_SEARCH_ITEM_SELECTION);
				uploadHandler.sendMessageDelayed(msg, 1000);
			}
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.d("TalkWindowTAG", "call lifecycle onPause");

		// Cleared while the window is not in front; onResume sets it again.
		BaseDefine.currentTalkWindowRoomId = null;

		isPaused = true;

		// The unsent draft is stored per room. An empty draft is stored as well, which overwrites
		// any older one.
		if (chatInput != null) {
			String getContent = chatInput.getText().toString();
			if (getContent != null) {
				Log.d("AtSmart","talkwindow onPause, updateChatRoomInfoTeporaryMessage getContent:"+getContent);
				Database.instance().updateChatRoomInfoTeporaryMessage(roomId, getContent);
			}
		}

	}

	@Override
	public String getStatusColor() {
		// ARGB: fully opaque, light grey-blue.
		return "#FFE8ECF2";
	}

	@Override
	protected void onResume() {
		try {
			Log.d("TalkWindowTAG", "call lifecycle onResume");

			long t = System.currentTimeMillis();
			super.onResume();

			
			// Set before the service is told about the resume.
			BaseDefine.currentTalkWindowRoomId = roomId;

			isPaused = false;

			roomInfoDataCheck();
			setBackgroundMode();

			talkAdapter.notifyDataSetChanged();

			if (binder != null) {
				binder.sendMessageToService(
						MessageDefine.MSG_APP_RESUME, null, 0, 0);
			}

			if (chatInput != null) {
				String getContent = Database.instance()
						.selectChatRoomInfoTemporaryMessage(roomId);
				if (!getContent.trim().isEmpty()) {
					Log.d("AtSmart","talkwindow onResume, selectChatRoomInfoTemporaryMessage getContent:"+getContent);
					chatInput.setText(getContent);
					Log.d("chatInputText", "set2 : " + getContent);

					// The stored draft is cleared once it is back in the input field, so it is not
					// restored a second time.
					Database.instance().updateChatRoomInfoTeporaryMessage(
							roomId, "");
					
					changeEditLines();
				}
			}

			if (talkAdapter.getCount() > 0) {
				sendReadComplete(Database.instance().getMaxChatDate(roomId));
			}
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

	

	public void roomInfoDataCheck() {
		// Database reads run off the UI thread. Titles go back as uploadHandler messages instead
		// of touching views from here.
		Thread roomInfoDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isMyRoomNameExist = false;
					boolean isOriginalRoomNameExist = false;
					String attendRoomTitle = "";

					ArrayList<ArrayList<String>> ar = Database.instance()
							.selectChatRoomInfo(roomId);
					Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck start roomid:"+roomId+", ar size:"+ar.size());
					// A room with no info row closes the window.
					if (ar == null || ar.size() == 0) {
						finish();
					} else {
						userNames = ar.get(0).get(2);
						userIds = ar.get(0).get(1);
						String deleteyn = ar.get(0).get(6);
						if (deleteyn != null && deleteyn.equals("Y"))
							isDeleteRoom = true;

						originalRoomName = ar.get(0).get(7);
						myRoomName = ar.get(0).get(8);

						Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck originalRoomName:"+originalRoomName+", myRoomName:"+myRoomName);
						
						// Title priority: own room name, then original name, then a generated
						// name. A deleted room also sends its original title as a separate
						// message.
						if ((myRoomName == null || myRoomName.equals(""))){
							if((originalRoomName == null || originalRoomName.equals("")))
								isMyRoomNameExist = false;
							else
								isOriginalRoomNameExist = true;
						} else {
							isMyRoomNameExist = true;
						}

						if (isDeleteRoom) {
							if (!isOriginalRoomNameExist) {
								attendRoomTitle = StringUtil
										.getChatRoomName(TalkWindow.this, userNames,
												userIds);
								attendRoomTitle = StringUtil.arrange(attendRoomTitle.trim());

								if (StringUtil.getJoinersCount(userIds) > 2) {
									attendRoomTitle = StringUtil.getParseJoinersName(getApplicationContext(), attendRoomTitle);
								}
							} else {
								attendRoomTitle = originalRoomName;
							}

							Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck ORIGINAL ROOM TITLE:"+attendRoomTitle);
							Message msg = uploadHandler.obtainMessage(MessageDefine.MSG_TALK_ORIGINAL_ROOM_TITLE_CHANGE, attendRoomTitle);
							uploadHandler.sendMessage(msg);
						}
						
						Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck isMyRoomNameExist:"+isMyRoomNameExist+", isOriginalRoomNameExist:"+isOriginalRoomNameExist);
						int joinContact = StringUtil.getChatRoomCount(userNames);
						if (!isDeleteRoom && (isMyRoomNameExist || isOriginalRoomNameExist)) {
							if (isMyRoomNameExist)
								attendRoomTitle = myRoomName;
							else
								attendRoomTitle = originalRoomName;

							// Group rooms get the count appended. For example, "Team" and a count
							// of 3 give "Team 3" followed by the people string.
							if (roomId.startsWith("GROUP_"))
								attendRoomTitle += " "
										+ joinContact
										+ getString(kr.co.zalsania.attalk.resource.R.string.people);
						} else if (roomId.startsWith("GROUP_")) {
							attendRoomTitle = getString(kr.co.zalsania.attalk.resource.R.string.groupchat)
									+ " "
									+ joinContact
									+ getString(kr.co.zalsania.attalk.resource.R.string.people);
						} else {
							attendRoomTitle = StringUtil
									.getChatRoomName(TalkWindow.this, userNames,
											userIds);
						}
						
						Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck Default Room Title:"+attendRoomTitle);
						
						Message msg = uploadHandler.obtainMessage(
								MessageDefine.MSG_TALK_TITLE_CHANGE, attendRoomTitle);
						uploadHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					Log.e("TalkWindowTAG", e.getMessage(), e);
				}
				Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck End");
			}
		});
		roomInfoDataThread.start();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();		
	}

	public void sendChatRoomIn(String prefix, String roomtype, String orderno, String personnum,
			String indate, String sessid, String userName, String url) {
		try {
			String now = StringUtil.getNowDateTime();

			// Layout: prefix, roomtype, name, indate and personnum separated by tabs. Then indate,
			// sessid and orderno each on their own line. Then a new line with the JSON, and
			// finally the send time and userName separated by tabs.
			StringBuffer roomSendMessage = new StringBuffer();
			roomSendMessage.append(prefix).append("\t");
			roomSendMessage.append(roomtype).append("\t");

			if (BaseDefine.getUseRoominInvitedUserName()) {
				roomSendMessage.append(BaseDefine.getMyName());
			} else {
				roomSendMessage.append(BaseDefine.getMyNickName());
			}
			roomSendMessage.append("\t");
			roomSendMessage.append(indate).append("\t");
			roomSendMessage.append(personnum);
			roomSendMessage.append("\n").append(indate).append("\n");
			roomSendMessage.append(sessid).append("\n");
			roomSendMessage.append(orderno);

			if (url == null) url = "";

			JSONObject roomInfo = new JSONObject();
			roomInfo.put("RoomName", url);
			roomInfo.put("Country", getResources().getConfiguration().getLocales().get(0).getCountry());
			roomInfo.put("Timezone", StringUtil.getMyTimeZone());
			roomInfo.put("LocalDate", StringUtil.getLocalDate());
			
			roomSendMessage.append("\n").append(roomInfo.toString());
			roomSendMessage.append("\t");
			// The send time is used as is when server time sync is on. Otherwise it goes through
			// StringUtil.localTimeToRemote.
			if (BaseDefine.getUseSyncServerTime()) {
				roomSendMessage.append(now);
			} else {
				roomSendMessage.append(StringUtil.localTimeToRemote(now));
			}
			
			roomSendMessage.append("\t").append(userName);

			String[] msg = { orderno.toString(), roomSendMessage.toString() };
			binder.sendMessageToService(
					MessageDefine.MSG_SEND_TALK_TO_SERVER, msg, 0, 0);

			// Marks the room as read up to the same time that was sent.
			processIAmReadComplete(now);
		} catch (Exception e) {
			Log.e("TalkWindowTAG", "sendRoomIn", e);
		}
	}

	protected void showDateIfNeed(int index) {
		if (dateView == null) {
			return;
		}
		if (itemData.size() == 0 || itemData.size() <= index) {
			return;
		}
		// lastScrollTime records the latest scroll for timerTask, which the Timer runs every 1000
		// ms from its first start.
		lastScrollTime = System.currentTimeMillis();
		if (dateViewTimer == null) {
			dateViewTimer = new Timer();
			dateViewTimer.schedule(timerTask, 0L, 1000L);
		}
		String nowDate = StringUtil.getNowDateTime().substring(0, 8);
		TalkData data = itemData.get(index);
		// The first eight characters of talkDate and of the current time are compared. When they
		// are equal the label is hidden.
		if (data.talkDate.substring(0, 8).equals(nowDate)) {
			if (dateView.getVisibility() == View.VISIBLE) {
				dateView.setVisibility(View.GONE);
			}
		} else {
			if (scrollDateFormat == null) {
				// Shows the date plus the AM/PM marker, with no time of day.
				scrollDateFormat = new SimpleDateFormat("yyyy.MM.dd a");
			}
			Date d = StringUtil.getDateFromString(data.talkDate);
			String s = scrollDateFormat.format(d);
			dateView.setText(s);
			if (dateView.getVisibility() != View.VISIBLE) {
				dateView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected void hideDate() {
		// A negative value marks a forced hide, which onScroll checks.
		lastScrollTime = -1;
		if (dateView == null) {
			return;
		}
		dateView.setVisibility(View.GONE);
	}
	
	TimerTask timerTask;
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// After hideDate, the first onScroll (only when the timer exists) resets the value to 0
		// and returns. This way that callback does not bring the date back.
		if (lastScrollTime < 0 && dateViewTimer != null) {
			lastScrollTime = 0;
			return;
		}
		
		showDateIfNeed(firstVisibleItem);

		// Example: first 10, visible 5, total 15 means the last row is visible.
		lastItemVisibleFlag = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount);
		// True only when the first row's top edge sits exactly at the list top.
		topItemVisibleFlag = firstVisibleItem == 0
				&& view.getChildAt(0) != null
				&& view.getChildAt(0).getTop() == 0;

		// Not at the bottom: the down arrow is shown unless search or emoticon mode is on or the
		// new-content bar is already showing. At the bottom, both are hidden.
		if (totalItemCount != chatOutput.getLastVisiblePosition()+1) {
			if (!isSearchMode && !isEmoticonMode && !bottomArrowNewContent.isShown()) {				
				btnScrollDownArrow.setVisibility(View.VISIBLE);
			}			
		} else {
			bottomArrowNewContent.setVisibility(View.GONE);
			btnScrollDownArrow.setVisibility(View.GONE);
		}
	}

}
