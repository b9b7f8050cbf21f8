/*
 * Request body holding a make and a category. The four-argument constructor does not store the
 * model or year it receives.
 */
package com.quanenor.catalog.Model

class MultipleMakeCategory() {
    var make = ""
    var category = ""

    constructor(
        make: String,
        model: String,
        year: String,
        category: String
    ) : this() {
        this.make = make
        this.category = category
    }
}
