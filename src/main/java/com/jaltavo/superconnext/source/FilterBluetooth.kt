/*
 * Immutable record of five strings and an on flag, with value-based equality.
 */
package com.jaltavo.superconnext.source

data class FilterBluetooth (
    val id: String,
    val service : String,
    val receiver : String,
    val adc : String,
    val sender : String,
    val on : Boolean
)
