/*
 * Holds a first name, last name, email and password as strings, all empty after the no-argument
 * constructor.
 */
package com.quanenor.catalog.Model

class Signin_Model {

    var firstName : String = ""
    var lastName : String = ""
    var email : String = ""
    var password : String = ""

    constructor(){
        firstName  = ""
        lastName = ""
        email= ""
        password= ""
    }

    constructor(firstName : String,lastName : String,email : String,password : String){
        this.firstName= firstName
        this. lastName = lastName
        this.email = email
        this.password = password
    }

}
