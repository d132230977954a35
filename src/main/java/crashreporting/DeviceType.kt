/*
 * Attribute carrying a device type string, reported as deviceType.
 */
package crashreporting

data class DeviceType(val deviceType: String) : Attribute()
