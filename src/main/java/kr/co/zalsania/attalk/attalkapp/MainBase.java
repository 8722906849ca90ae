/*
 * Acts as the base adapter for the main screen's tab pager and also links that screen to the
 * background service. Construction builds a main-looper handler, installs this object as
 * BaseDefine.tabCodeInterface, and registers a ServiceBinder for login-complete and tab-select
 * messages. Suspend and Resume forward app state to the service. onDestroy must be called to
 * unregister the binder and clear the static tab-code hook. Subclasses supply the current view and
 * may override createFragment, getItemCount and getTabIndex, whose base versions return null, 5
 * and the code unchanged.
 */
package kr.co.zalsania.attalk.attalkapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.resource.tabbar.TabHorizontalScrollView;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceViewBase;

public abstract class MainBase extends FragmentStateAdapter implements ServiceBindListener, BaseDefine.GetTabDefineCodeInterface {

	protected final String TAG = "MainBaseTAG";

	protected RelativeLayout mainTopMenuLayout = null;
	protected ServiceBinder binder;
	public SearchTab searchTab;
	public ImageView swipe_left = null;
	public ImageView swipe_right = null;
	public TabHorizontalScrollView tabBar = null;
	protected Handler handler;
	protected FragmentActivity parent;
	protected onTabSelectedListener listener;
	/**
	 * Holds a tab index, not a code: onSelectTab stores getTabIndex(tabCode) here, and
	 * onBackPressedDispatcher passes it to createFragment as a position.
	 */
	protected int currentTab = 0;

	protected void onLoginComplete(){

	}
	
	public MainBase(FragmentActivity parent, MainBase.onTabSelectedListener listener) {
		super(parent);
		// Bound to the main looper, so onLoginComplete always runs on the UI thread.
		// MSG_TAB_SELECT (arg1 = tab code, from a tapped notification) selects that tab.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MessageDefine.MSG_LOGIN_COMPLETE) {
					Log.d(TAG, "MSG_LOGIN_COMPLETE1");
					onLoginComplete();
				}else if(msg.what == (MessageDefine.MSG_TAB_SELECT)) {
					listener.onTabSelected(getTabIndex(msg.arg1));
				}
				super.handleMessage(msg);
			}
		};

		// The newest instance replaces any earlier one in this static field, and onDestroy clears
		// the field only if it still points at this instance.
		BaseDefine.tabCodeInterface = this;
		this.listener = listener;
		this.parent = parent;
		searchTab = new SearchTab(parent, this);
		
		// binder is still null during construction, so this branch always runs. The handler must
		// already exist because the binder delivers service messages to it.
		if(binder == null) {
			binder = new ServiceBinder(parent, handler, this);
			binder.register();
			binder.addFilter(MessageDefine.MSG_LOGIN_COMPLETE);
			binder.addFilter(MessageDefine.MSG_TAB_SELECT);
		}
	}

	public abstract ServiceViewBase getCurrentView();

	public void onMenu(View v) {
		getCurrentView().onMenu(v);
	}
	
	public boolean isMoreButtonVisible() {
		return(getCurrentView().isMoreButtonVisible());
	}

	@Override
	public void onServiceConnected() {
	}

	@Override
	public void onServiceDisConnected() {
	}

	@Override
	public Fragment createFragment(int position) {
		// With this base version, onBackPressedDispatcher never finds a view and returns false.
		return null;
	}

	@Override
	public int getItemCount() {
		// Fixed page count, independent of how many tab codes exist.
		return 5;
	}

	public void Pause() {

	}

	public void Suspend() {
		Log.d("AppSuspendResume", "Suspended : " + binder);
		// A null binder means onDestroy already ran, so Suspend and Resume then do nothing.
		if(binder != null){
			binder.sendMessageToService(MessageDefine.MSG_APP_SUSPEND, null, 0, 0);
		}
	}
	
	public void Resume() {
		if(binder != null) {
			binder.sendMessageToService(MessageDefine.MSG_APP_RESUME, null, 0, 0);
		}
	}
	
	public void onDestroy() {
		if(binder != null) {
			binder.unregister();
			// Nulling the binder makes later Suspend, Resume and onDestroy calls skip the service.
			binder = null;
		}
		if(BaseDefine.tabCodeInterface == this) {
			BaseDefine.tabCodeInterface = null;
		}
	}
	
	public void onSelectTab(int tabCode) {
		if(searchTab != null)
			searchTab.onSelectTab(tabCode);
		if(tabBar != null){
			tabBar.setSelected(getTabIndex(tabCode));
		}
		currentTab = getTabIndex(tabCode);
	}
	
	public void hideSoftKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager)parent.getSystemService(parent.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);		
	}
	
	public void showKeyboard(final View view) {
		try {
			final InputMethodManager imm = (InputMethodManager)parent.getSystemService(parent.INPUT_METHOD_SERVICE);
			// Runs 500 ms later on the view's queue. Focus is requested first because the input
			// method shows only for the focused view.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.requestFocus();
					imm.showSoftInput(view, 0);
				}				
			}, 500);	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void displayWidthResize() {
		
	}
	
	protected String getString(int id) {
		return(parent.getString(id));
	}
	
	public boolean isSearchMode() {
		boolean ret = false;
		if(searchTab != null) {
			if(searchTab.isSearchMode()) {
				ret = true;
				// Besides returning the answer, this shows the search layout again whenever search
				// mode is active.
				searchTab.showLayout(true);
			}
		}
		return(ret);
	}
	
	public void topLayoutSetVisible(boolean visible) {
		try {
			if(visible) {
				if(mainTopMenuLayout != null)
					mainTopMenuLayout.setVisibility(View.VISIBLE);			
			} else {
				if(mainTopMenuLayout != null)
					mainTopMenuLayout.setVisibility(View.GONE);
			}			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendMessage(Message msg) {
		// Messages posted here reach handleMessage on the main thread, so callers on any thread
		// can trigger login-complete or tab-select handling.
		handler.sendMessage(msg);
	}
		
	public int getTabIndex(int tabCode) {
		return tabCode;
	}


	public int getDefineTabCode(int tabCode) {
		return tabCode;
	}	
	
	public void updateTab(int tabCode) {

	}
	
	public void onNotify(int position, String type) {
		
	}
	
	public boolean onBackPressedDispatcher() {
		boolean ret = false;
		// createFragment must return a ServiceViewBase or null for this cast to succeed.
		ServiceViewBase base = (ServiceViewBase) createFragment(currentTab);
		if(base != null) {
			ret = base.onBackPressedDispatcher();		
		}
		return(ret);
	}

	@Override
	public int getMessageTabCode() {
		return BasicDefine.TAB_MESSAGE;
	}

	@Override
	public int getMcuTabCode() {
		return BasicDefine.TAB_MCU;
	}

	@Override
	public int getTalkTabCode() {
		return BasicDefine.TAB_TALK;
	}

	public interface onTabSelectedListener {
		public void onTabSelected(int tabNumber);
	}
}
