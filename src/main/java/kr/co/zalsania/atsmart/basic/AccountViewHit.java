package kr.co.zalsania.atsmart.basic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import kr.co.zalsania.atsmart.basic.fragments.StonePassView;
import kr.co.zalsania.attalk.attalkapp.login.AccountView;
import kr.co.zalsania.attalk.base.BaseDefine;

/**
 * HitTalk 로그인 화면<br/>
 * 서버가 Passport로 답한 뒤, 일회용 비밀번호(StonePass) 확인을 거치지 않은 경우 StonePassView를 띄운다.
 * 확인이 끝나면 같은 로그인을 다시 해서 로그인을 저장하고 서비스에 Passport를 넘긴다. 로그인 처리(LoginProcess)는 AccountView의 것을 쓴다.
 */
public class AccountViewHit extends AccountView {
    protected static final String TAG = "AccountViewHitTAG";

    protected String[] passportInfo = null;

    protected ActivityResultLauncher<Intent> stonePassLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Log.d(TAG, "stonepass result : " + result.getResultCode());
            if (result.getResultCode() == RESULT_OK) {
                BaseDefine.putEncodedPerference("STONE_PASS", "pass", "Y");
                // the service takes the passport now: the same login again stores it and hands it on
                loginProcess(idInput.getText().toString().trim(), passportInfo[1]);
            } else if (result.getResultCode() == RESULT_FIRST_USER && result.getData() != null) {
                onLoginFailed(result.getData().getStringExtra("msg"), true);
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_talk_by_hit);
    }

    @Override
    protected void loginSuccess(String id, String password, String passport) {
        if (BaseDefine.getEncodedPerference("STONE_PASS", "pass").isEmpty()) {
            BaseDefine.putEncodedPerference("STONE_PASS_TOKEN", "STONE_PASS_TOKEN", passport);
            passportInfo = new String[] { id, password, passport };
            setWaitForResult();
            stonePassLauncher.launch(new Intent(this, StonePassView.class));
            return;
        }
        super.loginSuccess(id, password, passport);
    }

    @Override
    protected void LogoutProcess() {
        BaseDefine.putEncodedPerference("STONE_PASS", "pass", "");
        super.LogoutProcess();
    }
}
