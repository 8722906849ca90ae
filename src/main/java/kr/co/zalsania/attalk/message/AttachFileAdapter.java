/*
 * Binds a list of file attachments to rows that show an icon, the file name, and either a delete
 * button (send mode) or a status label with the file size (receive mode). getView chooses the icon
 * from the file extension through getType. In send mode, each delete button carries its AttachFile
 * as a tag and sends clicks to this adapter's onClick. onClick removes that item, refreshes the
 * list and reports the new count to the callback. The isSend flag is fixed at construction and
 * decides which of the two row forms every row uses.
 */
package kr.co.zalsania.attalk.message;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kr.co.zalsania.attalk.base.socket.AttachFile;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;

public class AttachFileAdapter extends ArrayAdapter<AttachFile> implements View.OnClickListener{

    private static final String TAG = "AttachFileAdapter";

    private Context context;
    private AttachAdapterCallback callback;
    /**
     * When true, rows offer deletion. When false, rows show a label that depends on whether the
     * file is on the device, followed by its size.
     */
    private boolean isSend;

    /**
     * Called after each delete click with the number of items left. For example, 3 items and one
     * delete give onItemCountChanged(2).
     */
    public interface AttachAdapterCallback{
        public void onItemCountChanged(int size);
    }

    public AttachFileAdapter(Context context, ArrayList<AttachFile> fileList, boolean isSend, AttachAdapterCallback callback) {
        // The same row layout is inflated in getView, so the two must stay in step.
        super(context, R.layout.list_item_message_attach, fileList);
        this.isSend = isSend;

        this.context = context;
        this.callback = callback;

    }

    /**
     * Rows are recycled, so a non-null convertView from another item is reused. That is why every
     * visibility, tag and text below is set for the current item in both branches. Any exception
     * is logged, and the view is returned as it stands.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        try{
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_message_attach, parent, false);
            }

            final AttachFile attachFile = getItem(position);
            ImageView fileIcon = (ImageView)convertView.findViewById(R.id.fileIcon);
            TextView fileName = (TextView)convertView.findViewById(R.id.fileName);
            ImageButton btnDelete = (ImageButton)convertView.findViewById(R.id.btnDelete);
            TextView receiveTextView = (TextView)convertView.findViewById(R.id.receiveText);

            if(isSend){
                btnDelete.setVisibility(View.VISIBLE);
                receiveTextView.setVisibility(View.GONE);
                // The tag is how onClick finds which item to remove. Receive-mode rows set no tag
                // here.
                btnDelete.setTag(attachFile);
                btnDelete.setOnClickListener(this);
            }else{
                btnDelete.setVisibility(View.GONE);
                receiveTextView.setVisibility(View.VISIBLE);

                String text = "";
                // Only the existence of a file at filePath decides which label is used. The size
                // text is then added in parentheses after it.
                if(new File(attachFile.filePath).exists()){
                    text = "\uc5f4\uae30";
                }else{
                    text = "\ub2e4\uc6b4\ub85c\ub4dc";
                }
                text += "("+ StringUtil.getFileSizeText(attachFile.fileSize) + ")";
                Log.d(TAG,"filePath : " + attachFile.filePath);
                receiveTextView.setText(text);
            }

            fileName.setText(attachFile.fileName);

            // The codes follow the table above getType. Code 5, and any code not tested here, gets
            // the generic file icon.
            short type = getType(attachFile.fileName);
            if(type == 2){
                fileIcon.setImageResource(R.drawable.ic_message_file_movie);
            }else if(type == 3){
                fileIcon.setImageResource(R.drawable.ic_message_file_audio);
            }else if(type == 4){
                fileIcon.setImageResource(R.drawable.ic_message_file_text);
            }else if(type == 6){
                fileIcon.setImageResource(R.drawable.ic_message_file_exel);
            }else if(type == 7){
                fileIcon.setImageResource(R.drawable.ic_message_file_ppt);
            }else if(type == 8){
                fileIcon.setImageResource(R.drawable.ic_message_file_word);
            }else if(type == 9){
                fileIcon.setImageResource(R.drawable.ic_message_file_pdf);
            }else if(type == 17){
                fileIcon.setImageResource(R.drawable.ic_message_file_han);
            }else if(type == 1){
                fileIcon.setImageResource(R.drawable.ic_message_file_img);
            }else{
                fileIcon.setImageResource(R.drawable.ic_message_file_file);
            }
        }catch(Exception e){
            Log.e(TAG, "getView", e);
        }

        return convertView;
    }

    /**
     * getView registers this listener only on send-mode delete buttons. If the tag is null,
     * nothing is removed, but the list is still refreshed and the callback still gets the
     * unchanged count.
     */
    @Override
    public void onClick(View v) {
        try{
            AttachFile deleFile = (AttachFile)v.getTag();

            if(deleFile != null){
                remove(deleFile);
            }
            notifyDataSetChanged();

            callback.onItemCountChanged(getCount());

        }catch(Exception e){
            Log.e(TAG, "Adapter.onClick", e);
        }
    }
    // 1 image, 2 movie, 3 audio, 4 text, 5 other, 6 excel, 7 ppt, 8 word, 9 pdf, 17 hwp
    private short getType(String fileName){
        short type;
        String ext = fileName;
        // The extension is the text after the last dot. With no dot, lastIndexOf returns -1, so
        // extPos is 0 and the whole name is compared; for example, "README" maps to 5. A trailing
        // dot gives an empty extension, which also maps to 5.
        int extPos = ext.lastIndexOf('.') + 1;
        ext = ext.substring(extPos).toLowerCase();
        // Matching ignores case, so "Photo.JPG" gives type 1.
        if(ext.equalsIgnoreCase("jpg")
                || ext.equalsIgnoreCase("jpeg")
                || ext.equalsIgnoreCase("gif")
                || ext.equalsIgnoreCase("png")
                || ext.equalsIgnoreCase("bmp")
                || ext.equalsIgnoreCase("webp")){
            type = 1;
        }else if(ext.equalsIgnoreCase("mp4")
                || ext.equalsIgnoreCase("avi")
                || ext.equalsIgnoreCase("mpeg")
                || ext.equalsIgnoreCase("mpg")
                || ext.equalsIgnoreCase("mov")){
            type = 2;
        }else if(ext.equalsIgnoreCase("mp3")
                || ext.equalsIgnoreCase("wav")
                || ext.equalsIgnoreCase("au")){
            type = 3;
        }else if(ext.equalsIgnoreCase("txt")) {
            type = 4;
        }else if(ext.equalsIgnoreCase("doc") || (ext.equalsIgnoreCase("docx"))) {
            type = 8;
        }else if(ext.equalsIgnoreCase("xls") || (ext.equalsIgnoreCase("xlsx"))) {
            type = 6;
        }else if(ext.equalsIgnoreCase("ppt") || (ext.equalsIgnoreCase("pptx"))) {
            type = 7;
        }else if(ext.equalsIgnoreCase("pdf")) {
            type = 9;
        }else if(ext.equalsIgnoreCase("hwp") || (ext.equalsIgnoreCase("x-hwp"))) {
            type = 17;
        }else{
            type = 5;
        }

        return type;
    }
}
