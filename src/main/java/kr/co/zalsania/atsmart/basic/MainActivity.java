package kr.co.zalsania.atsmart.basic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kr.co.zalsania.atsmart.basic.fragments.BadgeManagerHit;
import kr.co.zalsania.atsmart.basic.fragments.BuddyViewHit;
import kr.co.zalsania.atsmart.basic.fragments.ConfigViewHit;
import kr.co.zalsania.atsmart.basic.fragments.MessageViewHit;
import kr.co.zalsania.atsmart.basic.fragments.OrganizationViewHit;
import kr.co.zalsania.atsmart.basic.fragments.TalkViewHit;
import kr.co.zalsania.atsmart.basic.processor.AtTalkServiceHit;
import kr.co.zalsania.atsmart.basic.processor.LoginProcessorHit;
import kr.co.zalsania.attalk.app_talk.MainActivityTalk;
import kr.co.zalsania.attalk.app_talk.MainTalk;
import kr.co.zalsania.attalk.attalkapp.MainBase;
import kr.co.zalsania.attalk.attalkapp.MessengerMainActivity;
import kr.co.zalsania.attalk.attalkapp.update.UpdateCheckThread;
import kr.co.zalsania.attalk.base.BaseDefine;

/**
 * HitTalk 메인 화면<br/>
 * 아래쪽 탭바(main_tab_bar_talk_hit)를 붙이고 즐겨찾기, 조직도, 대화, 쪽지, 설정 탭에 Hit 화면을 보여준다.
 * 로그인 화면은 AccountViewHit.
 */
public class MainActivity extends MainActivityTalk {

    /** 로그인을 마치고 메인 화면을 보여준 뒤인지. 그 전에는 checkLogin이 로그인 화면을 띄운다. */
    protected boolean mainShown = false;

    /** 서비스가 저장된 로그인이 없다고 알리면(2306) 로그인 화면을 띄운다. */
    protected Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2306 && mainShown && !isFinishing() && !isDestroyed()) {
                mainShown = false;
                checkLogin();
            }
        }
    };

    /** The running main screen, null when there is none. */
    public static MainActivity getInstance() {
        MessengerMainActivity main = MessengerMainActivity.Instance();
        return main instanceof MainActivity ? (MainActivity) main : null;
    }

    /** Closes the main screen, the service and every open screen, as a logout does. */
    public static void resetMain() {
        mainExit();
    }

    public void finishApplication(Context context) {
        mainExit();
    }

    /**
     * Applies the network mode NetworkInfo saved (0 data, 1 Wi-Fi, 2 both): the server and proxy
     * addresses follow it from now on.
     */
    public void applyNetworkSetting(Context context) {
        int mode = context.getSharedPreferences("talkConfig", MODE_PRIVATE).getInt("NETWORKMODE", BaseDefine.NETWORK_MODE_DISABLE);
        BaseDefine.setNetworkMode(mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 서비스의 Hit 프로토콜과 로그인 처리: super.onCreate가 서비스를 시작하기 전에 등록한다.
        AtTalkServiceHit.init(getApplicationContext());
        // the network mode NetworkInfo saved holds from the start, before the service connects
        if (getSharedPreferences("talkConfig", MODE_PRIVATE).contains("NETWORKMODE")) {
            applyNetworkSetting(this);
        }
        new LoginProcessorHit(this, loginHandler);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void showMain() {
        mainShown = true;
        super.showMain();
    }

    /** 업데이트 확인이 알려 준 새 버전의 다운로드 주소를 AppConfig.updateUrl에 둔다. 버전 정보 화면(ConfigVersion)이 읽는다. */
    @Override
    protected void updateCheckThreadStart(String id, UpdateCheckThread.OnNeedUpdateListener listener) {
        super.updateCheckThreadStart(id, url -> {
            AppConfig.updateUrl = url;
            listener.needUpdate(url);
        });
    }

    @Override
    protected MainBase getMainUI(FragmentActivity activity, MainBase.onTabSelectedListener listener) {
        if (mainTalk == null) {
            // MainTalk finds the tab bar in its constructor, so the bar goes in first.
            LayoutInflater.from(activity).inflate(R.layout.main_tab_bar_talk_hit, (ViewGroup) activity.findViewById(R.id.main_nav_frame), true);
            mainTalk = new MainTalkHit(activity, listener);
        }
        return mainTalk;
    }

    @Override
    public Class getLoginClass() {
        return AccountViewHit.class;
    }

    /** 탭 화면, 배지, 사용자 액션을 Hit 것으로 바꾼 MainTalk */
    protected static class MainTalkHit extends MainTalk {

        public MainTalkHit(FragmentActivity activity, onTabSelectedListener listener) {
            super(activity, listener);
        }

        @Override
        public void MakeBadgeManager() {
            badgeManagerCustom = new BadgeManagerHit(parent);
        }

        @Override
        public void resetUserActionManager(FragmentActivity activity) {
            UserActionManagerHit.init(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment f = null;
            if (position == 0) {			f = BuddyViewHit.instance();
            } else if (position == 1) {		f = OrganizationViewHit.instance();
            } else if (position == 2) {		f = TalkViewHit.instance();
            } else if (position == 3) {		f = MessageViewHit.instance();
            } else if (position == 4) {		f = ConfigViewHit.instance();
            }
            return f;
        }
    }
}
