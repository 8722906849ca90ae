/*
 * Shows the user's own folder tree and lets them pick one folder to receive buddies, returning its
 * id and name to the caller. onCreate seeds the selected-user strip from intent extras, then
 * setTree loads every folder from OrgManager into the TreeItems adapter. The adapter calls back
 * into this activity for row views, holders and draw, and reports taps through OnPartExpand and
 * OnPartCollapse, which toggle currentSelectedPart. draw reads that field and the selected-user
 * strip to mark rows, and onOk reads it to build the result when the confirm title is tapped.
 */
package kr.co.zalsania.attalk.user.buddylistadd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.StringTokenizer;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.data.MyFolderPart;
import kr.co.zalsania.attalk.base.database.OrgManager;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.tree.TreeFolder;
import kr.co.zalsania.attalk.resource.control.tree.TreeItem;
import kr.co.zalsania.attalk.resource.control.tree.ZalsaniaTreeAdapter;
import kr.co.zalsania.attalk.resource.control.tree.ZalsaniaTreeListener;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;

public class BuddylistSelectionActivity extends MessengerActivity  implements View.OnClickListener, ZalsaniaTreeListener, SelectedUserView.OnChangeUserListener {
    private final String TAG = "BuddylistSelectionActivity";
    protected TextView okTitle;
    protected ListView treeView;
    /**
     * When true, draw shows the selector on every row whether or not a folder is selected;
     * onClearUser resets it to false.
     */
    protected boolean isMultiSelectMode = false;
    /**
     * The one folder picked in the tree, or null; compared by reference in the expand, collapse
     * and draw callbacks.
     */
    private MyFolderPart currentSelectedPart = null;
    private SelectedUserView m_SelectedUserListView;
    protected TreeItems treeItems;
    protected ImageView btnClose;

    class FolderView {
        public View contentView;
        public TextView tvPartName;
        public ImageView partExpandArrow;
        public ImageView selector;
        public View padding;
    }

    class FileView {
        public View contentView;
    }

    /**
     * Adapter whose row creation and drawing are delegated to the enclosing activity, passed as
     * the listener; context 0 is handed to the base class unchanged.
     */
    class TreeItems extends ZalsaniaTreeAdapter {
        public Context context;

        public TreeItems(Context _c, ListView _l) {
            super(_c, _l, BuddylistSelectionActivity.this, 0);
            context = _c;
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Log.d("TreeAdapter", "NotifyDatasetChanged");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddylist_selection);

        btnClose = (ImageView) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        okTitle = (TextView) findViewById(R.id.okTitle);
        okTitle.setOnClickListener(this);

        treeView = (ListView) findViewById(R.id.tree_folder);
        treeItems = new TreeItems(this, treeView);

        m_SelectedUserListView = (SelectedUserView) findViewById(R.id.selected_list);
        m_SelectedUserListView.setOnChangeUserListener(this);

        // The caller's own id is added first, so it heads the selected-user strip before the
        // comma-separated ids.
        String myId = getIntent().getStringExtra("userId");
        String myName = getIntent().getStringExtra("userName");
        if (myId != null && !myId.isEmpty())
            m_SelectedUserListView.addUser(myId, myName, true);

        // userIds and userNames are parallel comma lists: the n-th id is paired with the n-th
        // name, so names must be non-null and hold at least as many tokens as ids. For example,
        // "a,b" with "Ann,Bob" adds a/Ann and then b/Bob.
        String ids = getIntent().getStringExtra("userIds");
        String names = getIntent().getStringExtra("userNames");
        if (ids != null && !ids.isEmpty()) {
            StringTokenizer stIds = new StringTokenizer(ids, ",");
            StringTokenizer stNames = new StringTokenizer(names, ",");
            while (stIds.hasMoreTokens()) {
                m_SelectedUserListView.addUser(stIds.nextToken(), stNames.nextToken(), true);
            }
        }
        // Built after the strip is filled, so the first draw can already highlight folders whose
        // id is in the strip.
        setTree();
    }

