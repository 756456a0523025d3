/*
 * Declares an empty event class with no fields or methods.
 */
package com.renlenor.winemall.ui.event;

public class EventCollector {
}
