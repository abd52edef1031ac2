/*
 * Declares one permission-name constant as Manifest.permission.C2D_MESSAGE.
 */
package a2z.Mobile.BaseMultiEvent;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "a2z.Mobile.Event3034.permission.C2D_MESSAGE";
    }
}
