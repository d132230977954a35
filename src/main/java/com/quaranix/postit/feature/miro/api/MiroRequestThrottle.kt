package com.quaranix.postit.feature.miro.api

import up.b1
import up.y_2
import xp.f1_2
import xp.g1_2

class MiroRequestThrottle(
    private val applicationScope: y_2
) {

    /**
     * Built once per throttle, so every request routed through this instance shares the same
     * limiter.
     */
    private val rateLimiter: f1_2 = g1_2.b(1, 5)

    private val requestQueue = qf.a_2()
    private var pendingJob: b1? = null
    private var paused = false
    /**
     * Both bounds start equal, so backoff stays at a fixed 10000 ms unless one of them is changed.
     */
    private var initialBackoffMillis = 10000L
    private var maxBackoffMillis = 10000L

}
