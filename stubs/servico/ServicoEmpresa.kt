// Stands in for the company's PHP web service (https://<host>/<pasta>/android/<script>.php), for the
// tests and the example: it is not part of the app. Requests arrive through ProxyHttps, the HTTPS proxy
// setting (-Dhttps.proxyHost/-Dhttps.proxyPort), so only the script's file name is looked at. The data
// comes from stubs/servico/dados.json (or the system property "servico.dados"); uploads stay in memory,
// one state per registrar() call, for as long as the server runs.
package servicoempresa

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

object ServicoEmpresa {
    private const val OK = "ok"
    private const val ERRO = "erro"

    private val CLIENTE = listOf("idcliente", "nomecliente", "enderecocliente", "numeroendcliente", "bairrocliente",
        "complementoendcli", "cidadeendcli", "cepcliente", "cpfcliente", "telefonescliente", "celularcliente",
        "emailcliente", "ufendcli", "clientepessoafisica", "referenciaenderecocliente", "identidade_ie_cliente",
        "profissaocliente", "nascimentocliente")
    private val TERMO = listOf("termoadesaonumero", "franquia", "descricaonomeplano", "velocidade", "garantiadebanda",
        "instalacaoqtdparcelas", "valorinstalacao", "valordaparcela", "mensalidadevalor", "formacobranca",
        "mesesvalidadecontrato", "ipcedido", "datacontrato", "planodefidelidade", "isencaonainstalacao",
        "usernameacessocliente", "passwordacessocliente", "vencimento")
    private val ADITIVO = listOf("termoaditivonumero", "termoadesaonumero", "franquia", "descricaonomeplano",
        "velocidade", "garantiabanda", "mensalidadevalor", "formacobranca", "mesesvalidadecontrato", "ipcedido",
        "datacontrato", "vencimento")
    private val CLIENTE_NO_ADITIVO = listOf("nomecliente", "cpfcliente", "telefonescliente", "celularcliente",
        "emailcliente", "clientepessoafisica", "identidade_ie_cliente", "profissaocliente", "nascimentocliente")
    private val EQUIPAMENTO = listOf("descricaotipoequipamento", "serialequipamento", "valorequipamento")
    private val VANTAGEM = listOf("descricaobeneficio", "valororiginal", "valorbeneficio", "valorfinal")
    private val CONTA = listOf("operadorcp", "dataregistro", "iddocumento", "documentonumero", "datadocumento",
        "fornecedor", "grupo", "subgrupo", "veiculo", "anatelsise", "investimento", "pagamentolink", "observacao",
        "despesaveiculo", "valor")

    /** Scripts whose reply is one JSON object; every other script answers a JSON array. */
    private val RESPOSTA_OBJETO = setOf("loginandroidoperacional.php", "Operacional_Buscaassinaturaequipebase64.php",
        "Operacional_BuscaFotoequipebase64.php")

    /** A request that can't be served: answered as sucesso "erro" with this message. */
    private class Falha(mensagem: String) : Exception(mensagem)

    private class Foto(val imagembase64: String, val dataregistro: String, val idusuariounirede: String = "")

    /** Signed pages: the upload and the fetch of one kind share the key fields. */
    private class Pagina(val tipo: String, val campoImagem: String, val campoNumero: String, val nome: String,
                         val lista: String)

    private val ADESAO = Pagina("adesao", "termoadesaobase64", "termoadesaonumero", "Termo de adesão", "termosadesao")
    private val PERMANENCIA = Pagina("permanencia", "contratopermanenciabase64", "termoadesaonumero",
        "Contrato de permanência", "termosadesao")
    private val ADITIVO_PAGINA = Pagina("aditivo", "termoaditivobase64", "termoaditivonumero", "Termo aditivo",
        "termosaditivos")

    /** The data file plus everything that uploads can change, guarded by synchronized(this). */
    private class Estado(val dados: JSONObject, private val pasta: File) {
        private fun imagem(caminho: String) =
            if (caminho.isBlank()) "" else Base64.getEncoder().encodeToString(File(pasta, caminho).readBytes())

        private fun imagens(lista: String, id: String, campo: String) =
            linhas(lista).associate { it.optString(id) to imagem(it.optString(campo)) }.toMutableMap()

