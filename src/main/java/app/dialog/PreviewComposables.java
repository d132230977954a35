/*
 * Renders one of 21 preview parts chosen by kind, each run as a two-argument composable function
 * taking a composer and a changed-flags number. Most kinds draw a single text through
 * GroupAccessibilityHelper.TextButton. The rest build buttons and a dialog out of other kinds,
 * which they reach through the ComposableLambda wrappers kept in ComposableLambdaCache and
 * ComposableSingletons. Every branch first checks whether it may skip, and the button branches
 * keep the ContentViewFactory they pass as an Action0 in the composer's remembered-value slot.
 */
package app.dialog;

import app.capture2.ContentViewFactory;
import app.insets.Dimens;
import app.notes.util.ProfileRefresher;
import app.support.AppUtils;

import callbacks.Action0;
import callbacks.Function2;

import composable.ComposableLambda;

import foundation.Alignment;
import foundation.BoxDefaults;
import foundation.FloatColumns;
import foundation.SliderControl;

import graphics.ColorSchemes;
import graphics.Shapes;

import resources.ActivityFinder;

import results.Unit;

import runtime.ComposerDefaults;
import runtime.CompositionLocal;
import runtime.EmptyMarker;
import runtime.ExportTarget;

import theme.ColorScheme;

import ui.layout.Density;
import ui.layout.GroupAccessibilityHelper;
import ui.layout.LocalDensityHolder;
import ui.layout.ThemeLocals;
import ui.layout.ThemeValues;

import widgets.ButtonDefaults;

import com.quaranix.postit.R;

/**
 * Composable preview parts; each instance renders the part selected by its kind.
 */
public final class PreviewComposables implements Function2 {
    /**
     * One shared instance per kind, created in the static block below; the wrapper caches hold
     * these exact objects, so a part is reused by reference rather than rebuilt.
     */
    public static final PreviewComposables BoxPreview;
    public static final PreviewComposables ButtonRowPreview;
    public static final PreviewComposables CancelAction;
    public static final PreviewComposables CancelLabel;
    public static final PreviewComposables DefaultPreview;
    public static final PreviewComposables DoIt;
    public static final PreviewComposables DoItAlt;
    public static final PreviewComposables IconOne;
    public static final PreviewComposables IconTwo;
    public static final PreviewComposables ListPreview;
    public static final PreviewComposables LoremText;
    public static final PreviewComposables NeutralLabel;
    public static final PreviewComposables OkAction;
    public static final PreviewComposables OkLabel;
    public static final PreviewComposables SliderPreview;
    public static final PreviewComposables SomeTitle;
    public static final PreviewComposables SomeTitleAlt;
    public static final PreviewComposables SomeTitleBar;
    public static final PreviewComposables SomeTitleCard;
    public static final PreviewComposables SomeTitleLower;
    public static final PreviewComposables TextFieldPreview;
    /**
     * Chooses the switch branch in invoke; set once in the constructor and never changed.
     */
    public final int kind;

