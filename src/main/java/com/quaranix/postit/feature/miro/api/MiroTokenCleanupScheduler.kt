package com.quaranix.postit.feature.miro.api

/**
 * Helper class to manage the scheduling of token deletion.
 *
 */
class MiroTokenCleanupScheduler(
    private val workManager: i5.z_2
) : MiroRequestMarker {

    override fun scheduleTokenDeletion(token: String) {
        val requestBuilder = d6.a_2(DeleteMiroTokenWorker::class.java)
        // The first argument and all false flags leave only a network-type requirement; -1 delays
        // mean no content trigger timing.
        val constraints = i5.e_2(2, false, false, false, false, -1L, -1L, nm.p_2.N0(LinkedHashSet()))
        (requestBuilder.c as r5.p_2).j = constraints
        val tokenEntry = mm.f_2("token", token)
        val dataBuilder = dm.e_2(1)
        // The token travels as worker input data under the key "token".
        dataBuilder.b(tokenEntry.o, tokenEntry.p)
        val inputData = dataBuilder.a()
        (requestBuilder.c as r5.p_2).e = inputData
        val request = requestBuilder.a()
        // Each call enqueues a new independent request; repeated calls for one token are not
        // merged.
        workManager.a(request)
    }
}
