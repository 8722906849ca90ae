/*
 * Shows the app's screen-lock settings and saves each change through Database.updateConfig under
 * the keys PIN_MAIN, PIN_MAIN_CODE, PIN_MAIN_TYPE, BIOMETRICS_USE and lock_interval. onCreate
 * binds the views and attaches the toggle listeners, then resetData loads the stored values into
 * the toggles and labels. Because setChecked fires those listeners, loading state runs through the
 * same code as a user tap. The field isPinCheck records whether the PIN lock is on. Biometrics,
 * choosing a lock type and changing the code are only allowed while it is set. Other screens are
 * opened as new activities to choose a lock type, enter a code or pick an interval.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.view.MessengerActivity;

/**
 * One onClick handles every button and row, so a row and its button lead to the same action.
 */
public class PinDialog extends MessengerActivity implements View.OnClickListener{

    protected final String TAG = "PinDialogTAG";
	private ToggleButton tBpin,tBbiometrics;
	private String result;
	/**
	 * Starts true so that when resetData restores an "ON" state, the tBpin listener sees the PIN
	 * as already on and does not open PinTypeDialog. After that it follows the tBpin toggle.
	 */
	private boolean isPinCheck = true;
	private TextView tvMainTitle, tvSubTitle, tvToggleTitle, tvSelectTitle, tvModeSubTitle, tvCycleTitle, tvCycleSubTitle, tvChangeTitle, tvChangeSubTitle, pintypeTitle, biometricsTitle;
	private RelativeLayout pinSettingLayout, pinTypeLayout, pinChangeLayout, biometricSettingLayout, lockCycleSettingLayout;
	private ImageButton btnCycle;
	/**
	 * Holds the stored lock type code, where "1", "2" and "3" select the numeric, password and
	 * pattern labels.
	 */
	private String pinType = "";
    private ImageButton btnPinType, btnCancel, btnPinChange;
	private BiometricPrompt biometricPrompt = null;
    private BiometricPrompt.PromptInfo promptInfo = null;
    private Executor executor = null;
	
