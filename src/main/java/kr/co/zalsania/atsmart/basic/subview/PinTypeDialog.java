/*
 * Offers a choice between the two lock types: the code row opens PinInputDialog and the password
 * row opens PinInputPwdDialog. This screen saves nothing itself and is not finished when it starts
 * an input screen; only the back icon closes it. Errors go straight to the Android log under this
 * class's own tag.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

/** 패스코드 타입 선택 액티비티 **/
public class PinTypeDialog extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private TextView subTitleText;
	private TextView codeTitleText;
	private TextView pwdTitleText;
	private TextView warningTitleText;
	
	private RelativeLayout pinTypeLayout;
	private RelativeLayout pwdTypeLayout;
	
	private SVGImageView closeButton = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fully transparent window background, so only the inflated layout draws anything.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(R.layout.pin_type_selected);

		pinTypeLayout = (RelativeLayout) findViewById(R.id.pin_type_pin);
		pinTypeLayout.setOnClickListener(this);
		pwdTypeLayout = (RelativeLayout) findViewById(R.id.pin_type_pwd);
		pwdTypeLayout.setOnClickListener(this);
		
		closeButton = (SVGImageView) findViewById(R.id.pin_type_svg_close);
		closeButton.setImageResource(R.drawable.svg_ic_title_back_b);
		closeButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.pin_type_title);
		titleText.setTypeface(AppConfig.getHeadingTypeface());
		subTitleText = (TextView) findViewById(R.id.pin_type_sub_title);
		subTitleText.setTypeface(AppConfig.getBodyTypeface());
		
		codeTitleText = (TextView) findViewById(R.id.pin_type_code_title);
		codeTitleText.setTypeface(AppConfig.getHeadingTypeface());
		pwdTitleText = (TextView) findViewById(R.id.pin_type_pwd_title);
		pwdTitleText.setTypeface(AppConfig.getHeadingTypeface());
		warningTitleText = (TextView) findViewById(R.id.pin_type_warning_title);
		warningTitleText.setTypeface(AppConfig.getHeadingTypeface());

	}

	@Override
	public void onClick(View v) {

		// Views are matched by reference to the fields set in onCreate, so clicks from any other
		// view fall through and do nothing.
		if (v == pinTypeLayout) {
			// pin 설정 타입 창 띄우기
			Intent i = new Intent(getApplicationContext(), PinInputDialog.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

		} else if(v == pwdTypeLayout){
			// pwd 설정 타입 창 띄우기
			Intent i = new Intent(getApplicationContext(), PinInputPwdDialog.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			
		} else if(v == closeButton) {
			finish();
		}

	}

	@Override
	public void logError(Throwable e) {
		Log.e("/AtSmart/PinTypeDialog", e.getMessage(), e);
	}
}
