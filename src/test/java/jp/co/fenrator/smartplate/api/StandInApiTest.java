package jp.co.fenrator.smartplate.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import jp.co.fenrator.smartplate.AppTestRunner;
import jp.co.fenrator.smartplate.base.model.AccountData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import standin.server.StandInServer;
import standin.server.State;

/**
 * Base of the tests that call the app's Api classes as the screens call them, against the server
 * stand-in reached through the test JVM's settings (hosts file, trust store) in pom.xml.
 */
@RunWith(AppTestRunner.class)
public abstract class StandInApiTest implements ApiCallback {

	protected static State state;
	protected Context context;
	private int answeredRequest;
	private Object answer;

	@Before
	public void setUp() throws Exception {
		state = StandInServer.start();
		assertNotNull(state);
		context = RuntimeEnvironment.getApplication();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	@Override
	public void callback(int statusCode, int requestCode, Object object) {
		answeredRequest = requestCode;
		answer = object;
	}

	/** execute() as the screens do, then the background work, then onPostExecute on the main looper */
	protected Object call(BaseApi api) throws Exception {
		answer = null;
		answeredRequest = -1;
		api.execute();
		api.get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(api.requestCode, answeredRequest);
		return answer;
	}

	/** init/LoginActivity.loginApp */
	protected AccountData login(String id, String password, String mode) throws Exception {
		CommonPrefs.setApp("sp");
		ApiAccount.ApiAccountParams params = new ApiAccount.ApiAccountParams();
		params.setDataLogin(id, password, mode);
		AccountData data = (AccountData) call(new ApiAccount(context, 500, this, 500, params));
		if (data.status.getCode() == 0) {
			CommonPrefs.setUserName(id);
			CommonPrefs.setUserToken(data.token);
		}
		return data;
	}

	/** init/LoginActivity.loginCloud */
	protected void loginCloud(String id, String password) throws Exception {
		CommonPrefs.setApp("cf");
		ApiAccount.ApiAccountParams params = new ApiAccount.ApiAccountParams();
		params.setDataLogin(id, password);
		AccountData data = (AccountData) call(new ApiAccount(context, 502, this, 502, params));
		assertEquals(0, data.status.getCode());
		CommonPrefs.setUserId(id);
		CommonPrefs.setUserToken(data.token);
	}
}
