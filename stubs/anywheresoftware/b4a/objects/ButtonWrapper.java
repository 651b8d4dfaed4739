// Stand-in for the B4A runtime's ButtonWrapper (no registry serves it): a button of the page.
package anywheresoftware.b4a.objects;

import android.view.View;

public class ButtonWrapper extends B4XViewWrapper {
    public void setEnabled(boolean enabled) {
        ((View) getObject()).setEnabled(enabled);
    }
}
