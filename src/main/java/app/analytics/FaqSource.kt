package app.analytics

/** Where the FAQ was opened. */
enum class FaqSource {
    Settings,
    HowOcrWorks,
}
