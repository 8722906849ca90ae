/*
 * Supplies the rows of a FileBrowser list, one per File, and reuses inflated rows through a
 * ViewHolder stored in each row's tag. Each row shows the file name, an icon taken from the
 * browser's resource fields by directory status or file extension, and a size text. The item set
 * through setParentFile is labelled " .." instead of its name. One selected position is
 * highlighted, and changing it through setSelectedPosition redraws the list.
 */
package kr.co.zalsania.attalk.base.control.filebrowser;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.Font;

public class FileBrowserAdapter extends ArrayAdapter<File> {

	private final String TAG = "FileBrowserAdapter";
	public FileBrowser parent;
	/**
	 * -1 means no row is selected, since no list position is negative.
	 */
	private int selectedPos = -1;
	public File parentFile = null;
	
	public FileBrowserAdapter(FileBrowser parent) {
		// Rows do not use the built-in layout passed to super; getView inflates its own item
		// layout.
		super(parent, android.R.layout.simple_list_item_1);
		this.parent = parent;
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}
	
	public void setParentFile(File file){
		parentFile = file;
	}

	public class ViewHolder { 
		TextView fileName;
		TextView fileSize;
		ImageView icon;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
         
        // A row is inflated and its child views are looked up only once; recycled views get the
        // same holder back from their tag, so setTag and getTag must stay paired.
        if (convertView == null) {
            convertView = this.parent.getLayoutInflater().inflate(R.layout.file_browser_storage_item, null);
            holder = new ViewHolder();
             
            holder.icon = (ImageView) convertView.findViewById(R.id.fileTypeIcon);
            holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
            holder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        File data = getItem(position);
         
        holder.fileName.setTypeface(Font.getFontTypeRegular());
        // This compares with ==, not equals, so only the exact File object passed to setParentFile
        // shows as " ..". An equal but distinct File shows its own name.
        if(parentFile == data){
        	holder.fileName.setText(" ..");
        }else{
        	holder.fileName.setText(" " + data.getName());
        }
        if(data.isDirectory()){
        	Log.d(TAG,"directory : "  + data.getPath());
        	holder.icon.setImageResource(this.parent.resourceFolderIcon);
        }else{
			String fileName = data.getName();
			// The extension is the text after the last dot, so "photo.JPG" gives "JPG", which then
			// matches case-insensitively. With no dot, lastIndexOf returns -1 and the whole name
			// is used, so "README" falls through to the generic file icon.
			String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
			Log.d(TAG,"file : "  + data.getName() + "," + fileExt);
			if(fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("gif") || fileExt.equalsIgnoreCase("png") || fileExt.equalsIgnoreCase("bmp")|| fileExt.equalsIgnoreCase("webp")){
				holder.icon.setImageResource(this.parent.resourceImage);
			}else if(fileExt.equalsIgnoreCase("mp4") || fileExt.equalsIgnoreCase("avi") || fileExt.equalsIgnoreCase("mpeg") || fileExt.equalsIgnoreCase("mpg") || fileExt.equalsIgnoreCase("mov")){
				holder.icon.setImageResource(this.parent.resourceVideoIcon);
			}else if(fileExt.equalsIgnoreCase("mp3") || fileExt.equalsIgnoreCase("wav") || fileExt.equalsIgnoreCase("au") || fileExt.equalsIgnoreCase("amr") || fileExt.equalsIgnoreCase("m4a") ){
				holder.icon.setImageResource(this.parent.resourceAudioIcon);
			}else if(fileExt.equalsIgnoreCase("txt")){
				holder.icon.setImageResource(this.parent.resourceTextIcon);
			}else if(fileExt.equalsIgnoreCase("doc") || fileExt.equalsIgnoreCase("docx")){
				holder.icon.setImageResource(this.parent.resourceWordIcon);
			}else if(fileExt.equalsIgnoreCase("xls") || fileExt.equalsIgnoreCase("xlsx")){
				holder.icon.setImageResource(this.parent.resourceExcelIcon);
			}else if(fileExt.equalsIgnoreCase("ppt") || fileExt.equalsIgnoreCase("pptx")){
				holder.icon.setImageResource(this.parent.resourcePowerpointIcon);
			}else if(fileExt.equalsIgnoreCase("pdf")){
				holder.icon.setImageResource(this.parent.resourcePdfIcon);
			}else if(fileExt.equalsIgnoreCase("hwp")||fileExt.equalsIgnoreCase("x-hwp")){
				holder.icon.setImageResource(this.parent.resourceHangleIcon);
			}else{
				holder.icon.setImageResource(this.parent.resourceFileIcon);
			}
        }
         
        holder.fileSize.setTypeface(Font.getFontTypeRegular());
        // The size comes from File.length(), and StringUtil formats it into display text.
        holder.fileSize.setText(StringUtil.getFileSizeText(data.length()));
         
        // highlight the selected row
        if(selectedPos == position){
        	// The selected row gets a light tint. Every other row is set back to white, because a
        	// recycled view may still carry the tint from its earlier position.
        	convertView.setBackgroundColor(0xFFF9FAFC);
        }else{
        	convertView.setBackgroundColor(Color.WHITE);
        }
 
        return convertView;
    }
}
