/*
 * Holds a make, model and year as strings; the no-argument constructor leaves all three as empty
 * strings.
 */
package com.quanenor.catalog.Model

class MultipleMakeModelYear {

    var make : String = ""
    var model : String = ""
    var year : String = ""
    constructor(){
        make = ""
        model = ""
        year = ""
    }

    constructor(make : String , model : String , year : String, category : String){
        this.make = make
        this.model = model
        this.year = year
    }
}
