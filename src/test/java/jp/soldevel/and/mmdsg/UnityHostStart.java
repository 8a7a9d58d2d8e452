package jp.soldevel.and.mmdsg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldevel.passport.model.CometPreferences;
import com.soldevel.passport.SdkTestBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The program's start (README): launches the Unity host activity under Robolectric with the
 * stand-in server running, plays Unity's part by calling ApiLogin(), and prints the screens of the
 * SDK that opened with their buttons, and every message Unity received. Not a test.
 */
public class UnityHostStart extends SdkTestBase {
	@Test
	public void start() throws Exception {
		// Waits at most 200 × 25 ms, about 5 s plus idling, for init's server answer, seen as a
		// non-empty push list, and then goes on either way.
		for (int i = 0; i < 200 && CometPreferences.getPushService().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		System.out.println("init: the server answered, push list " + CometPreferences.getPushService());
		m_host.ApiLogin();
		Activity screen = m_host;
		Intent next;
		// Follows each started activity by building it from its own Intent until a screen starts
		// no other.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Idling runs the new screen's posted work before its buttons are read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("screen: " + screen.getClass().getName() + " buttons:" + buttons(screen.getWindow().getDecorView()));
		}
		for (String[] m : UnityPlayer.m_messages)
			System.out.println("Unity received: " + m[0] + "." + m[1] + "(" + m[2] + ")");
		System.out.println("Unity received " + UnityPlayer.m_messages.size() + " message(s)");
	}

	/**
	 * A depth-first walk collecting visible Buttons only, e.g. " [OK] [Cancel]".
	 */
	private static String buttons(View view) {
		String found = "";
		if (view instanceof Button && view.getVisibility() == View.VISIBLE)
			found += " [" + ((Button) view).getText() + "]";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found += buttons(((ViewGroup) view).getChildAt(i));
		return found;
	}
}
