package app.content

/**
 * Whether the app has a started activity ([ACTIVE]) or not ([INACTIVE]).
 */
enum class ActiveState {
    ACTIVE,
    INACTIVE,
}
