/*
 * Base class for the app's server calls. The constructor gathers device and app identifiers, and a
 * large set of static and instance helpers turns optional values into "&key=value" query fragments
 * that go after one of the getCommonParams strings, which supply the leading "?". Two blocking
 * HttpURLConnection helpers send a GET or a JSON POST and map a 200 response onto the model class
 * picked from a prototype object. Results reach the ApiCallback through the respCode and obj
 * fields, which onPostExecute hands over together with requestCode. A separate export path builds
 * a JSON snapshot of local database tables and posts it with the Apache HTTP client.
 */
package jp.co.fenrator.smartplate.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.AccountData;
import jp.co.fenrator.smartplate.base.model.AccountImpExpData;
import jp.co.fenrator.smartplate.base.model.AgreementPolicyData;
import jp.co.fenrator.smartplate.base.model.AllData;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData;
import jp.co.fenrator.smartplate.base.model.AnalyticsDeviceCountData;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryHourData;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryMinuteData;
import jp.co.fenrator.smartplate.base.model.AnalyticsListData;
import jp.co.fenrator.smartplate.base.model.AnalyticsPlatformData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTopData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTopDataNew;
import jp.co.fenrator.smartplate.base.model.AnalyticsUserCookieData;
import jp.co.fenrator.smartplate.base.model.AnalyticsUserData;
import jp.co.fenrator.smartplate.base.model.BookmarkGetData;
import jp.co.fenrator.smartplate.base.model.BookmarkPutData;
import jp.co.fenrator.smartplate.base.model.ChangePasswordData;
import jp.co.fenrator.smartplate.base.model.CheckBootData;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.base.model.ConciergeData;
import jp.co.fenrator.smartplate.base.model.ContentDeleteData;
import jp.co.fenrator.smartplate.base.model.ContentDetailData;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.CustomData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.LabelAddData;
import jp.co.fenrator.smartplate.base.model.LabelGetData;
import jp.co.fenrator.smartplate.base.model.OwnersData;
import jp.co.fenrator.smartplate.base.model.PointsData;
import jp.co.fenrator.smartplate.base.model.PurchaseSiteData;
import jp.co.fenrator.smartplate.base.model.StatusData;
import jp.co.fenrator.smartplate.base.model.TagActivateData;
import jp.co.fenrator.smartplate.base.model.TagActivateDate;
import jp.co.fenrator.smartplate.base.model.TagDeleteData;
import jp.co.fenrator.smartplate.base.model.TagGetData;
import jp.co.fenrator.smartplate.base.model.TagListData;
import jp.co.fenrator.smartplate.base.model.TagPutData;
import jp.co.fenrator.smartplate.base.model.TagSyncData;
import jp.co.fenrator.smartplate.base.model.TagUnlinkData;
import jp.co.fenrator.smartplate.base.model.TutorialData;
import jp.co.fenrator.smartplate.base.model.TypeData;
import jp.co.fenrator.smartplate.base.model.UserInfoData;
import jp.co.fenrator.smartplate.common.AccountUtil;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.database.model.Bookmark;
import jp.co.fenrator.smartplate.database.model.Label;
import jp.co.fenrator.smartplate.database.model.Links;
import jp.co.fenrator.smartplate.database.model.Purchase;
import jp.co.fenrator.smartplate.database.model.Tag;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String parameters and String[] result of this AsyncTask are not used by the methods shown
 * here. onPostExecute ignores its argument and reports the respCode, requestCode and obj fields
 * instead. Whatever runs in the background must therefore leave its outcome in those fields before
 * it returns.
 */
public class BaseApi extends AsyncTask<String, Void, String[]> {

	/**
	 * Invoked on the UI thread from onPostExecute. It is not invoked when the task is cancelled,
	 * because AsyncTask then runs onCancelled in place of onPostExecute.
	 */
	private ApiCallback callback;

	/**
	 * Passed back unchanged to the callback as its second argument.
	 */
	public int requestCode;
	public Context context;
	/**
	 * Becomes true only in onCancelled and is never reset.
	 */
	public boolean cancel;
	/**
	 * Set to -1 by the constructor, and nothing in this class assigns it again, so the callback
	 * receives -1 unless other code stores a real status here.
	 */
	public int respCode;
	/**
	 * exportOrConvert assigns this field. getJsonDataGet and getJsonDataPost take a parameter with
	 * the same name that shadows it, so they return their parsed result without storing it here.
	 */
	public Object obj;

	/**
	 * Public so that forceCancel, called from another thread, can disconnect the request in
	 * flight. Each getJsonData call sets it to null before opening a new connection and
	 * disconnects it in its finally block, but the reference stays set after that.
	 */
	public HttpURLConnection connection;

	/**
	 * These identity fields are filled once in the constructor and concatenated raw into the
	 * common query strings, without URL encoding.
	 */
	public String imei;
	public String uuid;
	public String language;
	public String token;
	public String app;
	public String ver;

	/**
	 * These are instance fields, not static, so each task object holds its own copy of the literal
	 * key strings. The second value does not match its constant name, so search by the value when
	 * tracing where it is read.
	 */
	public final String KEY_MARGIN_FLG = "margin_flg";
	public final String KEY_ITEM_BG_COLOR = "tile_bg_color";

