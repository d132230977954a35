package app.lucid

import work.WorkScheduler

/**
 * Wraps a WorkScheduler and adds no behaviour of its own.
 */
class WorkManagerHolder(val workManager: WorkScheduler)
