/*
 * A CountDownTimer that, on every tick, checks whether the lock interval has passed since the
 * stored login time. If it has, it broadcasts a timeout intent. Login time and interval come from
 * config rows, with fallbacks when they are empty, and the minute difference comes from
 * StringUtil.getLastLoginDiffMin.
 */
package kr.co.zalsania.attalk.attalkapp.util;

import android.content.Intent;
import android.os.CountDownTimer;

import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.BaseDefine;

public class TimerRest extends CountDownTimer {

    public TimerRest(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {

    }

    // onTick(long millisUntilFinished) : countdownInterval 마다 실행
    @Override
    public void onTick(long millisUntilFinished) {

        if(BaseDefine.useLockIntervalTime()){
            String lastLoginTime = Database.instance(BaseDefine.context).selectConfig("Login_date");
            String userLockInterval = Database.instance(BaseDefine.context).selectConfig("lock_interval");
            String today = kr.co.zalsania.attalk.base.util.StringUtil.getNowDateTime();

            // With no stored login time, "now" is used, so the difference becomes minus the
            // interval and no broadcast is sent.
            if (lastLoginTime.isEmpty()) {
                lastLoginTime = today;
            }

            if(userLockInterval.isEmpty()){
                // The default is 30 minutes. A non-numeric stored value makes Integer.parseInt
                // throw out of onTick.
                userLockInterval = "30";
            }

            long diffMin = 0;
            diffMin = StringUtil.getLastLoginDiffMin(lastLoginTime, today, Integer.parseInt(userLockInterval));
            // A positive difference means login time plus interval is already in the past. The
            // broadcast repeats on every later tick while that stays true.
            if (diffMin > 0) {
                Intent intent = new Intent("am_userinteraction_timeout");
                // This flag delivers the intent only to receivers registered at runtime, not to
                // manifest-declared ones.
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                BaseDefine.context.sendBroadcast(intent);
            }
        }

    }
}