    /**
     * target must be the composer (an ExportTarget) and changed a Number; other types fail with
     * ClassCastException at the first casts in the chosen branch.
     */
    @Override // callbacks.Function2
    public final Object invoke(Object target, Object changed) {
        // Sentinel fetched once per call; the remember lookups compare against it by reference to
        // tell that nothing has been stored yet.
        EmptyMarker empty = ComposerDefaults.empty;
        switch (this.kind) {
            case 0: {
                ExportTarget composer = (ExportTarget) target;
                // Skip rule shared by every branch: isSkipping is asked only when the low two bits
                // of changed equal 2, and the body is skipped only if it also answers true. For
                // changed = 6, 6 & 3 = 2, so a skipping composer jumps to the group end; for
                // changed = 1 or 0 the body always runs.
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // Literal-text kinds pass 6 right after the composer, while the resource-text
                    // kinds 1 and 4 pass 0; every TextButton call here ends with 0 and 65534.
                    GroupAccessibilityHelper.TextButton("Do it", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    // Nothing is drawn by this call on the skip path.
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 1: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // The label is looked up from the general_cancel_action string resource
                    // through ActivityFinder.stringResource with this composer, so its text
                    // follows the app's string resources rather than a literal.
                    GroupAccessibilityHelper.TextButton(ActivityFinder.stringResource(R.string.general_cancel_action, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 0, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 2: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // Kinds 2, 3, 8 and 9 make identical calls with "Some Title"; each case has
                    // its own call, so editing one leaves the others unchanged.
                    GroupAccessibilityHelper.TextButton("Some Title", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 3: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    GroupAccessibilityHelper.TextButton("Some Title", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 4: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // Same shape as kind 1, but with the general_ok_action resource.
                    GroupAccessibilityHelper.TextButton(ActivityFinder.stringResource(R.string.general_ok_action, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 0, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 5: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // Remember pattern: the lookup sits inside its own replaceable group, and a
                    // new ContentViewFactory(15) is made only when the slot holds the empty
                    // marker, then stored with updateRememberedValue; on any other pass the stored
                    // object is reused. Start and end must stay paired, and the group is closed
                    // before the button is emitted.
                    composer.startReplaceableGroup(1849434622);
                    Object remembered = composer.rememberedValue();
                    if (remembered == empty) {
                        remembered = new ContentViewFactory(15);
                        composer.updateRememberedValue(remembered);
                    }
                    composer.endReplaceableGroup(false);
                    // The remembered object is cast to Action0, so whatever the slot holds must
                    // implement it; doItLambda, which wraps kind 0 ("Do it"), is the button
                    // content.
                    ProfileRefresher.PrimaryButton(390, (Action0) remembered, ComposableSingletons.doItLambda, composer, null);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 6: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    composer.startReplaceableGroup(1849434622);
                    Object remembered = composer.rememberedValue();
                    if (remembered == empty) {
                        remembered = new ContentViewFactory(15);
                        composer.updateRememberedValue(remembered);
                    }
                    composer.endReplaceableGroup(false);
                    // Only the content differs from kind 5: doItAltLambda wraps kind 7, which
                    // draws the same "Do it" text.
                    ProfileRefresher.PrimaryButton(390, (Action0) remembered, ComposableSingletons.doItAltLambda, composer, null);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 7: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // Same output as kind 0; ComposableSingletons wraps this kind as doItAltLambda
                    // for kind 6.
                    GroupAccessibilityHelper.TextButton("Do it", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 8: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    GroupAccessibilityHelper.TextButton("Some Title", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 9: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    GroupAccessibilityHelper.TextButton("Some Title", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 10: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // Dialog preview assembled from other kinds: boxLambda is kind 14,
                    // someTitleLambda kind 18, loremLambda kind 13, and buttonRowLambda kind 12,
                    // which in turn lays out kinds 20, 11 and 19.
                    ComposableLambda boxLambda = ComposableLambdaCache.boxLambda;
                    ComposableLambda titleLambda = ComposableLambdaCache.someTitleLambda;
                    ComposableLambda textLambda = ComposableLambdaCache.loremLambda;
                    ComposableLambda buttonsLambda = ComposableLambdaCache.buttonRowLambda;
                    // The color scheme is taken from the ThemeValues provided through
                    // ThemeLocals.localTheme at this point in composition.
                    ColorScheme colorScheme = ((ThemeValues) composer.consume(ThemeLocals.localTheme)).colorScheme;
                    CompositionLocal compositionLocal = LocalDensityHolder.local;
                    // Density is consumed twice, once for maxWidth and once for minWidth; null
                    // fills the fifth argument, and ButtonDefaults.buttonColors and Dimens.Small
                    // complete the call.
                    AlertDialogs.DialogButtons(ButtonDefaults.buttonColors, boxLambda, titleLambda, textLambda, null, buttonsLambda, colorScheme, ((Density) composer.consume(compositionLocal)).maxWidth(), ((Density) composer.consume(compositionLocal)).minWidth(), Dimens.Small, composer, 805531062);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 11: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    composer.startReplaceableGroup(1849434622);
                    Object remembered = composer.rememberedValue();
                    if (remembered == empty) {
                        remembered = new ContentViewFactory(15);
                        composer.updateRememberedValue(remembered);
                    }
                    composer.endReplaceableGroup(false);
                    // Secondary button with the remembered action and cancelLabelLambda (kind 15,
                    // "Cancel") as content; it takes the composer before 390 and 2, unlike
                    // PrimaryButton, which takes 390 first.
                    ProfileRefresher.SecondaryButton((Action0) remembered, null, ComposableLambdaCache.cancelLabelLambda, composer, 390, 2);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 12: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // Groups three button parts: defaultLambda (kind 20, a primary button with the
                    // OK label), sliderLambda (kind 11, the Cancel secondary button) and
                    // listLambda (kind 19, the Neutral secondary button).
                    ProfileRefresher.LabelledTexts(ComposableLambdaCache.defaultLambda, ComposableLambdaCache.sliderLambda, ComposableLambdaCache.listLambda, composer, 438);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 13: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // Wrapped as loremLambda, this text fills the body slot of the kind 10 dialog.
                    GroupAccessibilityHelper.TextButton("Lorem ipsum dolor sit amet.", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 14: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    Alignment alignment = BoxDefaults.defaultAlignment;
                    // FloatColumns(280, 145, 280, 145, true) gets a surface-colored background in
                    // the medium shape and is drawn by SliderControl.draw; the result is passed as
                    // boxLambda to the kind 10 dialog.
                    SliderControl.draw(AppUtils.background(new FloatColumns(280, 145, 280, 145, true), ColorSchemes.surface, Shapes.medium), composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 15: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // Kinds 15, 16 and 17 are the bare labels that kind 11, kind 19 and the
                    // default branch place inside buttons through the label lambdas in
                    // ComposableLambdaCache.
                    GroupAccessibilityHelper.TextButton("Cancel", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 16: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    GroupAccessibilityHelper.TextButton("Neutral", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 17: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    GroupAccessibilityHelper.TextButton("OK", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 18: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // Lowercase "Some title"; wrapped as someTitleLambda, it is the title of the
                    // kind 10 dialog.
                    GroupAccessibilityHelper.TextButton("Some title", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            case 19: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    composer.startReplaceableGroup(1849434622);
                    Object remembered = composer.rememberedValue();
                    if (remembered == empty) {
                        remembered = new ContentViewFactory(15);
                        composer.updateRememberedValue(remembered);
                    }
                    composer.endReplaceableGroup(false);
                    // Like kind 11, but neutralLabelLambda (kind 16, "Neutral") is the content.
                    ProfileRefresher.SecondaryButton((Action0) remembered, null, ComposableLambdaCache.neutralLabelLambda, composer, 390, 2);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            // Handles kind 20 and every value not matched above, such as 21 or -1: a primary
            // button with the remembered action and okLabelLambda (kind 17, "OK").
            default: {
                ExportTarget composer = (ExportTarget) target;
                if ((((Number) changed).intValue() & 3) != 2 || !composer.isSkipping()) {
                    composer.startReplaceableGroup(1849434622);
                    Object remembered = composer.rememberedValue();
                    if (remembered == empty) {
                        remembered = new ContentViewFactory(15);
                        composer.updateRememberedValue(remembered);
                    }
                    composer.endReplaceableGroup(false);
                    ProfileRefresher.PrimaryButton(390, (Action0) remembered, ComposableLambdaCache.okLabelLambda, composer, null);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
        }
        // Both the drawing and the skipping paths end here, so callers always receive Unit.
        return Unit.INSTANCE;
    }

    static {
        // Kinds follow declaration order 0 to 20 and must stay aligned with the case labels in
        // invoke; renumbering one without its case changes what that instance draws.
        DoIt = new PreviewComposables(0);
        CancelAction = new PreviewComposables(1);
        SomeTitle = new PreviewComposables(2);
        SomeTitleAlt = new PreviewComposables(3);
        OkAction = new PreviewComposables(4);
        IconOne = new PreviewComposables(5);
        IconTwo = new PreviewComposables(6);
        DoItAlt = new PreviewComposables(7);
        SomeTitleBar = new PreviewComposables(8);
        SomeTitleCard = new PreviewComposables(9);
        TextFieldPreview = new PreviewComposables(10);
        SliderPreview = new PreviewComposables(11);
        ButtonRowPreview = new PreviewComposables(12);
        LoremText = new PreviewComposables(13);
        BoxPreview = new PreviewComposables(14);
        CancelLabel = new PreviewComposables(15);
        NeutralLabel = new PreviewComposables(16);
        OkLabel = new PreviewComposables(17);
        SomeTitleLower = new PreviewComposables(18);
        ListPreview = new PreviewComposables(19);
        DefaultPreview = new PreviewComposables(20);
    }

    /**
     * No range check: any int is accepted, and values outside 0 to 19 fall to the default branch.
     */
    public PreviewComposables(int kind) {
        this.kind = kind;
    }
}