	/**
	 * The code groups reuse the same strings. ARRAY_NORMAL and ARRAY_LANGUAGE_1 are both "0", and
	 * ARRAY_TILE_3, ARRAY_RANDOM_3 and ARRAY_ROTAION_3 are all "3", so a value compared against
	 * one of them cannot tell which group it came from.
	 */
	public final static String ARRAY_NORMAL = "0";
	public final static String ARRAY_OWNER_1 = "1";
	public final static String ARRAY_OWNER_2 = "2";
	public final static String ARRAY_LANGUAGE_1 = "0";
	public final static String ARRAY_LANGUAGE_2 = "1";
	public final static String ARRAY_LANGUAGE_3 = "2";
	public final static String ARRAY_LANGUAGE_4 = "3";
	public final static String ARRAY_LANGUAGE_5 = "4";
	public final static String ARRAY_LANGUAGE_6 = "5";
	public final static String ARRAY_LANGUAGE_7 = "6";
	public final static String ARRAY_LANGUAGE_8 = "7";
	public final static String ARRAY_TILE_1 = "1";
	public final static String ARRAY_TILE_2 = "2";
	public final static String ARRAY_TILE_3 = "3";
	public final static String ARRAY_TILE_4 = "4";
	public final static String ARRAY_TILE_5 = "5";
	public final static String ARRAY_TILE_6 = "6";
	public final static String ARRAY_TILE_7 = "7";
	public final static String ARRAY_TILE_8 = "8";
	public final static String ARRAY_RANDOM_1 = "1";
	public final static String ARRAY_RANDOM_2 = "2";
	public final static String ARRAY_RANDOM_3 = "3";
	public final static String ARRAY_RANDOM_4 = "4";
	public final static String ARRAY_RANDOM_5 = "5";
	public final static String ARRAY_RANDOM_6 = "6";
	public final static String ARRAY_RANDOM_7 = "7";
	public final static String ARRAY_RANDOM_8 = "8";
	public final static String ARRAY_ROTAION_1 = "1";
	public final static String ARRAY_ROTAION_2 = "2";
	public final static String ARRAY_ROTAION_3 = "3";
	public final static String ARRAY_ROTAION_4 = "4";
	public final static String ARRAY_ROTAION_5 = "5";
	public final static String ARRAY_ROTAION_6 = "6";
	public final static String ARRAY_ROTAION_7 = "7";
	public final static String ARRAY_ROTAION_8 = "8";
	/**
	 * ARRAY_ANDROID shares "1" with several of the code groups above. ARRAY_OTHER and TYPE_DELETE
	 * below are both "9".
	 */
	public final static String ARRAY_ANDROID = "1";
	public final static String ARRAY_IPHONE = "2";
	public final static String ARRAY_OTHER = "9";
	public final static String TYPE_DELETE = "9";

	/** コンストラクタ **/
	public BaseApi(Context context, ApiCallback callback, int requestCode) {

		// All state is captured at construction. A token or locale change made after the object is
		// built is not seen by this task.
		this.context = context;
		this.callback = callback;
		this.requestCode = requestCode;
		cancel = false;
		respCode = -1;

		// A fresh instance has no imei value yet, so this branch runs on every construction and
		// calls AccountUtil each time.
		if(imei == null || "".equals(imei)){
			imei = AccountUtil.getIMEI(context);
		}

		// The app-wide SmartPlateApp.UUID is preferred. AccountUtil.getUUID() is consulted only
		// when that value is null or empty.
		uuid = SmartPlateApp.UUID;;
		if(uuid == null || "".equals(uuid)){

			uuid = AccountUtil.getUUID();
		}

		// The language must equal ja_JP exactly. A default locale of plain "ja" without a country,
		// or ja_JP with a variant, is not equal, so it yields "en".
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			language = "ja";
		} else {
			language = "en";
		}

