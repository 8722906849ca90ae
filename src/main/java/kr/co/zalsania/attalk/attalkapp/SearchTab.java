package kr.co.zalsania.attalk.attalkapp;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

/**
 * 메인 화면 위쪽의 검색 패드(main_search_pad).<br/>
 * 즐겨찾기와 조직도 탭에서만 보이며, 검색어는 MSG_SEARCH로 현재 탭의 View에 보낸다.
 */
public class SearchTab implements View.OnClickListener {
	protected final String TAG = "SearchTabTAG";

	protected FragmentActivity parent;
	protected MainBase mainBase;
	protected View searchPad = null;
	protected View normalLayout = null;
	protected View quickLayout = null;
	protected EditText input = null;
	protected boolean searchMode = false;
	protected int tabCode = -1;

	public SearchTab(FragmentActivity parent, MainBase mainBase) {
		this.parent = parent;
		this.mainBase = mainBase;

		ViewGroup top = (ViewGroup) parent.findViewById(R.id.main_tab_top_layout);
		if (top == null) {
			return;
		}
		searchPad = LayoutInflater.from(parent).inflate(R.layout.main_search_pad, top, false);
		top.addView(searchPad);
		normalLayout = searchPad.findViewById(R.id.normal_layout);
		quickLayout = searchPad.findViewById(R.id.quick_search_hint);
		input = (EditText) searchPad.findViewById(R.id.quick_search_input);
		searchPad.findViewById(R.id.normal_search_hint_layout).setOnClickListener(this);
		searchPad.findViewById(R.id.normal_menu).setOnClickListener(this);
		searchPad.findViewById(R.id.quick_search_button).setOnClickListener(this);
		searchPad.findViewById(R.id.search_text_clear).setOnClickListener(this);
		showLayout(true);
	}

	/** 탭 코드(BasicDefine)를 검색을 받는 View의 탭 코드(ResourceDefine)로 바꾼다. 검색이 없는 탭은 -1. */
	protected int getSearchTabCode(int code) {
		if (code == BasicDefine.TAB_BUDDYLIST) return ResourceDefine.TAB_BUDDYLIST;
		if (code == BasicDefine.TAB_ORGANIZATION) return ResourceDefine.TAB_ORGANIZATION;
		return -1;
	}

	public void onSelectTab(int tabCode) {
		this.tabCode = tabCode;
		if (searchPad == null) {
			return;
		}
		showLayout(true);
		searchPad.setVisibility(getSearchTabCode(tabCode) < 0 ? View.GONE : View.VISIBLE);
	}

	public boolean isSearchMode() {
		return searchMode;
	}

	/** true면 검색 안내 줄을, false면 검색어 입력 줄을 보인다. */
	public void showLayout(boolean normal) {
		searchMode = !normal;
		if (searchPad == null) {
			return;
		}
		normalLayout.setVisibility(normal ? View.VISIBLE : View.GONE);
		quickLayout.setVisibility(normal ? View.GONE : View.VISIBLE);
		if (normal) {
			input.setText("");
			mainBase.hideSoftKeyboard(input);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.normal_search_hint_layout) {
			showLayout(false);
			mainBase.showKeyboard(input);
		} else if (v.getId() == R.id.normal_menu) {
			mainBase.onMenu(v);
		} else if (v.getId() == R.id.search_text_clear) {
			input.setText("");
		} else if (v.getId() == R.id.quick_search_button) {
			String key = input.getText().toString().trim();
			if (key.isEmpty()) {
				Toast.makeText(parent, parent.getString(R.string.search_default_msg), Toast.LENGTH_SHORT).show();
				return;
			}
			Log.d(TAG, "search : " + key + ", tab : " + tabCode);
			mainBase.hideSoftKeyboard(input);
			ServiceBinder.sendMessageToViews(MessageDefine.MSG_SEARCH, key, getSearchTabCode(tabCode), 0);
		}
	}
}
