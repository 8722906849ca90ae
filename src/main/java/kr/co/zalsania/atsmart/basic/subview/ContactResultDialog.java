/*
 * Shows contact search results in a transparent, title-less activity. onCreate copies the intent's
 * serializable "result" list into a typed ContactItem list and records the length of the "findStr"
 * extra. onResume builds a ContactListAdapter over that list and attaches an item click listener,
 * and the cancel button closes the activity.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.model.ContactItem;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class ContactResultDialog extends BaseActivity implements View.OnClickListener {
    private Button cancelButton;
    private ListView resultList;
    private TextView titleText;
    private ArrayList<ContactItem> results;
    int searchLength = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.contact_result_dialog);

        resultList = (ListView) findViewById(R.id.lv_contact_resultlist);
        results = new ArrayList<>();
        // Both "result" and "findStr" are required, since a missing extra makes the size() or
        // length() call throw; each element is cast to ContactItem.
        ArrayList r = (ArrayList) getIntent().getSerializableExtra("result");

        for (int i = 0; i < r.size(); i++) {
            results.add((ContactItem) r.get(i));
        }

        titleText = (TextView) findViewById(R.id.contact_result_title);
        titleText.setTypeface(AppConfig.getBoldFont());
        cancelButton = (Button) findViewById(R.id.contact_result_btnCancel);
        cancelButton.setTypeface(AppConfig.getFont());
        cancelButton.setOnClickListener(this);
        searchLength = getIntent().getStringExtra("findStr").length();
        Log.d("AtSmart", "[ContactResultDialog] onCreate findStr lengtn :" + searchLength);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter and listener are created on every resume, so the list is rebuilt each time
        // the activity returns to the foreground.
        ContactListAdapter adapter = new ContactListAdapter(this, this, R.layout.layout_contact_findlist, results);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new ContactItemClickListener(this));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.contact_result_btnCancel) {
            finish();
        }
    }
}
