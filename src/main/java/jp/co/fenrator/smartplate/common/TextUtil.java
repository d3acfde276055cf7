/*
 * Static string helpers: regex constants and checks, number formatting, URL scheme completion and
 * trimming. The six plate and item URL patterns are collected in SP_URL_REGEXES, which
 * checkUrlSpRegEx tries one by one; TapOrScan2 then uses the individual patterns with checkText to
 * tell the forms apart. Helpers such as numberConverter, checkStringToInt and checkText return "",
 * 0 or false for null input instead of throwing.
 */
package jp.co.fenrator.smartplate.common;

import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
	// ******* 正規表現 ************************************************************************************************************
	public static final String MATCH_ALPHA = "^[a-zA-Z]+$";
	public static final String MATCH_KATAKANA = "^[\\u30A0-\\u30FF]+$";
	public static final String MATCH_ZENKAKU = "^[\\u3040-\\u30FF]+$";
	public static final String MATCH_HIRAGANA = "^[\\u3040-\\u309F]+$";
	public static final String MATCH_HANKANA = "^[\\uFF65-\\uFF9F]+$";
	public static final String MATCH_NUMBER = "^[0-9]+$";
	public static final String MATCH_ASCII = "^[\\u0020-\\u007E]+$";

	// プレートのURLにマッチする
	public static final String MATCH_URL_CARRYFREE = "^http:\\/\\/links\\.example\\/[a-zA-Z]{2}[1-9][0-9]{4}[A-Za-z][1-9][0-9]{6}$";
	// plate.id: the host of the plate URLs that Util.getTagUrl and getTypesList make (and getTagId reads)
	public static final String MATCH_URL_PLATE_ID = "^(https?|http):\\/\\/(tags\\.example|plate\\.id)\\/[a-zA-Z]{2}[1-9][0-9]{4}[A-Za-z][1-9][0-9]{6}$";
	/**
	 * Short form: a letter and then seven letters or digits, eight characters in all. The full ID
	 * is fifteen characters (two letters, five digits, a letter, seven digits, with the first
	 * digit of each group non-zero), e.g. ab12345C1234567.
	 */
	public static final String MATCH_URL_PLATE_ID_SHORT = "^(https?|http):\\/\\/(tags\\.example|plate\\.id)\\/[A-Za-z][a-zA-Z0-9]{7}$";
	/**
	 * The items patterns accept any trailing text after the ID, while the tags patterns must end
	 * right after it. This one also needs a 14-character id and a 16-character sig query.
	 */
	public static final String MATCH_URL_MONO_ID = "^(https?|http):\\/\\/items\\.example\\/\\?id=[a-zA-Z0-9]{14}&sig=[a-zA-Z0-9]{16}.*$";
	public static final String MATCH_URL_MONO_ID_ORIGIN = "^(https?|http):\\/\\/items\\.example\\/[a-zA-Z]{2}[1-9][0-9]{4}[A-Za-z][1-9][0-9]{6}.*$";
	public static final String MATCH_URL_MONO_ID_SHORT = "^(https?|http):\\/\\/items\\.example\\/[A-Za-z][a-zA-Z0-9]{7}.*$";
	public static final String MATCH_MAIL = "([a-zA-Z0-9][a-zA-Z0-9_.+\\-]*)@(([a-zA-Z0-9][a-zA-Z0-9_\\-]+\\.)+[a-zA-Z]{2,6})";

	public static final String MATCH_URL = "^(https?|http)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";


	// DecimalFormat
	public static final DecimalFormat df1 = new DecimalFormat("#,###.##");
	/**
	 * Formats for numberConverter: df1 turns 1234.5 into "1,234.5", this one pads 12.3 to
	 * "00,012.30", and df3 multiplies by 100, so 0.1234 becomes "12.34%".
	 */
	public static final DecimalFormat df2 = new DecimalFormat("00,000.00");
	public static final DecimalFormat df3 = new DecimalFormat("##0.00%");

	public static final String[] SP_URL_REGEXES = {
			MATCH_URL_CARRYFREE,
			MATCH_URL_PLATE_ID,
			MATCH_URL_PLATE_ID_SHORT,
			MATCH_URL_MONO_ID,
			MATCH_URL_MONO_ID_ORIGIN,
			MATCH_URL_MONO_ID_SHORT};
	/**
	 * 数字のカンマセパレート
	 */
	public static String commaSet(int count) {
		// Width 3 with grouping: 1234567 gives "1,234,567", and 5 gives "  5", padded with spaces.
		return String.format("%1$,3d", count);
	}

	/**
	 * 文字列のカンマを取り除く
	 */
	public static String commaRemove(String text) {
		if (stringIsNullOrBlank(text)) return "";
		return text.replace(",", "");
	}

	/**
	 * 円グラフにするために分母、分子から百分率を求める
	 * @param denominatorStr text
	 * @param numeratorStr text
	 * @return 百分率（%をつけて返す）
	 */
	public static String piePercent(String denominatorStr, String numeratorStr) {
		// Non-numeric input throws here. A zero denominator gives "0%"; 3 out of 8 gives 37.5,
		// which rounds half up to "38%".
		float denominator = Float.valueOf(denominatorStr);
		float numerator = Float.valueOf(numeratorStr);
		float percent = denominator == 0 ? 0 : (numerator / denominator) * 100;
		BigDecimal bd = new BigDecimal(percent);
		bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
		return bd + "%";
	}

	/**
	 * 数字のフォーマットに変換
	 * @param text 変換文字列
	 * @param form 形式
	 * @return 変換後文字列
	 */
	public static String numberConverter(String text, DecimalFormat form) {
		if (stringIsNullOrBlank(text)) return ""; // 空の場合は空文字を返す
		String work = "";
		try {
			work = form.format(new BigDecimal(text));
		} catch (Exception e) {
			work = "";			// 数値じゃない場合は空文字とする
		}
		return work;
	}

	/**
	 * 文字列がエンプティかどうかのチェック
	 * @param text 対象文字列
	 * @return true:エンプティ
	 */
	public static boolean stringIsBlank(String text) {
		return "".equals(text);
	}

	/**
	 * 文字列がnullまたはエンプティかどうかのチェック
	 * @param text 対象文字列
	 * @return true:null or エンプティ
	 */
	public static boolean stringIsNullOrBlank(String text) {
		return (text == null || "".equals(text));
	}


	/**
	 * null判定
	 * @param text text
	 * @return boolean
	 */
	public static boolean stringIsNull(String text) {
		return (text == null);
	}

	/**
	 * 文字列の正規表現チェック
	 * @param text 変換文字列
	 * @param regex 正規表現
	 * @return true:マッチ
	 */
	public static boolean checkText(String regex, String text) {
		if(stringIsNull(text)){
			return false;
		}
		// String.matches needs the whole text to match, so patterns act as anchored even without ^
		// and $.
		return text.matches(regex);
	}

	/**
	 * URL文字列の正規表現チェック（プレートURLのみ）
	 * @param url 対象URL
	 * @return true:マッチ
	 */
	public static boolean checkUrlSpRegEx(String url) {
		if (stringIsNull(url)){
			return false;
		}

		for(int i=0;i<SP_URL_REGEXES.length;i++){
			if(url.matches(SP_URL_REGEXES[i])){
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定した文字列だけを許可するRegexを生成する
	 * @param text 文字列
	 * @return 正規表現
	 */
	public static String toMatchRegex(String text) {
		// The text goes into the character class unescaped: "abc" gives "^[abc]+$", and characters
		// like ], \ or a leading ^ change the class.
		return "^["+ text + "]+$";
	}

	/**
	 * 指定した文字列だけを許可しないRegexを生成する
	 * @param text 文字列
	 * @return 正規表現
	 */
	public static String toNotMatchRegex(String text) {
		return ".*[^"+ text + "].*";	// 1文字でもNGが含まれていたら否認
	}

	/**
	 * 数値に変換
	 * @param text 変換文字列
	 * @return 変換後数値
	 */
	public static int checkStringToInt(String text) {
		// Null, empty, non-numeric and out-of-range text all give 0; e.g. "2147483648" overflows
		// int and returns 0.
		if (stringIsNullOrBlank(text)) return 0;
		int ret;
		try {
			ret = Integer.parseInt(text);
		} catch (NumberFormatException ignore) {
			ret = 0;
		}
		return ret;
	}

	/**
	 * EditTextから文字列を取得
	 * @param et 対象EditText
	 * @return 文字列
	 */
	public static String getEditTextToString(EditText et) {
		String ret = "";
		if (et == null)	return ret;
		ret = et.getText().toString().trim();
		return ret;
	}

	/**
	 * JANコードのチェックチジット計算する
	 * @param janCode JANコード
	 * @return true:チェックデジットが正しい
	 */
	public static boolean checkJANCode(String janCode){
		if(stringIsNullOrBlank(janCode)){
			return false;
		}
		if (janCode.length() == 8){
			// JANコードの8桁は前に0を付けてから計算
			janCode = "00000" + janCode;
		}

		Pattern pattern = Pattern.compile("^\\d{13}$");
		Matcher matcher = pattern.matcher(janCode);

		if(matcher.find()){
			int[] jan = new int[13];
			for (int i = 0; i < janCode.length(); i++) {
				jan[i] = Integer.parseInt("" + janCode.charAt(i));
			}
			int oddSum = 0;
			int evenSum = 0;
			// Only exactly 13 digits reach this point. Odd indexes 1 to 11 are weighted 3 and even
			// indexes 0 to 10 are weighted 1; the check digit is 10 minus the last digit of the
			// sum, with 10 becoming 0. For 4901234567894: 24 + 34×3 = 126, 10 − 6 = 4, which
			// matches.
			evenSum = jan[1] + jan[3] + jan[5] + jan[7] + jan[9] + jan[11];
			oddSum = jan[0] + jan[2] + jan[4] + jan[6] + jan[8] + jan[10];

			evenSum *= 3;
			String sumAll = Integer.toString(oddSum + evenSum);
			String checkDigit = sumAll.charAt(sumAll.length() - 1) + "";
			checkDigit = 10 - Integer.parseInt(checkDigit) + "";
			if ("10".equals(checkDigit)) checkDigit = "0";
			if(checkDigit.equals("" + jan[12])) {
				return true;
			}
		}
		return false;
	}


	/** url文字列の先頭にhttp://を追加*/
	 public static String complementUrlHttp(String url){

		 if (Pattern.compile("http://.*").matcher(url).matches()){
			 return url;
		 } else if (Pattern.compile("https://.*").matcher(url).matches()){
			 return url.replace("https://", "http://");
		 }

		 return "http://" + url;
	 }

	/** url文字列の先頭にhttps://を追加*/
	 public static String complementUrlHttps(String url){

		 if (Pattern.compile("https://.*").matcher(url).matches()){
			 return url;
		 } else if (Pattern.compile("http://.*").matcher(url).matches()){
			 return url.replace("http://", "https://");
		 }

		 return "https://" + url;
	 }

	/** 前後の空白,改行文字と全角スペースを削除*/
	public static String triming(String text){
		if (text == null ) {
			return "";
		}
		// trim removes leading and trailing characters up to U+0020, and then every full-width
		// space is removed, including those inside the text.
		return text.trim().replace("　", "");
	}

	/** TextViewの文字サイズ調整*/
	public static void adjustCountTextSize(int num, TextView textView){
		// Below 9999 the size is left alone, below 99999 it becomes 36, above 9999999 it becomes
		// 22, and otherwise 28; e.g. 150000 gets 28.
		if(num < 9999){
			// 変更なし
		} else if(num < 99999){
			textView.setTextSize(36f);
		} else if (num > 9999999){
			textView.setTextSize(22f);
		} else {
			textView.setTextSize(28f);
		}
	}

	/** 文字列を指定した最大文字数の文字列として取得 */
	public static String getMaxlengthText(String text, int maxlength){
		String showText = "";
		if (stringIsNullOrBlank(text)){
			return showText;
		}

		if(text.length() <= maxlength){
			return text;
		}

		// Keeps the first maxlength characters, so ("abcdef", 3) gives "abc"; a negative maxlength
		// gives "".
		for (int j = 0; j < maxlength; j++){
			showText += text.charAt(j);
		}

		return showText;
	}

	public static String getExtension(String iconUrl){

		if (stringIsBlank(iconUrl)) return "";
		// Returns the lowercased text after the last dot of the last path segment, so icon.PNG
		// gives "png"; with no dot, the whole segment is returned.
		String[] fileInfo = iconUrl.split("/");
		String[] tmpStr = fileInfo[fileInfo.length - 1].split("\\.");
		return tmpStr[tmpStr.length - 1].toLowerCase();
	}
}
