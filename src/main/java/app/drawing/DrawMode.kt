package app.drawing

/** How ParticleDrawable throws its confetti: a rain (EmptyEventHandler) or a burst to a point (CannonStart). */
abstract class DrawMode
