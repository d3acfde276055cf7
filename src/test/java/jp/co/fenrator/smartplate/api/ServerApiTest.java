package jp.co.fenrator.smartplate.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Collections;

import org.junit.Test;

import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.AccountData;
import jp.co.fenrator.smartplate.base.model.AccountImpExpData;
import jp.co.fenrator.smartplate.base.model.AgreementPolicyData;
import jp.co.fenrator.smartplate.base.model.ChangePasswordData;
import jp.co.fenrator.smartplate.base.model.CheckBootData;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.base.model.ConciergeData;
import jp.co.fenrator.smartplate.base.model.CustomData;
import jp.co.fenrator.smartplate.base.model.OwnersData;
import jp.co.fenrator.smartplate.base.model.PointsData;
import jp.co.fenrator.smartplate.base.model.StatusData;
import jp.co.fenrator.smartplate.base.model.TutorialData;
import jp.co.fenrator.smartplate.base.model.UserInfoData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.EncryptionUtil;
import jp.co.fenrator.smartplate.common.ErrorCode;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.database.model.Bookmark;
import jp.co.fenrator.smartplate.database.model.Purchase;
import standin.server.State;

/**
 * The app's Api classes for accounts, sync, documents, points, owners and concierge users, called
 * as the screens call them, against the server stand-in.
 */
public class ServerApiTest extends StandInApiTest {

	/** init/SignUpActivity: plain password; the token is saved as the screen does */
	private AccountData signUp(String id, String password) throws Exception {
		ApiAccount.ApiAccountParams params = new ApiAccount.ApiAccountParams();
		params.setDataSignUp(id, password);
		AccountData data = (AccountData) call(new ApiAccount(context, 510, this, 510, params));
		if (data.status.getCode() == 0) {
			CommonPrefs.setUserName(id);
			CommonPrefs.setUserToken(data.token);
			CommonPrefs.setApp("sp");
		}
		return data;
	}

	/** A new app user, logged in */
	private State.User newUser() throws Exception {
		String id = "user" + state.users.size();
		assertEquals(0, signUp(id, "pass1234").status.getCode());
		return user(id);
	}

	private static State.User user(String id) {
		for (State.User user : state.users) {
			if (user.uname.equals(id)) {
				return user;
			}
		}
		return null;
	}

	@Test
	public void bootCheck() throws Exception {
		// init/LoginActivity, settings/AppInfoActivity: 2.3.1 is the latest version
		CheckBootData boot = (CheckBootData) call(new ApiBoot(context, 777, this, 777, new ApiBoot.ApiCheckBootParams()));
		assertEquals(0, boot.status);
		assertEquals(0, boot.data.action);
		assertEquals(3, boot.data.minor);
		assertEquals(2, boot.data.must.major);
	}

	@Test
	public void signUpAndLogin() throws Exception {
		State.User user = newUser();
		// stored hashed as the app hashes the password at login
		assertEquals(new EncryptionUtil("SHA", "pass1234").getResult(), user.password);
		AccountData login = login(user.uname, "pass1234", null);
		assertEquals(0, login.status.getCode());
		assertFalse(login.token.isEmpty());
		assertEquals(0, login.converted);
	}

	@Test
	public void accountSettings() throws Exception {
		State.User user = newUser();
		// account/ChangePasswordActivity: plain passwords
		ApiAccount.ApiAccountParams params = new ApiAccount.ApiAccountParams();
		params.setDataChangePassword("wrong", "word5678", "word5678");
		assertEquals(19011, ((ChangePasswordData) call(new ApiAccount(context, 530, this, 530, params))).status.getCode());
		params.setDataChangePassword("pass1234", "word5678", "word5678");
		assertEquals(0, ((ChangePasswordData) call(new ApiAccount(context, 530, this, 530, params))).status.getCode());
		assertEquals(new EncryptionUtil("SHA", "word5678").getResult(), user.password);

		// account/RegisterMailaddressActivity, account/ChangeUserNameActivity
		params.setDataRegisterMailaddress("someone@mail.test");
		assertEquals(0, ((AccountData) call(new ApiAccount(context, 550, this, 550, params))).status.getCode());
		assertEquals(State.MAIL_CHECKING, user.mailState);
		params.setDataEditUserInfo("Some One");
		assertEquals(0, ((AccountData) call(new ApiAccount(context, 590, this, 590, params))).status.getCode());

		// BaseActivity: user info
		UserInfoData info = (UserInfoData) call(new ApiAccount(context, 540, this, 540, new ApiAccount.ApiAccountParams()));
		assertEquals(0, info.status.getCode());
		assertEquals("Some One", info.user.name);
		assertEquals("someone@mail.test", info.user.mail);
		assertEquals("0", info.point);

		// settings/DataConvertActivity: logout ends the token
		String token = CommonPrefs.getUserToken();
		assertEquals(0, ((AccountData) call(new ApiAccount(context, 520, this, 520, params))).status.getCode());
		assertFalse(state.sessions.containsKey(token));

		// account/ChangeProjectNameActivity: a cloud user
		loginCloud("team", "team1234");
		params.setDataEditUserInfo("Project X");
		assertEquals(0, ((AccountData) call(new ApiAccount(context, 591, this, 591, params))).status.getCode());
		assertEquals("Project X", ((UserInfoData) call(new ApiAccount(context, 540, this, 540, params))).user.p_name);
	}

