/*
 * Represents one category entry with its id, parent id, depth, position, name and url as strings,
 * plus a list of Third_Object_Model entries.
 */
package com.quanenor.catalog.Model

class Second_Object_Model {
    var id_category :  String = ""
    var id_parent :  String = ""
    var level_depth :  String = ""
    var position :  String = ""
    var name :  String = ""
    var  url :  String = ""
    /**
     * Has no initializer, so each constructor must assign it; the no-argument one gives an empty
     * list, and the other stores the passed list itself.
     */
    var list : ArrayList<Third_Object_Model>

    constructor() {
        id_category = ""
        id_parent = ""
        level_depth = ""
        position = ""
        name = ""
        url = ""
        list = arrayListOf()
    }

    constructor(id_category:String,id_parent:String,level_depth:String,position:String,name:String,url:String,list:ArrayList<Third_Object_Model>){
        this.id_category = id_category
        this.id_parent = id_parent
        this.level_depth = level_depth
        this.position = position
        this.name = name
        this.url  = url
        this.list = list
    }

}
