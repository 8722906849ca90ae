package kr.co.zalsania.attalk.base.control.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.R;

/**
 * Lets the user walk the device's folders and returns the chosen file's canonical path as the
 * "PATH" extra with RESULT_OK; closing returns no result. The current generation's form of
 * atsmart's view.FileBrowser, over FileBrowserAdapter.
 */
public class FileBrowser extends MessengerActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "FileBrowser";

	public int resourceFolderIcon = R.drawable.ic_message_file_folder;
	public int resourceImage = R.drawable.ic_message_file_img;
	public int resourceVideoIcon = R.drawable.ic_message_file_movie;
	public int resourceAudioIcon = R.drawable.ic_message_file_audio;
	public int resourceTextIcon = R.drawable.ic_message_file_text;
	public int resourceWordIcon = R.drawable.ic_message_file_word;
	public int resourceExcelIcon = R.drawable.ic_message_file_exel;
	public int resourcePowerpointIcon = R.drawable.ic_message_file_ppt;
	public int resourcePdfIcon = R.drawable.ic_message_file_pdf;
	public int resourceHangleIcon = R.drawable.ic_message_file_han;
	public int resourceFileIcon = R.drawable.ic_message_file_file;

	private TextView pathView;
	private ImageView okButton;
	private ImageView closeButton;
	private FileBrowserAdapter fileAdapter;
	private File currentFile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);

		pathView = (TextView) findViewById(R.id.file_browser_path);
		closeButton = (ImageView) findViewById(R.id.file_browser_svg_close);
		closeButton.setOnClickListener(this);
		okButton = (ImageView) findViewById(R.id.file_browser_svg_ok);
		okButton.setOnClickListener(this);

		fileAdapter = new FileBrowserAdapter(this);
		ListView fileList = (ListView) findViewById(R.id.file_browser_list);
		fileList.setAdapter(fileAdapter);
		fileList.setOnItemClickListener(this);

		listDirectory(Environment.getExternalStorageDirectory().getPath());
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();
		} else if (v == okButton && currentFile != null) {
			try {
				Intent intent = new Intent();
				intent.putExtra("PATH", currentFile.getCanonicalPath());
				setResult(RESULT_OK, intent);
				finish();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.choiceRunFile), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public String getStatusColor() {
		return "#FFFFFFFF";
	}

	@Override
	public boolean isStatusBarTextWhite() {
		return false;
	}

	/**
	 * A folder (the ".." row too) is opened; a file is selected, unless it is empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
		File f = fileAdapter.getItem(position);
		if (f.isDirectory()) {
			try {
				listDirectory(f.getCanonicalPath());
			} catch (Exception e) {
				Log.e(TAG, "onItemClick", e);
			}
		} else if (f.length() > 0) {
			currentFile = f;
			fileAdapter.setSelectedPosition(position);
		} else {
			Toast.makeText(this, getString(R.string.file_corrupted_msg), Toast.LENGTH_SHORT).show();
			currentFile = null;
			fileAdapter.setSelectedPosition(-1);
		}
	}

	/**
	 * Shows the contents of path, with a ".." row first unless it is the root, then folders and
	 * files, each by name ignoring case. A path that can't be listed falls back to the external
	 * storage, then to "/".
	 */
	public void listDirectory(String path) {
		fileAdapter.clear();
		fileAdapter.setSelectedPosition(-1);
		currentFile = null;

		File f = new File(path);
		if (!f.exists() || f.listFiles() == null) {
			f = Environment.getExternalStorageDirectory();
			if (!f.exists() || f.listFiles() == null) {
				f = new File("/");
			}
		}
		pathView.setText(f.getAbsolutePath());

		File parent = f.getParentFile();
		if (parent != null) {
			fileAdapter.setParentFile(parent);
			fileAdapter.add(parent);
		}
		File[] files = f.listFiles();
		if (files != null) {
			for (File file : files) {
				insertSorted(file, parent != null ? 1 : 0);
			}
		}
	}

	private void insertSorted(File f, int first) {
		String name = f.getName().toLowerCase(Locale.getDefault());
		for (int i = first; i < fileAdapter.getCount(); i++) {
			File item = fileAdapter.getItem(i);
			if (f.isDirectory() && item.isFile()
					|| f.isDirectory() == item.isDirectory() && name.compareTo(item.getName().toLowerCase(Locale.getDefault())) < 0) {
				fileAdapter.insert(f, i);
				return;
			}
		}
		fileAdapter.add(f);
	}
}
