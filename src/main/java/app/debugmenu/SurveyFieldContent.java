/*
 * Composable content that shows one text field of a Survey through
 * GroupAccessibilityHelper.render, with the field chosen by fieldKind. Each branch runs its own
 * skip check before reading the field.
 */
package app.debugmenu;

import com.quaranix.postit.feature.surveys.Survey;

import core.Unit;
import functions.Function2;
import runtime.ExportTarget;
import text.GroupAccessibilityHelper;

public final class SurveyFieldContent implements Function2 {
   public final Survey survey;
   // selects which survey field is shown: 0 description, 1 id, otherwise title
   public final int fieldKind;

   public SurveyFieldContent(Survey survey, int fieldKind) {
      this.fieldKind = fieldKind;
      this.survey = survey;
   }

   public final void invoke(ExportTarget composer, int changed) {
      // An unknown kind such as 7 falls to the default branch.
      switch(this.fieldKind) {
      case 0:
         // Renders unless the low two bits of changed equal 2 and the composer is skipping; the
         // text is read from survey only when rendering.
         if ((changed & 3) != 2 || !composer.isSkipping()) {
            String description = this.survey.getDescription();
            // Only the text and the composer vary between branches; the other arguments, including
            // the trailing 65534, are the same in all three calls.
            GroupAccessibilityHelper.render(description, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 0, 0, 65534);
         } else {
            composer.skipToGroupEnd();
         }
         break;
      case 1:
         if ((changed & 3) != 2 || !composer.isSkipping()) {
            String id = this.survey.getId();
            GroupAccessibilityHelper.render(id, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 0, 0, 65534);
         } else {
            composer.skipToGroupEnd();
         }
         break;
      default:
         if ((changed & 3) != 2 || !composer.isSkipping()) {
            String title = this.survey.getTitle();
            GroupAccessibilityHelper.render(title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 0, 0, 65534);
         } else {
            composer.skipToGroupEnd();
         }
      }

   }

   @Override
   public Object invoke(Object composer, Object changed) {
      // Generic Function2 entry: unboxes changed from any Number and returns Unit.
      this.invoke((ExportTarget)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
