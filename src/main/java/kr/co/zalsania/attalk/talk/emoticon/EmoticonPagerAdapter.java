/*
 * Splits the emoticon files into ViewPager2 pages of a fixed size and supplies one
 * EmoticonFragment per page, handing each the handler that receives selections.
 */
package kr.co.zalsania.attalk.talk.emoticon;

import android.os.Handler;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.io.File;
import java.util.ArrayList;

public class EmoticonPagerAdapter extends FragmentStateAdapter {
    private int mEmoticonVisibleCount;
    private FragmentActivity activity;
    private ArrayList<EmoticonFragment> fragments;
    private LayoutInflater mInflater;
    private File[] mEmoticonList;
    private Handler handler;
    public static int MSG_EMOTICON_SELECT = 0x202;
    private final String TAG = "EmoticonPagerAdapter";

    public EmoticonPagerAdapter(FragmentActivity activity, File[] emoticonList, Handler handler, int count) {
        super(activity);

        this.mEmoticonVisibleCount = count;
        this.activity = activity;
        this.handler = handler;
        this.mEmoticonList = emoticonList;
        this.mInflater = LayoutInflater.from(activity);
        fragments = new ArrayList<EmoticonFragment>();
    }

    /**
     * Rounds up. With 25 files at 10 per page, 25/10 = 2 and 2*10 = 20 < 25, so there are 3 pages;
     * 20 files give exactly 2. The per-page count must be non-zero for the division.
     */
    @Override
    public int getItemCount() {
        // Number of pages, with one extra page for a partial remainder
        if ((mEmoticonList.length / mEmoticonVisibleCount) * mEmoticonVisibleCount < mEmoticonList.length) {
            return (mEmoticonList.length / mEmoticonVisibleCount) + 1;
        }
        else {
            return mEmoticonList.length / mEmoticonVisibleCount;
        }
    }

    @Override
    public Fragment createFragment(int i) {
        // Fills the cache in index order up to i, each new fragment starting at its index times
        // the page size. Asking for page 2 first also builds pages 0 and 1, and later calls return
        // the cached fragment.
        while (i >= fragments.size()) {
            fragments.add(new EmoticonFragment(activity, mEmoticonList, fragments.size() * mEmoticonVisibleCount, mEmoticonVisibleCount, handler));
        }
        return fragments.get(i);
    }

}
