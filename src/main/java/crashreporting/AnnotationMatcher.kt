package crashreporting

import android.text.Annotation

/** Matches the annotation with key `id` and value `clickable`. */
val isClickableAnnotation: (Annotation) -> Boolean = { annotation ->
    annotation.key == "id" && annotation.value == "clickable"
}
