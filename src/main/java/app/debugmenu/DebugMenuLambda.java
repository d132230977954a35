/*
 * Supplies the content of debug menu rows as Function2 callbacks that take a composer and an
 * integer of flags; one shared instance per row is created at class load, and its variant picks a
 * branch in invoke. Each branch either calls composer.L() when the low flag bits equal 2 and
 * composer.w() is true, or otherwise passes a fixed label to t2_2.c. Branch 17 instead builds a
 * delete icon on first use, stores it in tb.b_2.b for reuse, and hands it to f0.p0_2.a. The
 * instances hold no mutable state of their own, so the same object can be invoked repeatedly.
 */
package app.debugmenu;

import ui.layout.t2_2;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.sync.j3_2;

/**
 * Contents of the debug menu rows; {@code variant} selects which one is shown.
 */
public final class DebugMenuLambda  implements Function2 {
    public static final DebugMenuLambda alwaysShowWhatsNew;
    public static final DebugMenuLambda areYouSure;
    /**
     * Branch selector read by invoke: 0 to 18 each have their own case, while 19 and every other
     * value, negative ones included, fall to the default label.
     */
    public final int variant;
    public static final DebugMenuLambda clearImageCache;
    public static final DebugMenuLambda deleteAll;
    public static final DebugMenuLambda deleteAllButton;
    public static final DebugMenuLambda reimportWelcomeBoards;
    public static final DebugMenuLambda reloadRemoteConfig;
    public static final DebugMenuLambda resetAllIntros;
    public static final DebugMenuLambda resetCaptureIntro;
    public static final DebugMenuLambda resetFavoriteNoteOnboarding;
    public static final DebugMenuLambda resetManualAssistTip;
    public static final DebugMenuLambda resetOcrApproval;
    public static final DebugMenuLambda resetOcrOnboarding;
    public static final DebugMenuLambda resetTryDemoMode;
    public static final DebugMenuLambda resetWhatsNew;
    public static final DebugMenuLambda showComposeThemePlayground;
    public static final DebugMenuLambda showOcrApproval;
    public static final DebugMenuLambda showOcrOnboarding;
    public static final DebugMenuLambda showThemePlayground;
    public static final DebugMenuLambda surveyDeleteWarning;

    static {
        // Each index must match its case in invoke; for example clearImageCache gets 13, so
        // invoking it yields the "Clear Image Cache" label, and renumbering here without changing
        // the switch would show a different row's content.
        reimportWelcomeBoards = new DebugMenuLambda(0);
        resetFavoriteNoteOnboarding = new DebugMenuLambda(1);
        resetTryDemoMode = new DebugMenuLambda(2);
        showOcrOnboarding = new DebugMenuLambda(3);
        resetOcrOnboarding = new DebugMenuLambda(4);
        resetWhatsNew = new DebugMenuLambda(5);
        resetCaptureIntro = new DebugMenuLambda(6);
        resetManualAssistTip = new DebugMenuLambda(7);
        resetAllIntros = new DebugMenuLambda(8);
        alwaysShowWhatsNew = new DebugMenuLambda(9);
        resetOcrApproval = new DebugMenuLambda(10);
        showOcrApproval = new DebugMenuLambda(11);
        reloadRemoteConfig = new DebugMenuLambda(12);
        clearImageCache = new DebugMenuLambda(13);
        surveyDeleteWarning = new DebugMenuLambda(14);
        areYouSure = new DebugMenuLambda(15);
        deleteAll = new DebugMenuLambda(16);
        deleteAllButton = new DebugMenuLambda(17);
        showComposeThemePlayground = new DebugMenuLambda(18);
        // Index 19 has no case of its own and reaches the default branch, which carries the "Show
        // Theme Playground" label.
        showThemePlayground = new DebugMenuLambda(19);
    }

    /**
     * Public, so callers may build extra instances; any index outside 0 to 18 behaves like
     * showThemePlayground.
     */
    public DebugMenuLambda(int value) {
        this.variant = value;
    }

