package oblator

/**
 * Every field is a String, as in classecontrato. Only assinaturacliente can change after
 * construction.
 */
class classetermoaditivo (
    val termoaditivonumero: String,
    val termoadesaonumero: String,
    val nomecliente: String,
    val enderecoinstalacao: String,
    val enderecocobranca: String,
    val cpfcliente: String,
    val telefonescliente: String,
    val celularcliente: String,
    val emailcliente: String,
    val clientepessoafisica: String,
    val franquia: String,
    val identidade_ie_cliente: String,
    val profissaocliente: String,
    val descricaonomeplano: String,
    val velocidade: String,
    val garantiabanda: String,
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
    val assinaturaempresa: String,
    var assinaturacliente: String,
    val assinaturatestemunha1: String,
    val assinaturatestemunha2: String,
    val diasaviso: String,
    val nascimentocliente: String,
    val vencimento: String
)
