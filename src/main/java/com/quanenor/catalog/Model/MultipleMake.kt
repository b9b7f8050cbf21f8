/*
 * Request body holding only a make. The four-argument constructor does not store model, year or
 * category.
 */
package com.quanenor.catalog.Model

class MultipleMake() {
    var make = ""
    constructor(
        make: String,
        model: String,
        year: String,
        category: String
    ) : this() {
        this.make = make
    }
}
