/*
 * Category entry holding its id, parent id, level depth, position, name and url, all as strings,
 * plus a list of Second_Object_Model entries. The full constructor stores the given list itself,
 * while the empty one leaves empty strings and a new empty list.
 */
package com.quanenor.catalog.Model

class First_Object_Model {
    var id_category = ""
    var id_parent = ""
    var level_depth = ""
    var position = ""
    var name = ""
    var url = ""
    var list = ArrayList<Second_Object_Model>()

    constructor(
        id_category: String,
        id_parent: String,
        level_depth: String,
        position: String,
        name: String,
        url: String,
        list: ArrayList<Second_Object_Model>
    ) {
        this.id_category = id_category
        this.id_parent = id_parent
        this.level_depth = level_depth
        this.position = position
        this.name = name
        this.url = url
        this.list = list
    }

    constructor()
}