	@Override
	public void onDestroy(){
		super.onDestroy();

		// Cancels a biometric prompt only if one was created; the field stays null otherwise.
		if(biometricPrompt != null)
            biometricPrompt.cancelAuthentication();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A transparent window background lets the layout display as a dialog over the previous
		// screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_pin);

        // Any exception during setup is logged, and the remaining views are left unbound or
        // unconfigured.
        try{
			tvMainTitle = findViewById(R.id.lock_main_title);
			tvSubTitle = findViewById(R.id.lock_sub_title);
			tvToggleTitle = findViewById(R.id.lock_toggle_title);
			tvSelectTitle = findViewById(R.id.lock_select_title);
			tvModeSubTitle = findViewById(R.id.lock_mode_sub_title);
			tvChangeTitle = findViewById(R.id.lock_change_title);
			tvChangeSubTitle = findViewById(R.id.lock_change_sub_title);
			tvCycleTitle = findViewById(R.id.lock_interval_time_title);
			tvCycleSubTitle = findViewById(R.id.lock_interval_time_change_sub_title);
			pintypeTitle = findViewById(R.id.pin_type_title);
			biometricsTitle = findViewById(R.id.biometrics_toggle_title);

			pinSettingLayout = findViewById(R.id.pin_setting_layout);
			pinTypeLayout = findViewById(R.id.pin_type_layout);
			pinChangeLayout = findViewById(R.id.pin_change_layout);
			biometricSettingLayout = findViewById(R.id.biometrics_setting_layout);
			lockCycleSettingLayout = findViewById(R.id.lock_interval_time_layout);

			pinSettingLayout.setOnClickListener(this);
			pinTypeLayout.setOnClickListener(this);
			pinChangeLayout.setOnClickListener(this);
			biometricSettingLayout.setOnClickListener(this);
			lockCycleSettingLayout.setOnClickListener(this);

			btnPinType = findViewById(R.id.btn_pin_type);
			btnPinType.setOnClickListener(this);
			btnCancel = findViewById(R.id.pin_cancel);
			btnCancel.setOnClickListener(this);
			btnPinChange = findViewById(R.id.btn_pin_change);
			btnPinChange.setOnClickListener(this);
			btnCycle = findViewById(R.id.btn_lock_interval_time_change);
			btnCycle.setOnClickListener(this);

			tBbiometrics = findViewById(R.id.tbBiometrics);
			tBbiometrics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try{
						// Biometrics depends on the PIN lock. With the PIN off, the toggle is
						// switched back and "N" is stored. That setChecked(false) re-enters this
						// listener, which writes "N" once more.
						if(isChecked){
							if(isPinCheck == false){
								tBbiometrics.setChecked(false);
								kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).updateConfig("BIOMETRICS_USE", "N");
								Toast.makeText(PinDialog.this, getString(kr.co.zalsania.attalk.resource.R.string.lock_biometrics_use_title), Toast.LENGTH_SHORT).show();
								return;
							}

							// checkBiometrics returns only 0, 1 or 2. Only 2 stores "Y"; the other
							// two undo the switch and show the matching reason.
							switch (checkBiometrics()) {
								case 0:
									tBbiometrics.setChecked(false);
                                    kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).updateConfig("BIOMETRICS_USE", "N");
                                    Toast.makeText(PinDialog.this,
                                            getString(kr.co.zalsania.attalk.resource.R.string.biometrics_error_no_hardware), Toast.LENGTH_SHORT)
                                            .show();
									break;

								case 1:
									tBbiometrics.setChecked(false);
                                    kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).updateConfig("BIOMETRICS_USE", "N");
                                    Toast.makeText(PinDialog.this, getString(kr.co.zalsania.attalk.resource.R.string.biometrics_error_none_enrolled),
                                            Toast.LENGTH_SHORT).show();
									break;

								case 2:
                                    kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).updateConfig("BIOMETRICS_USE", "Y");
									break;
							}
						}
						else{
                            kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).updateConfig("BIOMETRICS_USE", "N");
						}
					}
					catch(Exception e){
                        Log.e(TAG, e.getMessage(), e);
					}
				}
			});

			tBpin = findViewById(R.id.tbPin);
			tBpin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try{
						if(isChecked){
							// Turning the lock on from the off state opens PinTypeDialog to pick a
							// lock type. isPinCheck becomes true right away, before any code is
							// stored.
							if(isPinCheck == false){
								Intent intent = new Intent(getApplicationContext(), PinTypeDialog.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
							}
                            isPinCheck = true;
                        }
						else{
                            // Turning the lock off clears the in-memory globals and every stored
                            // PIN value. Unchecking tBbiometrics here also runs its listener,
                            // which stores "N" as well.
                            isPinCheck = false;
							BaseDefine.USE_PIN_MAIN = false;
							BaseDefine.PIN_MAIN_CODE = "";
                            pintypeTitle.setText("");
							tBbiometrics.setChecked(false);
                            kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).updateConfig("PIN_MAIN_CODE","");
                            kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).updateConfig("PIN_MAIN","OFF");
                            kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).updateConfig("PIN_MAIN_TYPE", "");
                            kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).updateConfig("BIOMETRICS_USE", "N");
						}
					}
					catch(Exception e){
                        Log.e(TAG, e.getMessage(), e);
					}
				}
			});
            // For company values 54 and 55 the on/off row is hidden too, and the change row takes
            // a different title. The type row is hidden in both branches.
            if(BaseDefine.SET_COMPANY == 54 || BaseDefine.SET_COMPANY == 55) {
                pinTypeLayout.setVisibility(View.GONE);
                pinSettingLayout.setVisibility(View.GONE);
                tvChangeTitle.setText(getString(R.string.passcode_change_by_pss));
            }
            else{
                pinTypeLayout.setVisibility(View.GONE);
                pinSettingLayout.setVisibility(View.VISIBLE);
            }
            // The lock-interval row appears only when BaseDefine.useLockIntervalTime() allows it.
            if(BaseDefine.useLockIntervalTime()) lockCycleSettingLayout.setVisibility(View.VISIBLE);
            else lockCycleSettingLayout.setVisibility(View.GONE);
            // Runs after both listeners are attached, so restoring the saved toggle states also
            // applies their rules.
            resetData();

		}catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
		}		
 	}

    @Override
    public String getStatusColor() {
        return "#FF0045A7";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }

    @Override
	protected void onResume() {
        super.onResume();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Loads PIN_MAIN, PIN_MAIN_TYPE and BIOMETRICS_USE into the toggles and the type label.
     * Exceptions are logged and the rest of the reload is skipped.
     */
    private void resetData(){
		try{
            result = kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).selectConfig("PIN_MAIN");
			// A missing PIN_MAIN is treated as off. setChecked fires the tBpin listener only when
			// the state changes.
			if("ON".equals(result)){
				tBpin.setChecked(true);
				isPinCheck = true;
			}
			else{
				tBpin.setChecked(false);
                isPinCheck = false;
			}
			
			pinType = kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).selectConfig("PIN_MAIN_TYPE");
			
			// Codes other than "1" to "3" are shown as raw text, so an empty type leaves the label
			// blank.
			if (pinType.equals("1"))
                pintypeTitle.setText(getString(R.string.pin));
			else if (pinType.equals("2"))
                pintypeTitle.setText(getString(R.string.pin_pwd));
			else if (pinType.equals("3"))
                pintypeTitle.setText(getString(R.string.pin_pattern));
			else
                pintypeTitle.setText(pinType);

            String mBiometrics = kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).selectConfig("BIOMETRICS_USE");
            // Any value other than null, empty or "N" counts as enabled. Checking the toggle runs
            // its listener. For example, a stored "Y" on a device with nothing enrolled gets
            // checkBiometrics result 1, so the toggle is reset and "N" is saved.
            if(mBiometrics == null || mBiometrics.isEmpty() || mBiometrics.equals("N")){
                tBbiometrics.setChecked(false);
            }
            else{
                tBbiometrics.setChecked(true);
            }
		}
        catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
	}

    @Override
	public void onClick(View v){
		try {
			// Changing the code needs the lock on and a stored type. "1" opens PinInputDialog, "2"
			// opens PinInputPwdDialog and "3" opens PatternInputDialog. Any other non-empty type
			// does nothing and shows no message.
			if(v == btnPinChange || (v.getId() == R.id.pin_change_layout)){
                String mainType = kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).selectConfig("PIN_MAIN_TYPE");

				if((isPinCheck) && (!mainType.equals(""))) {
					if (mainType.equals("1")) {
						Intent intent = new Intent(getApplicationContext(), PinInputDialog.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if (mainType.equals("2")) {
						Intent intent = new Intent(getApplicationContext(), PinInputPwdDialog.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if (mainType.equals("3")) {
						Intent intent = new Intent(getApplicationContext(), PatternInputDialog.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
				else{
					Toast.makeText(PinDialog.this, getString(R.string.passcode_nochange), Toast.LENGTH_SHORT).show();
				}
			}
			else if(v == btnPinType || (v.getId() == R.id.pin_type_layout)){
				// Choosing a lock type is only offered while the lock is on; otherwise a toast
				// explains why.
				if(isPinCheck){
					Intent intent = new Intent(getApplicationContext(), PinTypeDialog.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
				}
				else{
					Toast.makeText(PinDialog.this, getString(R.string.passcode_no), Toast.LENGTH_SHORT).show();
				}
			}
			else if(v.getId() == R.id.pin_setting_layout){
				// The row sets tBpin to the opposite of isPinCheck, so the toggle listener does
				// the enabling or clearing.
				if(isPinCheck){
					tBpin.setChecked(false);
				}
				else{
					tBpin.setChecked(true);
				}
			}
            else if(v.getId() == R.id.btn_lock_interval_time_change || (v.getId() == R.id.lock_interval_time_layout)){
                String result = kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).selectConfig("lock_interval");
                // An unset interval shows "30" in the dialog. Only the interval in minutes from
                // the dialog is stored.
                if(result == null || result.isEmpty()) result = "30";
                // The dialog gets the config key and the current value as a string. The callback
                // ignores its key argument and writes the minutes to lock_interval directly, for
                // example 15 becomes "15".
                LockIntervalDialog mDialog = new LockIntervalDialog(this, "lock_interval", result, new LockIntervalDialog.OnSelectIntervalTimeListener() {
                    @Override
                    public void onSelectIntervalTime(String key, int minutes) {
                        kr.co.zalsania.attalk.attalkapp.database.Database.instance(getApplicationContext()).updateConfig("lock_interval", Integer.toString(minutes));
                    }
                });
                mDialog.show();
            }
			else if(v == btnCancel){
                // Cancel just closes the screen. Each setting was already saved when it changed,
                // so nothing is rolled back.
                finish();
			}	
		}
		catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
		}
	}

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    // 0: no usable hardware, 1: nothing enrolled, 2: ready to use
    private int checkBiometrics() {
        // API 29 and above use BiometricManager with weak biometrics allowed. Older versions query
        // FingerprintManager directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            BiometricManager biometricManager = BiometricManager.from(this);
            // Results not listed here, such as a required security update or an unknown status,
            // fall through to the final return 0.
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    return 2;

                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                    return 0;

                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    return 1;
            }
        }
        else {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            // A missing USE_FINGERPRINT permission is reported the same way as missing hardware,
            // as 0.
            if (!fingerprintManager.isHardwareDetected() || (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED))
                return 0;
            else {
                if (!fingerprintManager.hasEnrolledFingerprints())
                    return 1;
                else
                    return 2;
            }
        }
        // Reached only when canAuthenticate returns a code not handled above.
        return 0;
    }
}
