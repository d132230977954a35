package parsing

import org.xmlpull.v1.XmlPullParser

/**
 * Reads the text of the element [name] the parser stands on, leaving it on that element's end tag.
 */
fun XmlPullParser.readTagAsText(name: String): String {
    require(XmlPullParser.START_TAG, null, name)
    val text = nextText()
    require(XmlPullParser.END_TAG, null, name)
    return text
}
