/*
 * Performs account requests against the server: the task code given at construction selects one
 * handler. Each handler builds a URL from Constants.getURL and query parameters taken from
 * BaseApi, sends it as a GET or as a JSON POST, and leaves either the parsed response or an
 * ErrorData in the inherited obj field. Before execution, ApiAccountParams must be filled through
 * the setData method that matches the task. The two switch-user flows log in with new credentials
 * and then log out the current token; once both report status 0, they reset stored preferences and
 * cached TempData for the new account.
 */
package jp.co.fenrator.smartplate.api;

import android.content.Context;

import java.util.HashMap;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.AccountData;
import jp.co.fenrator.smartplate.base.model.ChangePasswordData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.UserInfoData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.EncryptionUtil;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;

import org.json.JSONObject;

public class ApiAccount extends BaseApi {
	/**
	 * getClass().toString() yields "class " followed by the fully qualified name; this string is
	 * passed to every ErrorData as its source.
	 */
	private String TAG = getClass().toString();
	/**
	 * Matched by the switch in doInBackground, and for most handlers also passed to
	 * Constants.getURL, so one code picks both the handler and the endpoint.
	 */
	private int task;
	private ApiAccountParams params;

	public ApiAccount(Context context, int task,
			ApiCallback callback, int requestCode,ApiAccountParams params) {
		super(context, callback, requestCode);
		this.task = task;
		this.params = params;
	}

	@Override
	protected String[] doInBackground(String... params) {
		// Locks on the Context object, so requests built with the same Context run their handlers
		// one after another and not at the same time.
		synchronized (context) {
			switch (task) {
			case 500:
				login();
				break;
			case 501:
				snsLogin();
				break;
			case 510:
				registration();
				break;
			case 520:
				logout();
				break;
			case 530:
				changePassword();
				break;
			case 540:
				userInfo();
				break;
			case 550:
				registerMailaddress();
				break;
			case 560:
				resetPassword();
				break;
			case 570:
				switchUser();
				break;
				case 590:
					changeUserName();
				break;
				case 591:
                    changeProjectName();
					break;
				case 502:
                    loginCloud();
					break;
				// There is no break, so 580 falls into default; default only breaks, so the effect
				// is the same.
				case 580:
					switchUserApp();
				default:
					break;
			}
		}
		// Always null; callers get the outcome from obj, which every handler first clears and then
		// sets.
		return null;
	}

