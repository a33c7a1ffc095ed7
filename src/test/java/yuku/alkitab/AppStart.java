package yuku.alkitab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start command (README): Robolectric, as the host, launches the manifest's launcher activity, lets the
 * clock run, follows each activity that the app starts, and for each screen prints its visible texts and saves
 * target/screenshots/NN-Name.png. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.useStandInServer();
        Host.startProviders();
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent next = launch.setClassName(context, launcher.activityInfo.name);
        for (int screen = 1; next != null && screen <= 8; screen++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            Host.settle(1500);
            String name = String.format("%02d-%s.png", screen, cls.getSimpleName());
            System.out.println("=== screen " + screen + ": " + cls.getName() + " -> target/screenshots/" + name);
            for (String text : Host.texts(activity.getWindow().getDecorView())) {
                System.out.println("    " + text);
            }
            Host.screenshot(activity.getWindow().getDecorView(), name);
            next = null;
            for (int t = 0; t < 30 && next == null; t++) {
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    Host.idle(500);
                }
            }
        }
    }
}
