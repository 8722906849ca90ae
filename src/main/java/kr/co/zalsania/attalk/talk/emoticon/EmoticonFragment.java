/*
 * Shows one page of emoticons as a grid and reports taps to a Handler. The pager gives each
 * fragment the shared file array, the index of its first file and the page size. onCreateView
 * passes these to an ImageAdapter that shows only that slice. A tap looks up the File through the
 * adapter and posts it to the handler as a MSG_EMOTICON_SELECT message, with the file as obj.
 */
package kr.co.zalsania.attalk.talk.emoticon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import kr.co.zalsania.attalk.resource.R;

public class EmoticonFragment extends Fragment implements GridView.OnItemClickListener {
    /**
     * Index in mEmoticonList of this page's first file, e.g. 20 for the third page of ten.
     */
    private int position;
    private int mEmoticonVisibleCount;
    private File[] mEmoticonList;
    private FragmentActivity activity;
    private Handler handler;
    private ImageAdapter adapter;

    private final String TAG = "EmoticonFragment";

    /**
     * Leaves the list null, so onCreateView returns the layout with no adapter or click listener.
     */
    public EmoticonFragment() {
    }

    public EmoticonFragment(FragmentActivity activity, File[] mEmoticonList, int startPos, int count, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.mEmoticonList = mEmoticonList;

        this.position = startPos;
        this.mEmoticonVisibleCount = count;
        Log.d(TAG, "CreateFragment : " + startPos + " / " + mEmoticonList.length + "(" + mEmoticonVisibleCount + ")");
    }

    /**
     * Only affects grids built by a later onCreateView, because an adapter that already exists
     * keeps the array it was given.
     */
    public void setList(File[] mEmoticonList) {
        this.mEmoticonList = mEmoticonList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.inflate_one, null);
        GridView gridMenu = root.findViewById(R.id.emoticon_list1);

        if (mEmoticonList != null) {
            adapter = new ImageAdapter(activity, mEmoticonList, this.position, mEmoticonVisibleCount);
            gridMenu.setAdapter(adapter);
            gridMenu.setOnItemClickListener(EmoticonFragment.this);
        }

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position here is within this page; the adapter's getItem adds the page offset before
        // indexing the array.
        if (parent.getAdapter().getItem(position) != null) {
            File file = (File) parent.getAdapter().getItem(position);

            Log.d(TAG, "[TalkWindow] EMOTICON Item Click msg:" + file.getPath());

            Message msg = handler.obtainMessage(EmoticonPagerAdapter.MSG_EMOTICON_SELECT);
            msg.obj = file;
            handler.sendMessage(msg);
        }
    }
}
