package app.registry

/** The library's interactor as its presenter holds it: the board operations behind the library screen. */
interface EntityMapper
