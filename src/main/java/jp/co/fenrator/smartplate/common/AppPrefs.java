/*
 * Static wrapper over the SharedPreferences returned by SmartPlateApp.getPreference, for values
 * kept regardless of the signed-in user. The typed getters fall back to a default when the key is
 * absent. put, delete and reset each open a new Editor and commit it at once. putValue picks the
 * typed setter from the value's runtime class, so the getter used must match the type that was
 * written.
 */
package jp.co.fenrator.smartplate.common;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import jp.co.fenrator.smartplate.SmartPlateApp;

/**
 * 共通・ログインユーザー関係なく保存する情報を保持するクラス
 */
public class AppPrefs {

    /**
     * 指定したキーのデータが存在するかチェック
     */
    public static boolean contains(String key) {
        return getPreference().contains(key);
    }
    
    /**
     * 設定値を文字列で取得
     */
    public static String get(String key) {
    	// Returns null when the key is absent.
    	return get(key,null);
    }

    /**
     * 設定値を文字列で取得
     * @param key 設定キー
     * @param defaultValue デフォルト値（未設定時に返す値）
     * @return 設定値
     */
    public static String get(String key,String defaultValue) {
        return getPreference().getString(key,defaultValue);
    }

    /**
     * 設定値をboolean値で取得
     */
	public static boolean getBoolean(String key){
    	return getBoolean(key, false);
	}

    /**
     * 設定値をboolean値で取得
     * @param key 設定キー
     * @param defaultValue デフォルト値（未設定時に返す値）
     * @return 設定値
     */
    public static boolean getBoolean(String key,boolean defaultValue){
        return getPreference().getBoolean(key, defaultValue);
    }
    
    /**
     * 設定値をint値で取得
     */
    public static int getInt(String key){
        return getInt(key,0);
    }
    
    /**
     * 設定値をint値で取得
     * @param key 設定キー
     * @param defaultValue デフォルト値（未設定時に返す値）
     * @return 設定値
     */
    public static int getInt(String key,int defaultValue){
        // SharedPreferences throws ClassCastException if the key holds another type, for example a
        // value written with put(key, 5L) and read through getInt.
        return getPreference().getInt(key, defaultValue);
    }

    /**
     * 設定値をlong値で取得
     */
    public static long getLong(String key){
        return getLong(key,0);
    }

    /**
     * 設定値をlong値で取得
     * @param key 設定キー
     * @param defaultValue デフォルト値（未設定時に返す値）
     * @return 設定値
     */
    public static long getLong(String key,long defaultValue){
        return getPreference().getLong(key, defaultValue);
    }

    /**
     * 設定値をfloat値で取得
     */
    public static float getFloat(String key){
        return getFloat(key,0);
    }
    
    /**
     * 設定値をfloat値で取得
     * @param key 設定キー
     * @param defaultValue デフォルト値（未設定時に返す値）
     * @return 設定値
     */
    public static float getFloat(String key,float defaultValue){
        return getPreference().getFloat(key, defaultValue);
    }

    /**
     * 設定。
     * @param key 設定キー
     * @param value 値
     */
    public static void put(String key, Object value) {
        // commit writes synchronously on the calling thread; its success flag is ignored.
        putValue(getEditor(), key, value).commit();
    }

    /**
     * 設定値削除。
     * @param key 設定キー
     */
    public static void delete(String key) {
        // Passing null makes putValue remove the key.
        putValue(getEditor(), key, null).commit();
    }

    /**
     * 設定値全削除。
     */
    public static void reset() {
        // Clears every key in the preferences object from SmartPlateApp.getPreference, not only
        // keys written through this class.
        getEditor().clear().commit();
    }

    /** 環境設定を取得 */
    protected static SharedPreferences getPreference() {
        return SmartPlateApp.getPreference();
    }

    /** 環境設定Editorを取得 */
    protected static Editor getEditor() {
        // Each call returns a fresh Editor, so separate put calls are separate commits.
        return SmartPlateApp.getPreference().edit();
    }

    /** 環境設定へ値を設定 */
    protected static Editor putValue(Editor editor, String key, Object value) {
        // Boolean, Integer, Long, Float and String map to typed setters. Any other object, such as
        // a Double 1.5, is stored as the string "1.5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value  instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value != null) {
            editor.putString(key, value.toString());
        } else {
            editor.remove(key);
        }
        return editor;
    }

}
