// Stand-in for the B4A runtime's B4XViewWrapper (no registry serves it): a view of the page, on Android's views.
package anywheresoftware.b4a.objects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Field;
import java.util.Locale;

public class B4XViewWrapper extends AbsObjectWrapper<Object> {

    /**
     * Inflates res/layout/(name in lower case) into this panel. Each view with an id goes into the field
     * "_(id in lower case)" of ba's target, where it has one, and its click raises "(id in lower case)_click".
     */
    public void LoadLayout(String layoutName, BA ba) throws Exception {
        ViewGroup panel = (ViewGroup) getObject();
        int layout = panel.getResources().getIdentifier(layoutName.toLowerCase(Locale.ROOT), "layout",
                panel.getContext().getPackageName());
        LayoutInflater.from(panel.getContext()).inflate(layout, panel, true);
        bindViews(panel, ba);
    }

    @SuppressWarnings("unchecked")
    private static void bindViews(View view, BA ba) throws Exception {
        if (view.getId() != View.NO_ID) {
            String name = view.getResources().getResourceEntryName(view.getId()).toLowerCase(Locale.ROOT);
            try {
                Field field = ba.target.getClass().getField("_" + name);
                field.set(ba.target, ConvertToWrapper((AbsObjectWrapper<Object>) field.getType().getConstructor().newInstance(), view));
            } catch (NoSuchFieldException e) {
                // the page keeps no field for this view
            }
            view.setOnClickListener(v -> ba.raiseEvent2(v, false, name + "_click", false));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindViews(group.getChildAt(i), ba);
            }
        }
    }

    public void setVisible(boolean visible) {
        ((View) getObject()).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setText(CharSequence text) {
        ((TextView) getObject()).setText(text);
    }

    /** The cross-platform UI helper; the page calls none of its members. */
    public static class XUI {
    }
}
