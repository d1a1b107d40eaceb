/*
 * Holds one contract as text fields covering the client, the plan and its pricing, witnesses,
 * signatures and access details, all typed String. Only assinaturacliente and termoadesaobase64
 * are var, so just those two can be set after construction.
 */
package oblator

/**
 * As a plain class rather than a data class, instances compare by reference and get no copy().
 * Because every parameter is a String, swapped positional arguments still compile, so named
 * arguments keep the mapping checkable.
 */
class classecontrato (
    val idcliente: String,
    val termoadesaonumero: String,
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
    val ufendcli: String,
    val clientepessoafisica: String,
    val franquia:String,
    val referenciaenderecocliente: String,
    val identidade_ie_cliente: String,
    val profissaocliente: String,
    val descricaonomeplano: String,
    val velocidade: String,
    val garantiadebanda: String,
    val instalacaoqtdparcelas: String,
    val valorinstalacao: String,
    val valordaparcela: String,
    val mensalidadevalor: String,
    val formacobranca: String,
    val mesesvalidadecontrato: String,
    val testemunha1_nome: String,
    val testemunha1_cpf: String,
    val testemunha1_assinatura: String,
    val testemunha2_nome: String,
    val testemunha2_cpf: String,
    val testemunha2_assinatura: String,
    val ipcedido: String,
    val datacontrato: String,
    val planodefidelidade: String,
    val isencaonainstalacao: String,
    val assinaturaempresa: String,
    var assinaturacliente: String,
    val reltoriotermoadesao: String,
    val dataenvioempresa: String,
    val enviotermoadesaocliente: String,
    val usernameacessocliente: String,
    val passwordacessocliente: String,
    val nascimentocliente: String,
    val vencimento: String,
    var termoadesaobase64:String
)
