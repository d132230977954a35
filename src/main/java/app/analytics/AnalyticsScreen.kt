package app.analytics

/** Where an account sign-up was started. */
enum class AnalyticsScreen {
    IntroPopup,
    CloudSyncIntro,
    Settings,
}
