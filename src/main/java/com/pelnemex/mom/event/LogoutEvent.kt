/*
 * An empty class with no state; an instance carries only its type.
 */
package com.pelnemex.mom.event

class LogoutEvent {
}
