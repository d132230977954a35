package app.lucid

/**
 * Implemented by the singleton component ([app.di.AppComponent]) that injects the application.
 */
interface PostItApplicationInjector
