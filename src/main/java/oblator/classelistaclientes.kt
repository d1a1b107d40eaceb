/*
 * Holds one client's record as read-only String fields. They are a subset of the client fields in
 * classecontrato, under the same names, with no contract, plan or witness data.
 */
package oblator

/**
 * Instances compare by reference, since this is not a data class.
 */
class classelistaclientes(
        val idcliente: String,
        val nomecliente: String,
        val enderecocliente: String,
        val numeroendcliente: String,
        val bairrocliente: String,
        val complementoendcli: String,
        val cidadeendcli: String,
        val cepcliente: String,
        val cpfcliente: String,
        val telefonescliente: String,
        val celularcliente: String,
        val emailcliente: String,
        val ufendcli:String,
        val clientepessoafisica: String,
        val referenciaenderecocliente: String,
        val identidade_ie_cliente: String,
        val profissaocliente: String,
        val nascimentocliente: String
)
