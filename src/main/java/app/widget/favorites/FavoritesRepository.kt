package app.widget.favorites

/** The favourite notes' store that [app.init.AppInitializer] may be given; nothing in this version reads it. */
interface FavoritesRepository
