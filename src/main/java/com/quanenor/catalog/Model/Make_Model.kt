/*
 * Holder for a make id and make name, both strings that are empty by default.
 */
package com.quanenor.catalog.Model

class Make_Model {
    var make_id = ""
    var make_name = ""

    constructor(
        make_id: String,
        make_name: String
    ) {
        this.make_id = make_id
        this.make_name = make_name
    }

    constructor()
}