	/**
	 * Same request shape as changeUserName: accountName is sent as "name". Only the endpoint (task
	 * 591) and the error code 20110 differ.
	 */
	private void changeProjectName() {
		obj = null;

		try {
			String url = Constants.getURL(task) + getCommonParamsNormal();
			// name
			url += createGetParams("name", params.accountName, true);

			obj = getJsonDataGet(url, new AccountData());
		} catch (Exception e) {
			obj = new ErrorData(20110, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void changeUserName() {
		obj = null;

		try {
			String url = Constants.getURL(task) + getCommonParamsNormal();
			// name
			url += createGetParams("name", params.accountName, true);

			obj = getJsonDataGet(url, new AccountData());
		} catch (Exception e) {
			obj = new ErrorData(20109, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Same as login, but without the mode parameter. It shares error code 20100 with login, so the
	 * code alone does not tell the two apart.
	 */
	private void loginCloud() {
		obj = null;

		try {
			String url = Constants.getURL(task) + getCommonParamsAccount();
			// userId
			url += createGetParams_uname(params.userId);
			// password
			url += createGetParams_password(params.password);

			obj = getJsonDataGet(url, new AccountData());
		} catch (Exception e) {
			obj = new ErrorData(20100, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void login() {
		obj = null;

		try {
			String url = Constants.getURL(task) + getCommonParamsAccount();
			// userId
			url += createGetParams_uname(params.userId);
			// password
			url += createGetParams_password(params.password);
			// mode
			url += createGetParams_mode(params.forceMode);

			obj = getJsonDataGet(url, new AccountData());
		} catch (Exception e) {
			obj = new ErrorData(20100, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void snsLogin() {
		obj = null;

		try {
			// "&tp=sns" is appended straight after the common parameters and before the uname and
			// password parameters.
			String url = Constants.getURL(task) + getCommonParamsAccount() + "&tp=sns";
			// userId
			url += createGetParams_uname(params.userId);
			// password
			url += createGetParams_password(params.password);

			obj = getJsonDataGet(url, new AccountData());
		} catch (Exception e) {
			obj = new ErrorData(20103, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void registration() {
		obj = null;

		try {
			String url = Constants.getURL(task) + getCommonParamsAccount();
			// userId
			url += createGetParams_uname(params.userId);
			// password
			url += createGetParams_password(params.password);

			obj = getJsonDataGet(url, new AccountData());
		} catch (Exception e) {
			obj = new ErrorData(20101, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void logout() {
		obj = null;

		try {
			// The query is built by hand from inherited fields and carries the current session
			// token as "t".
			String url = Constants.getURL(task) + "?i=" + uuid + "&l=" + language + "&a=" + app
					+ "&t=" + token + "&ver=" + ver;

			obj = getJsonDataGet(url, new AccountData());
		} catch (Exception e) {
			obj = new ErrorData(20102, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void changePassword() {
		obj = null;

		try {
			String url = Constants.getURL(task) + getCommonParamsNormal();
			// The parameters are appended in the order new, confirmation, old; the reply is parsed
			// as ChangePasswordData, not AccountData.
			url += createGetParams_password(params.newPassword);
			url += createGetParams_conf_password(params.newConfirmPassword);
			url += createGetParams_old_password(params.currentPassword);
			obj = getJsonDataGet(url, new ChangePasswordData());
		} catch (Exception e) {
			obj = new ErrorData(20104, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void userInfo() {
		obj = null;

		try {
			String url = Constants.getURL(task) + getCommonParamsNormal();

			obj = getJsonDataGet(url, new UserInfoData());
		} catch (Exception e) {
			obj = new ErrorData(20105, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void registerMailaddress() {
		obj = null;

		try {
			String url = Constants.getURL(task) + getCommonParamsNormal();

			// This local params shadows the field, which is why the mail address is read through
			// this.params.
			JSONObject params = new JSONObject();
			params.put("m", this.params.mailaddress);

			obj = getJsonDataPost(url, new AccountData(), params);
		} catch (Exception e) {
			obj = new ErrorData(20106, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void resetPassword() {
		obj = null;

		try {
			String url = Constants.getURL(task) + getCommonParamsAccount();

			JSONObject params = new JSONObject();
			// Unlike registerMailaddress, the POST body carries both "m" and "uname", and the
			// common parameters come from getCommonParamsAccount.
			params.put("m", this.params.mailaddress);
			params.put("uname", this.params.userId);

			obj = getJsonDataPost(url, new AccountData(), params);
		} catch (Exception e) {
			obj = new ErrorData(20107, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void switchUser() {
		obj = null;

		try {
			// Logs in through the task 502 endpoint with the app fixed to "cf", whatever this.task
			// is.
			String url = Constants.getURL(502) + "?i=" + uuid + "&l=" + language
					+ "&a=cf&ver=" + ver;

			url += createGetParams_uname(params.userId);
			url += createGetParams_password(params.password);

			obj = getJsonDataGet(url, new AccountData());
			// Converting the code to a string and comparing it with "0" is the same as checking
			// for code 0, meaning success.
			if ("0".equals(Integer.toString(((AccountData)obj).status.getCode()))) {
				String token = ((AccountData)obj).token;
				// A successful login with a blank token is turned into failure 20108 on the login
				// response itself, and no logout is sent.
				if (!TextUtil.stringIsNullOrBlank(token)) {
					// log out the current user before switching
					url = Constants.getURL(520) + "?i=" + uuid + "&l=" + language
							+ "&a=" + app + "&t=" + this.token + "&ver=" + ver;

					// Uses this.token, the session from before the switch, not the new local
					// token. After this call obj holds the logout response, so the caller sees the
					// logout status.
					obj = getJsonDataGet(url, new AccountData());
					if ("0".equals(Integer.toString(((AccountData)obj).status.getCode()))) {
						// Stored data is reset only when both login and logout returned 0. The new
						// cf account is then stored with an empty name, account power 99 and empty
						// management and project names.
						Util.clearPref();
						CommonPrefs.setUserId(this.params.userId);
						CommonPrefs.setUserName("");
						// No local variable shadows params here, so this is the password exactly
						// as passed to setDataSwitch.
						CommonPrefs.setUserPass(params.password);
						CommonPrefs.setUserToken(token);
						CommonPrefs.setApp("cf");
						CommonPrefs.setAccountPower(99);
						CommonPrefs.setAccountManagementName("");
						CommonPrefs.setAccountProjectName("");
						TempData.lastCountsHm = new HashMap<>();
						TempData.contentTopData = null;
						TempData.plateTopData = null;
						TempData.lastGetTopDataDate = null;
					}
				} else {
					((AccountData)obj).status.setCode(20108);
				}
			}
		} catch (Exception e) {
			obj = new ErrorData(20108, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void switchUserApp() {
		obj = null;

		try {
			String url = null;

			// For example, loginType "0" picks the task 500 endpoint, and "1" picks task 501 with
			// tp=sns. A null or non-numeric value throws NumberFormatException, which the catch
			// below turns into 20108.
			if (Integer.parseInt(params.loginType) == 0) {
				url = Constants.getURL(500) + "?i=" + uuid + "&l=" + language + "&ver=" + ver
						+ "&a=sp&os=and";
			} else {
				url = Constants.getURL(501) + "?i=" + uuid + "&l=" + language
						+ "&ver=" + ver + "&a=sp&os=and&tp=sns";
			}

			url += createGetParams_uname(params.userId);
			url += createGetParams_password(params.password);
			url += createGetParams_mode(params.forceMode);

			obj = getJsonDataGet(url, new AccountData());
			if ("0".equals(Integer.toString(((AccountData)obj).status.getCode()))) {
				// The token and mail are read before obj is replaced by the logout response.
				String token = ((AccountData)obj).token;
				String mail = ((AccountData)obj).mail;
				if (!TextUtil.stringIsNullOrBlank(token)) {
					// log out the current user before switching
					url = Constants.getURL(520) + "?i=" + uuid + "&l=" + language
							+ "&a=" + app + "&t=" + this.token + "&ver=" + ver;

					obj = getJsonDataGet(url, new AccountData());
					if ("0".equals(Integer.toString(((AccountData)obj).status.getCode()))) {
						Util.clearPref();
						TempData.lastCountsHm = new HashMap<>();
						TempData.contentTopData = null;
						TempData.plateTopData = null;
						TempData.lastGetTopDataDate = null;
						// Here the login id goes into the user name and the user id is emptied,
						// the reverse of what switchUser stores.
						CommonPrefs.setUserName(this.params.userId);
						CommonPrefs.setUserId("");
						CommonPrefs.setUserPass(params.password);
						CommonPrefs.setUserToken(token);
						CommonPrefs.setApp("sp");
						CommonPrefs.setLoginType(Integer.parseInt(this.params.loginType));
						// A non-blank mail from the login reply is stored as confirmed; a blank
						// one clears both the address and the confirmation flag.
						if (!TextUtil.stringIsNullOrBlank(mail)) {
							CommonPrefs.setMailaddress(mail);
							CommonPrefs.setMailaddressConfirm(true);
						} else {
							CommonPrefs.setMailaddress("");
							CommonPrefs.setMailaddressConfirm(false);
						}
						TempData.lastCountsHm = new HashMap<>();
					}
				} else {
					((AccountData)obj).status.setCode(20108);
				}
			}
		} catch (Exception e) {
			// Any exception, whether from parsing, casting or the request, yields the same code
			// 20108 as the blank-token case.
			obj = new ErrorData(20108, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void getFirstAccesses() {
	}
	/****************************************************
	 *
	 *  パラメータクラス
	 *
	 ***************************************************/
	public static class ApiAccountParams {
		public String userId;
		/**
		 * Read by both changeUserName and changeProjectName as the "name" parameter.
		 */
		public String accountName;
		/**
		 * Holds the EncryptionUtil result when set by the login setters, and the value as passed
		 * when set by setDataSignUp, setDataSwitch or setDataSwitchApp.
		 */
		public String password;
		public String currentPassword;
		public String newPassword;
		public String newConfirmPassword;
		public String mailaddress;
        /**
         * Parsed as an int in switchUserApp, where 0 selects the normal login endpoint and any
         * other number selects the SNS one.
         */
        public String loginType;
		/**
		 * Sent as the mode parameter by login and switchUserApp.
		 */
		public String forceMode;

		public void setDataLogin(String userId, String password, String forceMode) {
			this.userId = userId;

			// Only the "SHA" result of EncryptionUtil is kept; the plain password is not stored in
			// this object.
			EncryptionUtil check = new EncryptionUtil("SHA", password);
			this.password = check.getResult();

			this.forceMode = forceMode;
		}

		/**
		 * This overload does not touch forceMode, so a value set earlier on the same instance is
		 * still sent by login.
		 */
		public void setDataLogin(String userId, String password) {
			this.userId = userId;

			EncryptionUtil check = new EncryptionUtil("SHA", password);
			this.password = check.getResult();
		}

		public void setDataSnsLogin(String userId, String password, String forceMode) {
			this.userId = userId;

			EncryptionUtil check = new EncryptionUtil("SHA", password);
			this.password = check.getResult();

			this.forceMode = forceMode;
		}

		public void setDataSignUp(String userId, String password) {
			this.userId = userId;
			// Stored as given, without the EncryptionUtil step the login setters apply.
			this.password = password;
		}

		public void setDataLogout() {
		}

		public void setDataEditUserInfo(String userName) {
			this.accountName = userName;
		}

		public void setDataChangePassword(String currentPassword, String newPassword, String newConfirmPassword) {
			this.currentPassword = currentPassword;
			this.newPassword = newPassword;
			this.newConfirmPassword = newConfirmPassword;
		}

		public void setDataUserInfo() {

		}

		public void setDataRegisterMailaddress(String mailaddress) {
			this.mailaddress = mailaddress;
		}

		public void setDataResetPassword(String userId, String mailaddress) {
			this.userId = userId;
			this.mailaddress = mailaddress;
		}

		public void setDataSwitch(String userId, String password) {
			this.userId = userId;
			this.password = password;
		}

		public void setDataSwitchApp(String userId, String password, String loginType) {
			this.userId = userId;
			this.password = password;
			this.loginType = loginType;
			// Mode is always "1" for an app switch, whatever the caller passed to earlier setters.
			this.forceMode = "1";
		}
	}
}
