package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

/** Starts an actor in this scope whose mailbox holds up to [capacity] messages. */
@OptIn(ObsoleteCoroutinesApi::class)
fun <E> CoroutineScope.createActor(
    capacity: Int,
    context: CoroutineContext,
    block: suspend ActorScope<E>.() -> Unit
): SendChannel<E> = actor(context, capacity, block = block)
