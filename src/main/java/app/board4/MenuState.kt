package app.board4

data class MenuState(
    val ocr: ProfileRefresher,
    val captureCount: Int,
    val cloudSyncApplicable: Boolean,
)
