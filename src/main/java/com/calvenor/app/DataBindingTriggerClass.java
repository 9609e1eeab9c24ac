/*
 * An empty class with no members; its warnings for being unused, empty or too visible are
 * suppressed.
 */
package com.calvenor.app;

@SuppressWarnings({"unused", "EmptyClass", "WeakerAccess"})
public class DataBindingTriggerClass {
}
