/*
 * Four screen objects, each holding only a constant true stable flag.
 */
package screens

object HomeScreen { val stable = true }

object SearchScreen { val stable = true }

object DetailScreen { val stable = true }

object EditScreen { val stable = true }
