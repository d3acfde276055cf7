/*
 * Checks the start and log-in flow by running the real screens under Robolectric. The launcher
 * intent must pass through the splash to the login form. An account signed up through the sign-up
 * screen must log in to the home screen with its name stored. An empty password must stop at the
 * app's error dialog. Accounts are checked against the shared server state held in `state`.
 */
package jp.co.fenrator.smartplate.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.common.CommonPrefs;

/**
 * Launch and log-in: from the launcher through the splash to the login screen, then a log-in
 * with an account signed up on the stand-in, through the data import, to the home screen.
 */
public class StartAndLoginTest extends ScreenTest {

	@Test
	public void launcherShowsTheSplashThenTheLoginForm() {
		// The intent is the one the package manager gives for the app's launcher icon, so the test
		// starts wherever a real launch would, and the result must be the splash.
		SplashActivity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(splash.findViewById(R.id.sp_logo_iv).isShown());
		// No tap happens between the two screens, so the splash must start the login screen by
		// itself.
		LoginActivity login = nextScreen();
		// The form may not be laid out yet when the screen starts, so the test waits for the
		// button before checking the id field.
		waitFor(() -> login.findViewById(R.id.login_bt) != null);
		assertTrue(login.findViewById(R.id.id_et).isShown());
	}

	@Test
	public void logInGoesThroughTheDataImportToHome() {
		signUp("walker", "walk1234");
		NewMainActivity main = logIn("walker", "walk1234", false);
		// The title becomes the user name only once the data import has reached home, hence the
		// wait. String.valueOf turns a null title into "null", so the comparison never throws
		// while the title is still unset.
		waitFor(() -> "walker".equals(String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle())));
		assertEquals("walker", CommonPrefs.getUserName());
		assertTrue(main.findViewById(R.id.home_tab).isShown());
		// not converted: the log-in went through GetDataActivity
		assertEquals(0, state.users.stream().filter(u -> "walker".equals(u.uname)).findFirst().get().converted);
	}

	@Test
	public void anEmptyPasswordGivesTheAppsMessage() {
		LoginActivity login = loginForm();
		((EditText) login.findViewById(R.id.id_et)).setText("walker");
		login.findViewById(R.id.login_bt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.error_body_input_1), String.valueOf(((TextView) dialog.findViewById(R.id.d_body_tv)).getText()));
		// A null next activity means the click opened no screen: the empty password ended at the
		// dialog.
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
	}

	private void signUp(String id, String password) {
		SignUpActivity signUp = open(new Intent(app, SignUpActivity.class));
		((EditText) signUp.findViewById(R.id.user_id_et)).setText(id);
		((EditText) signUp.findViewById(R.id.password_et)).setText(password);
		((EditText) signUp.findViewById(R.id.password_confirm_et)).setText(password);
		signUp.findViewById(R.id.sign_up_bt).performClick();
		// A started screen is the sign-up's sign of success; the server state is checked as well,
		// so a screen opened for any other reason still fails the assertion that follows.
		waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
		assertTrue(state.users.stream().anyMatch(u -> id.equals(u.uname)));
		// a new start of the app, logged out
		CommonPrefs.setUserToken("");
	}
}