    /**
     * value must be the composer (cast to i0.y_2) and thisRef a Number; a wrong type throws
     * ClassCastException. Every branch returns Unit.INSTANCE, so the result carries no data.
     */
    @Override
    public Object invoke(Object value, Object thisRef) {
        int selected = this.variant;
        Unit unit = Unit.INSTANCE;
        switch (selected) {
            case 0: {
                i0.y_2 composer = (i0.y_2) value;
                // Only the low two bits of the flags are tested: with 6 they give 6 & 3 = 2, so
                // composer.w() is consulted and, if true, composer.L() runs instead of the label
                // call; with 7 they give 3, so the label call runs and composer.w() is not
                // evaluated because && short-circuits.
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    // Only the label string changes between the text branches; the other arguments
                    // are the same fixed defaults, and the trailing 6, 0 and 65534 are passed
                    // unchanged in every branch.
                    t2_2.c("Re-import Welcome Boards", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 1: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Reset Favorite Note Onboarding", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 2: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Reset Try Demo Mode", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 3: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Show OCR Onboarding", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 4: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Reset OCR Onboarding", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 5: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Reset What's New", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 6: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Reset Capture Intro", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 7: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Reset Manual Assist Tip", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 8: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Reset All Intros", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 9: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Always show \"What's new\"", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 10: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Reset OCR Approval", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 11: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Show OCR Approval", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 12: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Reload remote config", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 13: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Clear Image Cache", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 14: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    // Branches 14 and 15 use the same call shape, so the warning and confirmation
                    // text goes through the same path as the row labels.
                    t2_2.c("This will delete all survey results.", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 15: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Are you sure?", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 16: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Delete All", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            case 17: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    // The "Filled.Delete" icon is built once and then reused from the shared field.
                    c1.e_2 cached = tb.b_2.b;
                    // A null field means the icon has not been built yet; once a built object is
                    // stored the field is non-null and this block is skipped, so later invocations
                    // reuse it instead of repeating the calls below.
                    if (cached == null) {
                        c1.d_2 builder = new c1.d_2("Filled.Delete");
                        int tint = c1.k0_2.a;
                        y0.c0_2 brush = new y0.c0_2(y0.p_2.b);

                        // The icon data is built from literal coordinates on this one wrapper; its
                        // list field p, filled by these calls, is what gets passed on afterwards,
                        // so every call must happen before that hand-off.
                        j3_2 wrapper = new j3_2(5);

                        wrapper.G(6.0F, 19.0F);
                        wrapper.v(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
                        wrapper.A(8.0F);
                        wrapper.v(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                        wrapper.o(new c1.z_2(7.0F));
                        wrapper.o(new c1.k_2(6.0F));
                        wrapper.o(new c1.y_2(12.0F));
                        wrapper.r();
                        wrapper.G(19.0F, 4.0F);
                        wrapper.A(-3.5F);
                        wrapper.D(-1.0F, -1.0F);
                        wrapper.A(-5.0F);
                        wrapper.D(-1.0F, 1.0F);
                        wrapper.o(new c1.k_2(5.0F));
                        wrapper.o(new c1.y_2(2.0F));
                        wrapper.A(14.0F);
                        wrapper.o(new c1.z_2(4.0F));
                        wrapper.r();
                        // The raw list is cast to ArrayList and added to the builder with the
                        // brush; builder.b() is only called after this, so the finished object
                        // includes that data.
                        c1.d_2.a(builder, (ArrayList) wrapper.p, brush);
                        cached = builder.b();
                        // Storing into tb.b_2.b is what makes the next invocation take the cached
                        // path; the field is shared with any other code reading tb.b_2.b.
                        tb.b_2.b = cached;
                    }

                    // Runs on both the first-build and cached paths with the same object, the
                    // "Delete All" string and the fixed 0L and 12 arguments.
                    f0.p0_2.a(cached, "Delete All", 0L, composer, 12);
                }
                return unit;
            }
            case 18: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Show Compose Theme Playground", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
            // Covers variant 19 and any unlisted index, using the same flag test as the other
            // branches.
            default: {
                i0.y_2 composer = (i0.y_2) value;
                if ((((Number) thisRef).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t2_2.c("Show Theme Playground", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                }
                return unit;
            }
        }
    }
}
