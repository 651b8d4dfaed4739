// Stand-in for the B4A runtime's Common keywords (no registry serves it): the members that the page calls,
// written from those calls, on Android's own log, dialogs and toasts.
package anywheresoftware.b4a.keywords;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class Common {
    public static final Object Null = null;
    public static final String CRLF = "\n";

    /** Pauses the resumable sub until the event is raised on ba (by senderFilter, where it isn't null). */
    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object senderFilter) {
        if (senderFilter instanceof ResumableSubWrapper) {
            BA.ResumableSub awaited = ((ResumableSubWrapper) senderFilter).getObject();
            awaited.waitForBA = ba;
            senderFilter = awaited;
        }
        ba.waitForEvents.add(new Object[]{event.toLowerCase(Locale.ROOT), rs, senderFilter});
    }

    /** Ends the resumable sub: its "complete" event comes, with the value, where a WaitFor waits for it. */
    public static void ReturnFromResumableSub(BA.ResumableSub rs, Object value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (rs.waitForBA != null) {
                rs.waitForBA.raiseEvent2(rs, false, "complete", false, value);
            }
        });
    }

    public static void LogImpl(String logId, String message, int color) {
        Log.i("B4A", message);
    }

    public static void MsgboxAsync(CharSequence message, CharSequence title, BA ba) {
        Msgbox2Async(message, title, "OK", "", "", null, ba, true);
    }

    /** A dialog with a button for each non-empty text; a click raises msgbox_result with the button's value. */
    public static void Msgbox2Async(CharSequence message, CharSequence title, String positive, String cancel,
            String negative, CanvasWrapper.BitmapWrapper icon, BA ba, boolean cancelable) {
        DialogInterface.OnClickListener click = (dialog, which) -> ba.raiseEvent2(dialog, false, "msgbox_result", false, which);
        AlertDialog.Builder builder = new AlertDialog.Builder(BA.activity).setMessage(message).setTitle(title)
                .setCancelable(cancelable);
        if (icon != null && icon.getObject() != null) {
            builder.setIcon(new BitmapDrawable(BA.activity.getResources(), icon.getObject()));
        }
        if (!positive.isEmpty()) {
            builder.setPositiveButton(positive, click);
        }
        if (!cancel.isEmpty()) {
            builder.setNeutralButton(cancel, click);
        }
        if (!negative.isEmpty()) {
            builder.setNegativeButton(negative, click);
        }
        builder.show();
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.activity, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Finishes the activity and kills the app's process. */
    public static void ExitApplication() {
        BA.activity.finish();
        Process.killProcess(Process.myPid());
    }

    public static List ArrayToList(Object[] array) {
        return (List) AbsObjectWrapper.ConvertToWrapper(new List(), new ArrayList<>(Arrays.asList(array)));
    }

    public static boolean Not(boolean value) {
        return !value;
    }

    /** A resumable sub as a sub returns it, for a WaitFor on its "complete" event. */
    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }
}
