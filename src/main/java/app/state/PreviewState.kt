package app.state

/** The switch state a settings screen last showed or stored. */
class PreviewState(var value: Boolean)
