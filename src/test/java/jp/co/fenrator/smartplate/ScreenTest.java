package jp.co.fenrator.smartplate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import jp.co.fenrator.smartplate.common.ApiObj;
import jp.co.fenrator.smartplate.init.LoginActivity;
import standin.server.StandInServer;
import standin.server.State;

/**
 * Base of the tests that walk the app's screens as a user does, on the server stand-in: screens
 * open as Android opens them, and the main looper and the background work run until what the
 * test waits for shows.
 */
@RunWith(AppTestRunner.class)
public abstract class ScreenTest {

	protected static State state;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		state = StandInServer.start();
		assertNotNull(state);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Lets the requests still under way end on the looper, as they would in the app: one left running
	 * would stay so in common/ApiObj, whose statics the next test shares, or answer to the next test's
	 * screens.
	 */
	@After
	public void letRequestsEnd() {
		waitFor(() -> requestsEnded() && Stream.of(ApiObj.apiAnalyticsTopContent, ApiObj.apiAnalyticsTopContentToday, ApiObj.apiAnalyticsTopContent7Days,
				ApiObj.apiAnalyticsTopContent30Days, ApiObj.apiAnalyticsTopContentTotal, ApiObj.apiAnalyticsTopPlateToday,
				ApiObj.apiAnalyticsTopPlate7Days, ApiObj.apiAnalyticsTopPlate30Days, ApiObj.apiAnalyticsTopPlateTotal)
				.noneMatch(task -> task != null && task.getStatus() == AsyncTask.Status.RUNNING));
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	/** Opens the screen the intent names, as Android would */
	protected <T extends Activity> T open(Intent intent) {
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			@SuppressWarnings("unchecked")
			T activity = (T) Robolectric.buildActivity(screen, intent).setup().get();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the next screen the app starts */
	protected <T extends Activity> T nextScreen() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return open(next[0]);
	}

	/** The login screen, its form shown once the boot check is done */
	protected LoginActivity loginForm() {
		LoginActivity login = open(new Intent(app, LoginActivity.class));
		waitFor(() -> login.findViewById(R.id.login_bt) != null);
		return login;
	}

	/** Logs in on the login screen (cloud: the team account) and opens the home screen, through the data import when the account asks for it */
	protected NewMainActivity logIn(String id, String password, boolean cloud) {
		LoginActivity login = loginForm();
		((CheckBox) login.findViewById(R.id.cloud_cb)).setChecked(cloud);
		((EditText) login.findViewById(R.id.id_et)).setText(id);
		((EditText) login.findViewById(R.id.pass_et)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		Activity next = nextScreen();
		return next instanceof NewMainActivity ? (NewMainActivity) next : nextScreen();
	}

	/** Back on a screen when the one it opened has closed: its result, when it was opened for one, handed over and the screen resumed, as Android does */
	protected void back(Activity screen, Activity closed) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// the request code of that very intent: ShadowActivity.receiveResult matches by filterEquals, which mixes up a list opening a list
		List<ShadowActivity.IntentForResult> started = ReflectionHelpers.getField(Shadow.extract(instrumentation), "startedActivitiesForResults");
		for (ShadowActivity.IntentForResult opened : new ArrayList<>(started)) {
			if (opened.intent == closed.getIntent() && opened.requestCode >= 0) {
				shadowOf(screen).callOnActivityResult(opened.requestCode, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
			}
		}
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnResume(screen);
	}

	/**
	 * No request of the app under way or waiting for its answer to be handled: the Api classes are
	 * AsyncTasks run one at a time by execute() (AsyncTask.SERIAL_EXECUTOR, whose mActive is the one
	 * running); libraries (Facebook's SDK) use the shared pool for work of their own that may never end.
	 */
	protected static boolean requestsEnded() {
		return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null && shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Runs the main looper, and lets background work go on, until done */
	protected void waitFor(BooleanSupplier done) {
		long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
