package jp.co.fenrator.smartplate.common;

/**
 * ログ出力に関する実装
 *
 */
public class MAAMLog {

    /**
    * ログ出力
    *
    * @param debugFlg  True  デバッグログ出力可能<br>
    *                  False デバッグログ出力不可能
    *
    * @param msg       ログ出力内容
    */
    public static void print( boolean debugFlg, Object msg )
    {
        // Output goes only to standard out, and a null message prints nothing.
        if ( debugFlg )
        {
            try
            {
            	if(msg != null)
            	{
            		System.out.println( "\n" + msg );
            	}
            }
            catch (Exception e)
            {
            }
        }
    }

}
