/*
 * Outer pager adapter: each page inflates the same holder layout and binds one inner list adapter
 * from the given list, in list order. The page count comes from the note flag, five with notes and
 * four without, so it must equal the size of the list the activity builds.
 */
package kr.co.zalsania.attalk.talk.sumview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.talk.R;
import kr.co.zalsania.attalk.talk.SumViewPagerHolder;

public class SumViewPagerAdapter extends RecyclerView.Adapter<SumViewPagerHolder> {
    protected ArrayList<RecyclerView.Adapter<?>> listAdapters;

    public SumViewPagerAdapter(ArrayList<RecyclerView.Adapter<?>> listAdapters) {
        this.listAdapters = listAdapters;
    }

    @NonNull
    @Override
    public SumViewPagerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sumview_pager_holder, parent, false);
        return new SumViewPagerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SumViewPagerHolder holder, int position) {
        if (holder instanceof SumViewPagerHolder) {
            // Position selects the inner adapter, e.g. page 0 is notes when the flag is on and
            // documents when it is off.
            holder.onBind(listAdapters.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if(BaseDefine.usePolarisNote) {
            return 5;
        } else {
            return 4;
        }
    }
}