        val assinaturasTestemunha = imagens("testemunhas", "idtestemunha", "assinatura")
        val assinaturasEquipe = imagens("equipes", "idequipe", "assinatura")
        val fotosEquipe = imagens("equipes", "idequipe", "foto")
        val assinaturaEmpresa = imagem(dados.optJSONObject("empresa")?.optString("assinaturaempresa").orEmpty())
        val paginas = mutableMapOf<String, String>()
        val fotos = mutableMapOf<String, MutableList<Foto>>()

        init {
            for (f in linhas("fotosclientes")) guardarFoto("cliente:" + f.optString("idcliente"),
                Foto(imagem(f.optString("imagem")), f.optString("dataregistro")))
            for (f in linhas("fotoscontasapagar")) guardarFoto("cp:" + f.optString("iddocumento"),
                Foto(imagem(f.optString("imagem")), f.optString("dataregistro"), f.optString("idusuariounirede")))
        }

        fun linhas(lista: String): List<JSONObject> {
            val a = dados.optJSONArray(lista) ?: return emptyList()
            return (0 until a.length()).map { a.getJSONObject(it) }
        }

        fun achar(lista: String, campo: String, valor: String) = linhas(lista).firstOrNull { it.optString(campo) == valor }

        fun exigirItem(lista: String, campo: String, valor: String, erro: String) =
            achar(lista, campo, valor) ?: throw Falha("$erro: $valor")

        /** The request's [campo], which must name an entry of [lista]. */
        fun exigirId(req: JSONObject, lista: String, campo: String, erro: String): String =
            exigir(req, campo).also { exigirItem(lista, campo, it, erro) }

        fun guardarFoto(chave: String, foto: Foto) { fotos.getOrPut(chave) { mutableListOf() }.add(foto) }

        fun operador(req: JSONObject): JSONObject = linhas("operadores").firstOrNull {
            req.optString("username").isNotEmpty() && it.optString("username") == req.optString("username") &&
                it.optString("password") == req.optString("password")
        } ?: throw Falha("Usuário ou senha inválidos")
    }

    // ---- small helpers shared by the scripts ----

    private fun status(sucesso: String, mensagem: String) = JSONObject().put("sucesso", sucesso).put("mensagemerro", mensagem)

    /** [header (+ extras), rows...]: the shape of every list reply. */
    private fun lista(mensagem: String, linhas: List<JSONObject>, extras: JSONObject? = null): JSONArray {
        val cabecalho = status(OK, mensagem)
        extras?.keys()?.forEach { cabecalho.put(it, extras.get(it)) }
        return JSONArray().put(cabecalho).also { a -> linhas.forEach { a.put(it) } }
    }

    private fun recebido(mensagem: String) = JSONArray().put(status(OK, mensagem))

    private fun copiar(origem: JSONObject, chaves: List<String>, destino: JSONObject = JSONObject()): JSONObject {
        chaves.forEach { destino.put(it, origem.optString(it)) }
        return destino
    }

    private fun copiarLista(origem: JSONObject, lista: String, chaves: List<String>): JSONArray {
        val a = origem.optJSONArray(lista) ?: JSONArray()
        return JSONArray((0 until a.length()).map { copiar(a.getJSONObject(it), chaves) })
    }

    /** A required request key; missing (or blank, unless [vazio]) answers an error naming it. */
    private fun exigir(req: JSONObject, chave: String, vazio: Boolean = false): String {
        val valor = req.optString(chave).trim()
        if (!req.has(chave) || (valor.isEmpty() && !vazio)) throw Falha("Parâmetro obrigatório ausente: $chave")
        return valor
    }

    /** Uploaded images are kept as plain base64: no "data:image/...;base64," prefix, no line breaks. */
    private fun base64Puro(s: String) = s.replaceFirst(Regex("^data:image/[^;,]*;base64,"), "").filterNot { it.isWhitespace() }

    private fun semAcento(s: String) =
        Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase(Locale.ROOT)

    private fun hoje() = SimpleDateFormat("dd-MM-yyyy").format(Date())

    private fun contagem(n: Int, singular: String, plural: String, nada: String) =
        if (n == 0) nada else "$n ${if (n == 1) singular else plural}"

    private fun endereco(c: JSONObject) = listOf(
        c.optString("enderecocliente") + ", " + c.optString("numeroendcliente"), c.optString("complementoendcli"),
        c.optString("bairrocliente"), c.optString("cidadeendcli") + "/" + c.optString("ufendcli"),
        "CEP " + c.optString("cepcliente")).filter { it.isNotBlank() }.joinToString(" - ")

    // ---- scripts ----

