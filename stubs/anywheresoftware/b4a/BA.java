// Stand-in for the B4A runtime's BA (no registry serves it): the members that the page calls,
// written from those calls. It raises events on a target: a waiting ResumableSub first, then the
// target's callSub, then its "_event" method.
package anywheresoftware.b4a;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BA {
    /** The app's current activity: the context of layouts, dialogs, toasts and JavaObject. */
    public static Activity activity;
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<>();

    public HashMap<String, Method> htSubs;
    /** The object whose subs this BA's events reach. */
    public final Object target;
    /** ResumableSubs paused in WaitFor: each is {event name, resumable sub, sender filter}. */
    public final ArrayList<Object[]> waitForEvents = new ArrayList<>();
    public Exception lastException;

    public BA(BA parent, Object target, HashMap<String, Method> htSubs, String className) {
        this.target = target;
        this.htSubs = htSubs;
        if (target instanceof Activity) {
            activity = (Activity) target;
        }
    }

    public void loadHtSubs(Class<?> cls) {
        htSubs = new HashMap<>();
        for (Method m : cls.getMethods()) {
            if (m.getName().startsWith("_")) {
                htSubs.put(m.getName().substring(1).toLowerCase(Locale.ROOT), m);
            }
        }
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub,
            Object... params) {
        event = event.toLowerCase(Locale.ROOT);
        try {
            for (Object[] w : waitForEvents) {
                if (w[0].equals(event) && (w[2] == null || w[2] == sender)) {
                    waitForEvents.remove(w);
                    ((ResumableSub) w[1]).resume(this, params);
                    return null;
                }
            }
            if (target instanceof SubDelegator) {
                Object r = ((SubDelegator) target).callSub(event, sender, params);
                if (r != SubDelegator.SubNotFound) {
                    return r;
                }
            }
            Method m = htSubs == null ? null : htSubs.get(event);
            if (m != null) {
                return m.invoke(target, params);
            }
            if (throwErrorIfMissingSub) {
                throw new RuntimeException("Sub " + event + " was not found.");
            }
            return null;
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public static boolean fastSubCompare(String sub, String upperCaseName) {
        return sub.equalsIgnoreCase(upperCaseName);
    }

    public static int switchObjectToInt(Object test, Object... values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(test)) {
                return i;
            }
        }
        return -1;
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    /** A sub that pauses in WaitFor and goes on from its state when the event comes. */
    public abstract static class ResumableSub {
        public int state;
        public int catchState;
        /** The BA where a WaitFor waits for this sub to complete. */
        public BA waitForBA;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    public interface IterableList {
        int getSize();

        Object Get(int index);
    }
}
