/*
 * A base for a handler kept in the static UserActionManager.customManager slot. Creating one calls
 * destroy on the previous holder and replaces it, binding the given activity.
 */
package kr.co.zalsania.attalk.user.useraction;

import android.os.Message;

import androidx.activity.ComponentActivity;

abstract public class UserActionManagerCustom {
	protected final String TAG="UserActionManagerCustomTAG";
	public ComponentActivity messengerActivity = null;


	public UserActionManagerCustom(ComponentActivity activity)
	{
		if (UserActionManager.customManager != null) {
			UserActionManager.customManager.destroy();
		}
		UserActionManager.customManager = this;
		messengerActivity = activity;
	}

	protected void openUserDetail(Message msg) {
	}

	protected void openTalk(String id, String secureid, String name) {
	}

	public void destroy() {

	}

}
