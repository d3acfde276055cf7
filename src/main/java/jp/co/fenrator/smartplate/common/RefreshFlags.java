/*
 * Holds process-wide boolean flags as static fields, so any code in the process can set or read
 * them without an instance. Each flag starts false when the class loads and keeps its value until
 * assigned again. allReset, the only method, sets most of them back to false in one call, and the
 * flags it skips keep their values across it.
 */
package jp.co.fenrator.smartplate.common;

public class RefreshFlags {
    /**
     * Of these four, allReset clears only forceTop and contentSaved.
     */
    public static boolean releaseFunction;  // リリース後機能使用
    public static boolean forceTop;  // 強制的にタブの最上位画面へ
    public static boolean forceFinish;  // 強制的にApp終了
    public static boolean contentSaved;  // content/plate save

    /**
     * allReset clears every bookmark flag except actionBookmarkDelete.
     */
    public static boolean categoryList;  // カテゴリリスト（ホーム画面）
    public static boolean bookmarkList;   // ブックマークリスト（ホーム画面）
    public static boolean bookmarkAllList;  // すべてタブのブックマークリスト（スレート管理画面）
    public static boolean bookmarkDetail;  // ステータス詳細
    public static boolean bookmarkAddConfirm;
    public static boolean bookmarkAddTop;
    public static boolean bookmarkEditTop;
    public static boolean bookmarkAddSelectTop;
    public static boolean bookmarkAddDevicesTop;
    public static boolean bookmarkAddTilesTop;
    public static boolean bookmarkAddRandomTop;
    public static boolean bookmarkAddRotationTop;
    public static boolean bookmarkAddLanguageTop;
    public static boolean bookmarkAddLuckyDrawTop;
    public static boolean bookmarkAddMultiContentsTop;
    public static boolean bookmarkAddMyProfileTop;
    public static boolean bookmarkAddAppsTop;
    public static boolean bookmarkAddProgrammableTop;
    public static boolean bookmarkAddTimeTop;
    public static boolean bookmarkAddWeekTop;
    public static boolean bookmarkAddMediaTop;
    public static boolean bookmarkAddOwnerTop;
    public static boolean actionBookmarkDelete;

    /**
     * All three plate flags are cleared by allReset.
     */
    public static boolean tagList;  // プレートリスト（ホーム画面）
    public static boolean tagInvisibleList;  // プレート画面
    public static boolean tagDetail;  // プレート詳細

    /**
     * allReset clears share but leaves homeTop unchanged.
     */
    public static boolean homeTop;
    public static boolean share;

    /**
     * All eight analytics flags are cleared by allReset.
     */
    public static boolean analyticsTop;
    public static boolean analyticsRealTime;
    public static boolean analyticsIndividual;
    public static boolean analyticsContentsTop;
    public static boolean analyticsDetail;
    public static boolean analyticsDaily;
    public static boolean analyticsHourly;
    public static boolean analyticsMinutely;

    /**
     * allReset touches none of these three.
     */
    public static boolean contentList;  // コンテンツ画面
    public static boolean contentDetail;  // コンテンツ詳細
    public static boolean actionPlateDelete;

    /**
     * Also left unchanged by allReset.
     */
    public static boolean relationImageUploaded;

    /**
     * Clears flags one assignment at a time, so a newly added flag is reset only if it is also
     * written here.
     */
    public static void allReset() {
        RefreshFlags.categoryList = false;
        RefreshFlags.bookmarkAllList = false;
        RefreshFlags.bookmarkList = false;
        RefreshFlags.bookmarkDetail = false;
        RefreshFlags.bookmarkAddConfirm = false;
        RefreshFlags.bookmarkAddTop = false;
        RefreshFlags.bookmarkEditTop = false;
        RefreshFlags.bookmarkAddSelectTop = false;
        RefreshFlags.bookmarkAddDevicesTop = false;
        RefreshFlags.bookmarkAddTilesTop = false;
        RefreshFlags.tagList = false;
        RefreshFlags.tagInvisibleList = false;
        RefreshFlags.tagDetail = false;

        RefreshFlags.share = false;
        RefreshFlags.analyticsTop = false;
        RefreshFlags.analyticsRealTime = false;
        RefreshFlags.analyticsIndividual = false;
        RefreshFlags.analyticsContentsTop = false;
        RefreshFlags.analyticsDetail = false;
        RefreshFlags.analyticsDaily = false;
        RefreshFlags.analyticsHourly = false;
        RefreshFlags.analyticsMinutely = false;

        RefreshFlags.bookmarkAddRandomTop = false;
        RefreshFlags.bookmarkAddRotationTop = false;
        RefreshFlags.bookmarkAddLanguageTop = false;
        RefreshFlags.bookmarkAddLuckyDrawTop = false;
        RefreshFlags.bookmarkAddMultiContentsTop = false;
        RefreshFlags.bookmarkAddMyProfileTop = false;
        RefreshFlags.bookmarkAddAppsTop = false;
        RefreshFlags.bookmarkAddProgrammableTop = false;
        RefreshFlags.bookmarkAddMediaTop = false;
        RefreshFlags.bookmarkAddTimeTop = false;
        RefreshFlags.bookmarkAddWeekTop = false;
        RefreshFlags.bookmarkAddOwnerTop = false;

        RefreshFlags.forceTop = false;
        RefreshFlags.contentSaved = false;
    }

}
