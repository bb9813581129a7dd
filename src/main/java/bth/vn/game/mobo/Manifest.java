/*
 * Holds the app's custom permission name as a string constant.
 */
package bth.vn.game.mobo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="bth.vn.game.mobo.permission.C2D_MESSAGE";
    }
}
