package com.dalretra.formulamanager

// Chat entry: user name, date, title and message text.
data class IVMChat(
    val NomeUtente: String?,
    var Data: String?,
    var Titolo: String?,
    var Messaggio: String?
)
