/*
 * Bundles three lists of Double values with one integer; it defines no behaviour.
 */
package com.jaltavo.superconnext.source

import java.util.ArrayList

class DataCheckMainCore(
    val dataCheckX : ArrayList<Double>,
    val dataCheckY : ArrayList<Double>,
    val dataCheckZ : ArrayList<Double>,
    val mainCore : Int
){
}
