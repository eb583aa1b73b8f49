/*
 * Enum of three hex-named constants plus UNKNOWN, with no fields or methods.
 */
package com.jaltavo.superconnext.source;

enum BleLocalService {
    FFE0,
    FFF0,
    FF00,
    UNKNOWN
}
