/*
 * Lets the user fill in an email destination (To, Cc, Bcc, subject, body), turns it into a mailto
 * URI and returns that to the calling activity as its result. The fields are prefilled from an
 * AddContentTempData passed in the launching intent, and the same object is updated and sent back,
 * so the caller can reopen the form with the earlier input. An address field can be filled from
 * the contacts app: a search button records the target field in editing, the pick comes back
 * through onActivityResult, and the contact's addresses are applied directly or offered in a
 * dialog. NFC reads left in TempData are handled on resume.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;

public class MailActivity extends BaseCustomActivity implements View.OnClickListener{
//メール
    private EditText mailToEt;
    private EditText mailCcEt;
    private EditText mailBccEt;
    private EditText mailSubjectEt;
    private EditText bodyEt;
    private String uri;
    
    /**
     * View id of the address field that a contact pick should fill. onClick sets it before the
     * picker starts, and setAddress reads it when the result arrives.
     */
    private int editing;
    /**
     * Addresses of the last picked contact, kept as a field so the dialog's click listener can
     * index into it by the chosen position.
     */
    private String[] _Addsesses;
    /**
     * Last path segment of the picked contact URI, set in _getDisplayName; _getAddress uses it as
     * a query argument, so the name lookup must run first.
     */
    private String _contactId;
    
    /**
     * Request code that marks contact-picker results in onActivityResult; all three search buttons
     * share it.
     */
    private final int PICK_CONTACT_FROM_ADDRESS = 4321;

    private int imageResourceId = R.drawable.content_def;
    private int imageId = 10;
    /**
     * getIntentInfo replaces this default with the intent's serialized copy whenever extras exist.
     * That copy is null if the key is absent, which is why findViews and convertMail check for
     * null.
     */
    private AddContentTempData addContentTempData = new AddContentTempData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startUp();
        setPending();
        setContentView(R.layout.extra_mail);
        // Must run before findViews, because findViews copies the saved data into the text fields.
        getIntentInfo();
        findViews();
        setBroadcast();
        SmartPlateApp.sendGAScreen(this, this.getString(R.string.screen_bookmark_add_mail));
    }

    private void getIntentInfo(){
        if(getIntent().getExtras() != null){
            addContentTempData
                    = (AddContentTempData)getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
        }
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // When fromHistoryCheck returns true, the rest of resume handling is skipped, including
        // NFC foreground dispatch and the pending-read check.
        if(fromHistoryCheck()){
            return;
        }
        if(mNfcAdapter != null){
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        final String nfcData = TempData.readData;
        final String nfcUid  = TempData.readUid;
        // Both the data and the uid must be non-blank. They are cleared before showPlateDetail so
        // the same read is handled only once.
        if(!TextUtil.stringIsNullOrBlank(nfcData) && !TextUtil.stringIsNullOrBlank(nfcUid)){
            TempData.readData = "";
            TempData.readUid  = "";
            showPlateDetail(nfcData, nfcUid);
        }        
    }
    
    private void findViews(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressAndResultLay = (LinearLayout)this.findViewById(
                R.id.progress_and_result_lay);
        bodyEt = (EditText)this.findViewById(R.id.mail_body_et);
        mailToEt = (EditText)this.findViewById(R.id.mail_to_et);
        mailCcEt = (EditText)this.findViewById(R.id.mail_cc_et);
        mailBccEt = (EditText)this.findViewById(R.id.mail_bcc_et);
        mailSubjectEt = (EditText)this.findViewById(R.id.mail_subject_et);
        this.findViewById(R.id.address_search_iv).setOnClickListener(this);
        this.findViewById(R.id.address_search2_iv).setOnClickListener(this);
        this.findViewById(R.id.address_search3_iv).setOnClickListener(this);
        ((ImageView)this.findViewById(R.id.extra_iv)).setImageResource(this.imageResourceId);

        ButtonRectangle nextButton = (ButtonRectangle)this.findViewById(R.id.next_bt);
        nextButton.setRippleSpeed(100);
        nextButton.setOnClickListener(this);

        if(addContentTempData != null){
            mailToEt.setText(addContentTempData.mailTo);
            mailCcEt.setText(addContentTempData.mailCc);
            mailBccEt.setText(addContentTempData.mailBcc);
            mailSubjectEt.setText(addContentTempData.mailSub);
            bodyEt.setText(addContentTempData.mailBody);
        }
    }
    
    @Override
    public void onClick(View v){
    	switch(v.getId()){
    	case R.id.next_bt:
    	   // The result is returned and the screen finished only when convertMail accepts the
    	   // input; otherwise the form stays open after the toast.
    	   if(convertMail()){
    	       returnData();
    	   }
    		break;    		
    	case R.id.address_search_iv:
    	    // Each search button first records which field it fills, then starts the same picker
    	    // request.
    	    editing = R.id.mail_to_et;
            callSearch(PICK_CONTACT_FROM_ADDRESS);
            break;
    	case R.id.address_search2_iv:
    	    editing = R.id.mail_cc_et;
            callSearch(PICK_CONTACT_FROM_ADDRESS);
            break;
    	case R.id.address_search3_iv:
    	    editing = R.id.mail_bcc_et;
            callSearch(PICK_CONTACT_FROM_ADDRESS);
            break;
    	}    	
    } 
    
    /**
     * Replaces every line feed with the percent-encoded CR LF pair, so "a\nb" becomes "a%0d%0ab".
     */
    private String kaigyoConverter(String text){
        return text.replaceAll("\n", "%0d%0a");    
    }
    
    /**
     * Rebuilds uri from the fields and saves them into addContentTempData. It returns false with a
     * toast when To is blank, leaving uri empty. isAppended picks "?" for the first parameter and
     * "&" after it. Example: to "a@x", bcc "b@x", subject "Hi there" gives
     * "mailto:a@x?bcc=b@x&subject=Hi%20there".
     */
    private boolean convertMail(){
        uri = "";
        final String to = TextUtil.getEditTextToString(mailToEt);
        final String cc = TextUtil.getEditTextToString(mailCcEt);
        final String bcc = TextUtil.getEditTextToString(mailBccEt);
        final String subject = TextUtil.getEditTextToString(mailSubjectEt);
        final String body = TextUtil.getEditTextToString(bodyEt);

        if(TextUtil.stringIsNullOrBlank(to)){
            showToast(R.string.extra_mail_msg);
            return false;
        }        

        uri = "mailto:" + to;

        boolean isAppended = false;
        if(!TextUtil.stringIsNullOrBlank(cc)){
            uri = uri + "?";
            uri = uri + "cc=" + cc;
            isAppended = true;
        }
        if(!TextUtil.stringIsNullOrBlank(bcc)){
            if(isAppended == false){
                uri = uri + "?";
            }else{
                uri = uri + "&";
            }
            uri = uri + "bcc=" + bcc;
            isAppended = true;
        }
        if(!TextUtil.stringIsNullOrBlank(subject)){
            if(isAppended == false){
                uri = uri + "?";
            }else{
                uri = uri + "&";
            }
            uri = uri + "subject=" + Uri.encode(subject);
            isAppended = true;
        }
        // Passing "\n" as an allowed character keeps newlines raw through Uri.encode, so
        // kaigyoConverter can turn them into %0d%0a afterwards. Converting before encoding would
        // get the new % signs encoded again as %25.
        if(!TextUtil.stringIsNullOrBlank(body)){
            if(isAppended == false){
                uri = uri + "?";
            }else{
                uri = uri + "&";
            }
            // Only the body has its newlines converted. The subject and body are percent-encoded;
            // the addresses go into the URI exactly as typed.
            uri = uri + "body=" + kaigyoConverter(Uri.encode(body, "\n"));
        }

        // A null here means the intent carried extras without this key; a fresh object is created
        // so the fields can still be saved.
        if(addContentTempData == null){
           addContentTempData = new AddContentTempData();
        }
        addContentTempData.mailTo = to;
        addContentTempData.mailCc = cc;
        addContentTempData.mailBcc = bcc;
        addContentTempData.mailSub = subject;
        addContentTempData.mailBody = body;

        return true;
    }
    
    /**
     * Puts the built URI, the image resource id, the image id and the updated form data into the
     * result bundle, then finishes with RESULT_OK.
     */
    private void returnData(){
        final Intent intent = new Intent();
        Bundle bdl = new Bundle();
        bdl.putString("URL", uri);
        bdl.putInt("IMAGE_RES_ID", imageResourceId);
        bdl.putInt("IMAGE_ID", imageId);
        bdl.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);
        intent.putExtras(bdl);
        this.setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * The contact picker starts only when READ_CONTACTS is granted; on refusal nothing further
     * happens.
     */
    private void callSearch(final int requestCode){
        checkPermission(Manifest.permission.READ_CONTACTS, new BaseActivity.PermissionListener() {
            @Override
            public void permissionResult(final boolean result) {
                if (result) {
                    final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, requestCode);
                }
            }
        });
    }
    

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this request code, with RESULT_OK and non-null data, are handled. The
        // display name is looked up first because that lookup also sets _contactId for the address
        // query. Several addresses open a choice dialog, exactly one is applied directly, and any
        // exception in this step clears the target field.
        if (requestCode == PICK_CONTACT_FROM_ADDRESS && resultCode == RESULT_OK && data != null) {
            final String name = _getDisplayName(data.getData());
            this._Addsesses = _getAddress(name);
            try {
                if (this._Addsesses.length > 1) {
                    _createAdderssSelectAlertDialog(name, this._Addsesses);
                } else if (this._Addsesses.length == 1) {
                    setAddress(this._Addsesses[0]);
                }
            } catch (final Exception e) {
                setAddress("");
            }
        }
    }

    /**
     * Queries email rows whose display name and contact id both match the pick. The array is sized
     * to the row count and each address is stored at its cursor position.
     */
    private String[] _getAddress(final String name) {
        final Cursor cursor = getContentResolver()
                .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + "=? AND "
                                + ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                        new String[] {name, _contactId},
                        null);
        cursor.moveToFirst();
        String[] Address = new String[cursor.getCount()];
        do {
                final int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                try {
                    final String email = cursor.getString(columnIndex);
                    Address[cursor.getPosition()] = email;
                } catch (final CursorIndexOutOfBoundsException e) {
                    Address = null;
                }
        } while (cursor.moveToNext());
        cursor.close();
        return Address;
    }

    /**
     * Reads DISPLAY_NAME from the first row of the contact URI and records the contact id. For a
     * null URI it returns null and leaves _contactId unchanged.
     */
    private String _getDisplayName(final Uri contactUri) {
        String name = null;
        if (contactUri != null) {
            final Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            _contactId = contactUri.getLastPathSegment();
            cursor.close();
        }
        return name;
    }

    /**
     * Lists the addresses under the contact's name as the title. The chosen index is looked up in
     * _Addsesses, which holds the same array that is shown.
     */
    private void _createAdderssSelectAlertDialog(final String title, final String[] Address) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(Address, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                setAddress(_Addsesses[which]);
            }
        });
        builder.create().show();
    }

    /**
     * Fills whichever field editing names. If editing matches none of the three ids, nothing is
     * changed.
     */
    private void setAddress(final String address) {
        switch (this.editing) {
        case R.id.mail_to_et:
            mailToEt.setText(address);
            break;
        case R.id.mail_cc_et:
        	mailCcEt.setText(address);
            break;
        case R.id.mail_bcc_et:
        	mailBccEt.setText(address);
            break;
        }
    }

    /**
     * The Up button finishes without setting a result. Every item, handled or not, is reported as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }

    /**
     * No menu is inflated, but returning true still lets the options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }
}
