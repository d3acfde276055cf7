/*
 * Uncaught-exception handler that writes the crashing throwable's stack trace to the app-private
 * file BugReport and then ends the process. The file is opened in MODE_PRIVATE, so each crash
 * replaces the previous report; if it cannot be opened, the trace of that failure goes to standard
 * error instead.
 */
package jp.co.fenrator.smartplate;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class ErrorThread
implements Thread.UncaughtExceptionHandler {

    /** コンテキスト   */
    private Context sContext = null;

    /** 例外発生時の出力ファイル名   */
    private final String BUG_FILE = "BugReport";

    private final Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public ErrorThread(Context context) {
        sContext = context;
    }

    /**
     * エラー処理メソッド(ファンクタ定義)
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {

        PrintWriter err = null;
        try {
            err = new PrintWriter(sContext.openFileOutput(BUG_FILE, Context.MODE_PRIVATE));
            e.printStackTrace(err);
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } finally {
            if (err != null) {
                err.close();
            }
        }

        // プロセスを終了する
        System.exit(0);
    }
}
