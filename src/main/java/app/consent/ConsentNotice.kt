package app.consent

/** A two-bit US national notice or opt-out field; value is what the section string carries. */
enum class ConsentNotice(val value: Int) {
    NOT_APPLICABLE(0),
    YES(1),
    NO(2);

    companion object {
        fun of(value: Int): ConsentNotice = entries.firstOrNull { it.value == value } ?: NOT_APPLICABLE
    }
}
