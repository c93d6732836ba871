package com.garvefen.base.ext

import androidx.fragment.app.Fragment

/**
 * The owner is an Activity, a Fragment or any other object; a Fragment navigates from its context.
 */
fun navigation(owner: Any, route: String, vararg queryParameters: Pair<String, Any?>) {
    val from = if (owner is Fragment) owner.context ?: owner else owner
    from.navigation(route, *queryParameters)
}
