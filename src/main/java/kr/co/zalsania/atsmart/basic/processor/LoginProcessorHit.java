/*
 * Login processor that registers itself as the service's global processor when constructed. It
 * logs in with the encoded id and password saved under LoginInfo and asks the supplied handler to
 * show the account view.
 */
package kr.co.zalsania.atsmart.basic.processor;

import android.content.Context;
import android.os.Handler;

import kr.co.zalsania.atsmart.basic.AccountViewHit;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.LoginProcessor;

public class LoginProcessorHit extends LoginProcessor {

	protected Context context;
	protected Handler handler;
	
	public LoginProcessorHit(Context aContext, Handler aHandler) {
		// Construction replaces any processor registered earlier.
		AtTalkService.loginProcessor = this;
		context = aContext;
		handler = aHandler;
	}
	
	@Override
	public void LoginProcess() {
        // AccountView stores the login encoded (putEncodedPerference).
        String id = BaseDefine.getEncodedPerference("LoginInfo", "id");
        String password = BaseDefine.getEncodedPerference("LoginInfo", "password");
        AccountViewHit.LoginProcess(context, id, password, true, null);
	}

	@Override
	public void showAccountView() {
		// asks the handler to show the account view
		handler.sendEmptyMessage(2306);
	}
}
