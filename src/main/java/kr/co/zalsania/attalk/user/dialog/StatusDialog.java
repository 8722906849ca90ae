/*
 * A radio-style picker for the user's presence status, built from six clickable rows. Tapping a
 * row only updates the pending choice and redraws the marks; OK reports that choice to the
 * listener, and cancel reports -1. setStatus marks the row that matches the code and, for
 * SET_COMPANY 54 or 55, hides the phone and meeting rows and relabels away and other as vacation
 * and education.
 */
package kr.co.zalsania.attalk.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.resource.R;

public class StatusDialog extends Dialog implements android.view.View.OnClickListener {
    public interface OnStatusChangeListener {
        void onStatusChange(int status);
    }

    protected RelativeLayout online, offline, away, other, meeting, phone;
    protected TextView tvAwayTitle, tvOtherTitle;
    protected ImageView ivAway, ivOther;
    protected Button cancel, ok;
    protected int myStatus;
    protected OnStatusChangeListener listener;

    public StatusDialog(Context context, int status, OnStatusChangeListener l) {
        // Full-screen translucent theme, so the layout supplies the visible dialog panel.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        myStatus = status;
        listener = l;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_status);

        ok = (Button) findViewById(R.id.dialog_yes);
        cancel = (Button) findViewById(R.id.dialog_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        online = (RelativeLayout) findViewById(R.id.online);
        offline = (RelativeLayout) findViewById(R.id.offline);
        away = (RelativeLayout) findViewById(R.id.away);
        other = (RelativeLayout) findViewById(R.id.other);
        meeting = (RelativeLayout) findViewById(R.id.meet);
        phone = (RelativeLayout) findViewById(R.id.phone);
        tvAwayTitle = (TextView) findViewById(R.id.away_title);
        tvOtherTitle = (TextView) findViewById(R.id.other_title);

        ivAway = (ImageView) findViewById(R.id.away_icon);
        ivOther = (ImageView) findViewById(R.id.other_icon);



        online.setOnClickListener(this);
        offline.setOnClickListener(this);
        away.setOnClickListener(this);
        other.setOnClickListener(this);
        meeting.setOnClickListener(this);
        phone.setOnClickListener(this);
        // Marks the starting status; a code outside 0–5 leaves every row unmarked, and OK would
        // then report that code unchanged.
        setStatus(myStatus);
    }

    public void onClick(View v) {
        if (v.equals(online)) {
            // Each row stores its code and redraws immediately, so the marks always match what OK
            // will report.
            myStatus = 1;
            setStatus(1);
        } else if (v.equals(offline)) {
            myStatus = 0;
            setStatus(0);
        } else if (v.equals(away)) {
            myStatus = 2;
            setStatus(2);
        } else if (v.equals(meeting)) {
            myStatus = 5;
            setStatus(5);
        } else if (v.equals(phone)) {
            myStatus = 4;
            setStatus(4);
        } else if (v.equals(other)) {
            myStatus = 3;
            setStatus(3);
        } else if (v.equals(cancel)) {
            // -1 is the cancel sentinel, outside the 0–5 status range.
            listener.onStatusChange(-1);
            dismiss();
        } else if (v.equals(ok)) {
            listener.onStatusChange(myStatus);
            dismiss();
        }
    }

    // status codes: 0 offline, 1 online, 2 away, 3 other, 4 phone, 5 meeting
    protected void setStatus(int _status) {
        checkRadio(online, _status == 1);
        checkRadio(offline, _status == 0);
        checkRadio(away, _status == 2);
        checkRadio(other, _status == 3);
        checkRadio(meeting, _status == 5);
        checkRadio(phone, _status == 4);
        // Runs on every redraw and sets the same values each time; codes 4 and 5 are still marked
        // in the hidden rows if they were passed in.
        if (BaseDefine.SET_COMPANY == 54 || BaseDefine.SET_COMPANY == 55) {
            phone.setVisibility(View.GONE);
            meeting.setVisibility(View.GONE);
            tvAwayTitle.setText(R.string.status_set_vacation);
            tvOtherTitle.setText(R.string.status_set_education);
            ivAway.setImageResource(R.drawable.ic_status_setting_vacation);
            ivOther.setImageResource(R.drawable.ic_status_setting_education);
        }
    }

    protected void checkRadio(RelativeLayout root, boolean b) {
        // Only direct ImageButton children are toggled; other views and deeper descendants of the
        // row are left as they are.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ImageButton)
                ((ImageButton) root.getChildAt(i)).setSelected(b);
        }
    }
}
