// Stand-in for the B4A runtime's PanelWrapper (no registry serves it): a panel of the page.
package anywheresoftware.b4a.objects;

public class PanelWrapper extends B4XViewWrapper {
}
