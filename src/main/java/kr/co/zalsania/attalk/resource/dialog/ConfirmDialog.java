/*
 * Asks a yes-or-no question in a translucent full-screen dialog, reports the answer through
 * OnConfirmDialogListener, and then closes. The layout is loaded through the overridable
 * setContentView() hook, so a subclass can supply its own layout if it keeps the ids that onCreate
 * looks up. onCreate fills the message and anchors top_layout to the bottom with 10 dp side and
 * bottom margins. It then wires both buttons and applies the Font typefaces. The layout's button
 * captions are kept unless the five-argument constructor supplies non-empty yesText or noText.
 */
package kr.co.zalsania.attalk.resource.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.Font;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * yesText and noText default to "", which onCreate reads as "keep the layout caption". They
     * must not be null, because onCreate calls equals on them.
     */
    protected String content, yesText = "", noText = "";
    protected OnConfirmDialogListener listener;
    protected Button yes, no;

    public ConfirmDialog(Context context, String content, OnConfirmDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.content = content;
        this.listener = listener;
    }

    public ConfirmDialog(Context context, String content, String yesText, String noText, OnConfirmDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.content = content;
        this.listener = listener;
        this.yesText = yesText;
        this.noText = noText;
    }

    /**
     * Hook for subclasses. A replacement layout must still contain dialog_content, top_layout,
     * dialog_yes and dialog_no, or the lookups in onCreate return null.
     */
    protected void setContentView() {
        setContentView(R.layout.dialog_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before the layout is set, which window features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView();

        TextView dialog_content = (TextView) findViewById(R.id.dialog_content);
        dialog_content.setText(content);

        LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_layout);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) top_layout.getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.setMargins(ResourceDefine.dipToPx(10), 0, ResourceDefine.dipToPx(10), ResourceDefine.dipToPx(10));
        top_layout.setLayoutParams(param);

        yes = (Button) findViewById(R.id.dialog_yes);
        no = (Button) findViewById(R.id.dialog_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);


        // Regular weight for the message and bold for both buttons.
        dialog_content.setTypeface(Font.getFontTypeRegular());

        yes.setTypeface(Font.getFontTypeBold());
        no.setTypeface(Font.getFontTypeBold());
        // Example: yesText "Delete" with noText "" relabels only the yes button, and the no button
        // keeps its layout text.
        if (!yesText.equals("")) {
            yes.setText(yesText);
        }
        if (!noText.equals("")) {
            no.setText(noText);
        }
    }

    @Override
    public void onClick(View v) {
        // Reference comparison works because yes and no are the exact views wired in onCreate.
        // listener is called without a null check, so it must be non-null. The answer is delivered
        // before dismiss.
        if (v == yes) {
            listener.OnConfirmResult(true);
            dismiss();
        } else if (v == no) {
            listener.OnConfirmResult(false);
            dismiss();
        }
    }

    public interface OnConfirmDialogListener {
        void OnConfirmResult(boolean yes);
    }
}
