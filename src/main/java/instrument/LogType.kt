package instrument

/** Kind of a saved crash or diagnostics log; the file name prefix tells them apart. */
enum class LogType {
    Unknown,
    Analysis,
    AnrReport,
    CrashReport,
    CrashShield,
    ThreadCheck,
}