	@Test
	public void dataAndAccountTransfer() throws Exception {
		State.User user = newUser();
		Bookmark bookmark = new Bookmark();
		bookmark.bookmark_id = 3;
		bookmark.name = "Shop";
		bookmark.url = "http://shop.example/";
		bookmark.image = "";
		bookmark.cdate = "now";
		Dao.addBookmark(Collections.emptyList(), bookmark);

		// database/BackUp: export of the local tables (Apache httpclient)
		CustomData export = (CustomData) call(new ApiSync(context, 810, this, 810, new ApiSync.ApiSyncParams()));
		assertEquals(0, export.status.getCode());
		assertEquals(1, user.tables.getAsJsonArray("bookmark").size());

		// init/GetDataActivity after login: the server's data replaces the local tables
		Dao.deleteBookmark(3);
		StatusData imported = (StatusData) call(new ApiSync(context, 800, this, 800, new ApiSync.ApiSyncParams()));
		assertEquals(0, imported.code);
		assertEquals("http://shop.example/", Dao.selectBookmarkList_ALL().get(0).url);

		// settings/DataConvertActivity
		CustomData convert = (CustomData) call(new ApiSync(context, 820, this, 820, new ApiSync.ApiSyncParams()));
		assertEquals(0, convert.status.getCode());
		assertEquals(1, user.converted);

		// account/SwitchAccountListActivity: saved accounts out and back in by file key
		ApiSync.ApiSyncParams params = new ApiSync.ApiSyncParams();
		params.accountExport(new Gson().toJson(new AccountImpExpData("[app accounts]", "[cloud accounts]")), "key" + user.id);
		assertEquals(0, ((StatusData) call(new ApiSync(context, 840, this, 840, params))).getCode());
		params.accountImport("key" + user.id);
		assertEquals(0, ((StatusData) call(new ApiSync(context, 830, this, 830, params))).getCode());
		assertEquals("[app accounts]", CommonPrefs.getAccountAppData());
		assertEquals("[cloud accounts]", CommonPrefs.getAccountData());
	}

	@Test
	public void documentsAndImages() throws Exception {
		// BaseActivity: terms and privacy policy
		AgreementPolicyData agreement = (AgreementPolicyData) call(new ApiEtc(this, new ApiParams(context, 791, 791)));
		assertEquals("1", agreement.ag_ver);
		assertFalse(agreement.pp_body.isEmpty());
		// settings/TutorialActivity
		TutorialData tutorial = (TutorialData) call(new ApiEtc(this, new ApiParams(context, 792, 792)));
		assertEquals(3, tutorial.tutorial.size());

		// common/TileIconSelectActivity: the tile icons, kept in the preferences
		newUser();
		ApiParams params = new ApiParams(context, 797, 797);
		ApiParams.EtcParamObj paramObj = params.new EtcParamObj();
		paramObj.iType = "3";
		params.setEtcParamObj(paramObj);
		CommonImageData images = (CommonImageData) call(new ApiEtc(this, params));
		assertEquals(0, images.status.getCode());
		assertEquals(12, images.result.common_path.size());
		assertTrue(CommonPrefs.getTileIconsJson().contains("/img/icon/thumb/1.png"));
	}

	@Test
	public void points() throws Exception {
		State.User user = newUser();
		// point/UsePointsActivity: prices of functions and plate terms
		PointsData functions = (PointsData) call(new ApiPoints(context, 1103, this, 1103, new ApiPoints.ApiPointParams()));
		assertEquals("2", functions.points.get(0).target);
		assertEquals("300", functions.points.get(0).point);
		PointsData terms = (PointsData) call(new ApiPoints(context, 1104, this, 1104, new ApiPoints.ApiPointParams()));
		assertEquals("1", terms.points.get(0).target);

		// point/ManagePointsActivity: an unsent purchase is sent and marked sent
		Purchase purchase = new Purchase();
		purchase.order_id = "GPA.0000-" + user.id;
		purchase.product_id = "point_1000";
		purchase.purchase_token = "token-" + user.id;
		purchase.purchase_time = 1700000000000L;
		purchase.point = 1000;
		purchase.send_flg = Dao.PURCHASE_DATA_UNSENT;
		purchase.cdate = "now";
		assertTrue(Dao.insertPurchase(purchase) > 0);
		ApiPoints.ApiPointParams params = new ApiPoints.ApiPointParams();
		params.addPoint(Dao.selectPurchaseInfo(Dao.PURCHASE_DATA_UNSENT));
		assertEquals("1000", ((PointsData) call(new ApiPoints(context, 1102, this, 1102, params))).point);
		assertTrue(Dao.selectPurchaseInfo(Dao.PURCHASE_DATA_UNSENT).isEmpty());

		// point/UsePointsActivity: release a function, extend a plate's term
		params.releaseFunction("2");
		assertEquals("700", ((PointsData) call(new ApiPoints(context, 1101, this, 1101, params))).point);
		assertTrue(user.functions.contains(2));
		State.Plate plate = state.plates.get(4);
		params.updateExpirationDate(plate.tag, "1");
		assertEquals("400", ((PointsData) call(new ApiPoints(context, 1100, this, 1100, params))).point);
		assertTrue(plate.limitDate > 0);
	}

