/*
 * Shows the user's chat rooms from the local database as a list, keeps them ordered, and reacts to
 * messages passed between views. resetData reloads one room or all rows, builds TalkRoomData
 * entries, and refills the pin slots in fixed_rooms from each row's stored fix index. sort then
 * reorders rooms in place and notifies listAdapter, which holds the same list object. Menu actions
 * write to the database and then broadcast MSG_UPDATE_ROOMINFO, which comes back through
 * handleMessage and triggers a reload. Deleting a room stores selectedRoomIdx and selectedRoomId
 * before CustomDeleteRoomDialog opens, and the dialog's result callbacks read them.
 */
package kr.co.zalsania.attalk.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceViewBase;
import kr.co.zalsania.attalk.user.search.OrgUserRegisterActivity;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;

import org.json.JSONObject;

/**
 * A fragment that is also its own item-click, button-click and delete-dialog listener, so every
 * callback shares the fields below.
 */
public class TalkView extends ServiceViewBase implements AdapterView.OnItemClickListener, View.OnClickListener, CustomDeleteRoomDialog.OnDeleteRoomResult {
	protected final String TAG = "TalkView";
	protected ListView chatRoomList;
	protected TalkListAdapter listAdapter;
	/**
	 * The same list object is handed to listAdapter, so it is always changed in place (clear,
	 * addAll, add, remove) and never reassigned after onCreateView; each change must be followed
	 * by notifyDataSetChanged.
	 */
	protected ArrayList<TalkRoomData> rooms;
	/**
	 * Five pin slots indexed by a room's fix index, with "" marking an empty slot; the pin action
	 * only writes indices 0 to 4.
	 */
	protected ArrayList<String> fixed_rooms;
	/**
	 * Number of filled pin slots; release_pin and sort read slots 0 to fixed_rooms_size-1 and
	 * treat them as the filled ones.
	 */
	protected int fixed_rooms_size;

	protected LinearLayout search_info_panel;
	protected TextView search_info_text;

	protected ActivityResultLauncher<Intent> search = null;
	/**
	 * Current search filter, passed to selectChatRoomInfo on every reload; null or empty means no
	 * search and hides the search panel.
	 */
	protected String searchKey = null;
	protected ImageButton btn_create_talk;
	protected TextView no_result;

	/**
	 * Room chosen for deletion, stored before the delete dialog opens; the id is kept as well
	 * because the list can be rebuilt while the dialog is showing, which shifts indices.
	 */
	protected int selectedRoomIdx = -1;
	protected String selectedRoomId = null;

	/**
	 * Shared instance handed out by instance(); onDestroyView sets it back to null, so the next
	 * call builds a new fragment.
	 */
	protected static TalkView talkView;

	public static TalkView instance() {
		if (talkView == null)
			talkView = new TalkView();

        return talkView;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_talklist, null);

		no_result = view.findViewById(R.id.no_result);

		rooms = new ArrayList<TalkRoomData>();

		fixed_rooms = new ArrayList<String>();
		// Fills five empty slots so that fixed_rooms.set(index, ...) works for any fix index from
		// 0 to 4 without going out of bounds.
		for(int i=0; i<5; i++)
			fixed_rooms.add(i, "");

		fixed_rooms_size = 0;

		chatRoomList = view.findViewById(R.id.chatRoomList);
		// The adapter reads rooms directly, so sort and resetData only need to notify it after
		// changing the list.
		listAdapter = new TalkListAdapter(getContext(), R.layout.list_item_talk, rooms);
		chatRoomList.setAdapter(listAdapter);
		chatRoomList.setOnItemClickListener(this);
		chatRoomList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final TalkRoomData pressed = rooms.get(position);

