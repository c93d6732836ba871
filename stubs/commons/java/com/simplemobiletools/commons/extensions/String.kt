// Stand-in for Simple Mobile Tools commons (com.simplemobiletools.commons): String extensions for
// file paths.
package com.simplemobiletools.commons.extensions

/** The last segment of the path: "/a/b/c.zip" gives "c.zip". */
fun String.getFilenameFromPath(): String = substring(lastIndexOf('/') + 1)
