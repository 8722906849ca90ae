/*
 * Lets the user enter a new phone contact and writes it to the device contacts provider in one
 * batch. The contact has a name, mobile and office numbers, email, company, position and an
 * optional photo. onCreate wires up the form and may prefill a number from the launching intent,
 * and onClick handles the cancel, save and photo taps. A picked photo arrives in onActivityResult,
 * which keeps it in selectedBitmap and, when it exceeds 1 MiB, also stores a copy in a temporary
 * file under external storage; saveContact later reloads that file at reduced size before
 * inserting the photo. The contactSaved flag, set by saveContact, tells onClick whether to clear
 * the form, finish and ask ContactSyncManager to refresh.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.resource.control.CircleImageView;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;
import kr.co.zalsania.atsmart.basic.view.ContactSyncManager;
import kr.co.zalsania.attalk.base.util.ImageUtil;

public class ContactAddView extends BaseActivity implements View.OnClickListener {
    CircleImageView photoView;
    private TextView titleText, numberTitleText, emailTitleText, orgTitleText, mobileMsgText, telephoneMsgText;
    private Button cancelButton, saveButton;
    private EditText nameEdit, mobileEdit, telephoneEdit, emailEdit, companyEdit, positionEdit;
    private TextView personMsgText;
    /**
     * Set only by the request-code-100 result and shown as the photo view's background; the photo
     * that gets saved comes from selectedBitmap instead.
     */
    private Bitmap photoBitmap = null;
    /**
     * True only after the latest saveContact call applied its batch without an exception; onClick
     * reads it right after calling saveContact.
     */
    private boolean contactSaved = false;

    /**
     * Photo picked through request code 101; saveContact inserts it as the contact photo when it
     * is non-null.
     */
    Bitmap selectedBitmap = null;
    /**
     * Bound to the main looper, so the delayed messages posted from onClick and onActivityResult
     * run on the UI thread; ContactAddHandler decides what each message id does.
     */
    public Handler handler = new ContactAddHandler(this, Looper.getMainLooper());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.contact_add_dialog);

        cancelButton = (Button) findViewById(R.id.contact_add_btncancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setTypeface(AppConfig.getFont());

        saveButton = (Button) findViewById(R.id.contact_add_save);
        saveButton.setOnClickListener(this);
        saveButton.setTypeface(AppConfig.getFont());

        photoView = (CircleImageView) findViewById(R.id.contact_add_photo);
        photoView.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.contact_add_title);
        numberTitleText = (TextView) findViewById(R.id.contact_number_title);
        emailTitleText = (TextView) findViewById(R.id.contact_email_title);
        orgTitleText = (TextView) findViewById(R.id.contact_org_title);
        mobileMsgText = (TextView) findViewById(R.id.contact_add_mobile_msg);
        telephoneMsgText = (TextView) findViewById(R.id.contact_add_telephone_msg);
        personMsgText = (TextView) findViewById(R.id.contact_add_person_msg);


        nameEdit = (EditText) findViewById(R.id.contact_add_name);
        mobileEdit = (EditText) findViewById(R.id.contact_add_mobile);
        telephoneEdit = (EditText) findViewById(R.id.contact_add_telephone);
        emailEdit = (EditText) findViewById(R.id.contact_add_email);
        companyEdit = (EditText) findViewById(R.id.contact_add_company);
        positionEdit = (EditText) findViewById(R.id.contact_add_position);

        titleText.setTypeface(AppConfig.getBoldFont());
        numberTitleText.setTypeface(AppConfig.getFont());
        emailTitleText.setTypeface(AppConfig.getFont());
        orgTitleText.setTypeface(AppConfig.getFont());
        nameEdit.setTypeface(AppConfig.getFont());
        mobileEdit.setTypeface(AppConfig.getFont());
        telephoneEdit.setTypeface(AppConfig.getFont());
        emailEdit.setTypeface(AppConfig.getFont());
        companyEdit.setTypeface(AppConfig.getFont());
        positionEdit.setTypeface(AppConfig.getFont());
        mobileMsgText.setTypeface(AppConfig.getFont());
        telephoneMsgText.setTypeface(AppConfig.getFont());
        personMsgText.setTypeface(AppConfig.getFont());

        // The optional "number" extra is tested with hasKnownPrefix in its raw form, and only the
        // text shown in the field is formatted with PhoneNumberUtils.
        if (getIntent().getStringExtra("number") != null) {
            String number = getIntent().getStringExtra("number");
            // Numbers with a known prefix go to the mobile field, others to the telephone field
            if (hasKnownPrefix(number)) {
                mobileEdit.setText(PhoneNumberUtils.formatNumber(number));
            } else {
                telephoneEdit.setText(PhoneNumberUtils.formatNumber(number));
            }
        }
    }

    /**
     * Returns true as soon as tel starts with an entry of AttachmentUtil.prefixes, and false when
     * none matches or the array is empty; tel must not be null.
     */
    private boolean hasKnownPrefix(String tel) {
        boolean result = false;
        for (int i = 0; i < AttachmentUtil.prefixes.length; i++) {
            if (tel.startsWith(AttachmentUtil.prefixes[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Asks the input method to close for each field that is attached to a window; a detached view
     * has a null window token and is skipped.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (nameEdit.getWindowToken() != null)
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        if (mobileEdit.getWindowToken() != null)
            imm.hideSoftInputFromWindow(mobileEdit.getWindowToken(), 0);
        if (telephoneEdit.getWindowToken() != null)
            imm.hideSoftInputFromWindow(telephoneEdit.getWindowToken(), 0);
        if (emailEdit.getWindowToken() != null)
            imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
        if (companyEdit.getWindowToken() != null)
            imm.hideSoftInputFromWindow(companyEdit.getWindowToken(), 0);
        if (positionEdit.getWindowToken() != null)
            imm.hideSoftInputFromWindow(positionEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Cancel clears every field and hides the keyboard, then posts message 135 after 500 ms
        // instead of finishing here, leaving the next step to the handler.
        if (v.getId() == R.id.contact_add_btncancel) {
            nameEdit.setText("");
            mobileEdit.setText("");
            telephoneEdit.setText("");
            emailEdit.setText("");
            companyEdit.setText("");
            positionEdit.setText("");
            hideKeyboard();

            handler.sendEmptyMessageDelayed(135, 500);
        } else if (v.getId() == R.id.contact_add_save) {
            // A missing name is reported first; only after that is at least one of the two numbers
            // required, so an email alone is not enough to save.
            if (nameEdit.getText().toString().equals("")) {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                TextView text = (TextView) layout.findViewById(R.id.tv);
                text.setText(getString(R.string.input_contact_name));
                text.setTypeface(AppConfig.getFont());
                Toast toast = new Toast(this);
                toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            } else if (mobileEdit.getText().toString().equals("") && telephoneEdit.getText().toString().equals("")) {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                TextView text = (TextView) layout.findViewById(R.id.tv);
                text.setText(getString(R.string.input_contact_number));
                text.setTypeface(AppConfig.getFont());
                Toast toast = new Toast(this);
                toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            } else {
                // Values are trimmed and dashes are removed from both numbers, so "02-123-4567" is
                // stored as "021234567".
                saveContact(nameEdit.getText().toString().trim(), mobileEdit.getText().toString().trim().replaceAll("-", ""), telephoneEdit.getText().toString().trim().replaceAll("-", ""), emailEdit.getText().toString().trim(), companyEdit.getText().toString().trim(), positionEdit.getText().toString().trim());
                // saveContact reports duplicates and failures through its own toasts and leaves
                // contactSaved false, so the form stays filled for the user to correct.
                if (!contactSaved) return;
                nameEdit.setText("");
                mobileEdit.setText("");
                telephoneEdit.setText("");
                emailEdit.setText("");
                companyEdit.setText("");
                positionEdit.setText("");
                hideKeyboard();
                finish();

                // The sync manager is flagged and refreshed so the contact list picks up the new
                // entry; finish only schedules closing, so these lines still run.
                ContactSyncManager.getInstance().needsRefresh = true;
                ContactSyncManager.getInstance().refresh();
            }
        } else if (v.getId() == R.id.contact_add_photo) {
            // Opens the image picker with crop extras asking for a square 500x500 JPEG returned
            // inline; onActivityResult receives it under request code 101 and handles both an
            // inline bitmap and a content URI.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 500);
            intent.putExtra("outputY", 500);
            intent.putExtra("return-data", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Rejects a name already used by an existing contact; otherwise it inserts one raw contact and
     * its data rows in a single applyBatch. The name check is an exact, case-sensitive match on
     * DISPLAY_NAME over a full scan of all contacts.
     */
    private void saveContact(String name, String mobile, String telephone, String email, String company, String position) {
        int nameTaken = 0;
        // Reset first so that a rejected or failed call never leaves a true value from an earlier
        // save.
        contactSaved = false;
        Cursor cur = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (contactName != null) {
                    if (contactName.equals(name)) {
                        nameTaken = 1;
                        break;
                    }
                }
            }
        }
        cur.close();
        if (nameTaken == 1) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text = (TextView) layout.findViewById(R.id.tv);
            text.setText(getString(R.string.favorite_exist));
            text.setTypeface(AppConfig.getFont());
            Toast toast = new Toast(this);
            toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            return;

        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Must stay at index 0, because every data row below uses withValueBackReference(..., 0)
        // to take the new raw contact id from this insert. A null account type and name leave the
        // contact without a sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        if (name != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        }

        // The caller passes trimmed EditText text, so a blank field arrives as an empty string,
        // not null; it gets no row.
        if (mobile != null && !mobile.isEmpty()) {
            // The mobile number is typed TYPE_MOBILE, while the telephone field below is stored as
            // TYPE_WORK.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }

        if (telephone != null && !telephone.isEmpty()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, telephone).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
        }

        if (email != null && !email.isEmpty()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email).withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
        }

        // Added unconditionally, so every saved contact gets an organization row, even when
        // company and position are both empty strings.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company).withValue(ContactsContract.CommonDataKinds.Organization.TITLE, position).withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());

        if (selectedBitmap != null) {
            // When the bitmap is over 1 MiB (1048576 bytes), it is replaced by a reduced decode of
            // the temporary file that onActivityResult wrote for such large picks; for example, a
            // 600x600 bitmap at 4 bytes per pixel (1,440,000 bytes) takes this path.
            if (selectedBitmap.getAllocationByteCount() > 1048576) {
                selectedBitmap = loadScaledBitmap(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AtSmart" + File.separator + "temporaryholder.jpg");
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Encoded as JPEG at quality 100, and the bytes go into a Photo row marked
            // IS_SUPER_PRIMARY so it becomes the contact's default photo.
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1).withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, bos.toByteArray()).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE).build());
        }
        try {
            // All operations are applied together; on any exception contactSaved stays false and
            // no success toast is shown.
            getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            contactSaved = true;
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text = (TextView) layout.findViewById(R.id.tv);
            text.setText(getString(R.string.input_success));
            text.setTypeface(AppConfig.getFont());
            Toast toast = new Toast(this);
            toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            logError(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request 100 only previews a picked image as the photo view's background; request 101
            // comes from the photo tap in onClick and sets selectedBitmap for saving.
            if (requestCode == 100) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri image = data.getData();
                    photoBitmap = null;
                    try {
                        photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), image);
                        // The background is set only on JELLY_BEAN and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            if ((photoView != null)) {
                                photoView.setBackground(toDrawable(photoBitmap));
                            } else if ((photoView != null))
                                photoView.setBackgroundDrawable(toDrawable(photoBitmap));
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 101) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    selectedBitmap = null;
                    Uri imageUri = data.getData();
                    logMessage("[ContactAddView] onActivityResult Image url:" + imageUri, 0);
                    if (imageUri == null) {
                        // With no URI, the cropped image came back inline in the "data" extra.
                        selectedBitmap = (Bitmap) data.getExtras().get("data");
                        if (selectedBitmap != null) {
                            logMessage("[ContactAddView] onActivityResult selected image not null Image byte size:" + selectedBitmap.getAllocationByteCount(), 0);
                            // Large inline bitmaps are also written to the temporary file, because
                            // saveContact reloads from that file rather than from memory when the
                            // bitmap exceeds 1 MiB.
                            if (selectedBitmap.getAllocationByteCount() > 1048576) {
                                ImageUtil.SaveBitmapToFileCache(selectedBitmap, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AtSmart", "temporaryholder.jpg");
                            }
                        } else {
                            logMessage("[ContactAddView] onActivityResult selected image is null", 0);
                        }
                    } else {
                        // For a URI result, the file path is read from the "_data" column;
                        // imagePath stays empty if the cursor has no row, and an empty path fails
                        // the exists check below.
                        Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
                        String imagePath = "";
                        try {
                            if (cursor.moveToNext()) {
                                imagePath = cursor.getString(cursor.getColumnIndex("_data"));

                            }
                        } finally {
                            cursor.close();
                        }
                        logMessage("[ContactAddView] onActivityResult Image path:" + imagePath, 0);

                        File image2 = new File(imagePath);
                        if (image2 != null && image2.exists()) {
                            logMessage("[ContactAddView] onActivityResult Image exists", 0);
                            selectedBitmap = BitmapFactory.decodeFile(imagePath);
                            if (selectedBitmap != null) {
                                logMessage("[ContactAddView] onActivityResult selected image not null Image byte size:" + selectedBitmap.getAllocationByteCount(), 0);
                                if (selectedBitmap.getAllocationByteCount() > 1048576) {
                                    // The original file is copied byte for byte to the temporary
                                    // file, so saveContact can reload it the same way.
                                    copyImageToTemp(imagePath);
                                }
                            } else {
                                logMessage("[ContactAddView] onActivityResult selected image is null", 0);
                            }
                        } else {
                            logMessage("[ContactAddView] onActivityResult Image path null", 0);
                        }
                    }
                    // Posted after 1.5 s whichever branch ran, even when no bitmap could be
                    // loaded.
                    handler.sendEmptyMessageDelayed(54, 1500);
                }
            }
        } catch (Exception e) {
            // Any exception from either branch, such as a null extras bundle or cursor, is only
            // logged through logError.
            logError(e);
        }
    }


    /**
     * Wraps the bitmap with this activity's resources so the drawable is scaled for the screen
     * density.
     */
    public Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(this.getResources(), bitmap);
    }


    @Override
    public void logError(Throwable e) {
        Log.e("AtSmart", "[ContactAddView] " + e.getMessage());
    }

    /**
     * Decodes the file at half width and height (inSampleSize 2); if the result still encodes to
     * more than 1 MiB as JPEG and is taller than 200 px, it is resized to a height of 200 with the
     * aspect ratio kept. It returns null when the file cannot be opened or decoded. For example, a
     * 4000x3000 file decodes to 2000x1500; if its JPEG exceeds 1 MiB, wscale = 2000/1500 ≈ 1.333,
     * which gives 266x200.
     */
    public static Bitmap loadScaledBitmap(String path) {
        Bitmap srcBitmap = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            srcBitmap = BitmapFactory.decodeStream(in, null, options);

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }

        if (srcBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] photo = baos.toByteArray();
            if (photo.length > 1048576) {
                int height = srcBitmap.getHeight();
                // Only taller images are scaled down to a height of 200
                if (height > 200) {
                    float wscale = (float) srcBitmap.getWidth() / (float) height;
                    // The int cast truncates, so 266.67 becomes 266.
                    int newWidth = (int) ((float) 200 * wscale);
                    srcBitmap = Bitmap.createScaledBitmap(srcBitmap, newWidth, 200, false);
                }
            }
        }

        return srcBitmap;
    }

    /**
     * Copies src to the fixed temporary file under AtSmart in external storage, creating the
     * folder first if it is missing. With append false, any earlier copy is overwritten. Errors
     * are logged, and both streams are closed in finally either way.
     */
    private void copyImageToTemp(String src) {
        logMessage("[ContactAddView] fileCopy start", 0);
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AtSmart");
        if (!f.exists()) {
            f.mkdirs();
        }
        FileInputStream inputstream = null;
        FileOutputStream outstream = null;
        try {
            inputstream = new FileInputStream(src);
            outstream = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AtSmart" + File.separator + "temporaryholder.jpg", false);
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of file; a return of 0 writes nothing and the loop reads
            // again.
            while ((len = inputstream.read(buf, 0, buf.length)) >= 0) {
                outstream.write(buf, 0, len);
            }
            outstream.flush();

        } catch (Exception e1) {
            logError(e1);

        } finally {
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (Exception ignored) {
                }
            }
            if (outstream != null) {
                try {
                    outstream.close();
                } catch (Exception ignored) {
                }
            }
        }
        logMessage("[ContactAddView] fileCopy End", 0);
    }
}
