package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quaranix.postit.MainActivity
import com.quaranix.postit.feature.productlisting.ui.ProductListingViewModel
import com.quaranix.postit.startedApp
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewModelComponentTest {
    class PlainViewModel : ViewModel()

    /** Hilt's default factory of a screen builds its Hilt view models in a view-model component; any other view model goes to the default factory. */
    @Test
    fun hiltViewModelsComeFromTheViewModelComponent() {
        startedApp()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val factory = DefaultViewModelFactories.getActivityFactory(activity, activity.defaultViewModelProviderFactory)
        val provider = ViewModelProvider(activity, factory)
        assertNotNull(provider[ProductListingViewModel::class.java].productListing)
        assertNotNull(provider[PlainViewModel::class.java])
        controller.destroy()
    }
}
