/*
 * Holds a fixed v value and a t value that can be reassigned.
 */
package com.jaltavo.superconnext.source

class SpeedTestCALV(
    val v : Double,
    var t : Double
) {
}
