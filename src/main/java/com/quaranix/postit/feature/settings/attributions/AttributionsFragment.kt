package com.quaranix.postit.feature.settings.attributions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.measurement.ConfigFactory
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.attributions.databinding.FragmentAttributionsBinding
import app.settings.attributions.AttributionsBindingInflater
import app.ui2.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import java.util.Collections
import javax.inject.Inject
import app.attribution.Attribution
import app.attribution.AttributionAdapter as AttributionsAdapter
import licenses.License
import org.xmlpull.v1.XmlPullParser
import parsing.readTagAsText
import app.util2.handleUp

@AndroidEntryPoint
class AttributionsFragment :
    Hilt_AttributionsFragment(R.layout.fragment_attributions) {

    @Inject lateinit var provider: ConfigFactory

    @Inject lateinit var attributionsProvider: ConfigFactory

    private val bindingProperty = viewBinding(AttributionsBindingInflater)
    val binding get() = bindingProperty.binding as FragmentAttributionsBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hold keeps this screen drawn beneath the next one while that screen's container
        // transform plays. The enter transform animates this screen in from the view that was
        // clicked.
        exitTransition = Hold()
        sharedElementEnterTransition = MaterialContainerTransform()

        binding.toolbar.handleUp()
        ViewGeometry.padForSystemBars(binding.toolbar, 191, false)

        ViewGeometry.padForSystemBars(binding.recycler, 239, false)

        with(binding.recycler) {
            layoutManager = LinearLayoutManager(context)
            adapter = AttributionsAdapter(
                context,
                // Reads the attribution list from the bundled XML resource.
                attributionsProvider.let {
                    // Parsed on the main thread each time the view is created. The finally block
                    // closes the parser whether parsing succeeds or throws.
                    val xml = context.resources.getXml(R.xml.attributions)
                    try {
                    var attributions: List<Attribution>? = null
                    parsing@ while (true) {
                        when (xml.next()) {
                            XmlPullParser.START_DOCUMENT -> continue@parsing
                            XmlPullParser.START_TAG -> {
                                // Tags other than <attributions> are passed over without reading
                                // them, so their children arrive here as later events. An
                                // <attributions> element nested under a root element is still
                                // found this way.
                                if (xml.name != "attributions") continue@parsing
                                // A second <attributions> element, such as two sibling blocks,
                                // fails here instead of replacing the first list.
                                require(attributions == null) {
                                    "The file contained multiple <attributions> tags @ ${xml.lineNumber}"
                                }
                                val parsed = ArrayList<Attribution>()
                                // Stops at the first END_TAG, which is </attributions> as long as
                                // each entry below consumes its own closing tag. Text and other
                                // non-start events between entries are skipped.
                                while (xml.next() != XmlPullParser.END_TAG) {
                                    if (xml.eventType != XmlPullParser.START_TAG) continue
                                    if (xml.name != "attribution") {
                                        throw IllegalArgumentException(
                                            "Unknown tag ${xml.name} at line ${xml.lineNumber}"
                                        )
                                    }
                                    xml.require(XmlPullParser.START_TAG, null, "attribution")
                                    val lineNumber = xml.lineNumber
                                    val columnNumber = xml.columnNumber
                                    var license: License? = null
                                    var name: String? = null
                                    var url: Uri? = null
                                    var copyright: String? = null
                                    // Follows the same pattern for each field. Every child must be
                                    // a known text element, and this loop ends on </attribution>
                                    // only when each readTagAsText call leaves the parser on that
                                    // child's closing tag.
                                    while (xml.next() != XmlPullParser.END_TAG) {
                                        if (xml.eventType != XmlPullParser.START_TAG) continue
                                        val tag = xml.name
                                        when (tag) {
                                            "url" -> url = Uri.parse(xml.readTagAsText("url"))
                                            "name" -> name = xml.readTagAsText("name")
                                            "license" -> {
                                                val licenseName = xml.readTagAsText("license")
                                                // Short names map to built-in licenses, while a
                                                // <license-text> element builds a License from its
                                                // text instead. Both write the same variable, so if
                                                // both appear the later one wins:
                                                // <license>mit</license> followed by <license-text>
                                                // yields the text license.
                                                license = when (licenseName) {
                                                    "ofl-1.1" -> License.OFL_1_1
                                                    "bonapputils" -> License.BONAPPUTILS
                                                    "mit" -> License.MIT
                                                    "bsd-2" -> License.BSD_2
                                                    "bsd-3" -> License.BSD_3
                                                    "apache-2" -> License.APACHE_2
                                                    else -> throw IllegalArgumentException(
                                                        "Unknown license $licenseName. Did you forget to register it?"
                                                    )
                                                }
                                            }
                                            "copyright" -> copyright = xml.readTagAsText("copyright")
                                            "license-text" -> license = License(xml.readTagAsText("license-text"))
                                            else -> throw IllegalArgumentException("Unknown tag $tag")
                                        }
                                    }
                                    // These checks run after the closing tag, so the order of
                                    // fields inside <attribution> does not matter. The reported
                                    // position is where the <attribution> tag started.
                                    require(name != null) { "License at $lineNumber,$columnNumber had no name" }
                                    require(url != null) { "License at $lineNumber,$columnNumber had no url" }
                                    require(copyright != null) {
                                        "License at $lineNumber,$columnNumber had no copyright"
                                    }
                                    require(license != null) {
                                        "License at $lineNumber,$columnNumber had no license"
                                    }
                                    parsed.add(Attribution(name, url, copyright, license))
                                }
                                // Wrapped read-only before it is handed to the adapter.
                                attributions = Collections.unmodifiableList(parsed)
                            }
                            // Parsing ends at the end of the document or at any closing tag seen
                            // at this level, such as </root> after </attributions>. A closing tag
                            // reached before <attributions>, for example from an empty <other/>
                            // placed ahead of it, also ends the loop and leads to the error below.
                            // Any other event type at this level throws as malformed.
                            XmlPullParser.END_DOCUMENT, XmlPullParser.END_TAG -> break@parsing
                            else -> throw IllegalArgumentException("Malformed document @ ${xml.lineNumber}")
                        }
                    }
                    // This is also the result of the let block, so the adapter receives the parsed
                    // list. A file with no <attributions> element throws here.
                    requireNotNull(attributions) { "No attributions found in the given file" }
                    } finally {
                        xml.close()
                    }
                },
            ) { attribution ->
                startActivity(Intent(Intent.ACTION_VIEW, attribution.url))
            }
        }
    }
}
