/*
 * Holder for three titles. The full constructor sets all three, and the empty one leaves them
 * empty.
 */
package com.quanenor.catalog.Model

class MainMenu_Model {
    var title1 = ""
    var title2 = ""
    var title3 = ""

    constructor(
        title1: String,
        title2: String,
        title3: String
    ) {
        this.title1 = title1
        this.title2 = title2
        this.title3 = title3
    }

    constructor()
}