    private fun Estado.empresa(): JSONObject {
        val e = dados.getJSONObject("empresa")
        return JSONObject().put("assinaturaempresa", assinaturaEmpresa)
            .put("registrocontratocartorio", e.optString("registrocontratocartorio"))
            .put("registrocomodatocartorio", e.optString("registrocomodatocartorio"))
    }

    /** testemunha1_* and testemunha2_* from the witnesses, with their current (maybe uploaded) signatures. */
    private fun Estado.testemunhas(doc: JSONObject, linha: JSONObject) {
        for (i in 1..2) {
            val id = doc.optString("testemunha$i")
            val t = if (id.isEmpty()) null else achar("testemunhas", "idtestemunha", id)
            linha.put("testemunha${i}_nome", t?.optString("nometestemunha") ?: "")
                .put("testemunha${i}_cpf", t?.optString("cpftestemunha") ?: "")
                .put("testemunha${i}_assinatura", if (t == null) "" else assinaturasTestemunha[id] ?: "")
        }
    }

    /** The client's documents of one list, or only the one numbered [campoNumero] when the request names it. */
    private fun Estado.documentosDoCliente(req: JSONObject, lista: String, campoNumero: String, nome: String): Pair<JSONObject, List<JSONObject>> {
        val idcliente = exigir(req, "idcliente")
        val cliente = exigirItem("clientes", "idcliente", idcliente, "Cliente não encontrado")
        val numero = req.optString(campoNumero).trim()
        val docs = linhas(lista).filter {
            it.optString("idcliente") == idcliente && (numero.isEmpty() || it.optString(campoNumero) == numero)
        }
        if (numero.isNotEmpty() && docs.isEmpty()) throw Falha("$nome não encontrado")
        return cliente to docs
    }

    /** Rows of [lista] whose [campo] holds the request's [chave] (part of it, any case or accent). */
    private fun Estado.pesquisar(req: JSONObject, chave: String, lista: String, campo: String): List<JSONObject> {
        val termo = semAcento(exigir(req, chave))
        return linhas(lista).filter { semAcento(it.optString(campo)).contains(termo) }
    }

    private fun Estado.receberPagina(req: JSONObject, p: Pagina): JSONArray {
        val numero = exigirId(req, p.lista, p.campoNumero, "${p.nome} não encontrado")
        val imagem = base64Puro(exigir(req, p.campoImagem))
        paginas[p.tipo + ":" + numero] = imagem
        return recebido("${p.nome} $numero recebido")
    }

    private fun Estado.buscarPagina(req: JSONObject, p: Pagina): JSONArray {
        val imagem = paginas[p.tipo + ":" + exigir(req, p.campoNumero)] ?: throw Falha("Nenhum documento salvo na empresa")
        return JSONArray().put(status(OK, "${p.nome} encontrado").put("imagembase64", imagem))
    }

    private fun Estado.imagemEquipe(req: JSONObject, mapa: Map<String, String>, campo: String, nome: String): JSONObject {
        val id = exigirId(req, "equipes", "idequipe", "Equipe não encontrada")
        val imagem = mapa[id].orEmpty().ifEmpty { throw Falha("Equipe $id sem $nome salva na empresa") }
        return status(OK, "${nome.replaceFirstChar { it.uppercase() }} da equipe encontrada").put(campo, imagem)
    }

    private fun Estado.guardarImagemEquipe(req: JSONObject, mapa: MutableMap<String, String>, campo: String, nome: String): JSONArray {
        val id = exigirId(req, "equipes", "idequipe", "Equipe não encontrada")
        val imagem = base64Puro(exigir(req, campo))
        mapa[id] = imagem
        return recebido("${nome.replaceFirstChar { it.uppercase() }} da equipe recebida")
    }

    private fun Estado.listarFotos(chave: String) = lista(contagem(fotos[chave].orEmpty().size, "documento encontrado",
        "documentos encontrados", "Nenhum documento encontrado"),
        fotos[chave].orEmpty().map { JSONObject().put("imagembase64", it.imagembase64).put("dataregistro", it.dataregistro) })

    private fun Estado.adicionarFoto(req: JSONObject, chave: String, operador: String = ""): JSONArray {
        guardarFoto(chave, Foto(base64Puro(exigir(req, "StringBase64")), hoje(), operador))
        return recebido("Documento recebido")
    }

    private fun acao(f: Estado.(req: JSONObject, op: JSONObject) -> Any) = f

