package o1

/**
 * A sort rule: column a, ascending when b is true.
 */
class f_2(val a: String, val b: Boolean)
