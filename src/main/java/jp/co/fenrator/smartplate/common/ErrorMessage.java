/*
 * Turns an error code into a localized message read through the given Context. The int overload
 * runs the code through three switch statements in turn; a match sets a string resource ID, and
 * error_unknown is used when nothing matched. The String overload checks only
 * ERROR_ID_IS_NOT_EXIST and otherwise also returns error_unknown.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;

import jp.co.fenrator.smartplate.R;

public class ErrorMessage {

    /**
     * エラーメッセージを取得します。
     *
     * @param context Context
     * @param errorCode エラーコード
     * @return エラーメッセージ
     */
    public static String get(Context context, int errorCode) {
        // Zero means no match yet; generated Android resource IDs are never zero, so the final
        // check can tell a mapped code from an unmapped one.
        int errorTextResource = 0;
        switch (errorCode) {

            /**
             * SignUpErrorCode
             */

            case ErrorCode.API_SIGN_UP_NO_UUID:
                errorTextResource = R.string.error_sign_up_1;
                break;

            case ErrorCode.API_SIGN_UP_NO_LOCALE:
                errorTextResource = R.string.error_sign_up_2;
                break;

            case ErrorCode.API_SIGN_UP_NO_APP:
                errorTextResource = R.string.error_sign_up_3;
                break;

            case ErrorCode.API_SIGN_UP_NO_USER_ID:
                errorTextResource = R.string.error_sign_up_4;
                break;

            case ErrorCode.API_SIGN_UP_NO_PASSWORD:
                errorTextResource = R.string.error_sign_up_5;
                break;

            case ErrorCode.API_SIGN_UP_ALREADY_REGISTED:
                errorTextResource = R.string.error_sign_up_6;
                break;

            /**
             * 認証
             */

            case ErrorCode.API_CHANGE_PASSWORD_NOT_FOUND_DEVICE_ID:
            case ErrorCode.API_CHANGE_PASSWORD_NOT_FOUND_LOCALE:
            case ErrorCode.API_CHANGE_PASSWORD_NOT_FOUND_APPLICATION_KIND:
            case ErrorCode.API_CHANGE_PASSWORD_NOT_FOUND_TOKEN:
            case ErrorCode.API_CHANGE_PASSWORD_NOT_FOUND_PASSWORD:
            case ErrorCode.API_CHANGE_PASSWORD_NOT_FOUND_CONFIRM_PASSWORD:
            case ErrorCode.API_CHANGE_PASSWORD_NOT_FOUND_OLD_PASSWORD:
            case ErrorCode.API_CHANGE_PASSWORD_NOT_LOGIN:
            case ErrorCode.API_CHANGE_PASSWORD_NOT_REGIST_USER:
            case ErrorCode.API_CHANGE_PASSWORD_INVALID_CONFIRM_PASSWORD:
            case ErrorCode.API_CHANGE_PASSWORD_INVALID_OLD_PASSWORD:
                errorTextResource = R.string.password_change_failed;
                break;
        }
        // The three switches test value sets that do not overlap, so at most one of them sets a
        // resource. For example, 31002 matches nothing in the first switch, sets
        // use_points_error_1 in the second and matches nothing in the third.
        switch (errorCode) {
            case ErrorCode.API_NOT_FOUNT_ORDER_ID:
            case ErrorCode.API_NOT_FOUNT_PRODUCT_ID:
            case ErrorCode.API_NOT_FOUNT_POINT:
                errorTextResource = R.string.use_points_error_1;
                break;
            default:
                break;
        }
        switch (errorCode) {
            case ErrorCode.API_NOT_FOUNT_TYPE:
            case ErrorCode.API_NOT_FOUNT_DATA:
            case ErrorCode.API_NOT_FOUNT_POINT_SETTING_DATA:
                errorTextResource = R.string.use_points_error_2;
                break;
            case ErrorCode.API_ALREADY_VALID_FUNCTION:
                errorTextResource = R.string.use_points_error_3;
                break;
            // After the assignment, control falls into default, which only breaks, so
            // use_points_error_4 is kept.
            case ErrorCode.API_NOT_ENOUGH_POINTS:
                errorTextResource = R.string.use_points_error_4;
            default:
                break;
        }
        // Any code that no switch listed, such as 20509 or 19101, reaches the else branch and
        // returns error_unknown.
        if (errorTextResource != 0) {
            return context.getString(errorTextResource);
        } else {
            return context.getString(R.string.error_unknown);
        }
    }

    /**
     * 問い合わせエラーメッセージを取得します。
     *
     * @param context Context
     * @param errorCode エラーコード
     * @return エラーメッセージ
     */
    public static String get(Context context, String errorCode) {
        int errorTextResource = 0;
        // Calling equals on the constant means a null errorCode just fails the test and gives
        // error_unknown instead of throwing.
        if (ErrorCode.ERROR_ID_IS_NOT_EXIST.equals(errorCode))
            errorTextResource = R.string.error_plate_not_exist;
        if (errorTextResource != 0) {
            return context.getString(errorTextResource);
        } else {
            return context.getString(R.string.error_unknown);
        }
    }
}
