package app

/** The installed app's version name and code. */
class AppInfo(val version: String, val versionCode: Int)
