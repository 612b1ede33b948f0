/*
 * A coroutine context element that wraps continuations and releases them, answering lookup and
 * removal for itself. A plain key matches only the companion Key by identity; a ContextKey matches
 * when this element's key is its sub-key and its cast succeeds.
 */
package coroutine.interceptor

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface CoroutineInterceptor : CoroutineContext.Element {
    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>
    fun releaseInterceptedContinuation(continuation: Continuation<*>)

    // Polymorphic keys match this interceptor when its key is one of their sub-keys
    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        return if (key is ContextKey) {
            if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
        } else {
            if (Key === key) this as E else null
        }
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = if (key is ContextKey) {
        // Being a single element, removing itself leaves an empty context.
        if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
    } else {
        if (Key === key) EmptyCoroutineContext else this
    }

    companion object Key : CoroutineContext.Key<CoroutineInterceptor>
}
