package events

/**
 * Marks the application component that can give [com.quaranix.postit.analytics.AnalyticsBroadcastReceiver]
 * its analytics (Hilt's generated injector for that receiver).
 */
interface AnalyticsBroadcastReceiverInjector