    private val ACOES: Map<String, Estado.(JSONObject, JSONObject) -> Any> = mapOf(
        "loginandroidoperacional.php" to acao { _, op ->
            status(OK, "Login efetuado com sucesso").put("nomeoperador", op.optString("nomeoperador"))
                .put("idusuariounirede", op.optString("idusuariounirede"))
        },
        "buscaoperacionallistaclientes.php" to acao { req, _ ->
            val achados = pesquisar(req, "nomeclientepesquisa", "clientes", "nomecliente")
            lista(contagem(achados.size, "cliente encontrado", "clientes encontrados", "Nenhum cliente encontrado"),
                achados.map { copiar(it, CLIENTE) })
        },
        "buscatermoadesaopeloidcliente.php" to acao { req, _ ->
            val (cliente, termos) = documentosDoCliente(req, "termosadesao", "termoadesaonumero", "Termo de adesão")
            lista(contagem(termos.size, "termo de adesão encontrado", "termos de adesão encontrados", "Nenhum termo de adesão encontrado"),
                termos.map { t ->
                    val linha = copiar(t, TERMO, copiar(cliente, CLIENTE))
                    testemunhas(t, linha)
                    linha.put("equipamentoscomodato", copiarLista(t, "equipamentoscomodato", EQUIPAMENTO))
                        .put("outrasvantagens", copiarLista(t, "outrasvantagens", VANTAGEM))
                }, empresa())
        },
        "Operacional_buscatermoaditivocliente.php" to acao { req, _ ->
            val (cliente, aditivos) = documentosDoCliente(req, "termosaditivos", "termoaditivonumero", "Termo aditivo")
            lista(contagem(aditivos.size, "termo aditivo encontrado", "termos aditivos encontrados", "Nenhum termo aditivo encontrado"),
                aditivos.map { a ->
                    val linha = copiar(cliente, CLIENTE_NO_ADITIVO, copiar(a, ADITIVO))
                        .put("enderecoinstalacao", endereco(cliente))
                        .put("enderecocobranca", a.optString("enderecocobranca").ifBlank { endereco(cliente) })
                    testemunhas(a, linha)
                    linha
                }, empresa())
        },
        "Operacional_recebertermoadesaoclientebase64.php" to acao { req, _ -> receberPagina(req, ADESAO) },
        "Opercional_recebercontratopermanenciabase64.php" to acao { req, _ -> receberPagina(req, PERMANENCIA) },
        "Operacional_receberaditivocontratualbase64.php" to acao { req, _ -> receberPagina(req, ADITIVO_PAGINA) },
        "Operacional_buscarrmoadesaoclientebase64.php" to acao { req, _ -> buscarPagina(req, ADESAO) },
        "Operacional_buscacontratopermanenciabase64.php" to acao { req, _ -> buscarPagina(req, PERMANENCIA) },
        "Operacional_buscarrmoaditivoclientebase64.php" to acao { req, _ -> buscarPagina(req, ADITIVO_PAGINA) },
        "buscaoperacionallistestemunhas.php" to acao { _, _ ->
            val ts = linhas("testemunhas")
            lista(contagem(ts.size, "testemunha encontrada", "testemunhas encontradas", "Nenhuma testemunha cadastrada"),
                ts.map { copiar(it, listOf("idtestemunha", "nometestemunha", "cpftestemunha"))
                    .put("assinaturatetemunhasalvaempresa", assinaturasTestemunha[it.optString("idtestemunha")].orEmpty()) })
        },
        "Operacional_receberassinaturatestemunhabase64.php" to acao { req, _ ->
            val id = exigirId(req, "testemunhas", "idtestemunha", "Testemunha não encontrada")
            val imagem = base64Puro(exigir(req, "assinaturatestemunhabase64", vazio = true))
            assinaturasTestemunha[id] = imagem
            recebido("Assinatura da testemunha recebida")
        },
        "buscaoperacionallistaequipes.php" to acao { _, _ ->
            val es = linhas("equipes")
            lista(contagem(es.size, "equipe encontrada", "equipes encontradas", "Nenhuma equipe cadastrada"),
                es.map { copiar(it, listOf("idequipe", "nomeequipe", "idusuariounirede"))
                    .put("assinaturaequipesalvaempresa", assinaturasEquipe[it.optString("idequipe")].orEmpty()) })
        },
        "Operacional_receberassinaturaequipebase64.php" to acao { req, _ ->
            guardarImagemEquipe(req, assinaturasEquipe, "assinaturaequipebase64", "assinatura")
        },
        "Operacional_Buscaassinaturaequipebase64.php" to acao { req, _ ->
            imagemEquipe(req, assinaturasEquipe, "assinaturabase64", "assinatura")
        },
        "Operacional_enviarfotoequipe.php" to acao { req, _ -> guardarImagemEquipe(req, fotosEquipe, "StringBase64", "foto") },
        "Operacional_BuscaFotoequipebase64.php" to acao { req, _ -> imagemEquipe(req, fotosEquipe, "fotoequipebase64", "foto") },
        "Operacional_buscardocumentoscliente.php" to acao { req, _ ->
            listarFotos("cliente:" + exigirId(req, "clientes", "idcliente", "Cliente não encontrado"))
        },
        "Operacional_enviardocumentocliente.php" to acao { req, _ ->
            adicionarFoto(req, "cliente:" + exigirId(req, "clientes", "idcliente", "Cliente não encontrado"))
        },
        "OperacionalBuscaDocsContasaPagar.php" to acao { req, _ ->
            val achados = pesquisar(req, "documentocppesquisa", "contasapagar", "documentonumero")
            lista(contagem(achados.size, "documento encontrado", "documentos encontrados", "Nenhum documento encontrado"),
                achados.map { copiar(it, CONTA) })
        },
        "Operacional_buscardocumentosCp.php" to acao { req, _ ->
            listarFotos("cp:" + exigirId(req, "contasapagar", "iddocumento", "Documento não encontrado"))
        },
        "Operacional_enviardocumento_CP.php" to acao { req, op ->
            val id = exigirId(req, "contasapagar", "iddocumento", "Documento não encontrado")
            val operador = exigir(req, "idusuariounirede")
            if (operador != op.optString("idusuariounirede")) throw Falha("Operador $operador não é o operador logado")
            adicionarFoto(req, "cp:$id", operador)
        },
    )