	@Test
	public void owners() throws Exception {
		loginCloud("team", "team1234");
		// owner/OwnerListActivity
		OwnersData list = (OwnersData) call(new ApiOwner(context, 1300, this, 1300, new ApiOwner.ApiOwnerParams()));
		assertEquals(2, list.owners.size());
		OwnersData.OwnerUser owner = list.owners.get(0);
		assertEquals("Owner One", owner.name);

		// owner/OwnerDetailActivity: the owner's plates, one unregistered
		ApiOwner.ApiOwnerParams params = new ApiOwner.ApiOwnerParams();
		params.setDataGetPlateList(String.valueOf(owner.id));
		OwnersData plates = (OwnersData) call(new ApiOwner(context, 1301, this, 1301, params));
		int count = plates.tags.size();
		assertTrue(count > 0);
		params.setDataUnregisterOwnerPlate(String.valueOf(owner.id), String.valueOf(plates.tags.get(0).id));
		assertEquals(0, ((OwnersData) call(new ApiOwner(context, 1302, this, 1302, params))).status.getCode());
		params.setDataGetPlateList(String.valueOf(owner.id));
		assertEquals(count - 1, ((OwnersData) call(new ApiOwner(context, 1301, this, 1301, params))).tags.size());
	}

	@Test
	public void concierge() throws Exception {
		loginCloud("team", "team1234");
		// concierge/ConciergeUserListActivity
		ConciergeData list = (ConciergeData) call(new ApiConcierge(context, 1200, this, 1200, new ApiConcierge.ApiConciergeParams()));
		assertEquals(2, list.users.size());
		String night = String.valueOf(list.users.get(1).id);

		// plates set for a user (ids comma separated), read back, one deleted (ConciergeUserDetailActivity)
		ApiConcierge.ApiConciergeParams params = new ApiConcierge.ApiConciergeParams();
		params.setDataUserPlates(night, state.plates.get(1).id + "," + state.plates.get(2).id);
		assertEquals(0, ((ConciergeData) call(new ApiConcierge(context, 1201, this, 1201, params))).status.getCode());
		params.setDataGetPlates(night);
		ConciergeData plates = (ConciergeData) call(new ApiConcierge(context, 1202, this, 1202, params));
		assertEquals(state.plates.get(1).tag, plates.tags.get(0).tag);
		params.setDataDeletePlate(String.valueOf(plates.tags.get(0).id), night);
		assertEquals(0, ((ConciergeData) call(new ApiConcierge(context, 1203, this, 1203, params))).status.getCode());
		params.setDataGetPlates(night);
		assertEquals(plates.tags.size() - 1, ((ConciergeData) call(new ApiConcierge(context, 1202, this, 1202, params))).tags.size());
	}

	@Test
	public void errorPathsTheScreensBranchOn() throws Exception {
		// init/LoginActivity: wrong password
		assertEquals(301, login("demo", "wrong", null).status.getCode());
		// init/SignUpActivity: the user ID is taken
		assertEquals(ErrorCode.API_SIGN_UP_ALREADY_REGISTED, signUp("demo", "demo1234").status.getCode());

		// point/UsePointsActivity: a new user has no points
		State.User user = newUser();
		ApiPoints.ApiPointParams params = new ApiPoints.ApiPointParams();
		params.releaseFunction("2");
		assertEquals(ErrorCode.API_NOT_ENOUGH_POINTS, ((PointsData) call(new ApiPoints(context, 1101, this, 1101, params))).status.getCode());

		// a second device: code 5 (LoginActivity's exclusive dialog), then the forced login ends
		// this device's token, which every screen then gets back as 307
		String token = CommonPrefs.getUserToken();
		String device = SmartPlateApp.UUID;
		SmartPlateApp.UUID = "second-device";
		try {
			assertEquals(5, login(user.uname, "pass1234", null).status.getCode());
			assertEquals(0, login(user.uname, "pass1234", "1").status.getCode());
		} finally {
			SmartPlateApp.UUID = device;
		}
		CommonPrefs.setUserToken(token);
		PointsData rejected = (PointsData) call(new ApiPoints(context, 1103, this, 1103, new ApiPoints.ApiPointParams()));
		assertEquals(ErrorCode.ERROR_LOGIN_REQUIRED, String.valueOf(rejected.status.getCode()));
	}
}
