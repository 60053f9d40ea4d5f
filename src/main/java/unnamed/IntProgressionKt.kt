package unnamed

/**
 * Calculates the final element of a bounded arithmetic progression from the last element in the progression.
 *
 * @param start the first element, inclusive.
 * @param end the last element, inclusive.
 * @param step the step of the progression.
 */
fun getProgressionLastElement(start: Int, end: Int, step: Int): Int = when {
    // Example: start 1, end 10, step 4 gives a remainder of 1, so the last element is 9 (1, 5, 9).
    step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
    // Example: start 10, end 1, step -4 gives a remainder of 1, so the last element is 2 (10, 6,
    // 2).
    step < 0 -> if (start <= end) end else end + differenceModulo(start, end, -step)
    else -> throw kotlin.IllegalArgumentException("Step is zero.")
}

/**
 * For positive b the result lies in [0, b); for example, -7 and 3 give 2, not -1.
 */
private fun floorMod(a: Int, b: Int): Int {
    val mod = a % b
    return mod + (if (mod >= 0) 0 else b)
}

/**
 * Calculates the difference modulo [step] between [a] and [b].
 */
private fun differenceModulo(a: Int, b: Int, step: Int): Int = floorMod(floorMod(a, step) - floorMod(b, step), step)
