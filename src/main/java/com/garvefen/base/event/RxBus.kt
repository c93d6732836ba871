/*
 * Process-wide event bus: post pushes events into a serialized PublishSubject, and subscribers can
 * filter them by type.
 */
package com.garvefen.base.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * create you eventbus to send message
 */
object RxBus {
	/**
	 * Serialized so that several threads can post; subscribers miss events posted before they
	 * subscribed.
	 */
	private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

	fun post(event: Any) {
		bus.onNext(event)
	}

	fun toObservable(): Observable<*> = bus

	fun <T> toObservable(clazz: Class<T>): Observable<T> {
		return bus.ofType(clazz)
	}

	fun hasObservers(): Boolean = bus.hasObservers()
}
