// The start command (README): the app started under Robolectric with one pump stand-in on.
package stubs.pump;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start command: the app started as the phone does, with one pump stand-in on; prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        new Pump("C4:7F:51:00:30:39", "DripPump", 12345, "DP").switchOn();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ResolveInfo ri = ctx.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent next = launch.setClassName(ctx, ri.activityInfo.name);
        String last = "";
        while (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, next).setup().get();
            next = null;
            for (int t = 0; t < 20 && next == null; t++) {
                String s = screen(a);
                if (!s.equals(last)) System.out.println(last = s);
                next = shadowOf(a).getNextStartedActivity();
                if (next == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            }
        }
    }

    static String screen(Activity a) {
        StringBuilder b = new StringBuilder("== " + a.getClass().getSimpleName() + ": " + a.getTitle() + "\n");
        texts(a.getWindow().getDecorView(), b);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), b.append("  [dialog]\n"));
        if (ShadowToast.getTextOfLatestToast() != null) b.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return b.toString();
    }

    static void texts(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append("  ").append(((TextView) v).getText()).append('\n');
        if (v.getClass().getSimpleName().equals("ViewPager")) {
            try {
                b.append("  [page ").append((int) v.getClass().getMethod("getCurrentItem").invoke(v) + 1).append("]\n");
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }
}
