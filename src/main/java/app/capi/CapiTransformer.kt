/*
 * Holds process-wide CloudBridge state in a companion object: status-code sets, credentials and a
 * list of transformed events. configureCloudBridge must run before credentials or
 * transformedEvents are read, because both are lateinit.
 */
package app.capi

import com.facebook.LoggingBehavior
import com.facebook.internal.Logger

abstract class CapiTransformer {
    companion object {
        @JvmField
        val SUCCESS_STATUS_CODES: HashSet<Int> = hashSetOf(200, 202)
        @JvmField
        val RETRY_STATUS_CODES: HashSet<Int> = hashSetOf(503, 504, 429)
        lateinit var cloudBridgeCredentials: CloudBridgeCredentials
        @JvmStatic
        lateinit var transformedEvents: MutableList<Any>
        @JvmField
        var eventCount: Int = 0

        @JvmStatic
        fun configureCloudBridge(datasetID: String, url: String, accessKey: String) {
            Logger.log(
                LoggingBehavior.APP_EVENTS, "CAPITransformerWebRequests",
                " \n\nCloudbridge Configured: \n================\ndatasetID: %s\nurl: %s\naccessKey: %s\n\n",
                datasetID, url, "********"
            )
            // Each call replaces the credentials and discards any events already collected,
            // because the list is created anew.
            cloudBridgeCredentials = CloudBridgeCredentials(datasetID, url, accessKey)
            transformedEvents = ArrayList<Any>()
        }
    }
}
