/*
 * Inflates a fixed item layout into this ConstraintLayout and fills its icon, title and subtitle
 * from the android:icon, android:title and android:subtitle attributes given in XML. All of the
 * work happens once, in the constructor. Because the constructor takes a non-null AttributeSet,
 * the view is meant to be created from a layout file.
 */
package com.quaranix.postit.feature.whatsnew

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.quaranix.postit.R

class WhatsNewItemView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    init {
        // Passing this as the root attaches the inflated children to this view, so the lookups
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_whats_new, this)
        // A missing child throws at construction, and the message names the absent resource.
        val icon = ViewBindings.findChildViewById<ImageView>(this, R.id.icon)
            ?: throw missingView(R.id.icon)
        val subtitle = ViewBindings.findChildViewById<TextView>(this, R.id.subtitle)
            ?: throw missingView(R.id.subtitle)
        val title = ViewBindings.findChildViewById<TextView>(this, R.id.title)
            ?: throw missingView(R.id.title)
        // Zero for both style arguments means values come only from the XML attributes and the
        // theme.
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.WhatsNewItemView, 0, 0)

        icon.setImageDrawable(typedArray.getDrawable(R.styleable.WhatsNewItemView_android_icon))
        title.text = typedArray.getText(R.styleable.WhatsNewItemView_android_title)
        subtitle.text = typedArray.getText(R.styleable.WhatsNewItemView_android_subtitle)

        // Recycle only after all three attributes have been read.
        typedArray.recycle()
    }

    private fun missingView(id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
}
