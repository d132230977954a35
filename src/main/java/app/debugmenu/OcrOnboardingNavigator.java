/*
 * Callback that the settings screen invokes to open OCR onboarding.
 */
package app.debugmenu;

public interface OcrOnboardingNavigator {
    void navigateToOcrOnboarding();
}
