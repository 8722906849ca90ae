/*
 * Shows one non-cancelable progress dialog at a time through a static instance. showDialog
 * dismisses any dialog still showing before it creates a new one, and hideDialog dismisses the
 * dialog and clears the field.
 */
package kr.co.zalsania.attalk.resource.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import kr.co.zalsania.attalk.resource.R;

public class CircleProgressDialog extends Dialog {
    private static CircleProgressDialog circleProgressDialog;

    public CircleProgressDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView. Any exception is printed, and the
        // dialog may then be left without its content.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.custom_dialog_progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(Context context) {
        if (circleProgressDialog != null && circleProgressDialog.isShowing()) {
            circleProgressDialog.dismiss();
        }
        circleProgressDialog = new CircleProgressDialog(context);
        circleProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Without cancelability the back key does not close the dialog, so only hideDialog or a
        // later showDialog removes it.
        circleProgressDialog.setCancelable(false);
        circleProgressDialog.show();
        // Dim settings are applied after show(): dimAmount is lowered to 0.1 and FLAG_DIM_BEHIND
        // is added, so the screen behind is only slightly darkened.
        WindowManager.LayoutParams layoutParams = circleProgressDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.1f;
        circleProgressDialog.getWindow().setAttributes(layoutParams);
        circleProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public static void hideDialog() {
        // The null check makes repeated calls harmless, and clearing the field leaves nothing for
        // the next showDialog to dismiss.
        if (circleProgressDialog != null) {
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }
    }
}