    @Override
    public String getStatusColor() {
        return "#FF0045A7";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One notify after all rows are added instead of one per folder; an empty list leaves the tree
     * empty.
     */
    protected void setTree() {
        List<MyFolderPart> list = OrgManager.getInstance().getMyFolderList();
        for (int i = 0; i < list.size(); i++) {
            MyFolderPart part = list.get(i);
            addSubPart(part);
        }
        treeItems.notifyDataSetChanged();
    }

    private void addSubPart(MyFolderPart part) {
        Log.d(TAG, "Add : " + part.name + "(" + part.id + ") >> " + part.high);
        // part.high is passed as the parent key and part.order as the sort value, so the adapter
        // places each folder under its parent rather than in list order.
        treeItems.addItem(part, part.id, part.name, part.high, true, part.order);
    }

    /**
     * Indexed by tree depth (nContext) only when SET_COMPANY is 50. The four entries cover depths
     * 0 to 3; a deeper folder uses the last entry.
     */
    int[] expandResourceArr = new int[] {
            R.drawable.btn_component_expand_1depth_down,
            R.drawable.btn_component_expand_2depth_minus,
            R.drawable.btn_component_expand_3depth_minus,
            R.drawable.btn_component_expand_4depth_minus
    };

    /**
     * Collapsed counterpart of expandResourceArr, with the same clamped depth index: nContext 5
     * gives min(5, 3) = 3, the fourth drawable.
     */
    int[] collapseResourceArr = new int[] {
            R.drawable.btn_component_expand_1depth_up,
            R.drawable.btn_component_expand_2depth_plus,
            R.drawable.btn_component_expand_3depth_plus,
            R.drawable.btn_component_expand_4depth_plus
    };

    /**
     * With nothing selected, the result is RESULT_OK with no extras. Ids "-1" and "1" show a toast
     * and return without setting a result; onClick still finishes, so the caller gets whatever
     * result was set before, by default RESULT_CANCELED.
     */
    protected void onOk() {
        Intent it = new Intent();
        if (currentSelectedPart != null) {
            if(currentSelectedPart.id.equals("-1") || currentSelectedPart.id.equals("1")){
                Toast.makeText(this, "해당 목록에 추가할 수 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            it.putExtra("id", currentSelectedPart.id);
            it.putExtra("name", currentSelectedPart.name);
        }
        setResult(Activity.RESULT_OK, it);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btnClose)){
            finish();
        } else if (view.equals(okTitle)) {
            onOk();
            finish();
        }
    }

    @Override
    public void OnPartExpand(Object objHolderData, TreeItem item) {
        // Tapping the folder that is already selected clears the choice, and tapping any other
        // folder replaces it, so at most one folder is ever selected. Expand and collapse run the
        // same toggle, so the tap selects regardless of direction.
        if (currentSelectedPart == objHolderData)
            currentSelectedPart = null;
        else
            currentSelectedPart = (MyFolderPart)objHolderData;
    }

    @Override
    public void OnPartCollapse(Object objHolderData, TreeItem item) {
        if (currentSelectedPart == objHolderData)
            currentSelectedPart = null;
        else
            currentSelectedPart = (MyFolderPart)objHolderData;
    }

    @Override
    public void OnUserTouch(Object objHolderData, int nContext, TreeItem item) {
    }

    @Override
    public void OnLongTouch(Object objHolderData, TreeItem item) {
    }

    @Override
    public Object getFolderViewHolder(View view) {
        FolderView fv = new FolderView();
        fv.tvPartName = (TextView)view.findViewById(R.id.tree_part_name);
        fv.partExpandArrow = (ImageView)view.findViewById(R.id.tree_part_svg_expand_arrow);
        fv.selector = (ImageView)view.findViewById(R.id.tree_part_checked);
        fv.contentView = view;
        fv.padding = view.findViewById(R.id.levelPadding);
        return fv;
    }

    @Override
    public Object getFileViewHolder(View view) {
        FileView fv = new FileView();
        fv.contentView = view;
        return fv;
    }

    @Override
    public View getItemView(LayoutInflater inflater, boolean bIsFolderView, ViewGroup parent) {
        // Only folder rows get a layout; file rows are never built here, so draw can cast every
        // holder to FolderView.
        if (bIsFolderView) {
            return inflater.inflate(R.layout.tree_part_item, parent, false);
        } else {
            return null;
        }
    }

    @Override
    public void draw(Object objHolderData, ViewGroup parent, int nContext, TreeItem item, Object objData, int nAlpha) {
        FolderView fv = (FolderView)objHolderData;
        MyFolderPart data = (MyFolderPart)objData;
        TreeFolder folder = (TreeFolder)item;
        // When SET_COMPANY is not 50, the arrow's selected state drives a single drawable;
        // otherwise a separate image is chosen for each depth and state.
        if (folder.isExpanded) {
            fv.tvPartName.setText(data.name);
            fv.tvPartName.setTextAppearance(R.style.part_expand);
            if (BaseDefine.SET_COMPANY != 50)
                fv.partExpandArrow.setSelected(true);
            else
                fv.partExpandArrow.setImageResource(expandResourceArr[Math.min(nContext, expandResourceArr.length - 1)]);
        } else {
            fv.tvPartName.setText(data.name);
            fv.tvPartName.setTextAppearance(R.style.part_collapse);
            if (BaseDefine.SET_COMPANY != 50)
                fv.partExpandArrow.setSelected(false);
            else
                fv.partExpandArrow.setImageResource(collapseResourceArr[Math.min(nContext, collapseResourceArr.length - 1)]);
        }

        // INVISIBLE rather than GONE keeps the selector's space, so row text does not shift when a
        // folder becomes selected.
        if (isMultiSelectMode)
            fv.selector.setVisibility(View.VISIBLE);
        else {
            if (currentSelectedPart != null)
                fv.selector.setVisibility(View.VISIBLE);
            else
                fv.selector.setVisibility(View.INVISIBLE);
        }

        // A row is highlighted if its id is already in the selected-user strip or it is the
        // current pick; the strip is checked first.
        if (m_SelectedUserListView.isExist(data.id)) {
            fv.selector.setSelected(true);
            fv.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeSelectedBackColor));
        } else {
            if (currentSelectedPart != null && currentSelectedPart == data) {
                fv.selector.setSelected(true);
                fv.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeSelectedBackColor));
            } else {
                fv.selector.setSelected(false);
                fv.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeNormalBackColor));
            }
        }

        // The row's folder is stored on the selector, and the activity is registered as its click
        // listener.
        fv.selector.setTag(data);
        fv.selector.setOnClickListener(this);

        LinearLayout.LayoutParams vp = (LinearLayout.LayoutParams)fv.padding.getLayoutParams();
        // Indent grows 10 dp per level: at depth 2 the padding is 20 dp converted to pixels, and
        // depth 0 gets none.
        vp.width = nContext * ResourceDefine.dipToPx(10);
        fv.padding.setLayoutParams(vp);
    }

    @Override
    public void onDeleteUser(String id, boolean bIsClient) {
        treeItems.notifyDataSetChanged();
    }

    @Override
    public void onAddUser(String id, boolean bIsClient) {
        treeItems.notifyDataSetChanged();
    }

    @Override
    public void onClearUser() {
        isMultiSelectMode = false;
        treeItems.notifyDataSetChanged();
    }
}
