package jp.co.fenrator.smartplate.base.model;

import java.util.List;

//- new_user_cks	Array			新規ユーザー数
//- repeat_user_cks	Array			リピートユーザー数-
//- unique_user_cks	Array			ユニークユーザー数（新規＋リピート）
//- 該当データが無い場合は各Arrayに[]が返ってくる
//- 当日その条件（新規/リピート/ユニーク）に該当するクッキー値が一つの場合は各Arrayに以下のように該当のクッキー値が入る（JSON parseの場合は自動的にエスケープされて表示される）
//"new_user_cks": [
//     "<cookie>_pro"
//]

public class AnalyticsUserCookieData {

    public StatusData status;

    public UserCookies analytics;

    /**
     * Each list is empty, not absent, when there is no data, per the notes above.
     */
    public class UserCookies {
        public List<String> new_user_cks;
        public List<String> repeat_user_cks;
        public List<String> unique_user_cks;
    }
}
