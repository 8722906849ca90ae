/*
 * Shows a broadcast message as a popup that can appear over the lock screen and turn the display
 * on. It vibrates and plays a siren on the media stream at a third of that stream's maximum
 * volume. The volume that was in effect before is kept in originalVolume. The 17-second handler
 * message and onDestroy both put that volume back and stop the ringtone; the handler clears
 * mAudioManager so onDestroy does not restore it a second time. OK opens the app's launcher
 * activity with a moveTab extra, and cancel just closes the popup.
 */
package kr.co.zalsania.attalk.resource.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.zalsania.attalk.resource.R;

public class LockScreenOnActivity extends AppCompatActivity implements View.OnClickListener {
    public static final long[] vibratePattern = {0, 7};
    private Ringtone ringtone = null;
    private AudioManager mAudioManager = null;
    /**
     * Media-stream volume read in onCreate before it is lowered, and written back by the handler
     * or by onDestroy.
     */
    private int originalVolume = 0;
    /**
     * Overwritten with the stream's maximum in onCreate. The lowered level is this divided by
     * three with integer division: a maximum of 15 gives 5, and a maximum of 2 gives 0.
     */
    private int originalMaxVolume = 1;

    private Button btnOk, btnCancel;

    private TextView tv_name = null;
    private TextView tv_content = null;
    private String getUser = null;
    private String getContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm_popup_top);

        Log.d("AtSmart", "LockScreenOnActivity onCreate");

        tv_name = (TextView) findViewById(R.id.callPopup_name);
        tv_content = (TextView) findViewById(R.id.callPopup_content);

        btnOk = (Button) findViewById(R.id.callPopup_ok);
        btnOk.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.callPopup_cancel);
        btnCancel.setOnClickListener(this);

        getUser = getIntent().getStringExtra("user");
        getContent = getIntent().getStringExtra("content");
        Log.d("AtSmart", "LockScreenOnActivity onCreate getUser:" + getUser + ", getContent:" + getContent);

        // Both extras must be present; otherwise both fields are cleared, so a message with only a
        // sender or only content is never shown.
        if(getUser != null && getContent != null) {
            tv_name.setText(getUser);
            tv_content.setText(getContent);
        } else {
            tv_name.setText("");
            tv_content.setText("");
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 OFF 타이머 무력화

        // From O_MR1 the activity methods take the place of the window flags. On either path the
        // popup shows over the keyguard and turns the screen on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // Asks the system to dismiss the keyguard. The null callback means the outcome is not
        // reported back.
        keyguardManager.requestDismissKeyguard(this, null);

        // A failure here is only logged, so the popup still appears and the delayed stop is still
        // scheduled. An exception in an earlier step skips the steps after it; for example, if
        // vibration fails, no volume change or siren happens.
        try {

            startVibrate();
            mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            originalMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int lowVolume = originalMaxVolume / 3;
            Log.d("AtSmart", "LockScreenOnActivity lowVolume:" + lowVolume + ", originalVolume:" + originalVolume + ", originalMaxVolume:" + originalMaxVolume);
            // FLAG_PLAY_SOUND plays the volume-change sound, while the restore calls pass 0 and
            // stay silent.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lowVolume,
                    AudioManager.FLAG_PLAY_SOUND);

            // emergency siren ringtone
            Uri ringtone_uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.emergency_siren_max);
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtone_uri);

            // USAGE_MEDIA sends the siren through the music stream, which is the same stream whose
            // volume was lowered above.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();
            ringtone.setAudioAttributes(audioAttributes);
            ringtone.play();
        }
        catch (Exception e) {
            Log.d("AtSmart", "LockScreenOnActivity err:" + e.toString());
        }

        // restore the volume and stop the siren after 17 seconds
        handler.sendEmptyMessageDelayed(1000, 17000);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new broadcast reaches the open popup here (singleTop). It restarts with the new sender
        // and content; onDestroy first restores the volume and stops the old siren.
        setIntent(intent);
        recreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("AtSmart", "LockScreenOnActivity onDestroy");
        // Cancels the pending 17-second message so the handler does not act after the activity is
        // gone.
        handler.removeMessages(1000);
        if (mAudioManager != null) {
            Log.d("AtSmart", "LockScreenOnActivity handler audio set originalVolume");
            // If the handler has already run, mAudioManager is null and this restore is skipped.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        }
        if (ringtone != null) {
            Log.d("AtSmart", "LockScreenOnActivity handler ringtone stop");
            ringtone.stop();
            ringtone = null;
        }
    }

    private void startVibrate() {
        Vibrator vibrator = null;

        // VibratorManager exists only from S; older releases get the Vibrator service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }

        vibrator.vibrate(VibrationEffect.createOneShot(3000, VibrationEffect.DEFAULT_AMPLITUDE));
        // 3초 동안 진동
    }

    @Override
    public void onClick(View v) {
        if(v == btnOk) {
            Log.d("LockScreenOnActivity", "move click ok");
            // The launch intent opens the app's entry activity, and moveTab names the tab it
            // should show. finish() then leads to onDestroy, which restores the volume.
            Intent intent = this.getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.putExtra("moveTab", "broadcastMessage");
            startActivity(intent);
            finish();
        } else if(v == btnCancel) {

            finish();
        }
    }

    /**
     * Fires 17 seconds after onCreate. It restores the saved volume and stops the siren but leaves
     * the popup on screen.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1000) {
                if (mAudioManager != null) {
                    Log.d("AtSmart", "LockScreenOnActivity handler audio set originalVolume");
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                    mAudioManager = null;
                }
                if (ringtone != null) {
                    Log.d("AtSmart", "LockScreenOnActivity handler ringtone stop");
                    ringtone.stop();
                    ringtone = null;
                }
            }

            super.handleMessage(msg);
        }
    };
}
