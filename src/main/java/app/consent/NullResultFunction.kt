package app.consent

/** Ignores its argument and returns null. */
object NullResultFunction : (Any?) -> Any? { override fun invoke(p1: Any?) = null }
