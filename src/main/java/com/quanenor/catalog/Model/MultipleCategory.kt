/*
 * Request body holding only a category. The four-argument constructor does not store make, model
 * or year.
 */
package com.quanenor.catalog.Model

class MultipleCategory() {
    var category = ""
    constructor(
        make: String,
        model: String,
        year: String,
        category: String
    ) : this() {
        this.category = category
    }
}
