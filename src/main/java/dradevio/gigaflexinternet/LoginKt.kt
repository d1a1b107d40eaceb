@file:JvmName("LoginKt")

package dradevio.gigaflexinternet

var AppVersaao : String = "Versão: " // atribuicao no onCreate
var idusuariouniredePublicologado = "" // setado no login
// usuario e senha do operador logado
var nomeusuariologado      = ""
var senhausuariologado = ""
