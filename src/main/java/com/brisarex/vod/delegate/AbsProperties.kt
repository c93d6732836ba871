/*
 * Base class that gives subclasses a PropertiesDelegate bound to the given properties file path.
 */
package com.brisarex.vod.delegate

abstract class AbsProperties(path: String) {
    protected val prop = PropertiesDelegate(path)
}
