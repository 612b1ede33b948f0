/*
 * Checks how a CoroutineInterceptor element is found in and removed from a CoroutineContext, both
 * by its base key and through ContextKey keys built over a base key with a casting lambda.
 * PassingInterceptor returns each continuation unchanged and reports the CoroutineInterceptor
 * companion as its key; Name is a plain element under its own key. The tests combine the two into
 * one context, then check get and minusKey with matching keys, with a key whose lambda gives null,
 * and with keys built on Name's key.
 */
package coroutine.interceptor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class PassingInterceptor : CoroutineInterceptor {
    override val key: CoroutineContext.Key<*> get() = CoroutineInterceptor

    override fun <T> interceptContinuation(continuation: Continuation<T>) = continuation

    override fun releaseInterceptedContinuation(continuation: Continuation<*>) {}
}

class Name : AbstractCoroutineContextElement(Name) {
    companion object Key : CoroutineContext.Key<Name>
}

class CoroutineInterceptorTest {
    private val interceptor = PassingInterceptor()
    private val name = Name()
    private val context = name + interceptor
    /**
     * Its lambda yields the element only when it is a PassingInterceptor, which holds for
     * interceptor.
     */
    private val subKey = ContextKey(CoroutineInterceptor) { it as? PassingInterceptor }

    @Test
    fun foundAndRemovedByItsOwnKeyAndBySubKey() {
        assertSame(interceptor, context[CoroutineInterceptor])
        assertSame(interceptor, context[subKey])
        assertSame(name, context.minusKey(CoroutineInterceptor))
        assertSame(name, context.minusKey(subKey))
        // Removing the only element from the interceptor alone leaves EmptyCoroutineContext.
        assertEquals(EmptyCoroutineContext, interceptor.minusKey(subKey))
    }

    @Test
    fun keptFromForeignKeysAndRefusingCasts() {
        val refusing = ContextKey(CoroutineInterceptor) { null }
        val foreignBase = ContextKey(Name) { it }
        // Each key must find nothing in the interceptor and remove nothing from it, returning the
        // same instance.
        for (key in listOf(refusing, foreignBase, Name)) {
            assertNull(interceptor[key])
            assertSame(interceptor, interceptor.minusKey(key))
        }
        assertSame(context, context.minusKey(refusing))
    }
}
