/*
 * Holds one make and model pair as strings, both empty when built with no arguments.
 */
package com.quanenor.catalog.Model

class MultipleMakeModel {
    var make : String = ""
    var model : String = ""
    constructor(){
        make = ""
        model = ""
    }

    constructor(make : String , model : String , year : String, category : String){
        this.make = make
        this.model = model
    }
}