                ZalsaniaPopupMenu menu = ZalsaniaPopupMenu.CreatePopupMenu(getContext(), new ZalsaniaPopupMenuListener() {
                    @Override
                    public void onMenuSelected(String id) {
                        // pressed is the long-pressed room, captured when the menu opened; each
                        // branch acts on that room.
                        if(id.equals("roomName")) {
                            Intent intent = new Intent(getContext(), TalkRoomName.class);
                            intent.putExtra("RoomId", pressed.roomId);
                            startActivity(intent);
                        } else if(id.equals("open")) {
                            String[] params = { pressed.roomId, pressed.userIds, pressed.userNames };
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, params, 0, 0);
                        } else if(id.equals("favorite")) {
                            // Any stored bookmark value other than "Y" counts as not bookmarked.
                            // Removing sends only the room id; adding also sends the title.
                            String isFavorite = Database.instance().SelectChatRoomBookMark(pressed.roomId);
                            if(isFavorite.equals("Y")) {
                                String roomId = pressed.roomId;

                                Database.instance().updateChatRoomBookMark(roomId, "N");

                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_REMOVE_BOOKMARK, roomId, 0, 0);
                            } else {
                                String[] params = { pressed.roomId, pressed.title };

                                Database.instance().updateChatRoomBookMark(pressed.roomId, "Y");

                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_ADD_BOOKMARK, params, 0, 0);
                            }
                        } else if(id.equals("pin")) {
                            // The highest stored fix index is parsed with -1 as the default, so
                            // with nothing pinned the new room gets slot 0; if the highest is 2 it
                            // gets 3; if it is already 4, nothing happens. The broadcast leads to
                            // a full reload, which rebuilds fixed_rooms from the database.
                            String s_last_idx = Database.instance().GetHighestFixIndex();
                            int last_idx = StringUtil.parseInt(s_last_idx, -1);
                            if(last_idx < 4) {
                                last_idx += 1;

                                Database.instance().updateChatRoomFixTop(pressed.roomId, Integer.toString(last_idx));
                                fixed_rooms.set(last_idx, pressed.roomId);
                                fixed_rooms_size++;

                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
                            }
                        } else if(id.equals("release_pin")) {
                            // Closes the gap left by the released room: later slots move down by
                            // one and each moved room's stored index is rewritten. Example: slots
                            // [A,B,C], size 3, release B (fixIndex 1): size becomes 2, slot 1
                            // becomes C and C is stored as 1, slot 2 is cleared, and B is stored
                            // as -1.
                            fixed_rooms_size--;

                            for(int i=pressed.fixIndex; i<fixed_rooms_size; i++) {
                                fixed_rooms.set(i, fixed_rooms.get(i+1));
                                Database.instance().updateChatRoomFixTop(fixed_rooms.get(i), Integer.toString(i));
                            }
                            fixed_rooms.set(fixed_rooms_size, "");

                            Database.instance().updateChatRoomFixTop(pressed.roomId, "-1");

                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
                        } else if(id.equals("alarm")) {
                            // Only a stored "N" turns notifications on; any other value turns them
                            // off.
                            String isNotify = Database.instance().SelectChatRoomNotify(pressed.roomId);
                            if(isNotify.equals("N")) {
                                Database.instance().updateChatRoomNotify(pressed.roomId, "Y");
                            } else {
                                Database.instance().updateChatRoomNotify(pressed.roomId, "N");
                            }

                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
                        } else if(id.equals("out")) {
                            // Deletion continues in onDeleteRoomResult or
                            // onDeleteRoomSecretResult, which this view receives as the dialog's
                            // listener.
                            selectedRoomIdx = position;
                            selectedRoomId = pressed.roomId;
                            CustomDeleteRoomDialog dlg = new CustomDeleteRoomDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, TalkView.this);
                            dlg.show();
                        }
                    }
                });

                // The menu labels are chosen from the database state at the moment of the press,
                // and the same state is read again when an item is picked.
                TalkRoomData info = rooms.get(position);
                menu.addMenu("open", "채팅방 입장", false, false);

                String isFavorite = Database.instance().SelectChatRoomBookMark(info.roomId);
                if(isFavorite.equals("Y"))
                    menu.addMenu("favorite", "즐겨찾기 제거", false, false);
                else
                    menu.addMenu("favorite", "즐겨찾기에 추가", false, false);

                if(info.fixIndex > -1) {
                    menu.addMenu("release_pin", "채팅방 상단 해제", false, false);
                } else {
                    menu.addMenu("pin", "채팅방 상단 고정", false, false);
                }

                String isNotify = Database.instance().SelectChatRoomNotify(info.roomId);
                if(isNotify.equals("N")) {
                    menu.addMenu("alarm", "채팅방 알림 켜기", false, false);
                } else {
                    menu.addMenu("alarm", "채팅방 알림 끄기", false, false);
                }
                menu.addMenu("roomName", "채팅방 이름", false, false);
                menu.addMenu("out", "나가기", false, false);
                menu.popupCenter(chatRoomList);

				// Returning true consumes the long press, so onItemClick does not also open the
				// room.
				return true;
			}
		});

		resetData(null);

		search_info_panel = view.findViewById(R.id.search_info_panel);
		search_info_text = view.findViewById(R.id.search_info_text);
		btn_create_talk = view.findViewById(R.id.btn_create_talk);
		btn_create_talk.setOnClickListener(this);

		// Handles the user picker started by the create button. Only RESULT_OK is acted on: the
		// picked ids and names go out as MSG_USER_ACTION of the "talk" type, and other results are
		// ignored.
		search = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				if(result.getResultCode() == Activity.RESULT_OK) {
					Bundle bundle = result.getData().getExtras();
					String params[] = { bundle.getString("userIds"), bundle.getString("userNames") };
					ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, params, UserActionManager.getType("talk"), 0);
				}
			}
		});

		return view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Drops the shared instance together with the view, so instance() does not hand back a
		// fragment whose views are gone.
		if(talkView != null)  {
			talkView = null;
		}

	}

	@Override
	protected void startProcess() {
		// Full reload: a null room id clears the list and every pin slot first.
		resetData(null);
	}

	@Override
	protected void addFilters(ServiceBinder binder) {
		// Registers the message ids that handleMessage branches on below.
		Log.d(TAG, "AddFilter : SendMessage");
		binder.addFilter(MessageDefine.MSG_UPDATE_ROOMINFO);
		binder.addFilter(MessageDefine.MSG_TALK);
		binder.addFilter(MessageDefine.MSG_NEW_TALK_RECEIVED);
		binder.addFilter(MessageDefine.MSG_UPDATE_ROOM);
		binder.addFilter(MessageDefine.MSG_SEARCH);
		binder.addFilter(MessageDefine.MSG_SEARCH_FINISH);
		binder.addFilter(MessageDefine.MSG_MENU);
		binder.addFilter(MessageDefine.MSG_OPEN_TALK_FROM_BUDDYVIEW);
		binder.addFilter(MessageDefine.MSG_DELETE_TALK_FROM_BUDDYVIEW);
		binder.addFilter(MessageDefine.MSG_ROOM_NAME_FROM_BUDDYVIEW);
		binder.addFilter(MessageDefine.MSG_RESPONSE_ROOMINFO);
	}

	/**
	 * Clears the filter and reloads every room, matching what MSG_SEARCH_FINISH does for the talk
	 * tab.
	 */
	public void resetSearch() {
		searchKey = null;

		resetData(null);
	}


	@Override
	public void handleMessage(Message msg) {
		try {
			if(msg.what == MessageDefine.MSG_UPDATE_ROOMINFO) {
				Log.d(TAG, "handleMessage what:MSG_UPDATE_ROOMINFO");

				// A null obj reloads everything; otherwise obj is a String[] whose first item is
				// the room id, and only that room is reloaded.
				if(msg.obj == null) {
                    resetData(null);
                } else {
                    String[] infos = (String[])msg.obj;
                    resetData(infos[0]);
                }
			} else if(msg.what == MessageDefine.MSG_UPDATE_ROOM) {
				if(msg.obj == null) {
					resetData(null);
				} else {
					resetData((String)msg.obj);
				}
            }  else if (msg.what == MessageDefine.MSG_NEW_TALK_RECEIVED) {
				// params[1] is the message text, params[3] the sender and params[4] the room id. A
				// read-complete marker sent by someone else changes nothing in the list, so it
				// causes no reload.
				String params[] = (String[])msg.obj;

				Log.d(TAG, "MSG_NEW_TALK : " + params[4]);
				if(params[1].equals("[READ_COMPLETE]") && !StringUtil.isMe(params[3])) {
					// 메시지 없는데.. nothing..
				} else {
					resetData(params[4]);
				}
			} else if (msg.what == MessageDefine.MSG_TALK) {
				HashMap<String, Object> messageHash = (HashMap<String, Object>)msg.obj;

				String roomId = (String)messageHash.get("RoomId");
				Log.d(TAG, "MSG_TALK : " + roomId);
				resetData(roomId);
			} else if (msg.what == MessageDefine.MSG_SEARCH) {
				// Search messages carry the tab in arg1; only the talk tab's query or finish is
				// applied here.
				if (msg.arg1 == ResourceDefine.TAB_TALK) {
					searchKey = (String)msg.obj;
					resetData(null);
				}
			} else if (msg.what == MessageDefine.MSG_SEARCH_FINISH) {
				if (msg.arg1 == ResourceDefine.TAB_TALK) {
					searchKey = null;
					resetData(null);
				}
			} else if (msg.what == MessageDefine.MSG_MENU) {
				if(msg.arg1 == ResourceDefine.TAB_TALK) {
					View topRightButton = (View)msg.obj;

					// The sort menu opens with the stored TALK_SORT, where anything but "UNREAD"
					// (null included) means recent. A choice is saved and applied by sort alone,
					// without reading the database again.
					ZalsaniaPopupMenu menu = ZalsaniaPopupMenu.CreatePopupMenu(getContext(), new ZalsaniaPopupMenuListener() {
						@Override
						public void onMenuSelected(String id) {
							if (id.equals("talksort")) {
								short sort_condition = TalkViewSortDialog.TALK_SORT_RECENT;
								String condition = Database.instance().selectConfig("TALK_SORT");
								if (condition != null && condition.equals("UNREAD"))
									sort_condition = TalkViewSortDialog.TALK_SORT_UNREAD;

								TalkViewSortDialog sortDlg = new TalkViewSortDialog(getContext(), sort_condition, new TalkViewSortDialog.OnSetSortListener() {
									@Override
									public void onSetSort(short condition) {

										if (condition == TalkViewSortDialog.TALK_SORT_UNREAD) {
											Database.instance().updateConfig("TALK_SORT", "UNREAD");
										} else if (condition == TalkViewSortDialog.TALK_SORT_RECENT) {
											Database.instance().updateConfig("TALK_SORT", "RECENT");
										}

										sort(condition == TalkViewSortDialog.TALK_SORT_UNREAD);
									}
								});

								sortDlg.show();
							}
                        }
                    });

                    menu.addMenu("talksort", "정렬");
                    menu.popup(topRightButton);
                }
			} else if(msg.what == MessageDefine.MSG_OPEN_TALK_FROM_BUDDYVIEW) {
				String roomId = (String)msg.obj;

                TalkRoomData info = null;
				// Looks the room up in the current list, not in the database; if it is not listed,
				// nothing is opened.
				for(int i=0; i<rooms.size(); i++) {
				    if(roomId.equals(rooms.get(i).roomId)) {
				        info = rooms.get(i);
				        break;
                    }
                }

				if(info == null)
				    return;

                String[] params = { info.roomId, info.userIds, info.userNames };
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, params, 0, 0);
			} else if(msg.what == MessageDefine.MSG_DELETE_TALK_FROM_BUDDYVIEW) {
                String roomId = (String)msg.obj;

                TalkRoomData info = null;
                // Stores the index and id exactly as the long-press "out" item does, so the same
                // dialog callbacks handle this deletion.
                for(int i=0; i<rooms.size(); i++) {
                    if(roomId.equals(rooms.get(i).roomId)) {
                        info = rooms.get(i);
						selectedRoomIdx = i;
						selectedRoomId = roomId;
                        break;
                    }
                }

                if(info == null)
                    return;

                CustomDeleteRoomDialog dlg = new CustomDeleteRoomDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, TalkView.this);
				dlg.show();
			} else if(msg.what == MessageDefine.MSG_ROOM_NAME_FROM_BUDDYVIEW) {
                String roomId = (String)msg.obj;

                Intent intent = new Intent(getContext(), TalkRoomName.class);
                intent.putExtra("RoomId", roomId);
                startActivity(intent);
            } else if(msg.what == MessageDefine.MSG_RESPONSE_ROOMINFO) {
                // Expects exactly three strings: room id, user ids and user names, the last two
                // split on the 0x0f character. Any other shape, an unknown room or unequal counts
                // leave the list unchanged.
                ArrayList<String> params = (ArrayList<String>) msg.obj;
                if(params.size() != 3)
                    return;

                String roomId = params.get(0).trim();
                int roomIdx = -1;
                for(int i=0; i<rooms.size(); i++) {
                    if(rooms.get(i).roomId.trim().equals(roomId)) {
                        roomIdx = i;
                        break;
                    }
                }

                if(roomIdx == -1)
                    return;

                // Empty entries are skipped and the rest are joined with commas. Example: ids
                // [u1,"",u2] with names [n1,"",n2] give userIds "u1,u2" and two names, each passed
                // through getNamePosition.
                String[] userIds = params.get(1).split(String.valueOf((char)0x0f));
                String[] userNames = params.get(2).split(String.valueOf((char)0x0f));

                if(userIds.length != userNames.length)
                    return;

                String IDs = "";
                String names = "";

                for(int i=0; i<userIds.length; i++) {
                    if(userIds[i].isEmpty())
                        continue;

                    if(IDs.length() > 0) {
                        IDs += ",";
                        names +=",";
                    }

                    IDs += userIds[i];
                    names += StringUtil.getNamePosition(userNames[i]);
                }

                TalkRoomData roomInfo = rooms.get(roomIdx);
                roomInfo.userIds = IDs;
                roomInfo.userNames = names;

                // Only the members change, so the list is redrawn without sorting.
                listAdapter.notifyDataSetChanged();
            }
		} catch (Exception e) {
			Log.e(TAG, "handleMessage", e);
		}
		super.handleMessage(msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		resetData(null);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Sends the same id, user ids and user names that the long-press "open" item sends.
		TalkRoomData info = rooms.get(position);
		String[] params = { info.roomId, info.userIds, info.userNames };
		ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, params, 0, 0);
	}

	/**
	 * Returns false for every room, so the top-room checks in isAboveTo never decide the order
	 * unless a subclass overrides this.
	 */
	protected boolean isTopRoom(TalkRoomData roomData) {
		return false;
	}

	/**
	 * True when fromRoomData should be listed above toRoomData. After the top rooms, pinned rooms
	 * come first, the higher fixIndex above. Dates are compared as strings, so
	 * talkDate must be non-null and sort lexically in time order. In unread mode the order is:
	 * more unread, then later date, then the greater title. If either title is null or empty, the
	 * answer is false. In recent mode only the later date counts.
	 */
	protected boolean isAboveTo(TalkRoomData fromRoomData, TalkRoomData toRoomData, boolean sortUnread) {
		boolean isFrom = isTopRoom(fromRoomData);
		if(isFrom && !isTopRoom(toRoomData)) {
			return true;
		}

		isFrom = isTopRoom(fromRoomData);
		if(!isFrom && isTopRoom(toRoomData)) {
			return false;
		}

		// 상단 고정된 방이 먼저, 고정된 방끼리는 나중에 고정한 방이 위
		if(fromRoomData.fixIndex > -1 || toRoomData.fixIndex > -1)
			return fromRoomData.fixIndex > toRoomData.fixIndex;

		// An unread count lower than the other room's falls through to the final false. Example: 5
		// against 3 is above, 3 against 5 is not, and 4 against 4 moves on to the dates.
		if(sortUnread) {
			if(fromRoomData.unReadCount > toRoomData.unReadCount)
				return true;

			if(fromRoomData.unReadCount == toRoomData.unReadCount) {
				// 최근날짜 우선, 날짜차이가 있는 경우 결론
				if(fromRoomData.talkDate.compareTo(toRoomData.talkDate) > 0) {
					return true;
				} else if(fromRoomData.talkDate.compareTo(toRoomData.talkDate) < 0) {
					return false;
				} else {
					// 날짜 같으면 제목으로 비교
					if(fromRoomData.title != null && toRoomData.title != null && !fromRoomData.title.isEmpty() && !toRoomData.title.isEmpty()) {
						if(fromRoomData.title.compareTo(toRoomData.title) > 0) {
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			}
		} else {
			// Equal dates give false, so in recent mode a tie never moves a room up.
			if(fromRoomData.talkDate.compareTo(toRoomData.talkDate) > 0)
				return true;
		}

		return false;
	}

	protected void sort(boolean sortUnread) {
		try {
			// Turns null slots into "" so the matching loop below compares against strings only.
			for(int i=0; i<fixed_rooms_size; i++) {
				if(fixed_rooms.get(i) == null || fixed_rooms.get(i).equals(""))
					fixed_rooms.set(i, "");
			}

			// Moves pinned rooms to the front in slot order. Each one is inserted at index 0, so
			// the highest slot ends up first, the order isAboveTo keeps.
			for(int i=0; i<fixed_rooms_size; i++) {
				for(int j=0; j<rooms.size(); j++) {
					TalkRoomData rd = rooms.get(j);
					if(rd.roomId.equals(fixed_rooms.get(i))) {
						rooms.remove(j);
						rooms.add(0, rd);
						break;
					}
				}
			}

			Log.d(TAG, "sort flag:" + sortUnread + ", fixed_rooms_size:" + fixed_rooms_size);

			// Insertion sort into resultAr: each room is compared with entries from the end toward
			// the front, moves up while isAboveTo holds, and is inserted just below the first
			// entry it does not beat. j < 0 means it beat every entry and goes first. Example in
			// unread mode: [X(5), Y(1)] plus Z(3): Z beats Y, loses to X, giving [X, Z, Y]. Ties
			// insert below the existing entry, so they keep the order from the pin pass.
			ArrayList<TalkRoomData> resultAr = new ArrayList<TalkRoomData>();

			for(int i=0; i<rooms.size(); i++) {
				TalkRoomData roomData = rooms.get(i);

				Log.d(TAG, "sort flag:" + sortUnread + ", loop i:" + i + ", roomId:" + roomData.roomId);
				int j;
				for (j = resultAr.size() - 1; j >= 0; j--) {
                    TalkRoomData compareData = resultAr.get(j);

                    if (isAboveTo(roomData, compareData, sortUnread)) {
                        continue;
                    } else {
                        resultAr.add(j + 1, roomData);
                        break;
                    }
				}
				
				if(j < 0)
					resultAr.add(0, roomData);
			}

			// Copies the result back into the same list object, so the adapter keeps its
			// reference.
			synchronized(rooms) {
				rooms.clear();
				rooms.addAll(resultAr);
				for(int i=0; i<resultAr.size(); i++) {
					Log.d(TAG, "sort flag:" + sortUnread + ", loop i:" + i + ", calc after resultAr roomId:" + rooms.get(i).roomId);
				}
				listAdapter.notifyDataSetChanged();
			}
		} catch(Exception e) {
			Log.e(TAG, "sort", e);
		}
	}

	/**
	 * Compares trimmed ids against the rows the adapter already holds. An exception counts as "not
	 * a duplicate".
	 */
	protected boolean checkDuplicationRoom(String roomId) {
		try {
			int cnt = listAdapter.getCount();
			for(int i=0; i<cnt; i++) {
				TalkRoomData rd = listAdapter.getItem(i);
				if(rd.roomId.trim().equals(roomId.trim()))
					return true;
			}
		} catch(Exception e) {
			Log.e(TAG, "checkDuplicationRoom", e);
		}

		return false;
	}

	/**
	 * With a room id, removes only that room from the list and frees its pin slot, then loads it
	 * again. With null, clears the list and every slot and loads all rows. Both paths then rebuild
	 * the entries, sort, and check for a room waiting to be opened from a notification.
	 */
	protected void resetData(String roomId) {
		try {
			if (roomId != null) {
				for (int i = 0; i < this.rooms.size(); i++) {
					if (this.rooms.get(i).roomId.equals(roomId)) {
						for (int n = 0; n < fixed_rooms_size; n++) {
							// The freed slot is emptied and counted off; when the room's row is
							// read again, its column 10 writes the slot back.
							if (fixed_rooms.get(n).equals(roomId)) {
								fixed_rooms.set(n, "");
								fixed_rooms_size--;

								break;
							}
						}

						this.rooms.remove(i);
						break;
					}
				}
            } else {
				// rooms is null until onCreateView has run, so an early full reload does nothing.
				if (this.rooms == null)
					return;

				this.rooms.clear();
				for (int i = 0; i < fixed_rooms_size; i++)
					fixed_rooms.set(i, "");

				fixed_rooms_size = 0;
			}

			boolean sortUnread = false;
			String condition = Database.instance().selectConfig("TALK_SORT");
			if(condition != null && condition.equals("UNREAD")) {
				sortUnread = true;
			}

			Log.d(TAG, "resetData talkSort:" + condition + ", sortUnread:" + sortUnread);

			// Passes the room id (null for all rooms) and the current search key straight to the
			// database query.
			ArrayList<ArrayList<String>> list = Database.instance().selectChatRoomInfo(roomId, searchKey, true);

			if (list != null && list.size() > 0) {
				no_result.setVisibility(View.GONE);
				if (searchKey != null && !searchKey.isEmpty()) {
					if (search_info_panel != null) search_info_panel.setVisibility(View.VISIBLE);
					// The count covers every returned row, including rows skipped below as
					// deleted, duplicate or empty. Example: 3 rows give "대화방 3개 검색됨".
					String info_txt = "대화방 " + (list.size()) + "개 검색됨";

					if (search_info_text != null) {
						search_info_text.setText(info_txt);
						search_info_text.setEnabled(true);
					}
				} else {
					if (search_info_panel != null) search_info_panel.setVisibility(View.GONE);
				}

				synchronized (this.rooms) {
					int hideCnt = 0;

					// Row columns used: 0 room id, 1 user ids, 2 user names, 3 date, 4 last
					// message, 5 passed on to TalkRoomData, 6 delete flag, 7 original name, 8
					// user's own name, 9 bookmark flag, 10 fix index, and last the unread count.
					// The try is per row, so one bad row does not stop the rest.
					for (int i = 0; i < list.size(); i++) {
						try {
							ArrayList<String> rowAr = list.get(i);

							String isDelete = rowAr.get(6); // is_delete
							Log.d(TAG, "[TalkView] resetData isDelete:" + isDelete + " roomId:" + rowAr.get(0));

							if (isDelete.equals("Y")) {
								hideCnt++;
								continue;
							}

							// On a single-room reload this skips a row that is already listed, so
							// the room is not added twice.
							if (checkDuplicationRoom(rowAr.get(0)))
								continue;

							int unReadCount = StringUtil.parseInt(rowAr.get(rowAr.size() - 1), 0);

							String title = "";
							int joiners = StringUtil.getJoinersCount(rowAr.get(1));
							String originalRoomName = rowAr.get(7);
							String myRoomName = rowAr.get(8);

							// The user's own name wins over the original name. Group rooms (id
							// starting "GROUP_") get a member count appended. Example: own name
							// "Team" with 4 joiners gives "Team (4" + the people string + ")".
							boolean titleIsDefined = false;
							if (myRoomName != null && !myRoomName.equals("")) {
								if (rowAr.get(0).startsWith("GROUP_")) {
									title = myRoomName + " (" + joiners + getString(R.string.people) + ")";
								} else {
									title = myRoomName;
								}

								titleIsDefined = true;
							} else {
								if (originalRoomName != null && !originalRoomName.equals("")) {
									if (rowAr.get(0).startsWith("GROUP_")) {
										title = originalRoomName + " (" + joiners + getString(R.string.people) + ")";
									} else {
										title = originalRoomName;
									}

									titleIsDefined = true;
								}
							}

							// Without a stored name, a group room whose user id column is only the
							// current user shows No_chat_members. Otherwise a name is built from
							// the member names and ids, and it is shortened by getParseJoinersName
							// when there are more than 2 joiners.
							if (!titleIsDefined) {
								if (rowAr.get(0).startsWith("GROUP_") && StringUtil.isMe(rowAr.get(1).trim())) {
									title = getString(R.string.No_chat_members);
								} else {
									title = StringUtil.getChatRoomName(getContext(), rowAr.get(2), rowAr.get(1)).trim();

									title = StringUtil.arrange(title);
								}

								if (joiners > 2) {
									title = StringUtil.getParseJoinersName(BaseDefine.context, title);
								}
							}

							Log.d(TAG, "[TalkView] resetData roomId:" + rowAr.get(0) + ", userName:" + rowAr.get(2) + ", date:" + rowAr.get(3) + ", Message:" + rowAr.get(4) + ", Title:" + title);

							// A row with no user names is deleted from the database, messages
							// first and then the room, and is not listed.
							if (rowAr.get(2).isEmpty()) {
								Log.d(TAG, "userName empty continue.. delete roomId:" + rowAr.get(0));
								Database.instance().deleteChatBysRoomId(rowAr.get(0));
								Database.instance().deleteChatRoomById(rowAr.get(0));
							} else {
								// Refills the pin slot from the stored fix index so sort can move
								// the room. An index outside 0 to 4 throws here, and the per-row
								// catch drops that row.
								int fixed_idx = StringUtil.parseInt(rowAr.get(10), -1);
								Log.d(TAG, "[TalkView] resetData roomId:" + rowAr.get(0) + ", fixed_idx:" + fixed_idx);
								if (fixed_idx > -1) {
									fixed_rooms.set(fixed_idx, rowAr.get(0));
									fixed_rooms_size++;
									Log.d(TAG, "[TalkView] resetData roomId:" + rowAr.get(0) + ", fixed_idx:" + fixed_idx + ", fixed_roomsSize:" + fixed_rooms_size);
								}

								String notifyYN = Database.instance().SelectChatRoomNotify(rowAr.get(0));
								// Notifications count as on unless the stored value is exactly
								// "N".
								boolean isNotify = !notifyYN.equals("N");

								// Rooms whose last message has an attachment or file marker are
								// always listed, with the preview built by getChatLastMessage.
								if (rowAr.get(4).indexOf("ATTACH://") >= 0 || rowAr.get(4).indexOf("FILE://") >= 0) {
									Log.d(TAG, "rooms.add1:" + rowAr.get(0));
									// Rows are prepended, so before sort runs the list is in
									// reverse query order.
									rooms.add(0, new TalkRoomData(rowAr.get(0), rowAr.get(1), rowAr.get(2), rowAr.get(3), StringUtil.getChatLastMessage(rowAr.get(4)), rowAr.get(5), title, unReadCount, isNotify, fixed_idx));
								} else {
									// skip rooms without stored messages, except rooms ending in "_l"
									int chatcount = Database.instance().selectChatContentCount(rowAr.get(0));
									if (chatcount > 0 || rowAr.get(0).endsWith("_l")) {
										Log.d(TAG, "rooms.add2:" + rowAr.get(0));
										rooms.add(0, new TalkRoomData(rowAr.get(0), rowAr.get(1), rowAr.get(2), rowAr.get(3), rowAr.get(4), rowAr.get(5), title, unReadCount, isNotify, fixed_idx));
									} else {
										Log.d(TAG, "rooms.add3 continue roomId:" + rowAr.get(0) + ", param4 empty:" + rowAr.get(4));
										continue;
									}
								}

								// Each reload announces every bookmarked room's id and current
								// title as MSG_CHANGED_FAVORITE.
								if(rowAr.get(9) != null && rowAr.get(9).equals("Y")) {
                                    String[] params = { rowAr.get(0), title };
                                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_CHANGED_FAVORITE, params, 0, 0);
								}
							}
						} catch (Exception e) {
							Log.e(TAG, "resetData", e);
						}
					}

					if (hideCnt == list.size()) {
						Log.d(TAG, "[TalkView] resetData hideCnt:" + hideCnt + ", DB Select Cnt:" + list.size());
					}

					listAdapter.notifyDataSetChanged();
				}
			} else {
				// With no rows, the no-result text shows only while a search is active.
				if (searchKey != null && !searchKey.isEmpty())
					no_result.setVisibility(View.VISIBLE);
				else
					no_result.setVisibility(View.GONE);
			}
			// Sorting runs on every reload, including empty results and single-room updates.
			sort(sortUnread);

			// A room waiting from a notification is opened once it appears in the list. The
			// pending id is cleared only on a match, so it stays pending across reloads until
			// then. The params order here is user ids, user names, room id.
			if (BaseDefine.notifyChatRoomId != null) {
				for(int i=0; i<rooms.size(); i++) {
					if (this.rooms.get(i).roomId.equals(BaseDefine.notifyChatRoomId)) {
						BaseDefine.notifyChatRoomId = null;

						String[] param = { rooms.get(i).userIds, rooms.get(i).userNames, rooms.get(i).roomId };
						Log.d("PutNotifyReceiver", "openTalk : " + param[0] + " " + param[1] + " " + param[2]);
						ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, param, 1, 0);

						break;
					}
				}
			}
		} catch(Exception e) {
			Log.e(TAG, "resetData", e);
		}
	}

	public void unReadCount() {
		// Counts unread messages off the UI thread and sends the total in arg2 of MSG_BADGE_RESET
		// for the talk tab.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int calc_cnt = Database.instance().selectUnreadChatContentAll();

					Log.d(TAG, "unread calc cnt:" + calc_cnt);

					ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_TALK, calc_cnt);
                } catch (Exception e) {
					Log.e(TAG, "unReadCount", e);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Opens the user picker in "selectuser" mode; its result arrives in the search callback
		// registered in onCreateView.
		if (v.equals(btn_create_talk)) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "selectuser");
			bundle.putString("result", getString(R.string.create));

			Intent intent = new Intent(getContext(), OrgUserRegisterActivity.class);
			intent.putExtras(bundle);
			search.launch(intent);
		}
	}

	/**
	 * Linear search by exact id; returns -1 for a null id or a room that is not listed.
	 */
	private int findRoomIdx(String roomId) {
		if(roomId == null)
			return -1;
		for(int i=0; i<rooms.size(); i++) {
			if(rooms.get(i).roomId.equals(roomId))
				return i;
		}
		return -1;
	}

	@Override
	public void onDeleteRoomSecretResult(boolean result) {
		if (result) {
			// selectedRoomIdx is looked up again from the room id, if one was captured when the
			// dialog opened. Both are reset on every outcome.
			if(selectedRoomId != null)
				selectedRoomIdx = findRoomIdx(selectedRoomId);
			if(selectedRoomIdx > -1) {
				TalkRoomData info = rooms.get(selectedRoomIdx);

                String roomId = info.roomId;

				String isFavorite = Database.instance().SelectChatRoomBookMark(roomId);
				// A bookmarked room's bookmark entry is dropped before its database rows go.
				if(isFavorite.equals("Y"))
				    ServiceBinder.sendMessageToViews(MessageDefine.MSG_REMOVE_BOOKMARK, roomId, 0, 0);

				if(roomId.startsWith("GROUP_")) {
					String curDateTime = StringUtil.getNowDateTime();

					String msgId = BaseDefine.getMyId() + "_" + curDateTime;

					if (BaseDefine.getRoomCloseSend()) {
						sendBroadcastChat(msgId, roomId, info.userIds, info.userNames, "[ROOM_CLOSE]", curDateTime, "");
					}

					// Pauses 1 ms, then takes a new timestamp, so the second message is built with
					// its own id and date rather than the first one's.
					try {
						Thread.sleep(1);
					} catch(InterruptedException ex) {}

					curDateTime = StringUtil.getNowDateTime();
					msgId = BaseDefine.getMyId() + "_" + curDateTime;

					sendBroadcastChat(msgId, roomId, info.userIds, info.userNames, "[SILENT_ROOM_OUT]", curDateTime, "");
				}

				// The room's unread count is read before its messages are deleted, because the
				// count comes from those rows.
				if(BaseDefine.getUsePushBadge()) {
					sendBadgeReadCountToServer(Database.instance().selectUnreadChatContentCount(roomId));
				}

				Database.instance().deleteChatBysRoomId(roomId);
				Database.instance().deleteChatRoomById(roomId);

				// Removes by the index found above; the database rows are already gone at this
				// point.
				rooms.remove(selectedRoomIdx);

				listAdapter.notifyDataSetChanged();

				// Sends 0 in arg2 for the talk tab's badge.
				ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_TALK, 0);
			}
		}
		// Cleared on every outcome, including a cancelled dialog, so a later callback cannot act
		// on a stale room.
		selectedRoomIdx = -1;
		selectedRoomId = null;
	}

	@Override
	public void onDeleteRoomResult(boolean result) {
		// Normal leave: re-resolves the stored room and, for group rooms only, sends one
		// [ROOM_OUT] message before the local cleanup.
		if (result) {
			if(selectedRoomId != null)
				selectedRoomIdx = findRoomIdx(selectedRoomId);
			if(selectedRoomIdx > -1) {
				TalkRoomData info = rooms.get(selectedRoomIdx);

                String roomId = info.roomId;

				String isFavorite = Database.instance().SelectChatRoomBookMark(roomId);
				if(isFavorite.equals("Y"))
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_REMOVE_BOOKMARK, roomId, 0, 0);

				if(roomId.startsWith("GROUP_")) {
					String curDateTime = StringUtil.getNowDateTime();
					String msgId = BaseDefine.getMyId() + "_" + curDateTime;
					sendBroadcastChat(msgId, roomId, info.userIds, info.userNames, "[ROOM_OUT]", curDateTime, "");
				}

				if(BaseDefine.getUsePushBadge()) {
					sendBadgeReadCountToServer(Database.instance().selectUnreadChatContentCount(roomId));
				}

				Database.instance().deleteChatBysRoomId(roomId);
				Database.instance().deleteChatRoomById(roomId);

				// The removal and the redraw happen under the rooms lock, the lock that sort and
				// resetData also take.
				synchronized(rooms) {
					rooms.remove(selectedRoomIdx);
					listAdapter.notifyDataSetChanged();
				}

				ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_TALK, 0);
			}
		}
		selectedRoomIdx = -1;
		selectedRoomId = null;
	}

	/**
	 * Runs on a new thread. A zero count sends nothing. Otherwise it relays "BADGE_COUNT\t" + my
	 * id + "\t" + count, for example a count of 3 ends in "\t3".
	 */
	public void sendBadgeReadCountToServer(final int badge) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(badge == 0)
					return;

				String badgeData = BaseDefine.getMyId() + "\t" + badge;
				Log.d("AtSmart", "[TalkView] sendBadgeCountToServer to server. data:BADGE_COUNT\t" + badgeData);
				binder.sendMessageToService(MessageDefine.MSG_RELAY_TO_SERVER_PACKET, "BADGE_COUNT\t" + badgeData, 0, 0);
			}
		}).start();
	}

	/**
	 * Builds the chat packet. The first line is "$userId", a name from getIdAndName, the user's
	 * nickname, the user ids and the room id, separated by tabs. Next come lines for the user ids,
	 * the user names and the message id. An optional JSON line follows. Last come a tab, the date,
	 * a tab and the message text.
	 */
	public void sendBroadcastChat(String messageId, String roomId, String userIds, String userNames, String message, String date, String roomName) {
		try {
			String[] result = StringUtil.getIdAndName(getContext(), userIds, userNames);

			StringBuffer sb = new StringBuffer();
			sb.append("$userId\t").append(result[1]).append("\t").append(BaseDefine.getMyNickName()).append("\t");
			sb.append(userIds).append("\t").append(roomId).append("\n");
			sb.append(userIds).append("\n").append(userNames).append("\n").append(messageId);

			if (BaseDefine.getChatRoomName()) {
				// A null room name becomes "" before it is put into the JSON line, which is added
				// only when getChatRoomName is on.
				if (roomName == null) roomName = "";
				JSONObject roomNameJson = new JSONObject();
				roomNameJson.put("RoomName", roomName);
				roomNameJson.put("Country", StringUtil.getCountryCode());
				roomNameJson.put("Timezone", StringUtil.getMyTimeZoneString());
				roomNameJson.put("LocalDate", StringUtil.getLocalDate());

				sb.append("\n").append(roomNameJson.toString());
			}

			sb.append("\t");
			// An empty date is replaced by the current time, so the packet always carries a date
			// field.
			if(date.isEmpty())
				sb.append(StringUtil.getNowDateTime());
			else
				sb.append(date);

			sb.append("\t").append(message);
			String data[] = { messageId.toString(), sb.toString() };

			// The message id is sent beside the packet as the first array element.
			binder.sendMessageToService(MessageDefine.MSG_SEND_TALK_TO_SERVER, data, 0, 0);
		} catch(Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
