package app.ui2

import android.text.Annotation

class ClickableAnnotationPredicate : Function1<Annotation, Boolean> {
    override fun invoke(p1: Annotation): Boolean {
        // Matches only annotations whose key is "id" and value is "clickable".
        return p1.key == "id" && p1.value == "clickable"
    }
}
