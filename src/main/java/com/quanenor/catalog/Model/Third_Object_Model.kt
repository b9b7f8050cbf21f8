/*
 * Holds one category record as six mutable string fields, filled all at once through the full
 * constructor or left empty by the no-argument one and assigned afterwards.
 */
package com.quanenor.catalog.Model

class Third_Object_Model {
    var id_category: String = ""
    var id_parent: String = ""
    var level_depth: String = ""
    var position: String = ""
    var name: String = ""
    var url: String = ""
    constructor() {}
    /**
     * Parameters follow the field declaration order.
     */
    constructor(id_category: String,id_parent: String,level_depth: String,position: String,name: String,url: String){
        this.id_category = id_category
        this.id_parent = id_parent
        this.level_depth = level_depth
        this.position = position
        this.name = name
        this.url = url
    }
}
