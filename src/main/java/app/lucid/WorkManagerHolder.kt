package app.lucid

import androidx.work.WorkManager as WorkScheduler

/**
 * Wraps a WorkScheduler and adds no behaviour of its own.
 */
class WorkManagerHolder(val workManager: WorkScheduler)
