package coroutine.interceptor

import kotlin.coroutines.CoroutineContext

/**
 * A key that stands for its base key too: through it an element stored under the base key is found
 * when the safe cast takes it.
 */
class ContextKey(
    private val baseKey: CoroutineContext.Key<*>,
    private val safeCast: (CoroutineContext.Element) -> CoroutineContext.Element?
) : CoroutineContext.Key<CoroutineContext.Element> {
    fun isSubKey(key: CoroutineContext.Key<*>): Boolean = key === this || key === baseKey

    fun tryCast(element: CoroutineContext.Element): CoroutineContext.Element? = safeCast(element)
}
