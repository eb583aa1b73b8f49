/*
 * Holds fixed v and s values and a t value that can be reassigned.
 */
package com.jaltavo.superconnext.source

class dataGPSforCal(
    val v : Double,
    val s : Double,
    var t: Double
) {
}
