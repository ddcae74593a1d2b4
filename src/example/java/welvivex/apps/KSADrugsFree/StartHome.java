/*
 * The start: Robolectric stands in for the device. It launches the manifest's launcher entry
 * (Home) with the bundled database and the stubs/ stand-ins, and prints the texts that the
 * screen shows, top to bottom. Run it with: mvn -q test-compile exec:exec
 */
package welvivex.apps.KSADrugsFree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartHome
{
	/**
	 * Runs this class's test through JUnit without a separate test runner, prints each failure's
	 * stack trace to standard error, and exits with 0 only when every test passed.
	 */
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(StartHome.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// Asks the package manager for the manifest's launch intent, so the class that starts is
		// whatever the manifest names and is not fixed here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume until it is visible, so the
		// texts exist before printing.
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		// Starting at the decor view covers the whole window, not just the content layout.
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Walks depth first, printing a parent before its children and children by index. A view that
	 * is not VISIBLE hides its whole subtree, and empty texts are skipped; buttons extend
	 * TextView, so their labels print as well.
	 */
	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
