/*
 * Property delegate that maps each delegated property's name to a key in a properties file. The
 * file loads lazily on first access, and that load also records the file's URL. Reads return the
 * stored value or defaultValue, and each write rewrites the whole file at that URL.
 */
package com.brisarex.vod.delegate

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL
import java.util.Properties
import kotlin.reflect.KProperty

class PropertiesDelegate(private val path: String, private val defaultValue: String = "") {
    // Loads from the class resources, then the system class loader, then the file system.
    private val properties: Properties by lazy {
        val props = Properties()
        try {
            // A missing resource gives a null stream, so load throws and control moves to the next
            // fallback.
            javaClass.getResourceAsStream(path).use { props.load(it) }
            url = javaClass.getResource(path)
        } catch (e: Exception) {
            try {
                ClassLoader.getSystemClassLoader().getResourceAsStream(path)
                    .use { props.load(it) }
                url = ClassLoader.getSystemClassLoader().getResource(path)!!
            } catch (e: Exception) {
                FileInputStream(path).use { props.load(it) }
                url = URL("file://" + File(path).canonicalPath)
            }
        }
        props
    }
    private lateinit var url: URL

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String {
        return properties.getProperty(property.name, defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        // Touching properties first forces the lazy load, which assigns url before the write below
        // uses it.
        properties.setProperty(property.name, value)
        FileOutputStream(File(url.toURI())).use { properties.store(it, "Config") }
    }
}
