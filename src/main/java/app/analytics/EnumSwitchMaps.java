/*
 * Builds, once during class initialisation, one int array per enum that maps a constant's ordinal
 * to a 1-based case number. Each array is sized from its enum's values() and filled by literal
 * ordinal, one store per try block, so a NoSuchFieldError at one slot leaves that slot at 0 while
 * the other slots still fill. Many stores first read a named constant, which ties that slot to the
 * constant resolving. Readers index the public TriggerType array directly; the JVM runs this
 * initialiser before that first read, so no set-up call is needed.
 */
package app.analytics;

import app.content.ContentType;
import app.geo.TextAlignment;
import app.geometry.HorizontalSide;

// Ordinal lookup tables for switches over these enums; only the first table is published.
public abstract class EnumSwitchMaps {
    /**
     * Read as table[constant.ordinal()]: ordinal 0 gives 1, ordinal 1 gives 2, and any ordinal
     * with no store below gives 0, which matches no case.
     */
    public static final int[] $SwitchMap$app$analytics$TriggerType;

    static {
        // Java zero-fills new int arrays, so every ordinal not written below reads as 0.
        int[] triggerTypeMap = new int[TriggerType.values().length];
        try {
            // Slot 0 gets the first case number. With an empty enum the array has length 0, and
            // this store throws ArrayIndexOutOfBoundsException; the NoSuchFieldError handler does
            // not catch it, so class initialisation fails.
            triggerTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Reading TAP before the store means that if the constant cannot be resolved,
            // NoSuchFieldError skips the store and slot 1 stays 0.
            TriggerType tap = TriggerType.TAP;
            triggerTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        // The field is set only after both stores have run, once the table is complete.
        $SwitchMap$app$analytics$TriggerType = triggerTypeMap;
        // Stores run as ordinal 0, then 2, then 1, so case numbers do not follow ordinal order: 0
        // gives 1, 2 gives 2 and 1 gives 3.
        int[] sourceTypeMap = new int[SourceType.values().length];
        try {
            sourceTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // This read of IMPORTED and the one before the next store guard both remaining slots,
            // so if IMPORTED is missing, ordinals 2 and 1 both stay 0.
            SourceType imported = SourceType.IMPORTED;
            sourceTypeMap[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            SourceType imported = SourceType.IMPORTED;
            sourceTypeMap[1] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Fifteen stores with no guarding read, each giving ordinal n the number n + 1; for
        // example, ordinal 14 gets 15. The enum needs at least 15 constants, or the last store
        // goes past the array's end.
        int[] contentTypeMap = new int[ContentType.values().length];
        try {
            contentTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[6] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[7] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[8] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[9] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[10] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[11] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[12] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[13] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            contentTypeMap[14] = 15;
        } catch (NoSuchFieldError e) {
        }
        // Ordinals 0, 1 and 2 get 1, 2 and 3; the last two depend on HorizontalSide.LEFT
        // resolving.
        int[] horizontalSideMap = new int[HorizontalSide.values().length];
        try {
            horizontalSideMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            HorizontalSide left = HorizontalSide.LEFT;
            horizontalSideMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            HorizontalSide left = HorizontalSide.LEFT;
            horizontalSideMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Two slots: ordinal 0 gets 1 and ordinal 1 gets 2, the latter only if CENTER resolves.
        int[] textAlignmentMap = new int[TextAlignment.values().length];
        try {
            textAlignmentMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            TextAlignment center = TextAlignment.CENTER;
            textAlignmentMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Ordinals 0 to 3 get 1 to 4; each of the last three stores reads CANCEL first.
        int[] dialogActionMap = new int[DialogAction.values().length];
        try {
            dialogActionMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            DialogAction cancel = DialogAction.CANCEL;
            dialogActionMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            DialogAction cancel = DialogAction.CANCEL;
            dialogActionMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            DialogAction cancel = DialogAction.CANCEL;
            dialogActionMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Same four-slot pattern, with NONE read before each of the last three stores.
        int[] selectionTypeMap = new int[SelectionType.values().length];
        try {
            selectionTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            SelectionType none = SelectionType.NONE;
            selectionTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            SelectionType none = SelectionType.NONE;
            selectionTypeMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            SelectionType none = SelectionType.NONE;
            selectionTypeMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Two stores with no constant read, giving ordinals 0 and 1 the numbers 1 and 2.
        int[] eventCategoryMap = new int[EventCategory.values().length];
        try {
            eventCategoryMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            eventCategoryMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Four slots numbered 1 to 4; BULLETED guards ordinals 1 to 3.
        int[] listStyleMap = new int[ListStyle.values().length];
        try {
            listStyleMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ListStyle bulleted = ListStyle.BULLETED;
            listStyleMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ListStyle bulleted = ListStyle.BULLETED;
            listStyleMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ListStyle bulleted = ListStyle.BULLETED;
            listStyleMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Three slots numbered 1 to 3; BUTTON guards ordinals 1 and 2.
        int[] controlTypeMap = new int[ControlType.values().length];
        try {
            controlTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ControlType button = ControlType.BUTTON;
            controlTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ControlType button = ControlType.BUTTON;
            controlTypeMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // ElementType reads its own BUTTON constant, which guards only ordinal 1.
        int[] elementTypeMap = new int[ElementType.values().length];
        try {
            elementTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ElementType button = ElementType.BUTTON;
            elementTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Two slots; SUCCESS guards ordinal 1.
        int[] resultStatusMap = new int[ResultStatus.values().length];
        try {
            resultStatusMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ResultStatus success = ResultStatus.SUCCESS;
            resultStatusMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Like the EventCategory table: two unguarded stores giving 1 and 2.
        int[] eventSourceMap = new int[EventSource.values().length];
        try {
            eventSourceMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            eventSourceMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Four slots numbered 1 to 4, with CaptureMode.OCR guarding ordinals 1 to 3.
        int[] captureModeMap = new int[CaptureMode.values().length];
        try {
            captureModeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            CaptureMode ocr = CaptureMode.OCR;
            captureModeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            CaptureMode ocr = CaptureMode.OCR;
            captureModeMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            CaptureMode ocr = CaptureMode.OCR;
            captureModeMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Same shape as the CaptureMode table, but over ScanType and its own OCR constant.
        int[] scanTypeMap = new int[ScanType.values().length];
        try {
            scanTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ScanType ocr = ScanType.OCR;
            scanTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ScanType ocr = ScanType.OCR;
            scanTypeMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ScanType ocr = ScanType.OCR;
            scanTypeMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Three slots; PromptAction.CANCEL guards ordinals 1 and 2.
        int[] promptActionMap = new int[PromptAction.values().length];
        try {
            promptActionMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            PromptAction cancel = PromptAction.CANCEL;
            promptActionMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            PromptAction cancel = PromptAction.CANCEL;
            promptActionMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Three slots; ConfirmAction.CANCEL guards ordinals 1 and 2.
        int[] confirmActionMap = new int[ConfirmAction.values().length];
        try {
            confirmActionMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ConfirmAction cancel = ConfirmAction.CANCEL;
            confirmActionMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ConfirmAction cancel = ConfirmAction.CANCEL;
            confirmActionMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Three slots; the guarding constant is spelt Canceled, matching this enum's mixed-case
        // names.
        int[] flowOutcomeMap = new int[FlowOutcome.values().length];
        try {
            flowOutcomeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            FlowOutcome canceled = FlowOutcome.Canceled;
            flowOutcomeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            FlowOutcome canceled = FlowOutcome.Canceled;
            flowOutcomeMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Two slots; Export guards ordinal 1.
        int[] menuOptionMap = new int[MenuOption.values().length];
        try {
            menuOptionMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            MenuOption export = MenuOption.Export;
            menuOptionMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Three slots; Skipped guards ordinals 1 and 2.
        int[] stepStatusMap = new int[StepStatus.values().length];
        try {
            stepStatusMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            StepStatus skipped = StepStatus.Skipped;
            stepStatusMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            StepStatus skipped = StepStatus.Skipped;
            stepStatusMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Three slots; Profile guards ordinals 1 and 2.
        int[] screenNameMap = new int[ScreenName.values().length];
        try {
            screenNameMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ScreenName profile = ScreenName.Profile;
            screenNameMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ScreenName profile = ScreenName.Profile;
            screenNameMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Three slots; Names guards ordinals 1 and 2.
        int[] searchFieldMap = new int[SearchField.values().length];
        try {
            searchFieldMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            SearchField names = SearchField.Names;
            searchFieldMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            SearchField names = SearchField.Names;
            searchFieldMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
