/*
 * Fixed reason constants, each carrying a string value through DeleteReasonBase; the listener maps
 * four options onto them, and skipped is not among those.
 */
package app.account.delete;

public final class DeleteReason extends DeleteReasonBase {
    public static final DeleteReason multipleAccounts;
    public static final DeleteReason noLongerUse;
    public static final DeleteReason privacyConcerns;
    public static final DeleteReason skipped;
    public static final DeleteReason switchingPlatform;

    /**
     * Public, so further instances can be made, and with no equals override two reasons with the
     * same value remain distinct objects.
     */
    public DeleteReason(String value) {
        super(value);
    }

    static {
        noLongerUse = new DeleteReason("NoLongerUseIt");
        switchingPlatform = new DeleteReason("SwitchingToAnotherPlatform");
        multipleAccounts = new DeleteReason("IHaveMultipleAccounts");
        privacyConcerns = new DeleteReason("PrivacyConcerns");
        skipped = new DeleteReason("Skipped");
    }
}
