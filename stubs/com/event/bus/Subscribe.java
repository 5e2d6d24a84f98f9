/*
 * Stand-in for the event bus library's @Subscribe annotation (package com.event.bus; no registry
 * here serves it). The bus itself is the app's own com.kdweibo.android.util.BusProvider.
 */
package com.event.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a public one-argument method as a bus subscriber for events of its parameter's type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
