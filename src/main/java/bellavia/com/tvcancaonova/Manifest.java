/*
 * Defines the app's custom C2D_MESSAGE permission name as a constant.
 */
package bellavia.com.tvcancaonova;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "bellavia.com.tvcancaonova.permission.C2D_MESSAGE";
    }
}
