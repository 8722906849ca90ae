/*
 * Shows a part path such as 1\A/2\B as a vertical stack of buttons, one per slash-separated
 * segment, each segment holding an id and a name split at its first backslash. setPartPath
 * rebuilds the stack, and each button carries its id, its name and the path prefix up to itself,
 * which a click hands to the listener. The last segment's button is selected, has its arrow hidden
 * and supplies the current part id.
 */
package kr.co.zalsania.attalk.resource.control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import kr.co.zalsania.attalk.resource.R;

public class StepPartView extends LinearLayout implements View.OnClickListener {

	private final String TAG = "StepPartViewTAG";
	private OnClickPartListener listener = null;
	
	
	/**
	 * Last path given to setPartPath; the part id keeps its previous value when the last segment
	 * has no backslash after its first character.
	 */
	protected String nowPath = "";
	protected String nowPartId = "0";
	
	public interface OnClickPartListener {
		public void onClickPart(String partId, String partName, String partPath);
	}
	
	public StepPartView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public StepPartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public StepPartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	
	/**
	 * partInfo must contain a backslash: 3\Engine gives id 3 and name Engine. The returned row is
	 * not attached; setPartPath adds it.
	 */
	public View inflate(String partInfo, String partPath) {
		
		int pos = partInfo.indexOf("\\");
		String partId = partInfo.substring(0, pos);
		String partName = partInfo.substring(pos + 1); 

		String tmpData[] = { partId, partName, partPath };
		View v = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.step_part, null);
		Button btn = (Button)v.findViewById(R.id.label);
		btn.setText(partName);
		btn.setTag(tmpData);
		btn.setOnClickListener(this);
		btn.setSelected(false);
		return v;
	}
	
	public void  setOnClickPartListener(OnClickPartListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Joins segments 0 through selectedIndex with slashes; for 1\A, 2\B, 3\C and index 1 it
	 * returns 1\A/2\B.
	 */
	protected String getPartPath(String[] partTitle, int selectedIndex) {
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < partTitle.length; i++) {
			if (sb.length() > 0) sb.append("/");
			sb.append(partTitle[i]);
			if (i >= selectedIndex) break;
		}
		
		return sb.toString();
	}
	
	public String getNowPath() {
		return this.nowPath;
	}
	
	public String getNowPartId() {
		return this.nowPartId;
	}
	
	public void setPartPath(String path) {
		this.nowPath = path;
		Log.d(TAG, "setPath : " + path);
		
		removeAllViews();
		String[] partTitle = path.split("/");
		
		
		if (partTitle.length > 0) {
			int pos = partTitle[partTitle.length - 1 ].indexOf('\\');
			// pos > 0 also requires a non-empty id before the backslash.
			if (pos > 0) {
				this.nowPartId = partTitle[partTitle.length - 1].substring(0, pos); 
			}
		}
		
		
		for (int i = 0; i < partTitle.length; i++) {
			View vPart = inflate(partTitle[i], getPartPath(partTitle, i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				        LayoutParams.WRAP_CONTENT,
				        LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			vPart.setLayoutParams(params);
			
			addView(vPart);
			// Only the final segment is the current part.
			if (i == partTitle.length - 1 ) {
				vPart.findViewById(R.id.arrow).setVisibility(View.GONE);
				((Button)vPart.findViewById(R.id.label)).setSelected(true);
			}
		}
	}

	public void onClick(View v) {
		// Only buttons built by inflate carry a String[] tag of id, name and path.
		if (v.getTag() instanceof String[]) {
			String[] tmpData = (String[]) v.getTag();
			
			Log.d(TAG, tmpData[0] + ":" + tmpData[1] + ":" + tmpData[2]);
			
			if (listener != null) listener.onClickPart(tmpData[0], tmpData[1], tmpData[2]);
		}

	}
}
