package kr.co.zalsania.attalk.attalkapp.badge;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.badge.BadgeManager;

/**
 * Shows the talk and message counts of the base badge manager on the tab bar badges of the talk
 * main screen. Other tab codes have no badge view there and are ignored.
 */
public class BadgeManagerTalkPTT extends BadgeManager implements BadgeManager.OnSetBadgeListener {
    protected final String TAG = "BadgeManagerTalkPTTTAG";

    protected TextView talkBadge, messageBadge;

    public BadgeManagerTalkPTT(Activity activity) {
        super(activity);

        setListener(this);

        talkBadge = (TextView) activity.findViewById(R.id.tab_talk_badge);
        messageBadge = (TextView) activity.findViewById(R.id.tab_message_badge);
    }

    @Override
    public void OnSetBadge(int resourceId, int badgeCount) {
        Log.d(TAG, "OnSetBadge : " + resourceId + " / " + badgeCount);

        TextView tView = null;
        if (resourceId == ResourceDefine.TAB_TALK)
            tView = talkBadge;
        else if (resourceId == ResourceDefine.TAB_MESSAGE)
            tView = messageBadge;

        if (tView == null)
            return;

        if (badgeCount > 0) {
            tView.setText("" + badgeCount);
            tView.setVisibility(View.VISIBLE);
        } else {
            tView.setVisibility(View.INVISIBLE);
        }
    }
}
