package my.quarivia.demo.inappbilling;

import anywheresoftware.b4a.BA;

/** The pages module: the page calls its _settitle. */
public class b4xpages {
    /** Sets the title that the activity shows for the page. */
    public static String _settitle(BA ba, Object page, String title) {
        BA.activity.setTitle(title);
        return "";
    }
}
