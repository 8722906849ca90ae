/*
 * Asks for a group name and hands the typed text to a listener. The type chosen at construction
 * picks the title (top group, sub group or rename), and any other value keeps the layout's default
 * title. An initial name, when given, prefills the field for editing. Cancel dismisses without
 * calling the listener.
 */
package kr.co.zalsania.attalk.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.zalsania.attalk.resource.R;

public class GroupNameDialog extends Dialog implements android.view.View.OnClickListener {
    public interface OnGroupNameListener {
        void onGroupName(String groupname);
    }

    public static final int TYPE_TOP_GROUP = 1;
    public static final int TYPE_SUB_GROUP = 2;
    public static final int TYPE_RENAME = 3;
    protected String groupName;
    protected int type;
    protected OnGroupNameListener listener;
    protected EditText groupname;
    protected Button dialog_cancel;
    protected Button dialog_yes;

    public GroupNameDialog(Context context, String groupName, int type, OnGroupNameListener listener) {
        // Full-screen translucent theme, so the layout draws its own dialog panel over the dimmed
        // activity.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.listener = listener;
        this.groupName = groupName;
        this.type = type;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_groupname);

        groupname = (EditText) findViewById(R.id.groupname);
        if (groupName != null)
            groupname.setText(groupName);

        TextView title = (TextView) findViewById(R.id.title);
        if (type == TYPE_TOP_GROUP)
            title.setText(getContext().getString(R.string.addtopgroup));
        else if (type == TYPE_SUB_GROUP)
            title.setText(getContext().getString(R.string.addsubgroup));
        else if (type == TYPE_RENAME)
            title.setText(getContext().getString(R.string.renamegroup));

        dialog_cancel = (Button) findViewById(R.id.dialog_cancel);
        dialog_yes = (Button) findViewById(R.id.dialog_yes);

        dialog_yes.setOnClickListener(this);
        dialog_cancel.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.equals(dialog_cancel)) {
            dismiss();
        } else if (v.equals(dialog_yes)) {
            // The raw text is passed as typed, so it may be empty or padded with spaces; the
            // listener must not be null.
            listener.onGroupName(groupname.getText().toString());
            dismiss();
        }
    }
}
