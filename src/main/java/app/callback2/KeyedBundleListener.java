/*
 * Callback interface that receives an Android Bundle together with a string key.
 */
package app.callback2;

import android.os.Bundle;

public interface KeyedBundleListener
{
    void onKeyedBundle(Bundle bundle, String key);
}
