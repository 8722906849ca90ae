/*
 * Shows a chat room's collected notes, documents, pictures, attachments and links as swipeable
 * pages, with one RecyclerView adapter per category hosted in a ViewPager2 through
 * SumViewPagerAdapter. onCreate reads the room id from the launching intent and builds five
 * synchronized lists. Each list goes to its adapter and to a list thread, together with a
 * main-thread handler that redraws or resets the adapter named by each incoming message code. Tab
 * buttons and page swipes keep the button states and the pager position in step through shared tab
 * indices. A popup menu toggles a selection mode shared by all adapters and deletes either the
 * selected entries or all entries, after which new list threads are constructed for the affected
 * lists.
 */
package kr.co.zalsania.attalk.talk.sumview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.resource.control.CircleProgress;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.talk.AlbumDialog;
import kr.co.zalsania.attalk.talk.R;
import kr.co.zalsania.attalk.talk.TalkData;
import kr.co.zalsania.attalk.talk.sumview.adapter.AttachAdapter;
import kr.co.zalsania.attalk.talk.sumview.adapter.DocumentAdapter;
import kr.co.zalsania.attalk.talk.sumview.adapter.LinkAdapter;
import kr.co.zalsania.attalk.talk.sumview.adapter.NoteAdapter;
import kr.co.zalsania.attalk.talk.sumview.adapter.PictureAdapter;
import kr.co.zalsania.attalk.talk.sumview.datamodel.AttachData;
import kr.co.zalsania.attalk.talk.sumview.datamodel.DocumentData;
import kr.co.zalsania.attalk.talk.sumview.datamodel.LinkData;
import kr.co.zalsania.attalk.talk.sumview.datamodel.NoteData;
import kr.co.zalsania.attalk.talk.sumview.datamodel.PictureData;
import kr.co.zalsania.attalk.talk.sumview.dataselector.AttachListThread;
import kr.co.zalsania.attalk.talk.sumview.dataselector.DocumentListThread;
import kr.co.zalsania.attalk.talk.sumview.dataselector.LinkListThread;
import kr.co.zalsania.attalk.talk.sumview.dataselector.NoteListThread;
import kr.co.zalsania.attalk.talk.sumview.dataselector.PictureListThread;

/**
 * Acts as the listener for every category adapter and for the popup menu, so item taps, selection
 * changes, edit-mode requests and menu keys all come back to this activity.
 */
