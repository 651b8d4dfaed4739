// Stand-in for the B4A runtime's DialogResponse (no registry serves it): the value a dialog's button gives.
package anywheresoftware.b4a.keywords.constants;

import android.content.DialogInterface;

public class DialogResponse {
    public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
}
