// Stand-in for the B4A runtime's B4AClass (no registry serves it): the base of a B4A class module.
package anywheresoftware.b4a;

public interface B4AClass {
    abstract class ImplB4AClass implements B4AClass {
        /** The class instance's own BA, made in its _initialize. */
        public BA ba;
    }
}
