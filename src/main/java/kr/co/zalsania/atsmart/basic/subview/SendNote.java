/*
 * Shows a popup for writing a note to recipients handed over in the launching intent as
 * comma-separated ids and names. onCreate binds the views, reads both extras and shows the
 * recipient count and names. onClick routes each button, and sendNote builds one NoteSendTask per
 * id with the same sender, title and content. It then shows a custom toast and clears the fields.
 * The add-file and add-user buttons have empty branches and do nothing.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.util.NoteSendTask;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class SendNote extends BaseActivity implements OnClickListener {
	private TextView userListView;
	private TextView fileListView;
	private TextView countLabel;
	private EditText titleInput;
	private EditText contentInput;
	private String userIds;
	private String userNames;
	private ImageButton closeButton;
	private ImageButton addFileButton;
	private ImageButton addUserButton;
	private Button sendButton;
	private Button cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A transparent window background lets the popup layout draw over the screen behind it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.sub_note_popup);
		countLabel = (TextView) findViewById(R.id.note_count);
		userListView = (TextView) findViewById(R.id.note_userlist);
		titleInput = (EditText) findViewById(R.id.note_title);
		contentInput = (EditText) findViewById(R.id.note_content);
		closeButton = (ImageButton) findViewById(R.id.note_close);
		closeButton.setOnClickListener(this);
		addFileButton = (ImageButton) findViewById(R.id.note_addfile);
		addFileButton.setOnClickListener(this);
		addUserButton = (ImageButton) findViewById(R.id.note_adduser);
		addUserButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.note_send);
		sendButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.note_cancel);
		cancelButton.setOnClickListener(this);
		fileListView = (TextView) findViewById(R.id.note_filelist);

		// Ids and names are separate extras, so the shown count comes from names while sending
		// iterates ids. A missing USERNAME extra leaves userNames null and the split below throws.
		userIds = getIntent().getStringExtra("USERID");
		userNames = getIntent().getStringExtra("USERNAME");
		String[] selectedUserName = userNames.split(",");
		// For "Kim,Lee" the count is 2, giving note_counttitle + "2" + people + ")". split drops
		// trailing empty parts, so "Kim," also counts 1.
		countLabel.setText(getString(R.string.note_counttitle) + selectedUserName.length + getString(R.string.people) + ")");
		userListView.setText(userNames);
	}

	@Override
	public void onClick(View view) {
		// Buttons are matched by identity against the stored fields, so each must be one of these
		// instances.
		if (view == closeButton) {
			hideKeyboard();
			finish();
		} else if (view == addFileButton) {
		} else if (view == addUserButton) {
		} else if (view == sendButton) {
			sendNote();
		} else if (view == cancelButton) {
			hideKeyboard();
			finish();
		}
	}

	private void sendNote() {
		// Only exactly empty content is rejected, silently; whitespace-only text passes here and
		// is sent trimmed to empty.
		if (contentInput.getText().toString().equals("")) {
			return;
		}

		try {
			// one note per comma-separated receiver id
			String[] userId = userIds.split(",");
			// Ids "a,b" create two tasks. An exception on any one stops the rest and returns
			// before the toast and field reset.
			for (int i = 0; i < userId.length; i++) {
				new NoteSendTask(getApplicationContext(), userId[i], AppConfig.getSenderId(), AppConfig.getSenderName(), titleInput.getText().toString().trim(), contentInput.getText().toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		LayoutInflater inflater = getLayoutInflater();
		View toastLayout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
		TextView viewText = (TextView) toastLayout.findViewById(R.id.tv);
		viewText.setText(getString(R.string.send));
		viewText.setTypeface(AppConfig.getFont());
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastLayout);
		toast.show();

		// Recipients stay, so another note can be sent to the same list.
		titleInput.setText("");
		contentInput.setText("");
	}

	private void hideKeyboard() {
		// Each field is checked separately; if neither has focus, no keyboard call is made.
		if (titleInput.isFocused()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
		}

		if (contentInput.isFocused()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
		}
	}
}
