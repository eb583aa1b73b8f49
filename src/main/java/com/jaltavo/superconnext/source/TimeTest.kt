package com.jaltavo.superconnext.source

/**
 * Holder pairing a mark's run time with its GPS note ("" when the mark came from the G-sensor).
 */
class TimeTest(
    val time : String,
    val gps : String
) {
}
