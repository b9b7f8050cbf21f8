/*
 * Request body for featured products, holding a references string, a compact flag that defaults to
 * 1, and a shop that defaults to 0.
 */
package com.quanenor.catalog.Model

class FeaturedProductsRequestModel() {
    var references = ""
    var compact = 1
    var shop = 0

    constructor(shop: Int, references: String, compact: Int) : this() {
        this.shop = shop
        this.references = references
        this.compact = compact
    }
}
