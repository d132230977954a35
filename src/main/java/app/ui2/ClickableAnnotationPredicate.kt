/*
 * Matches only annotations with key "id" and value "clickable"; all others give false.
 */
package app.ui2

import android.text.Annotation

class ClickableAnnotationPredicate : Function1<Annotation, Boolean> {
    override fun invoke(annotation: Annotation): Boolean {
        return annotation.key == "id" && annotation.value == "clickable"
    }
}
