/*
 * Holds a user's id, name and email; the empty constructor leaves all three uninitialized.
 */
package com.dalretra.formulamanager

class Model {
lateinit var id: String
lateinit var name: String
lateinit var email:String

constructor(id: String, name: String, email: String) {
    this.id = id
    this.name = name
    this.email = email
}

 constructor(){}

}
