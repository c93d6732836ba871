/*
 * Exposes decodeKey as a string that is read from and written to Config.properties.
 */
package com.brisarex.vod.delegate

class Config : AbsProperties("Config.properties") {
    var decodeKey by prop
}
