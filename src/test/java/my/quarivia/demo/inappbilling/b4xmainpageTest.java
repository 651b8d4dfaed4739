package my.quarivia.demo.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The page's jobs, each run from main as the app joins them, under Robolectric with the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class b4xmainpageTest {
    private main activity;
    private b4xmainpage page;

    @Before
    public void newAccount() {
        BillingClient.flowsPaid = false;
        BillingClient.owned.clear();
    }

    private void start() {
        activity = Robolectric.buildActivity(main.class).setup().get();
        page = activity._mainpage;
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static List<String> log() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void startShowsThePageAndRestoresPurchases() {
        start();
        assertEquals("In App Billing Demo", activity.getTitle().toString());
        assertSame(activity.findViewById(R.id.btnDemo), page._btndemo.getObject());
        assertSame(activity.findViewById(R.id.pnlTest), page._pnltest.getObject());
        assertTrue(log().contains("Query (inapp) completed: true"));
        assertTrue(log().contains("Query (subs) completed: true"));
        assertTrue(shown(R.id.lblAd));
        assertFalse(shown(R.id.pnlTest));
        assertFalse(activity.findViewById(R.id.btnWeekly).isEnabled());
    }
}
