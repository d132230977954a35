package com.quaranix.postit.feature.miro.api

/**
 * How many rate-limit credits a Miro request takes (0, 50, 100, 500, 2000 in that order); NONE
 * requests skip the throttle.
 */
enum class RequestCost {
    NONE,
    LEVEL_1,
    LEVEL_2,
    LEVEL_3,
    LEVEL_4
}
