/*
 * Holds one pager page that is itself a list, and picks that list's layout from the type of
 * adapter it is bound to.
 */
package kr.co.zalsania.attalk.talk;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import kr.co.zalsania.attalk.talk.sumview.adapter.PictureAdapter;

public class SumViewPagerHolder extends RecyclerView.ViewHolder {
    public RecyclerView view;
    public SumViewPagerHolder(View view_) {
        super(view_);
        view = view_.findViewById(R.id.list);
    }
    /**
     * Picture adapters get a three-column vertical staggered grid, and any other adapter gets a
     * single vertical list. The layout manager is replaced on every bind, so a reused holder
     * switches layout along with its adapter.
     */
    public void onBind(RecyclerView.Adapter adapter) {
        if(adapter instanceof PictureAdapter) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            view.setLayoutManager(staggeredGridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            view.setLayoutManager(linearLayoutManager);
        }
        view.setAdapter(adapter);
    }
}