		// The user token is read from preferences once, here. getCommonParamsNormal and
		// getCommonParamsAnalytics both embed this copy.
		token = CommonPrefs.getUserToken();
		app = CommonPrefs.getApp();
		ver = Util.getAppVersion(context);
	}

	/** 共通GET文字列作成 **/
	public String getCommonParamsNormal(){
		// Example: with uuid "abc", language "en", app "x", ver "1.2" and a blank token, the
		// result is "?i=abc&l=en&a=x&ver=1.2&os=and". A non-blank token "k" appends "&t=k".
		String par = "?i=" + uuid + "&l=" + language + "&a="+ app +"&ver=" + ver +"&os=" + "and";
		if(!TextUtil.stringIsNullOrBlank(token)){
			par += "&t=" + token;
		}
		return par;
	}

	/** 共通GET文字列作成　アナリティクス用 **/
	public String getCommonParamsAnalytics(){
		// Unlike the normal variant, "t" is always included. A null token turns into the text
		// "null" through string concatenation, and an empty token gives "&t=".
		String par = "?i=" + uuid + "&l=" + language + "&a="+ app +"&t="+ token +"&ver=" + ver +"&os=" + "and";
		return par;
	}

	/** 共通GET文字列作成 アカウント用 **/
	public String getCommonParamsAccount(){
		// The account variant never carries the token. It places ver before a, which makes no
		// difference to how the query is parsed.
		String par = "?i=" + uuid + "&l=" + language + "&ver=" + ver + "&a="+ app +"&os=" + "and";
		return par;
	}

	// バックグラウンド実行中にキャンセルされた際の処理
	@Override
	protected void onCancelled() {

		// Runs on the UI thread after cancel() takes effect, instead of onPostExecute. Only the
		// flag is recorded, and the callback is not notified.
		cancel = true;
	}

	// バックグラウンドでの実行完了後に、UIスレッドでの処理
	@Override
	protected void onPostExecute(String[] result)  {

		// The result array from doInBackground is ignored. Only the three fields are reported.
		callback.callback(respCode, requestCode, obj);
	}

	/** POST設定 **/
	public Object getJsonDataPost(String url, Object obj, JSONObject json) {

		// Clearing the shared field first means that forceCancel, called between requests, finds
		// null and does nothing, rather than disconnecting an old connection.
		connection = null;
		OutputStream os  = null;

		try {
			URL mUrl = new URL(url);
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, mUrl);
			connection = (HttpURLConnection) mUrl.openConnection();
			// setDoOutput(true) is what allows getOutputStream below. The read and connect
			// timeouts share one constant.
			connection.setRequestMethod("POST");
			connection.setReadTimeout(Constants.CONNECTION_TIMEOUT);
			connection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setUseCaches(false);

			// デバッグ用のcurlログ出力（接続前に出力）
			logCurlRequest(connection, url, json);

			connection.connect();
			// The JSON body is written after connect(). The status is read only after the writer
			// has been flushed and closed, so the server sees the complete body first.
			os = connection.getOutputStream();

			// JSONの書き込み
			try {
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				// String.valueOf turns a null json into the four characters "null", which are then
				// sent as the body.
				writer.write(String.valueOf(json));
				writer.flush();
				// Closing the BufferedWriter also closes os. The extra close and the null check in
				// finally tolerate the stream having been closed already.
				writer.close();
				os.close();

				// HTTPリクエストの結果をチェック
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = connection.getInputStream();
					InputStreamReader ir = new InputStreamReader(in);
					JsonReader reader = new JsonReader(ir);
					// Gson is built to skip final, transient and static fields of the model. Final
					// fields in model classes are therefore never filled from the response. The
					// reader has no explicit charset, so it uses the platform default, which is
					// UTF-8 on Android.
					Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
					// checkInstans maps the prototype's runtime class to the target type. The
					// prototype is only a type marker, and a new instance replaces it.
					obj = gson.fromJson(reader, checkInstans(obj));
					in.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		} catch (Exception e) {
			// Covers a malformed URL, an open or connect failure and a failure to obtain the
			// output stream. Each of them returns null.
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return obj;
	}

	/**
	 * Form-style encoding. For example, "a b&c" becomes "a+b%26c", so spaces appear as "+", not
	 * "%20". An empty result comes back only if UTF-8 is rejected, and a null input is not guarded
	 * here.
	 */
	public static String urlEncode(String input) {
		String output = "";
		try {
			output = URLEncoder.encode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Reverses urlEncode, so "+" becomes a space. Only an unsupported charset is caught. A
	 * malformed "%" sequence throws IllegalArgumentException out of this method.
	 */
	public static String urlDecode(String input) {
		String output = "";
		try {
			output = URLDecoder.decode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return output;
	}

	/** GET設定 **/
	public Object getJsonDataGet(String url, Object obj) {
		// Same flow as the POST helper, without a body. The outcome is the parsed object on status
		// 200, the untouched prototype on any other status, or null on any exception.
		connection = null;
		try {
			URL mUrl = new URL(url);
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, mUrl);
			connection = (HttpURLConnection) mUrl.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(Constants.CONNECTION_TIMEOUT);
			connection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);

			// デバッグ用のcurlログ出力（接続前に出力）
			logCurlRequest(connection, url, null);

			connection.connect();
			// getResponseCode blocks until the status line arrives, bounded by the read timeout
			// set above.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				InputStreamReader ir = new InputStreamReader(in);
				JsonReader reader = new JsonReader(ir);
				Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
				// Same Gson configuration and type selection as the POST path.
				obj = gson.fromJson(reader, checkInstans(obj));
				in.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (connection != null) {
					// The connection is disconnected even after a successful parse. The field
					// still references it until the next call or forceCancel sets it to null.
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return obj;
	}

	/**
	 * デバッグ用：HttpURLConnectionをcurlコマンド形式でログ出力
	 * @param connection 対象のHttpURLConnection
	 * @param url リクエストURL
	 * @param json POSTの場合の送信データ（GETの場合はnull）
	 */
	private void logCurlRequest(HttpURLConnection connection, String url, JSONObject json) {
		// URLにトークン等が含まれるため、デバッグ時のみ出力
		if (!SmartPlateApp.DEBUG_MODE) {
			// In release mode nothing is built or logged.
			return;
		}
		try {
			StringBuilder curlCommand = new StringBuilder();
			curlCommand.append("curl --location --request " + connection.getRequestMethod());

			curlCommand.append(" '" + url + "' ");

			// リクエストヘッダーを参照（レスポンスヘッダーの取得は接続を発生させるため使用しない）
			for (String key : connection.getRequestProperties().keySet()) {
				// Skips a null key and the literal name "null", along with Connection,
				// Content-Length and Date, so that only headers set on the request are written.
				if(key != null && !key.equals("Connection") && !key.equals("Content-Length") && !key.equals("Date") && !key.equals("null")){
					// getRequestProperty returns a single value for each key, so a header set with
					// several values is logged with only one of them.
					String value = connection.getRequestProperty(key);
					curlCommand.append("\n --header");
					curlCommand.append("'" + key + ": " + value + "'");
				}
			}

			// POSTの場合のみデータを追加
			if (json != null) {
				// Single quotes inside the JSON are not escaped, so such a body would produce a
				// curl line that needs manual quoting before it can be pasted.
				curlCommand.append("\n" + "--data-raw '" + json.toString() + "'");
			}

			// ログ出力
			Log.e("GET_REQUEST", "curl: " + curlCommand.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * InputStreamReaderから直接JSONを文字列として出力
	 *
	 * @param ir InputStreamReader
	 */
	private void responseToString(InputStreamReader ir) {
		// Reads the reader to its end and joins the lines without separators before logging. The
		// stream is consumed, so it cannot be parsed afterwards.
		if (ir == null) {
			return;
		}

		try {
			BufferedReader reader = new BufferedReader(ir);
			StringBuilder jsonResponse = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				jsonResponse.append(line);
			}
			//ログ出力
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, jsonResponse.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** インスタンス取得 **/
	public Type checkInstans(Object obj) {
		// Walks an ordered instanceof chain, and the first match wins. If one of these classes
		// extended another, the subclass would have to be tested before its parent. A null
		// prototype, or any class not listed here, returns null. A new model type must be added
		// here before the GET or POST helpers can parse it.
		if (obj instanceof TagUnlinkData) {
			return TagUnlinkData.class;
		} else if (obj instanceof TagActivateData) {
			return TagActivateData.class;
		} else if (obj instanceof AccountData) {
			return AccountData.class;
		} else if (obj instanceof ConciergeData) {
			return ConciergeData.class;
		} else if (obj instanceof OwnersData) {
			return OwnersData.class;
		} else if (obj instanceof CheckBootData) {
			return CheckBootData.class;
		} else if (obj instanceof AllData) {
			return AllData.class;
		} else if (obj instanceof AnalyticsTopData) {
			return AnalyticsTopData.class;
		} else if (obj instanceof AnalyticsDetailData) {
			return AnalyticsDetailData.class;
		} else if (obj instanceof StatusData) {
			return StatusData.class;
		} else if (obj instanceof CustomData) {
			return CustomData.class;
		} else if (obj instanceof PurchaseSiteData) {
			return PurchaseSiteData.class;
		} else if (obj instanceof TagActivateDate) {
			return TagActivateDate.class;
		} else if (obj instanceof TagSyncData) {
			return TagSyncData.class;
		} else if (obj instanceof ChangePasswordData) {
			return ChangePasswordData.class;
		} else if (obj instanceof AnalyticsCustomData) {
			return AnalyticsCustomData.class;
		} else if (obj instanceof AnalyticsListData) {
			return AnalyticsListData.class;
		} else if (obj instanceof AnalyticsUserData) {
			return AnalyticsUserData.class;
		} else if (obj instanceof PointsData) {
			return PointsData.class;
		} else if (obj instanceof UserInfoData) {
			return UserInfoData.class;
		} else if (obj instanceof AgreementPolicyData) {
			return AgreementPolicyData.class;
		} else if (obj instanceof AnalyticsEveryHourData) {
			return AnalyticsEveryHourData.class;
		} else if (obj instanceof AnalyticsEveryMinuteData) {
			return AnalyticsEveryMinuteData.class;
		} else if (obj instanceof TagGetData) {
			return TagGetData.class;
		} else if (obj instanceof TagPutData) {
			return TagPutData.class;
		} else if (obj instanceof TagDeleteData) {
			return TagDeleteData.class;
		} else if (obj instanceof TagListData) {
			return TagListData.class;
		} else if (obj instanceof BookmarkGetData) {
			return BookmarkGetData.class;
		} else if (obj instanceof BookmarkPutData) {
			return BookmarkPutData.class;
		} else if (obj instanceof ContentDeleteData) {
			return ContentDeleteData.class;
		} else if (obj instanceof LabelAddData) {
			return LabelAddData.class;
		} else if (obj instanceof AnalyticsPlatformData) {
			return AnalyticsPlatformData.class;
		} else if (obj instanceof ContentListData) {
			return ContentListData.class;
		} else if (obj instanceof ContentDetailData) {
			return ContentDetailData.class;
		} else if (obj instanceof TutorialData) {
			return TutorialData.class;
		}  else if (obj instanceof LabelGetData) {
			return LabelGetData.class;
		}  else if (obj instanceof AnalyticsDeviceCountData) {
			return AnalyticsDeviceCountData.class;
		} else if (obj instanceof TypeData) {
			return TypeData.class;
		} else if (obj instanceof CommonImageData) {
			return CommonImageData.class;
		} else if (obj instanceof AccountImpExpData) {
			return AccountImpExpData.class;
		} else if (obj instanceof AnalyticsUserCookieData) {
			return AnalyticsUserCookieData.class;
		} else if (obj instanceof AnalyticsTopDataNew) {
			return AnalyticsTopDataNew.class;
		}
		// Falling through to null happens for any class not listed above.
		return null;
	}

	/**
	 * Each single-value helper below follows this pattern. A null or blank value gives "", and
	 * otherwise the result is "&name=value". For example, offset "20" gives "&offset=20". The
	 * fragments can be chained in any order after a common "?…" prefix.
	 */
	public static String createGetParams_offset(String offset) {
		String offsetParams = "";
		if (!TextUtil.stringIsNullOrBlank(offset)) {
			offsetParams += "&offset=" + offset;
		}
		return offsetParams;
	}

	public static String createGetParams_limit(String limit) {
		String limitParams = "";
		if (!TextUtil.stringIsNullOrBlank(limit)) {
			limitParams += "&limit=" + limit;
		}
		return limitParams;
	}

	public static String createGetParams_number(String number) {
		String numberParams = "";
		if (!TextUtil.stringIsNullOrBlank(number)) {
			numberParams += "&number=" + number;
		}
		return numberParams;
	}

	/**
	 * Splits on commas and repeats the key with "[]". For example, "3,5" gives "&ids[]=3&ids[]=5".
	 * String.split drops trailing empty pieces, so "3,5," gives the same result, while ",3" adds
	 * an empty "&ids[]=". The ids are not encoded.
	 */
	public static String createGetParams_ids_array(String ids) {
		String idsParams = "";
		if (!TextUtil.stringIsNullOrBlank(ids)) {
			String[] splitArray = ids.split(",");
			for (String id : splitArray) {
				idsParams += "&ids[]=" + id;
			}
		}
		return idsParams;
	}

	/**
	 * Each label is encoded separately after the split. For example, "a b,c" gives
	 * "&labels[]=a+b&labels[]=c". A label that itself contains a comma cannot be sent, because it
	 * is split first.
	 */
	public static String createGetParams_labels_array(String labels) {
		String labelsParams = "";
		if (!TextUtil.stringIsNullOrBlank(labels)) {
			String[] splitArray = labels.split(",");
			for (String label : splitArray) {
				labelsParams += "&labels[]=" + urlEncode(label);
			}
		}
		return labelsParams;
	}

	/**
	 * The name is URL-encoded, so spaces and "&" in it do not break the query.
	 */
	public static String createGetParams_name(String name) {
		String nameParams = "";
		if (!TextUtil.stringIsNullOrBlank(name)) {
			nameParams += "&name=" + urlEncode(name);
		}
		return nameParams;
	}

	/**
	 * The gps value is inserted raw, so the caller must pass characters that are already valid in
	 * a query.
	 */
	public static String createGetParams_gps(String gps) {
		String gpsParams = "";
		if (!TextUtil.stringIsNullOrBlank(gps)) {
			gpsParams += "&gps=" + gps;
		}
		return gpsParams;
	}

	public static String createGetParams_image(String image) {
		String imageParams = "";
		if (!TextUtil.stringIsNullOrBlank(image)) {
			imageParams += "&image=" + urlEncode(image);
		}
		return imageParams;
	}

	public static String createGetParams_keyword_array(String keywords) {
		String keywordsParams = "";
		if (!TextUtil.stringIsNullOrBlank(keywords)) {
			String[] splitArray = keywords.split(",");
			for (String keyword : splitArray) {
				keywordsParams += "&keywords[]=" + urlEncode(keyword);
			}
		}
		return keywordsParams;
	}

	public static String createGetParams_order(String order) {
		String orderParams = "";
		if (!TextUtil.stringIsNullOrBlank(order)) {
			orderParams += "&order=" + order;
		}
		return orderParams;
	}

	public static String createGetParams_direction(String direction) {
		String directionParams = "";
		if (!TextUtil.stringIsNullOrBlank(direction)) {
			directionParams += "&direction=" + direction;
		}
		return directionParams;
	}

	public static String createGetParams_url(String url) {
		String urlParams = "";
		if (!TextUtil.stringIsNullOrBlank(url)) {
			urlParams += "&url=" + urlEncode(url);
		}
		return urlParams;
	}

	/**
	 * Like the ids helper, but under the key "tag_ids[]". The values are not encoded.
	 */
	public static String createGetParams_tagIds_array(String tagIds) {
		String tagIdsParams = "";
		if (!TextUtil.stringIsNullOrBlank(tagIds)) {
			String[] splitArray = tagIds.split(",");
			for (String tagId : splitArray) {
				tagIdsParams += "&tag_ids[]=" + tagId;
			}
		}
		return tagIdsParams;
	}

	public static String createGetParams_uid(String uid) {
		String uidParams = "";
		if (!TextUtil.stringIsNullOrBlank(uid)) {
			uidParams += "&uid=" + uid;
		}
		return uidParams;
	}

	public static String createGetParams_tuid(String tuid) {
		String tuidParams = "";
		if (!TextUtil.stringIsNullOrBlank(tuid)) {
			tuidParams += "&tuid=" + tuid;
		}
		return tuidParams;
	}

	public static String createGetParams_activate(String activate) {
		String activateParams = "";
		if (!TextUtil.stringIsNullOrBlank(activate)) {
			activateParams += "&activate=" + activate;
		}
		return activateParams;
	}

	/**
	 * Each tag is encoded. The same comma splitting rules apply as in the other array helpers.
	 */
	public static String createGetParams_tags_array(String tags) {
		String tagsParams = "";
		if (!TextUtil.stringIsNullOrBlank(tags)) {
			String[] splitArray = tags.split(",");
			for (String tag : splitArray) {
				tagsParams += "&tags[]=" + urlEncode(tag);
			}
		}
		return tagsParams;
	}

	public static String createGetParams_acode(String acode) {
		String acodeParams = "";
		if (!TextUtil.stringIsNullOrBlank(acode)) {
			acodeParams += "&acode=" + acode;
		}
		return acodeParams;
	}

	/**
	 * Unlike createGetParams_url, tagurl is appended without encoding, so a value containing "&"
	 * or "=" would split into extra parameters.
	 */
	public static String createGetParams_tagurl(String tagurl) {
		String tagurlParams = "";
		if (!TextUtil.stringIsNullOrBlank(tagurl)) {
			tagurlParams += "&tagurl=" + tagurl;
		}
		return tagurlParams;
	}

	public static String createGetParams_beacon(String beacon) {
		String beaconParams = "";
		if (!TextUtil.stringIsNullOrBlank(beacon)) {
			beaconParams += "&beacon=" + beacon;
		}
		return beaconParams;
	}

	/**
	 * These instance helpers put id raw inside the brackets. For example, id "2" and url "a b"
	 * give "&url[2]=a+b". A blank url gives "".
	 */
	public String createGetParams_urlCustom(String id ,String url) {
		String urlCustomParams = "";
		if (!TextUtil.stringIsNullOrBlank(url)) {
			urlCustomParams += "&url[" + id + "]=" + urlEncode(url);
		}
		return urlCustomParams;
	}

	public String createGetParams_iconCustom(String id ,String icon) {
		String iconCustomParams = "";
		if (!TextUtil.stringIsNullOrBlank(icon)) {
			iconCustomParams += "&icon[" + id + "]=" + urlEncode(icon);
		}
		return iconCustomParams;
	}

	/**
	 * This helper has no blank check. It always emits the pair, so empty text gives "&txt[id]=".
	 */
	public String createGetParams_txtCustom(String id ,String txt) {
		return "&txt[" + id + "]=" + urlEncode(txt);

	}

	/**
	 * Generic form of the bracket helpers. It also has no blank check, and encoding is applied
	 * only when isUrlEncodeEnabled is true. For example, ("icon", "1", "a b", false) gives
	 * "&icon[1]=a b".
	 */
	public String createGetParams_ArrayCustom(String parameterName, String id, String value, boolean isUrlEncodeEnabled) {
		return "&" + parameterName + "[" + id + "]=" + (isUrlEncodeEnabled ? urlEncode(value) : value);
	}

	/**
	 * Reuses the parameter as the result. A null or blank type gives "".
	 */
	public static String createGetParams_type(String type) {
		if (!TextUtil.stringIsNullOrBlank(type)) {
			type = "&type=" + type;
		}else{
			type = "";
		}
		return type;
	}

	public static String createGetParams_pid(String pid) {
		if (!TextUtil.stringIsNullOrBlank(pid)) {
			pid = "&pid=" + pid;
		}else{
			pid = "";
		}
		return pid;
	}

	public static String createGetParams_key(String key) {
		String keyParams = "";
		if (!TextUtil.stringIsNullOrBlank(key)) {
			keyParams += "&key=" + urlEncode(key);
		}
		return keyParams;
	}

	public static String createGetParams_keyword(String keyword) {
		String keywordParams = "";
		if (!TextUtil.stringIsNullOrBlank(keyword)) {
			keywordParams += "&keyword=" + urlEncode(keyword);
		}
		return keywordParams;
	}

	public static String createGetParams_label_ids_array(String labelIds) {
		String labelIdsParams = "";
		if (!TextUtil.stringIsNullOrBlank(labelIds)) {
			String[] splitArray = labelIds.split(",");
			for (String labelId : splitArray) {
				labelIdsParams += "&label_ids[]=" + urlEncode(labelId);
			}
		}
		return labelIdsParams;
	}

	/**
	 * The id is inserted raw, while createGetParams_label below encodes its value.
	 */
	public static String createGetParams_label_id(String labelId) {

		return !TextUtil.stringIsNullOrBlank(labelId)? "&label_id=" + labelId : "";
	}

	public static String createGetParams_label(String label) {

		return !TextUtil.stringIsNullOrBlank(label)? "&label=" + urlEncode(label) : "";
	}

	public static String createGetParams_id(String id) {
		return !TextUtil.stringIsNullOrBlank(id)? "&id=" + id : "";
	}

	public static String createGetParams_available(String available) {
		return !TextUtil.stringIsNullOrBlank(available)? "&available=" + available : "";
	}

	public static String createGetParams_valid(String valid) {
		return !TextUtil.stringIsNullOrBlank(valid)? "&valid=" + valid : "";
	}

	public static String createGetParams_tag(String tag) {
		return !TextUtil.stringIsNullOrBlank(tag)? "&tag=" + urlEncode(tag) : "";
	}

	public static String createGetParams_content_id(String content_id) {
		return !TextUtil.stringIsNullOrBlank(content_id)? "&content_id=" + content_id : "";
	}

	public static String createGetParams_bookmark_id(String bookmark_id) {
		return !TextUtil.stringIsNullOrBlank(bookmark_id)? "&bookmark_id=" + bookmark_id : "";
	}

	public static String createGetParams_datum(String datum) {
		return !TextUtil.stringIsNullOrBlank(datum)? "&datum=" + datum : "";
	}

	public static String createGetParams_latitude(String latitude) {
		return !TextUtil.stringIsNullOrBlank(latitude)? "&latitude=" + latitude : "";
	}

	public static String createGetParams_longitude(String longitude) {
		return !TextUtil.stringIsNullOrBlank(longitude)? "&longitude=" + longitude : "";
	}

	public static String createGetParams_uname(String uname) {
		return !TextUtil.stringIsNullOrBlank(uname)? "&uname=" + urlEncode(uname) : "";
	}

	/**
	 * The password helpers encode their values, so symbols such as "&" or "+" in a password
	 * survive the trip through the query string.
	 */
	public static String createGetParams_password(String password) {
		return !TextUtil.stringIsNullOrBlank(password)? "&password=" + urlEncode(password) : "";
	}

	public static String createGetParams_m(String m) {
		return !TextUtil.stringIsNullOrBlank(m)? "&m=" + urlEncode(m) : "";
	}

	public static String createGetParams_conf_password(String password) {
		return !TextUtil.stringIsNullOrBlank(password)? "&conf_password=" + urlEncode(password) : "";
	}

	public static String createGetParams_old_password(String password) {
		return !TextUtil.stringIsNullOrBlank(password)? "&old_password=" + urlEncode(password) : "";
	}

	public static String createGetParams_mode(String mode) {
		String modeParams = "";
		if (!TextUtil.stringIsNullOrBlank(mode)) {
			modeParams += "&mode=" + mode;
		}
		return modeParams;
	}

	public static String createGetParams_dat(String dat) {
		String datParams = "";
		if (!TextUtil.stringIsNullOrBlank(dat)) {
			datParams += "&dat=" + dat;
		}
		return datParams;
	}

	public static String createGetParams_order_id(String order_id) {
		String orderIdParams = "";
		if (!TextUtil.stringIsNullOrBlank(order_id)) {
			orderIdParams += "&order_id=" + order_id;
		}
		return orderIdParams;
	}

	public static String createGetParams_product_id(String product_id) {
		String productIdParams = "";
		if (!TextUtil.stringIsNullOrBlank(product_id)) {
			productIdParams += "&product_id=" + product_id;
		}
		return productIdParams;
	}

	public static String createGetParams_purchase_time(String purchase_time) {
		String purchaseTimeParams = "";
		if (!TextUtil.stringIsNullOrBlank(purchase_time)) {
			purchaseTimeParams += "&purchase_time=" + purchase_time;
		}
		return purchaseTimeParams;
	}

	public static String createGetParams_purchase_state(String purchase_state) {
		String purchaseStateParams = "";
		if (!TextUtil.stringIsNullOrBlank(purchase_state)) {
			purchaseStateParams += "&purchase_state=" + purchase_state;
		}
		return purchaseStateParams;
	}

	public static String createGetParams_point(String point) {
		String pointParams = "";
		if (!TextUtil.stringIsNullOrBlank(point)) {
			pointParams += "&point=" + point;
		}
		return pointParams;
	}

	/**
	 * The start and end values are encoded. For example, "10:00" becomes "10%3A00".
	 */
	public static String createGetParams_start(String startDate) {
		String startParams = "";
		if (!TextUtil.stringIsNullOrBlank(startDate)) {
			startParams += "&start=" + urlEncode(startDate);
		}
		return startParams;
	}

	public static String createGetParams_end(String endDate) {
		String endParams = "";
		if (!TextUtil.stringIsNullOrBlank(endDate)) {
			endParams += "&end=" + urlEncode(endDate);
		}
		return endParams;
	}

	// タイムゾーン
	public static String createGetParams_tz(String tzId) {
		String endParams = "";
		if (!TextUtil.stringIsNullOrBlank(tzId)) {
			endParams += "&tz=" + urlEncode(tzId);
		}
		return endParams;
	}




	/** 汎用クエリ（url encode対応） */
	public static String createGetParams(String key, String value, boolean isUrlRequired) {
		String params = "";
		if (!TextUtil.stringIsNullOrBlank(value)) {
			params += "&" + key + "=" + (isUrlRequired ? urlEncode(value) : value);
		}
		return params;
	}

	/**
	 * Generic array builder with the same comma splitting as the helpers above. For example, ("k",
	 * "a,b", false) gives "&k[]=a&k[]=b".
	 */
	public static String createGetParamsArray(String key, String values,boolean encode) {
		String params = "";
		if (!TextUtil.stringIsNullOrBlank(values)) {
			String[] splitArray = values.split(",");
			for (String value : splitArray) {
				params += "&" + key + "[]=" + (encode ? urlEncode(value) : value);
			}
		}
		return params;
	}


	/**
	 * Posts the local database snapshot to surl and stores the reply in the obj field as well as
	 * returning it. The reply is a CustomData on status 200, or an ErrorData in every other
	 * outcome.
	 */
	public Object exportOrConvert(String surl, String tag, int err_code){

		HttpClient http_client = null;
		HttpPost http_post_obj = null;
		// Clearing the field first keeps an earlier result from being returned by mistake.
		obj = null;
		try{
			JSONObject dat = createExportData();
			if(dat == null){
				// A null snapshot means createExportData hit a JSONException. That case uses the
				// fixed code 20405, not the caller's err_code.
				obj = new ErrorData(20405, tag, "JSON create error");
				return obj;
			}

			// The common parameters, including the token when it is set, are appended to the
			// caller's URL, which must not already contain a "?".
			String params = getCommonParamsNormal();
			surl += params;

			http_client = new DefaultHttpClient();

			HttpParams httpParameters = http_client.getParams();
			// Both the connect and socket timeouts are 300000 ms, which is five minutes.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 300000);
			HttpConnectionParams.setSoTimeout(httpParameters, 300000);
			//defaultHttpClient Settings

			http_post_obj = new HttpPost(surl);

			StringEntity se = new StringEntity( dat.toString() );
			se.setContentType(new BasicHeader ("Content-Type", "application/json") );

			//paramsの指定方法
			List<NameValuePair> params_post = new ArrayList<NameValuePair>();
			// The JSON text is sent as the value of the form field "datas", form-encoded in UTF-8,
			// not as a raw JSON body.
			params_post.add(new BasicNameValuePair("datas", dat.toString()));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params_post, "UTF-8");
			http_post_obj.setEntity(entity);
			// Execute the request
			HttpResponse response = http_client.execute(http_post_obj);

			//State：200
			int code = response.getStatusLine().getStatusCode();
			// Plain Gson is used here, so final fields of CustomData are filled, unlike in the
			// getJsonData helpers.
			if (code == 200) {
				InputStream source = response.getEntity().getContent();
				InputStreamReader ir = new InputStreamReader(source);
				JsonReader reader = new JsonReader(ir);
				Gson gson = new Gson();
				obj = gson.fromJson(reader, CustomData.class);
				source.close();
			}
			else{
				// A non-200 status and any exception both map to the caller's err_code and tag
				// with the generic process error message.
				obj = new ErrorData(err_code, tag, context.getString(R.string.error_process));
			}

		}catch (Exception e) {
			obj = new ErrorData(err_code, tag, context.getString(R.string.error_process));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}finally{
			if(http_client != null){
				// The connection manager is shut down on every path. A new DefaultHttpClient is
				// created for each call, so nothing is reused between calls.
				http_client.getConnectionManager().shutdown();
			}
		}
		return obj;
	}

	/**
	 * Builds {"tables":{…}} with optional bookmark, tag, label, links and purchase arrays, one
	 * object per database row. On a JSONException outside the purchase rows it returns null.
	 */
	public JSONObject createExportData(){

		JSONObject dat = new JSONObject();
		JSONObject table = new JSONObject();
		JSONArray minibrowser = new JSONArray();

		try {
			JSONObject temp;
			JSONArray array;

			List<Bookmark> bookmarkAllList = Dao.selectBookmarkList_ALL();
			List<Tag> tagAllList = Dao.selectTagList(null, -1, 0);
			List<Label> labelAllList = Dao.selectLabelList_ALL();
			List<Links> linksAllList = Dao.selectLinksList_ALL();
			// All five lists are loaded before any JSON is built, so a large database is held in
			// memory twice while the snapshot is created.
			List<Purchase> purchaseAllList = Dao.selectPurchaseInfo(Dao.PURCHASE_DATA_ALL); // 全データ取得

			// A null or empty list leaves its key out entirely. A database with no data at all
			// yields {"tables":{}}.
			if(bookmarkAllList != null && bookmarkAllList.size() != 0){
				array = new JSONArray();
				for(int i = 0; i < bookmarkAllList.size(); i++){
					temp = new JSONObject();
					Bookmark bookmark = bookmarkAllList.get(i);
					// org.json removes the key when put is given a null value, so null columns are
					// missing from a row rather than written as JSON null.
					temp.put("bookmark_id", bookmark.bookmark_id);
					temp.put("name", bookmark.name);
					temp.put("url", bookmark.url);
					temp.put("cdate", bookmark.getCdateCheckedFormat());
					temp.put("last_update", bookmark.last_update);
					temp.put("image", bookmark.image);
					array.put(temp);
				}
				table.put("bookmark", array);
			}

			if (tagAllList != null && tagAllList.size() != 0) {
					array = new JSONArray();
					for(int i = 0; i < tagAllList.size(); i++){
						temp = new JSONObject();
						Tag tag = tagAllList.get(i);
						temp.put("tag_id", tag.tag_id);
						temp.put("tag", tag.tag);
						temp.put("url", tag.url);
						temp.put("uid", tag.uid);
						temp.put("name", tag.name);
						temp.put("bookmark_id", tag.bookmark_id);
						temp.put("available", tag.available);
						temp.put("cdate", tag.getCdateCheckedFormat());
						temp.put("last_update", tag.last_update);
						temp.put("link_url", tag.link_url);
						temp.put("visible", tag.visible);
						temp.put("type", tag.type);
						temp.put("yobi1", tag.yobi1);
						temp.put("yobi2", tag.yobi2);
						temp.put("yobi3", tag.yobi3);
						array.put(temp);
					}
					table.put("tag", array);
			}


			if (labelAllList != null && labelAllList.size() != 0) {
				array = new JSONArray();
				for(int i = 0; i < labelAllList.size(); i++){
					temp = new JSONObject();
					Label label = labelAllList.get(i);
					temp.put("label_id", label.label_id);
					temp.put("type", label.type);
					temp.put("link_id", label.link_id);
					temp.put("label", label.label);
					temp.put("cdate", label.getCdateCheckedFormat());
					array.put(temp);
				}
				table.put("label", array);
			}

			if (linksAllList != null && linksAllList.size() != 0) {
				array = new JSONArray();
				for(int i = 0; i < linksAllList.size(); i++){
					temp = new JSONObject();
					Links links = linksAllList.get(i);
					temp.put("tag_id", links.tag_id);
					temp.put("url", links.url);
					temp.put("icon", links.icon);
					temp.put("name", links.name);
					temp.put("type", links.type);
					temp.put("sub_type", links.sub_type);
					temp.put("cdate", links.getCdateCheckedFormat());
					array.put(temp);
				}
				table.put("links", array);
			}

			// Purchase データのJSONオブジェクトを作成
			if (purchaseAllList != null && purchaseAllList.size() != 0) {
				array = new JSONArray();
				for (Purchase purchase : purchaseAllList) {
					temp = new JSONObject();
					// A JSONException in a purchase row is logged and that row is skipped, while
					// the other rows are kept. For the other tables, one bad row aborts the whole
					// snapshot.
					try {
						temp.put("order_id", purchase.order_id);
						temp.put("package_name", purchase.package_name);
						temp.put("product_id", purchase.product_id);
						temp.put("purchase_time", purchase.purchase_time);
						temp.put("purchase_state", purchase.purchase_state);
						temp.put("purchase_token", purchase.purchase_token);
						temp.put("quantity", purchase.quantity);
						temp.put("acknowledged", purchase.acknowledged);
						temp.put("point", purchase.point);
						temp.put("send_flg", purchase.send_flg);
						temp.put("cdate", purchase.getCdateCheckedFormat());
						temp.put("sdate", purchase.sdate);
						array.put(temp);
					} catch (JSONException e) {
						Log.e("JSON_ERROR", "Error creating JSON for purchase: " + purchase.order_id, e);
					}
				}
				try {
					table.put("purchase", array);
				} catch (JSONException e) {
					Log.e("JSON_ERROR", "Error adding purchase array to main JSON object", e);
				}
			}

			// The tables object is always attached, even when all five arrays were omitted.
			dat.put("tables", table);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return dat;
	}

	/** HttpClient強制終了 */
    public void forceCancel() {

		// Acts only while a request holds the connection. Disconnecting makes the blocking read
		// fail inside getJsonData, which then returns null. cancel(true) interrupts the worker and
		// makes AsyncTask call onCancelled instead of the callback.
		if(connection != null){
			connection.disconnect();
			connection = null;
			cancel(true);
		}
    }

	@Override
	protected String[] doInBackground(String... params) {
		// Returns null, and onPostExecute ignores that value. Run through this body alone, the
		// task reports respCode -1 and a null obj unless other code has assigned them.
		return null;
	}
}
