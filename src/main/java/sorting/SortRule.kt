package sorting

/**
 * A sort rule: a column, ascending or not.
 */
class SortRule(val column: String, val ascending: Boolean)
