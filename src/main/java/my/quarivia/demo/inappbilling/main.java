/*
 * Builds the activity's BA, an empty FrameLayout as its content view, and the page, then raises
 * B4XPage_Created on the page's BA with that root wrapped as a view.
 */
package my.quarivia.demo.inappbilling;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;

/** The launcher activity: creates the app's BA and the page, and shows the page in its root panel. */
public class main extends Activity {
    public b4xmainpage _mainpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its target is this Activity, so the constructor also sets BA.activity, which dialogs and
        // toasts read.
        BA activityBA = new BA(null, this, null, "my.quarivia.demo.inappbilling.main");
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        _mainpage = new b4xmainpage();
        try {
            _mainpage._initialize(activityBA);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // _mainpage.ba is read here, so _initialize has to run first.
        _mainpage.ba.raiseEvent2(null, false, "B4XPage_Created", false,
                AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), root));
    }
}
