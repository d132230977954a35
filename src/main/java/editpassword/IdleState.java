/*
 * Three shared Destination constants, LOADING, READY and ERROR, each a distinct instance created
 * once at class load.
 */
package editpassword;

public final class IdleState extends Destination {
    public static final IdleState ERROR;
    public static final IdleState LOADING;
    public static final IdleState READY;

    static {
        LOADING = new IdleState();
        READY = new IdleState();
        ERROR = new IdleState();
    }
}
