/*
 * Provides a shared callable that maps any single argument to null.
 */
package app.consent

/**
 * A function that ignores its argument and always returns null.
 */
object NullResultLambda : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
