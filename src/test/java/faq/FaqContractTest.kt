package faq

import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class FaqContractTest {

    private fun faqPage() = (RuntimeEnvironment.getApplication() as PostItApplication).let { app ->
        (app.generatedComponent() as AppComponent).faqContractProvider.get().createIntent(app, null).data!!
    }

    /** The FAQ opens in the device's language when the app supports it, with the night theme and the app's version. */
    @Test
    @Config(qualifiers = "ja-night")
    fun opensInSupportedLanguageAndTheme() {
        val page = faqPage()
        assertEquals("/faq/ja/v3", page.path)
        assertEquals("dark", page.getQueryParameter("theme"))
        assertEquals("1.0", page.getQueryParameter("version"))
    }

    /** A language the app does not ship falls back to the English FAQ. */
    @Test
    @Config(qualifiers = "de")
    fun otherLanguagesFallBackToEnglish() {
        val page = faqPage()
        assertEquals("/faq/en/v3", page.path)
        assertEquals("light", page.getQueryParameter("theme"))
    }

    /** Closing the FAQ's tab hands back a cancelled result, which is ignored. */
    @Test
    fun closingTheFaqIsIgnored() {
        val app = RuntimeEnvironment.getApplication() as PostItApplication
        assertNull((app.generatedComponent() as AppComponent).faqContractProvider.get().parseResult(Activity.RESULT_CANCELED, null))
    }
}