public class SumViewActivity extends MessengerActivityWithServiceBinder implements View.OnClickListener,
        NoteAdapter.OnNoteSelectListener,
        DocumentAdapter.OnDocumentSelectListener,
        PictureAdapter.OnPictureSelectListener,
        AttachAdapter.OnAttachSelectListener,
        LinkAdapter.OnLinkSelectListener,
        ZalsaniaPopupMenuListener {
    protected final String TAG = "SumViewActivityTAG";
    /**
     * Page indices of the five tabs. They are not final because onCreate shifts the last four down
     * by one when the note tab is absent, e.g. TAB_LINK goes from 4 to 3.
     */
    private int TAB_NOTE = 0;
    private int TAB_DOCUMENT = 1;
    private int TAB_PICTURE = 2;
    private int TAB_ATTACH = 3;
    private int TAB_LINK = 4;
    /**
     * Room whose content is listed, taken from the "roomId" intent extra and passed to the list
     * threads, the attachment cleanup and the picture viewer.
     */
    protected String roomId;
    protected ViewPager2 pager;
    /**
     * Bar holding the selection count and the control that cancels selection; it is visible only
     * while edit mode is on.
     */
    protected RelativeLayout selectLayout;
    protected TextView selectCount;
    protected TextView unSelectCount;
    protected ImageButton closeButton;
    protected Button btnNote;
    protected Button btnDocument;
    protected Button btnPicture;
    protected Button btnAttach;
    protected Button btnLink;
    protected NoteAdapter noteAdapter;
    /**
     * Optional progress indicators; the handler dismisses one when the matching message arrives
     * and skips it when the field is null.
     */
    protected CircleProgress progressNote = null;
    protected DocumentAdapter documentAdapter;
    protected CircleProgress progressDocument = null;
    protected PictureAdapter pictureAdapter;
    protected CircleProgress progressPicture = null;
    protected AttachAdapter attachAdapter;
    protected LinkAdapter linkAdapter;
    protected ImageButton menu;

    /**
     * Backing lists, each shared between an adapter and a list thread. onSelectChanged and the
     * delete-selection path iterate them inside a synchronized block on the list itself, as the
     * synchronizedList contract requires for iteration.
     */
    protected List<NoteData> noteData;
    protected List<DocumentData> documentData;
    protected List<PictureData> pictureData;
    protected List<AttachData> attachData;
    protected List<LinkData> linkData;

    /**
     * Message codes for the handler: REFRESH codes make one adapter redraw its list, and START
     * codes switch that adapter out of edit mode.
     */
    public static final int MSG_REFRESH_NOTE = 1001;
    public static final int MSG_REFRESH_DOCUMENT = 1002;
    public static final int MSG_REFRESH_PICTURE = 1003;
    public static final int MSG_REFRESH_ATTACH = 1004;
    public static final int MSG_REFRESH_LINK = 1005;

    public static final int MSG_START_NOTE_LIST = 1006;
    public static final int MSG_START_DOCUMENT_LIST = 1007;
    public static final int MSG_START_PICTURE_LIST = 1008;
    public static final int MSG_START_ATTACH_LIST = 1009;
    public static final int MSG_START_LINK_LIST = 1010;

    private boolean loadCompleteNote = false;
    private boolean loadCompleteDocument = false;
    private boolean loadCompletePicture = false;
    /**
     * Current selection mode, written by editMode and the delete-selection path and read by
     * onClick to pick the label of the first menu entry.
     */
    protected boolean isEditMode = false;

    @Override
    public void addFilters() {

    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sumview);
        pager = (ViewPager2) findViewById(R.id.pager);
        // Without the note tab the pager holds four pages, so the document, picture, attachment
        // and link indices move down one (document 1 becomes 0) to match the adapter list built
        // below. This has to run before any listener reads the indices.
        if(!BaseDefine.usePolarisNote) {
            TAB_DOCUMENT--;
            TAB_PICTURE--;
            TAB_ATTACH--;
            TAB_LINK--;
        }

        selectLayout = (RelativeLayout) findViewById(R.id.selectLayout);
        // Hidden until edit mode is switched on.
        selectLayout.setVisibility(View.GONE);
        selectCount = (TextView) findViewById(R.id.selectCount);
        unSelectCount = (TextView) findViewById(R.id.unSelectCount);
        unSelectCount.setOnClickListener(this);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        // getStringExtra yields null when the extra is absent, and that null would then reach
        // every list thread and lookup that uses roomId.
        roomId = getIntent().getStringExtra("roomId");

        btnNote = (Button) findViewById(R.id.btnNote);
        btnDocument = (Button) findViewById(R.id.btnDocument);
        btnPicture = (Button) findViewById(R.id.btnPicture);
        btnAttach = (Button) findViewById(R.id.btnAttach);
        btnLink = (Button) findViewById(R.id.btnLink);
        if(!BaseDefine.usePolarisNote) {
            btnNote.setVisibility(View.GONE);
        }

        // Wrapped as synchronized lists because each one is also handed to a list thread further
        // down.
        noteData = Collections.synchronizedList(new ArrayList<NoteData>());
        documentData = Collections.synchronizedList(new ArrayList<DocumentData>());
        pictureData = Collections.synchronizedList(new ArrayList<PictureData>());
        attachData = Collections.synchronizedList(new ArrayList<AttachData>());
        linkData = Collections.synchronizedList(new ArrayList<LinkData>());
        noteAdapter = new NoteAdapter(this, noteData, this);
        documentAdapter = new DocumentAdapter(this, documentData, this);
        pictureAdapter = new PictureAdapter(this, pictureData, this);
        linkAdapter = new LinkAdapter(this, linkData, this);
        attachAdapter = new AttachAdapter(this, attachData, this);

        // Page order must match the TAB_* indices and SumViewPagerAdapter's item count: five pages
        // with the note adapter, four without it.
        ArrayList<RecyclerView.Adapter<?>> listAdapters = new ArrayList<>();
        if(BaseDefine.usePolarisNote) {
            listAdapters.add(noteAdapter);
        }
        listAdapters.add(documentAdapter);
        listAdapters.add(pictureAdapter);
        listAdapters.add(attachAdapter);
        listAdapters.add(linkAdapter);

        SumViewPagerAdapter adapter = new SumViewPagerAdapter(listAdapters);

        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab buttons in step with swipes, the same way selectTab does for
                // button taps.
                super.onPageSelected(position);
                btnNote.setSelected(position == TAB_NOTE);
                btnDocument.setSelected(position == TAB_DOCUMENT);
                btnPicture.setSelected(position == TAB_PICTURE);
                btnAttach.setSelected(position == TAB_ATTACH);
                btnLink.setSelected(position == TAB_LINK);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        btnNote.setOnClickListener(this);
        btnDocument.setOnClickListener(this);
        btnPicture.setOnClickListener(this);
        btnAttach.setOnClickListener(this);
        btnLink.setOnClickListener(this);

        menu = (ImageButton) findViewById(R.id.menu);
        menu.setOnClickListener(this);

        // Each list thread receives the room id, the shared list it fills and the main-thread
        // handler that takes its message codes; the instances are not kept in fields.
        NoteListThread noteListThread = new NoteListThread(roomId, handler, noteData);
        DocumentListThread documentListThread = new DocumentListThread(roomId, handler, documentData);
        PictureListThread pictureListThread = new PictureListThread(roomId, handler, pictureData);
        LinkListThread linkListThread = new LinkListThread(roomId, handler, linkData);
        AttachListThread attachListThread = new AttachListThread(roomId, handler, attachData);

        // Opens the first visible tab through the same click path that a user tap takes.
        if(BaseDefine.usePolarisNote) {
            onClick(btnNote);
        } else {
            onClick(btnDocument);
        }
    }

    @Override
    public String getStatusColor() {
        // Status bar colour as an ARGB hex string, paired with white status text below.
        return "#FF0045A7";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by comparing the clicked view with each known control.
        if(view.equals(closeButton)) {
            finish();
        } else if(view.equals(btnNote)) {
            selectTab(TAB_NOTE);
        } else if(view.equals(btnDocument)) {
            selectTab(TAB_DOCUMENT);
        } else if(view.equals(btnPicture)) {
            selectTab(TAB_PICTURE);
        } else if(view.equals(btnAttach)) {
            selectTab(TAB_ATTACH);
        } else if(view.equals(btnLink)) {
            selectTab(TAB_LINK);
        } else if(view.equals(this.menu)) {
            // The popup is built anew on each press, so its first entry reflects the current edit
            // mode; the keys added here are the ones onMenuSelected matches.
            ZalsaniaPopupMenu menu = ZalsaniaPopupMenu.CreatePopupMenu(getApplicationContext(), this);
            if (this.isEditMode) {
                menu.addMenu("editModeOff", getString(R.string.selectModeEnd), false, false);
            } else {
                menu.addMenu("editModeOn", getString(R.string.selectModeStart), false, false);
            }
            menu.addMenu("deleteSelection", getString(R.string.deleteSelection), false, false);
            menu.addMenu("deleteAll", getString(kr.co.zalsania.attalk.resource.R.string.deleteAll), false, false);
            menu.popup(view);
        } else if(view.equals(unSelectCount)) {
            // Tapping the selection count leaves edit mode.
            editMode(false);
        }
    }

    /**
     * Sets the button states at once and moves the pager; if the page really changes,
     * onPageSelected applies the same states again.
     */
    private void selectTab(int index) {
        btnNote.setSelected(index == TAB_NOTE);
        btnDocument.setSelected(index == TAB_DOCUMENT);
        btnPicture.setSelected(index == TAB_PICTURE);
        btnAttach.setSelected(index == TAB_ATTACH);
        btnLink.setSelected(index == TAB_LINK);
        Log.d(TAG, "call tab:" + index);
        pager.setCurrentItem(index);
    }

    @Override
    public void onDocumentSelect(File file) {
        Log.d(TAG, "Document : " + file.getAbsolutePath());
        // Opens the file through the shared attachment helper with this activity as context.
        AppUtil.runAttach(file.getAbsolutePath(), this);
    }

    @Override
    public void onNoteSelect(File file, String chatId) {
        Log.d(TAG, "Note : " + file.getAbsolutePath());
        try {
            // The note opener is looked up by class name at runtime, so this module builds without
            // it. If the class or method is absent, or the call fails, the exception is caught and
            // only logged. Passing m as the receiver works only for a static method, since
            // reflection ignores the receiver there.
            Method m = Class.forName("kr.co.zalsania.attalk.polaris.PolarisTalkAdapter").getMethod("openDocument", File.class, Activity.class, String.class, String.class, String.class);
            m.invoke(m, file, this, "C", chatId, roomId);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onAttachSelect(File file) {
        AppUtil.runAttach(file.getAbsolutePath(), this);
    }

    @Override
    public void onLinkSelect(LinkData link) {
        // Opens the link with whichever app handles ACTION_VIEW for the parsed URI; startActivity
        // throws ActivityNotFoundException when none does.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.link)));
    }

    @Override
    public void onEditMode(boolean editMode) {
        editMode(editMode);
    }

    @Override
    public void onSelectChanged() {
        // Note, document, picture and attachment selections come from their adapters; link
        // selections are counted from their list, as LinkAdapter keeps no count.
        int count = noteAdapter.getSelectedCount() + documentAdapter.getSelectedCount() + pictureAdapter.getSelectedCount() + attachAdapter.getSelectedCount();
        synchronized (linkData) {
            for(LinkData data : linkData) {
                if(data.selected) {
                    count++;
                }
            }
        }
        // For example, two selected notes plus one selected link show 3. The cancel control is
        // enabled only when the count is positive.
        selectCount.setText(count + "개");
        if(count > 0) {
            unSelectCount.setEnabled(true);
        } else {
            unSelectCount.setEnabled(false);
        }
    }

    @Override
    public void onPictureSelect(String imageChatId, String imageFileName, String imageDecription, PictureData data) {
        Intent i = new Intent(this, AlbumDialog.class);
        i.putExtra("chatId", imageChatId);
        i.putExtra("roomId", roomId);
        i.putExtra("talkContent", imageDecription);
        i.putExtra("fileName", imageFileName);
        i.putExtra("senderName", data.talkerName);
        i.putExtra("sendDate", data.talkDate);
        i.putExtra("multiImageThumbnail", TalkData.getThumbnailFile(data.chatId, roomId).getPath());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onPictureSelect(String imageChatId, String imageDecription) {
        Intent i = new Intent(this, AlbumDialog.class);
        i.putExtra("chatId", imageChatId);
        i.putExtra("roomId", roomId);
        i.putExtra("talkContent", imageDecription);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onMenuSelected(String key) {
        // Keys match those added to the popup in onClick.
        if (key.equals("editModeOff")) {
            editMode(false);
        } else if (key.equals("editModeOn")) {
            editMode(true);
        } else if (key.equals("deleteSelection")) {
            new ConfirmDialog(this, getString(R.string.deleteSelectionQ), new ConfirmDialog.OnConfirmDialogListener() {
                @Override
                public void OnConfirmResult(boolean res) {
                    if (res) {
                        // The flag is cleared here; adapters and selectLayout are reset through
                        // editMode once the selected items have been deleted.
                        isEditMode = false;
                        // Each list is locked while it is iterated, so a list thread cannot change
                        // it mid-loop. Only entries flagged as selected are removed.
                        synchronized (noteData) {
                            for(NoteData data : noteData) {
                                if(!data.selected) {
                                    continue;
                                }
                                Database.instance().deleteNote('C', data.chatId);
                            }
                        }

                        synchronized (documentData) {
                            for(DocumentData data : documentData) {
                                if(!data.selected) {
                                    continue;
                                }
                                // Documents, pictures and attachments have their stored attachment
                                // cleaned before their chat row is deleted.
                                TalkData.cleanAttach(data.chatId, roomId);
                                Database.instance().deleteChatBysChatId(data.chatId);
                            }
                        }

                        synchronized (pictureData) {
                            for(PictureData data : pictureData) {
                                if(!data.selected) {
                                    continue;
                                }
                                TalkData.cleanAttach(data.chatId, roomId);
                                Database.instance().deleteChatBysChatId(data.chatId);
                            }
                        }

                        synchronized (attachData) {
                            for(AttachData data: attachData) {
                                if(!data.selected) {
                                    continue;
                                }
                                TalkData.cleanAttach(data.chatId, roomId);
                                Database.instance().deleteChatBysChatId(data.chatId);
                            }
                        }

                        synchronized (linkData) {
                            for(LinkData data: linkData) {
                                if(!data.selected) {
                                    continue;
                                }
                                // Links have only their chat row deleted, as there is no
                                // attachment to clean.
                                Database.instance().deleteChatBysChatId(data.chatId);
                            }
                        }
                        // Resets every adapter and hides the selection bar before the lists are
                        // reloaded.
                        editMode(false);

                        // New list threads are constructed for all five lists so they rebuild from
                        // the database after the deletions.
                        NoteListThread noteListThread = new NoteListThread(roomId, handler, noteData);
                        DocumentListThread documentListThread = new DocumentListThread(roomId, handler, documentData);
                        PictureListThread pictureListThread = new PictureListThread(roomId, handler, pictureData);
                        LinkListThread linkListThread = new LinkListThread(roomId, handler, linkData);
                        AttachListThread attachListThread = new AttachListThread(roomId, handler, attachData);
                    }
                }
            }).show();
        } else if (key.equals("deleteAll")) {
            new ConfirmDialog(this, getString(kr.co.zalsania.attalk.resource.R.string.delete_all_q), new ConfirmDialog.OnConfirmDialogListener() {
                @Override
                public void OnConfirmResult(boolean res) {
                    if (res) {
                        // Edit mode is left first. Then every entry currently in the note,
                        // document and picture lists is deleted, and new threads are constructed
                        // for those three lists.
                        editMode(false);
                        for(NoteData data : noteData) {
                            Database.instance().deleteNote('C', data.chatId);
                        }
                        for(DocumentData data : documentData) {
                            TalkData.cleanAttach(data.chatId, roomId);
                            Database.instance().deleteChatBysChatId(data.chatId);
                        }
                        for(PictureData data : pictureData) {
                            TalkData.cleanAttach(data.chatId, roomId);
                            Database.instance().deleteChatBysChatId(data.chatId);
                        }

                        NoteListThread noteListThread = new NoteListThread(roomId, handler, noteData);
                        DocumentListThread documentListThread = new DocumentListThread(roomId, handler, documentData);
                        PictureListThread pictureListThread = new PictureListThread(roomId, handler, pictureData);
                    }
                }
            }).show();
        }
    }

    /**
     * Applies one mode to all five adapters and to the selection bar. Its callers are the menu,
     * the count tap, adapter requests through onEditMode and the delete-selection path.
     */
    protected void editMode(boolean editMode) {
        this.isEditMode = editMode;
        noteAdapter.setEditMode(editMode);
        documentAdapter.setEditMode(this.isEditMode);
        pictureAdapter.setEditMode(this.isEditMode);
        attachAdapter.setEditMode(this.isEditMode);
        linkAdapter.setEditMode(this.isEditMode);
        if (isEditMode) {
            selectLayout.setVisibility(View.VISIBLE);
        } else {
            selectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper, so adapter updates run on the UI thread whichever thread sends the
     * message.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message talkMessage) {
            // REFRESH codes dismiss the progress indicator used in that branch, clear the field,
            // then redraw the adapter from its shared list.
            if (talkMessage.what == MSG_REFRESH_NOTE) {
                if(progressNote != null) {
                    progressNote.dismiss();
                    progressNote = null;
                }
                noteAdapter.notifyDataSetChanged();
            } else if (talkMessage.what == MSG_REFRESH_DOCUMENT) {
                if(progressDocument != null) {
                    progressDocument.dismiss();
                    progressDocument = null;
                }
                documentAdapter.notifyDataSetChanged();
            } else if (talkMessage.what == MSG_REFRESH_PICTURE) {
                if(progressPicture != null) {
                    progressPicture.dismiss();
                    progressPicture = null;
                }
                pictureAdapter.notifyDataSetChanged();
            } else if (talkMessage.what == MSG_REFRESH_LINK) {
                if(progressPicture != null) {
                    progressPicture.dismiss();
                    progressPicture = null;
                }
                linkAdapter.notifyDataSetChanged();
            }  else if (talkMessage.what == MSG_REFRESH_ATTACH) {
                if(progressPicture != null) {
                    progressPicture.dismiss();
                    progressPicture = null;
                }
                attachAdapter.notifyDataSetChanged();
            } else if (talkMessage.what == MSG_START_NOTE_LIST) {
                if (progressNote != null) {
                    progressNote.dismiss();
                }
                noteAdapter.setEditMode(false);
            } else if (talkMessage.what == MSG_START_DOCUMENT_LIST) {
                if (progressDocument != null) {
                    progressDocument.dismiss();
                }
                documentAdapter.setEditMode(false);
            } else if (talkMessage.what == MSG_START_PICTURE_LIST) {
                if (progressPicture != null) {
                    progressPicture.dismiss();
                }
                pictureAdapter.setEditMode(false);
            } else if (talkMessage.what == MSG_START_ATTACH_LIST) {
                if (progressDocument != null) {
                    progressDocument.dismiss();
                }
                attachAdapter.setEditMode(false);
            } else if (talkMessage.what == MSG_START_LINK_LIST) {
                if (progressDocument != null) {
                    progressDocument.dismiss();
                }
                linkAdapter.setEditMode(false);
            }
        }
    };
}