    // ---- server ----

    private fun carregar(): Estado {
        val arquivo = File(System.getProperty("servico.dados") ?: "stubs/servico/dados.json").absoluteFile
        return Estado(JSONObject(arquivo.readText(Charsets.UTF_8)), arquivo.parentFile)
    }

    /** Adds a context "/" to [server] that answers every script by its file name, with a freshly loaded state. */
    fun registrar(server: HttpServer) {
        val estado = carregar()
        server.createContext("/") { ex -> atender(ex, estado) }
    }

    /** Loads the data and starts a server on 127.0.0.1:[porta] (0 = any free port); server.address.port tells which. */
    fun iniciar(porta: Int = 0): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0)
        registrar(server)
        server.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "servico-empresa").apply { isDaemon = true } }
        server.start()
        return server
    }

    private fun atender(ex: HttpExchange, estado: Estado) {
        try {
            val script = ex.requestURI.path.substringAfterLast('/')
            val tratar = ACOES[script]
            if (tratar == null) {
                enviar(ex, 404, status(ERRO, "Script não encontrado: $script"))
                return
            }
            val resposta: Any = try {
                val corpo = ex.requestBody.readBytes().toString(Charsets.UTF_8).trim()
                val req = try { JSONObject(corpo.ifEmpty { "{}" }) } catch (e: JSONException) { throw Falha("Requisição JSON inválida") }
                synchronized(estado) { estado.tratar(req, estado.operador(req)) }
            } catch (e: Exception) {
                val erro = status(ERRO, if (e is Falha) e.message.orEmpty() else "Erro no servidor: $e")
                if (script in RESPOSTA_OBJETO) erro else JSONArray().put(erro)
            }
            enviar(ex, 200, resposta)
        } finally {
            ex.close()
        }
    }

    /** Always one line of UTF-8 JSON: several screens read the reply with Scanner.nextLine(). */
    private fun enviar(ex: HttpExchange, codigo: Int, corpo: Any) {
        val bytes = corpo.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(codigo, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val server = ServicoEmpresa.iniciar()
    servicomapas.ServicoMapas.registrar(server) // o JSON dos mapas pelo mesmo proxy https
    val porta = ProxyHttps.iniciar(server.address.port, args.firstOrNull()?.toInt() ?: 8080)
    println("Serviço da empresa (stand-in) pelo proxy https em 127.0.0.1:$porta")
    println("Aponte o app para ele com: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=$porta (e confie no certificado dele)")
    println("Exemplo: curl -k -x http://127.0.0.1:$porta https://203.0.113.10/x/android/loginandroidoperacional.php -d '{\"username\":\"carlos\",\"password\":\"carlos123\"}'")
}
