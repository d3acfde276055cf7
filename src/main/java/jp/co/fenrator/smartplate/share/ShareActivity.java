/*
 * Sends shared content on to the login screen: in onResume, unless fromHistoryCheck() returns
 * true, it calls finishBroadcast(), starts LoginActivity with the result of checkShare() under the
 * extra "SHARE_URL", then finishes itself with no transition animation. checkShare only reads
 * EXTRA_TEXT of an ACTION_SEND intent and reduces it to the last http or https URL it contains.
 */
package jp.co.fenrator.smartplate.share;

import android.content.Intent;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.init.LoginActivity;

public class ShareActivity extends BaseActivity {

    /* (非 Javadoc)
     * @see jp.co.fenrator.smartplate.BaseActivity#onResume()
     */
    @Override
    public void onResume(){
        super.onResume();
        // When fromHistoryCheck() returns true, onResume stops here, so no LoginActivity is
        // started and this activity stays open.
        if (fromHistoryCheck()){
            return;
        }
        finishBroadcast();
        Intent nextIntent = new Intent(this, LoginActivity.class);
        // The extra is never null: checkShare returns "" for any other action, for missing extras
        // or for missing text.
        nextIntent.putExtra("SHARE_URL", checkShare());
        startActivity(nextIntent);
        finish();
        // Passing 0 for both animations after finish() removes the exit and enter transitions.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** シェアされたデータを確認する */
    private String checkShare(){
        // 共有されたものを受け取る
        String action = getIntent().getAction();
        String text = "";
        if (Intent.ACTION_SEND.equals(action)) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                CharSequence subject = extras.getCharSequence(Intent.EXTRA_TEXT);
                extras.getCharSequence(Intent.EXTRA_STREAM);
                if(subject != null){
                    text = subject.toString();
                }

                // URL形式のテキストかどうかチェック
                Pattern p = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+",
                        Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(text);
                while(m.find()){
                    // 最後に見つかったURLを残す
                    text = m.group();
                }
            }
        }
        return text;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    public void onUserLeaveHint() {
        // 他アプリへの遷移時にActivityを終了
        if (!isFinishing()){
            // Guarded by isFinishing() so an activity already closing from onResume is not
            // finished twice.
            finish();
        }
    }
}
