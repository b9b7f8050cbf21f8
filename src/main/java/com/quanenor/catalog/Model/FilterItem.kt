/*
 * Holds a named option with a checked flag; both are mutable and exposed to Java as plain fields.
 */
package com.quanenor.catalog.Model

class FilterItem(@JvmField var name: String, @JvmField var checked: Boolean)
