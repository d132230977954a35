/*
 * Immutable value holder for a dataset ID, URL and access key, with equality and hashing over all
 * three fields.
 */
package app.capi

/** CloudBridge Credentials  */
class CloudBridgeCredentials(datasetID: String, cloudBridgeURL: String, accessKey: String) {
    val datasetID: String
    val cloudBridgeURL: String
    val accessKey: String

    init {
        this.datasetID = datasetID
        this.cloudBridgeURL = cloudBridgeURL
        this.accessKey = accessKey
    }

    /**
     * Returns true only when the other object is also CloudBridgeCredentials and every field
     * matches; the same reference returns true at once.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CloudBridgeCredentials) {
            return false
        }
        if (datasetID != other.datasetID) {
            return false
        }
        return if (cloudBridgeURL != other.cloudBridgeURL) {
            false
        } else
            accessKey == other.accessKey
    }

    /**
     * Combines the fields in order with a multiplier of 31, so equal credentials always give equal
     * hashes, as equals requires.
     */
    override fun hashCode(): Int {
        var result: Int = datasetID.hashCode()
        result = 31 * result + cloudBridgeURL.hashCode()
        result = 31 * result + accessKey.hashCode()
        return result
    }

    override fun toString(): String {
        return "CloudBridgeCredentials(datasetID=$datasetID, cloudBridgeURL=$cloudBridgeURL, accessKey=$accessKey)"
    }
}
