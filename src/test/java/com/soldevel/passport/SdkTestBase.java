package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevel.stubs.StubServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Base of the tests: each test starts the program as a new user would, the Unity host
 * activity with the stand-in server running, after the process-wide singletons of the SDK and
 * the stand-ins are put back to their first state.
 */
@RunWith(SdkTestBase.Runner.class)
public abstract class SdkTestBase {
	/** Robolectric, with Apache HttpClient taken whole from its jar: android-all holds older forms of a few of its classes (SSLSocketFactory), which break its https. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
		}
	}

	/**
	 * In every scanned class a non-final static with one of these names goes to false, 0, 0L or
	 * null; on a float, double, short, byte or char field the null would throw.
	 */
	private static final List<String> RESET = Arrays.asList("m_obj", "mHelper", "m_instance", "m_active",
			"m_listener", "m_ctx", "m_octx", "m_OIabHelper", "m_wait_dialog", "mEmail", "m_accountId",
			"m_accountName", "m_accountToken", "m_accountFriends", "m_account", "m_gamesAccount", "m_paying",
			"lastClick", "lastPost", "lastTime", "splashLineClick");
	/**
	 * Each start gets a new ANDROID_ID ("device1", "device2", ...), so the server sees a new
	 * device; it sits outside target/classes, so resetStatics leaves it.
	 */
	private static int m_device = 0;
	// The singletons a reset drops stay reachable, so that PassportHelper.finalize (which cancels the
	// alarms of its own context) never runs in a later test.
	private static final List<Object> m_dropped = new ArrayList<Object>();

	protected jp.soldevel.and.mmdsg.MainActivity m_host;

	@Before
	public void startProgram() throws Exception {
		StubServer.start();
		resetStatics(new File("target/classes"), "");
		Application app = RuntimeEnvironment.getApplication();
		// Set before the host is built, so init reads the new id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + (++m_device));
		// The device installed the app signed, as every installed app is.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("30820001".getBytes()) };
		// setup takes the host through create, start and resume, which begins the SDK's init.
		m_host = Robolectric.buildActivity(jp.soldevel.and.mmdsg.MainActivity.class).setup().get();
	}

	/**
	 * dir is relative to the working directory; a missing directory makes listFiles return null
	 * and the loop throw.
	 */
	private static void resetStatics(File dir, String pkg) throws Exception {
		for (File f : dir.listFiles()) {
			String name = f.getName();
			if (f.isDirectory()) {
				resetStatics(f, pkg + name + ".");
				continue;
			}
			// Anonymous and local classes ($ then a digit) and the R classes are skipped; named
			// nested classes are reset.
			if (!name.endsWith(".class") || name.matches(".*\\$\\d.*") || name.equals("R.class") || name.startsWith("R$"))
				continue;
			// Strips ".class" (6 characters); loading initializes the class, so its static
			// initializers run before the reset.
			Class<?> c = Class.forName(pkg + name.substring(0, name.length() - 6));
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod))
					continue;
				field.setAccessible(true);
				Class<?> type = field.getType();
				// Finals cannot be set, so collections and maps are emptied in place; those in the
				// model package, and finals of other types, keep their contents.
				if (Modifier.isFinal(mod)) {
					Object value = field.get(null);
					if (value instanceof Collection && !c.getName().startsWith("com.soldevel.passport.model"))
						((Collection<?>) value).clear();
					else if (value instanceof Map && !c.getName().startsWith("com.soldevel.passport.model"))
						((Map<?, ?>) value).clear();
				} else if (RESET.contains(field.getName()) || Activity.class.isAssignableFrom(type)) {
					m_dropped.add(field.get(null));
					field.set(null, type == boolean.class ? (Object) false : type == long.class ? (Object) 0L
							: type == int.class ? (Object) 0 : null);
				} else if (field.getName().equals("isAutoLogin")) {
					field.set(null, true);
				}
			}
		}
	}

	/** Unity's ApiLogin: the SDK's login screen opens. */
	protected com.soldevel.passport.model.MainActivity loginScreen() {
		m_host.ApiLogin();
		// The host and the SDK each have a class named MainActivity; this is the SDK's login
		// screen.
		return open(m_host, com.soldevel.passport.model.MainActivity.class);
	}

	/** From the login screen a guest (name null) or a new account with that name and password logs in. */
	protected void login(String name, String password) throws Exception {
		// Counting from the current size lets this run after earlier logins in the same test.
		final int before = unity("OnLoginCallback").size();
		com.soldevel.passport.model.MainActivity main = loginScreen();
		if (name == null)
			main.onGuestLoginClick(null);
		else {
			((EditText) main.findViewById(id("editUsername", "id"))).setText(name);
			((EditText) main.findViewById(id("editPassword", "id"))).setText(password);
			// Sign-up registers the name, which must be new on the server.
			main.findViewById(id("signUpBtn", "id")).performClick();
		}
		waitFor("login", () -> unity("OnLoginCallback").size() > before);
		// Drains what the host started, so a later open(m_host, ...) gets what is started after
		// this login.
		while (shadowOf(m_host).getNextStartedActivity() != null)
			; // the screens the login flow started are behind it
	}

	/** Runs the main looper until the condition holds, while the SDK's threads talk to the server. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// At most 400 rounds of 25 ms sleep, about 10 s; each round runs what the SDK's threads
		// posted before checking.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the SDK's threads finish their requests and runs what they posted. */
	protected static void settle() throws Exception {
		// A fixed 20 rounds, about 0.5 s, with no condition; for steps where nothing is expected
		// to happen.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/** Opens the activity that {@code from} (or, if null, the application) started last, as Android would. */
	protected static <T extends Activity> T open(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so each started activity opens
		// once and several come out in start order.
		Intent intent = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				: shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Built from the started intent so its extras reach the activity.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static int id(String name, String type) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type,
				RuntimeEnvironment.getApplication().getPackageName());
	}

	protected static String string(String name, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id(name, "string"), args);
	}

	/** Where the server's redirects from url end (followed from https to http too, as a WebView does), and the page it answers there. */
	protected static String page(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		// Each 302 is followed by hand, so a move from https to http is followed too.
		if (c.getResponseCode() == 302)
			return page(c.getHeaderField("Location"));
		// A status of 400 or more throws from getInputStream, so its error page is read instead.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		try (Scanner s = new Scanner(in, "UTF-8")) {
			return url + " " + s.useDelimiter("\\A").next();
		}
	}

	/** The text of the last notice the SDK showed through NotifyWnd, or null. */
	protected static String lastNotice() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		return ((TextView) toast.getView().findViewById(id("toast_text", "id"))).getText().toString();
	}

	/** The messages that Unity received for one callback method, in order. */
	protected static List<String> unity(String method) {
		List<String> found = new ArrayList<String>();
		// SDK threads add messages while tests read them, so the read holds the list's lock.
		synchronized (UnityPlayer.m_messages) {
			for (String[] m : UnityPlayer.m_messages)
				if (m[1].equals(method))
					found.add(m[2]);
		}
		return found;
	}
}
