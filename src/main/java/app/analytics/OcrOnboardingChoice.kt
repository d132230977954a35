package app.analytics

/** Answer to the OCR onboarding. */
enum class OcrOnboardingChoice {
    Enabled,
    NotNow,
    Cancelled,
}
