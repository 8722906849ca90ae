/*
 * Lets the user browse the device file system and pick one document or image file, then returns
 * that file's canonical path to the caller. onCreate wires up the title bar buttons and the list,
 * then lists a starting directory through listDirectory. listDirectory rebuilds the adapter with
 * the parent entry first and places each child with insertSorted. Tapping a directory row goes
 * through openDirectory back into listDirectory. Tapping a file checks its size and extension and
 * records it in currentFile. The OK button reads currentFile and finishes with the path as the
 * result, so a file must be selected before OK has any effect.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVGImageView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.subview.FileListAdapter;

public class FileBrowser extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Drawable resource ids for file type icons, assigned in onCreate; iconFile and iconFileAlt
	 * hold the same drawable.
	 */
	public int iconFile;
	public int iconFileAlt;
	public int iconHan;
	public int iconPdf;
	public int iconPpt;
	public int iconExcel;
	public int iconAudio;
	public int iconMovie;
	public int iconText;
	public int iconWord;
	public int iconImage;
	
	public TextView titleView;
	private TextView pathView;
	
	private SVGImageView okButton;
	private SVGImageView closeButton;
	
	private FileListAdapter fileAdapter;
	private ListView fileList;
	
	/**
	 * File chosen in the list, or null when no acceptable file is selected; listDirectory and
	 * every rejected tap reset it to null, and the OK button acts only when it is set.
	 */
	private File currentFile = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser);
        
        if(AppConfig.secureWindow) {
        	getWindow().addFlags(LayoutParams.FLAG_SECURE);
        }
        
        try {
        	writeLog("[FileBrowser] onCreate start", 0);
        	
        	iconFile	= R.drawable.svg_ic_message_file_file;
        	iconFileAlt	= R.drawable.svg_ic_message_file_file;
        	iconHan     = R.drawable.svg_ic_message_file_han;
    		iconPdf     = R.drawable.svg_ic_message_file_pdf;
    		iconPpt     = R.drawable.svg_ic_message_file_ppt;
    		iconExcel   = R.drawable.svg_ic_message_file_exel;
    		iconAudio   = R.drawable.svg_ic_message_file_audio;
    		iconMovie   = R.drawable.svg_ic_message_file_movie;
    		iconText    = R.drawable.svg_ic_message_file_text;
    		iconWord    = R.drawable.svg_ic_message_file_word;
    		iconImage   = R.drawable.svg_ic_message_file_img;

    		titleView = (TextView)findViewById(R.id.file_browser_title);
    		titleView.setTypeface(AppConfig.getTitleTypeface());
    		
    		pathView = (TextView)findViewById(R.id.file_browser_path);
    		pathView.setTypeface(AppConfig.getPathTypeface());
    		
    		closeButton = (SVGImageView)findViewById(R.id.file_browser_svg_close);
    		closeButton.setImageResource(R.drawable.svg_ic_title_back_b);
    		closeButton.setOnClickListener(this);
    		
    		okButton = (SVGImageView)findViewById(R.id.file_browser_svg_ok);
    		okButton.setImageResource(R.drawable.svg_ic_title_message_file);
    		okButton.setOnClickListener(this);
    		
    		fileAdapter = new FileListAdapter(this);
    		fileAdapter.setNotifyOnChange(true);
    		fileList = (ListView)findViewById(R.id.file_browser_list);
            fileList.setAdapter(fileAdapter);
            fileList.setOnItemClickListener(this);
            
            // A caller-supplied DEFAULTPATH both sets the starting directory and hides the OK
            // button; without it, browsing starts at the canonical external storage directory and
            // OK stays visible. INVISIBLE keeps the button's space in the title bar.
            String defaultPath = getIntent().getStringExtra("DEFAULTPATH");
            if(defaultPath == null){
	            File path = Environment.getExternalStorageDirectory();
	            try {
		            defaultPath = path.getCanonicalPath();
				} catch (Exception e) {
					e.printStackTrace();
					// Returning here skips listing any directory and the closing log line, which
					// leaves the list empty.
					return;
				}
            }else    
            	okButton.setVisibility(View.INVISIBLE);
            
            listDirectory(defaultPath);
        } catch(Exception e) {
        	logException(e);
        }
        
        writeLog("[FileBrowser] onCreate end", 0);
	}
	
	public void onClick(View v) {		
		try {
			
			if(v == closeButton) {
				writeLog("[FileBrowser] onClick btnCancel", 0);
				// Finishing without setResult gives the caller the default RESULT_CANCELED.
				finish();
			} else if(v == okButton) {
				writeLog("[FileBrowser] onClick btnOk", 0);
				writeLog("[FileBrowser] onClick nowFile:" + currentFile, 0);
				
				// With nothing selected, OK does nothing and the screen stays open.
				if(currentFile != null) {
					String path = null;
					
					try{
						path = currentFile.getCanonicalPath();
					} catch(Exception e) {
						// If the path cannot be resolved, an alert is shown and the activity stays
						// open instead of returning a result.
						showAlert(getString(R.string.choiceRunFile));
						return;
					}
					
					writeLog("[FileBrowser] onClick select file Path:" + path, 0);
					
					Intent intent = new Intent();
					// The caller reads the chosen file from the PATH extra alongside RESULT_OK.
					intent.putExtra("PATH", path);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		} catch(Exception e) {
			logException(e);
		}
	}
	
	public void showAlert(String strMsg) {
    	try     
    	{
	    	AlertDialog.Builder alert = new AlertDialog.Builder(FileBrowser.this);
	    	alert.setTitle(getString(R.string.app_name));
	    	alert.setIcon(R.drawable.icon);
	    	alert.setMessage(strMsg);
	    	// The dialog cannot be dismissed with back or an outside tap; only its OK button
	    	// closes it.
	    	alert.setCancelable(false);
	    	alert.setPositiveButton(getString(R.string.ok), new DialogOkListener(this));
	    	alert.show();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);			
	}
	
	@Override
	public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {	
		try {
			
			// Directory rows, including the parent row at the top, navigate; any other row is
			// treated as a file.
			if(fileAdapter.getItem(position).isDirectory()) {
				writeLog("[FileBrowser] onItemClick isDirectory:" + fileAdapter.getItem(position).isDirectory() + ", path:" + fileAdapter.getItem(position).getCanonicalPath(), 0);
				openDirectory(fileAdapter.getItem(position));
			} else {
				
				writeLog("[FileBrowser] onItemClick isFile length:" + fileAdapter.getItem(position).length(), 0);
				
				if(fileAdapter.getItem(position).length() > 0) {
				    // 파일선택에서 아래 목록 외의 확장자는 선택 불가 처리
					switch (21){
					case 6:
					case 14:
					case 15:
					case 21:
						String fileName = fileAdapter.getItem(position).getName();
						// The extension is the text after the last dot: "Report.PDF" gives "PDF",
						// which passes because the comparison ignores case. A name with no dot,
						// such as "README", gives lastIndexOf -1 and so the whole name, which is
						// rejected.
						String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
						if(ext.equalsIgnoreCase("hwp") || ext.equalsIgnoreCase("pdf") 
								|| ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx") 
								|| ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx") 
								|| ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx") 
								|| ext.equalsIgnoreCase("tif") || ext.equalsIgnoreCase("tiff") 
								|| ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpeg") 
								|| ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("gif") 
								|| ext.equalsIgnoreCase("bmp")  || ext.equalsIgnoreCase("txt")
								){
							currentFile = fileAdapter.getItem(position);
							fileAdapter.setSelectedPosition(position);
						}else
						{
							// A rejected file clears any earlier selection and its highlight
							// (position -1), so OK cannot return a file chosen earlier.
							currentFile = null;
							
							LayoutInflater inflater = getLayoutInflater();
							View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
							
							TextView text = (TextView)layout.findViewById(R.id.tv);
							text.setText(getString(R.string.toast_this_file_not_support));
							text.setTypeface(AppConfig.getPathTypeface());
							
							Toast toast = new Toast(this);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setView(layout);
							toast.show();
							
							fileAdapter.setSelectedPosition(-1);

						}
						break;	
					default: {
						currentFile = fileAdapter.getItem(position);
						fileAdapter.setSelectedPosition(position);
					}
					}
				} else { //파일 사이즈가 0일때 메시지 전달.
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
					
					TextView text = (TextView)layout.findViewById(R.id.tv);
					text.setText(getString(R.string.file_corrupted_msg));
					text.setTypeface(AppConfig.getPathTypeface());
					
					Toast toast = new Toast(this);
					// Unlike the unsupported-type toast, which is centred, this one sits at the
					// top, offset by AppConfig.getToastOffset.
					toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(layout);
					toast.show();
					
					currentFile = null;
					fileAdapter.setSelectedPosition(-1);
				}
			}
		} catch(Exception e) {
			logException(e);
		}
	}
	
	/**
	 * Canonicalizes the directory before listing it; if that throws, the error is logged and the
	 * current listing stays as it is.
	 */
	public void openDirectory(File directory) {
		
		String path = null;
		
		try{
			path = directory.getCanonicalPath();
		}catch(Exception e) {
			logException(e);
			return;
		}
		
		listDirectory(path);
	}
	
	/**
	 * Rebuilds the list for path and clears the selection. A path that does not exist or cannot be
	 * listed (listFiles returns null) falls back to external storage, then to the root "/". The
	 * path shown is the canonical form of the directory actually listed. The parent, when there is
	 * one, is handed to the adapter and added as the first row before insertSorted places the
	 * children.
	 */
	public void listDirectory(String path) {
		try {
			fileAdapter.clear();
			currentFile = null;
			
			File f = new File(path);
			if (!f.exists() || f.listFiles() == null) {
				f = Environment.getExternalStorageDirectory();
				if (!f.exists() || f.listFiles() == null) {
					f = new File("/");
				}
			}
			
			try {
				String currentPath = f.getCanonicalPath();
				pathView.setText(currentPath);
			} catch (IOException e) {
				e.printStackTrace();
			}

			File parent = f.getParentFile();
			if (parent != null) {
				fileAdapter.setParent(parent);
				fileAdapter.add(parent);
			}

			File[] files = f.listFiles();
			if(files != null) for (int i = 0; i < files.length; i++)
				insertSorted(files[i]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Places f in the adapter so the order stays: parent row, then directories by lower-cased
	 * name, then files by lower-cased name. It scans for the first position where f belongs and
	 * inserts there, or appends when none is found. A directory goes before the first file, or
	 * before the first directory whose name sorts after it. The parent row is left out of that
	 * comparison because it is f's grandparent, so it stays on top. A file is compared only
	 * against files. Example: with rows [parent, "alpha", "notes.txt"], directory "Music" skips
	 * the parent, passes "alpha", and goes in before "notes.txt" at index 2.
	 */
	private void insertSorted(File f) {
		try {
			boolean mbInsert = false;
			
			for (int i = 0; i < fileAdapter.getCount(); i++) {
				if (f.isDirectory() && fileAdapter.getItem(i).isFile()) {
					mbInsert = true;
					fileAdapter.insert(f, i);
					break;
				} else if (f.isFile() && fileAdapter.getItem(i).isFile()) {
					if (f.getName().toLowerCase(Locale.getDefault()).compareTo(fileAdapter.getItem(i).getName().toLowerCase(Locale.getDefault())) < 0) {
						mbInsert = true;
						fileAdapter.insert(f, i);
						break;
					}
				} else if (f.isDirectory() && fileAdapter.getItem(i).isDirectory()
						&& !fileAdapter.getItem(i).equals(f.getParentFile().getParentFile())) {
					if (f.getName().toLowerCase(Locale.getDefault()).compareTo(fileAdapter.getItem(i).getName().toLowerCase(Locale.getDefault())) < 0) {
						mbInsert = true;
						fileAdapter.insert(f, i);
						break;
					}
				}
			}

			if (!mbInsert) {
				fileAdapter.add(f);
			}
		} catch(Exception e) {
			logException(e);
		} 
	}
}
