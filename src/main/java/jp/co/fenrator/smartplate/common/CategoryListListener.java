package jp.co.fenrator.smartplate.common;

import java.util.EventListener;

import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;

/**
 * <p>
 * カテゴリリストアダプタのリスナーIF
 * </p>
 */
public interface CategoryListListener extends EventListener {

    /*
     * カテゴリ変更用メソッド
     * 
     * @param cpcd 共通クラス
     */
    void labelEdit(ContentPlateCommonData cpcd);

    /*
     * カテゴリ削除用メソッド
     * 
     * @param cpcd 共通クラス
     */
    void labelDelete(ContentPlateCommonData cpcd);
}
