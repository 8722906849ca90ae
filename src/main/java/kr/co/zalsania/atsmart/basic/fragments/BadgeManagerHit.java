package kr.co.zalsania.atsmart.basic.fragments;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.badge.BadgeManager;

/**
 * Connects the talk and alarm tab badges to the base badge manager. It registers itself as the
 * listener, so badge counts set through the base class land on these two TextViews.
 */
public class BadgeManagerHit extends BadgeManager implements BadgeManager.OnSetBadgeListener {
    protected final String TAG = "BadgeManagerHitTAG";

    protected TextView talkBadge, alarmBadge;


    public BadgeManagerHit(Activity activity) {
        super(activity);

        setListener(this);

        talkBadge = (TextView)activity.findViewById(R.id.tab_talk_badge);
        alarmBadge = (TextView)activity.findViewById(R.id.tab_notify_badge);

        Log.d(TAG, "check Badge. BadgeManagerCustom create");

    }

    @Override
    public int GetBadge(int resoureId) {

        Log.d(TAG, "check Badge.  GetBadge resoureId:" + resoureId);
        TextView tView = null;
        // Only TAB_TALK and TAB_ALARM map to a view. Any other resource id reads as 0.
        if (resoureId == ResourceDefine.TAB_TALK)
            tView = talkBadge;
        else if (resoureId == ResourceDefine.TAB_ALARM)
            tView = alarmBadge;

        // The badge text is the only store of the count here, so this returns whatever OnSetBadge
        // last wrote.
        if (tView != null)
            return Integer.parseInt(tView.getText().toString());
        else
            return 0;


    }

    @Override
    public void OnSetBadge(int resourceId, int badgeCount) {


        Log.d(TAG, "check Badge. OnSetBadge : " + resourceId + " / " + badgeCount);

        TextView tView = null;
        if (resourceId == ResourceDefine.TAB_TALK)
            tView = talkBadge;
        else if (resourceId == ResourceDefine.TAB_ALARM)
            tView = alarmBadge;

        Log.d(TAG, "check Badge. tView : " + tView);
        // Resource ids other than the two tabs are ignored.
        if (tView == null)
            return ;

        // A zero or negative count hides the badge with INVISIBLE, which keeps its layout space.
        // Only positive counts update the text.
        if (badgeCount > 0) {
            tView.setText("" + badgeCount);
            tView.setVisibility(View.VISIBLE);
        } else {
            tView.setVisibility(View.INVISIBLE);
        }

    }
}
