/*
 * Lazily creates one shared AppBus; getInstance is synchronized so concurrent first calls get the
 * same bus.
 */
package com.example.ztjmt;

import com.squareup.otto.Bus;

/** The app's single event bus. */
public class AppBus extends Bus {
	private static AppBus appBus = null;

	public static synchronized AppBus getInstance() {
		if (appBus == null) {
			appBus = new AppBus();
		}
		return appBus;
	}
}
