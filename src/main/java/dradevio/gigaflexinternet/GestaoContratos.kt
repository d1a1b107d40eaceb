package dradevio.gigaflexinternet

import VeldeTia.veldetia.ConexaoDisponivel
import VeldeTia.veldetia.DataSistema
import VeldeTia.veldetia.MeuProgressBar
import VeldeTia.veldetia.meualert
import VeldeTia.veldetia.meutoast
import VeldeTia.veldetia.sendHTTPData

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import oblator.AdapterContratos
import oblator.classecontrato
import oblator.classecontratoequipamentoscomodato
import oblator.classecontratooutrasvantagens
import oblator.classecontratoprogramacao

/**
 * [GestaoContratos]
 * Esta Activity permite a visualização e gerenciamento de contratos do operacional Gigaflex.
 * Ela busca dados de contratos de um web service e os exibe em um RecyclerView.
 */
class GestaoContratos : AppCompatActivity() {

    // Variáveis para armazenar dados de contratos e outras informações.
    var arraydadoscotrato = ArrayList<classecontrato>()
    var arraydadosequipamentoscotrato = ArrayList<classecontratoequipamentoscomodato>()
    var arrayoutrasvantagems = ArrayList<classecontratooutrasvantagens>()
    var dados_contratoprogramacao: classecontratoprogramacao? = null

    lateinit var contexto: Context  // Contexto da Activity.
    var idcliente: String = "000"   // ID do cliente.
    var username: String = ""       // Nome de usuário.
    var password: String = ""       // Senha.
    lateinit var idusuario: String // ID do usuário (não utilizado).
    lateinit var progressobar: MeuProgressBar // Barra de progresso customizada.

    /**
     * [onCreate]
     * Método chamado quando a Activity é criada.
     * Aqui, ele inicializa a interface e configura ações iniciais, como a barra de progresso
     * e configuração de RecyclerView.
     *
     * @param savedInstanceState Estado anterior salvo da Activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gestao_contratos)

        this.contexto = this

        // Inicializa a barra de progresso com uma mensagem.
        progressobar = MeuProgressBar(contexto, "Aguarde...")

        // Configura a data atual na interface.
        val txtdata = findViewById<TextView>(R.id.txtdatahoje)
        txtdata.text = "  Hoje: ${DataSistema()}"

        // Configura a ActionBar com título, subtítulo e elevação.
        val ac: ActionBar = this.supportActionBar!!
        with(ac) {
            title = "Operacional Gigaflex"
            subtitle = "Lista Contratos"
            elevation = 4F
        }

        // Configura o RecyclerView com um layout em grade.
        val recyclerView = findViewById<RecyclerView>(R.id.RecicleViewContrato)
        recyclerView!!.itemAnimator = DefaultItemAnimator()

        val mLayoutManager = GridLayoutManager(contexto, 3)
        val rcv = findViewById<RecyclerView>(R.id.RecicleViewContrato)
        rcv.layoutManager = mLayoutManager

        // Recupera usuário, senha e ID do cliente passados pela Activity anterior.
        username = intent.getStringExtra("username")
        password = intent.getStringExtra("password")
        idcliente = intent.getStringExtra("idcliente")

        // Configura o botão de atualização dos contratos.
        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener {
            buscarContratosNoWebService()
        }
    }

    /**
     * [buscarContratosNoWebService]
     * Envia uma solicitação HTTP para o web service buscar os contratos relacionados ao cliente.
     */
    private fun buscarContratosNoWebService() {
        // Verifica se há conexão com a internet antes de realizar a solicitação.
        if (!ConexaoDisponivel(contexto)) {
            meualert(contexto, "Acessando Web", "Sem Conexao com a a Internet", "OK")
            return
        }

        val json = JSONObject()
        json.put("password", password)
        json.put("username", username)
        json.put("idcliente", idcliente)

        val jsondados = json.toString()

        val URLaBuscaContrato = "https://203.0.113.10/provedor/android/buscatermoadesaopeloidcliente.php"

        // Exibe a barra de progresso enquanto a solicitação é feita.
        progressobar.ShowDialog()

        // Envia a solicitação HTTP para buscar os contratos.
        sendHTTPData(contexto, URLaBuscaContrato, jsondados) { result: String? ->
            retornoJsonContrato(result)
        }
    }

    /**
     * [retornoJsonContrato]
     * Processa a resposta do web service e atualiza o RecyclerView com os contratos obtidos.
     *
     * @param resultado Resposta em formato JSON contendo os contratos.
     */
    fun retornoJsonContrato(resultado: String?) {
        if (resultado == null) {
            progressobar.FecharDialog()
            meualert(contexto, "Erro ao Buscar Contratos", "Erro ao Buscar Contratos", "Ok")
            return
        }

        meutoast(contexto, "Busca Contratos Completada")
        progressobar.FecharDialog()

        val objjson: JSONArray
        val sucesso: String
        val mensagemErro: String
        try {
            objjson = JSONArray(resultado)
            sucesso = objjson.getJSONObject(0).getString("sucesso")
            mensagemErro = objjson.getJSONObject(0).getString("mensagemerro")
        } catch (e: JSONException) {
            meualert(contexto, "Erro ao Buscar Contratos", "$e", "Ok")
            return
        }

        if (sucesso == "ok") {
            try {
                completarreciclecontratos(objjson)
            } catch (e: Exception) {
                meualert(contexto, "erro ao iniciar gravação", "$e", "OK")
            }
        } else {
            meualert(contexto, "Erro ao Buscar Contratos", mensagemErro, "Ok")
        }
    }

    /**
     * [completarreciclecontratos]
     * Processa o JSON recebido e preenche as listas de dados para o RecyclerView.
     *
     * @param objjson Objeto JSON com os contratos retornados do web service.
     */
    @Throws(JSONException::class)
    fun completarreciclecontratos(objjson: JSONArray) {
        arraydadoscotrato = ArrayList()
        arraydadosequipamentoscotrato = ArrayList()
        arrayoutrasvantagems = ArrayList()

        // Processa dados do contrato principal.
        val assinaturaempresa = objjson.getJSONObject(0).getString("assinaturaempresa")
        val registrocontratocartorio = objjson.getJSONObject(0).getString("registrocontratocartorio")
        val registrocomodatocartorio = objjson.getJSONObject(0).getString("registrocomodatocartorio")

        dados_contratoprogramacao = classecontratoprogramacao(
            idcliente,
            registrocontratocartorio,
            registrocomodatocartorio,
            assinaturaempresa
        )

        // Itera sobre os dados dos contratos retornados.
        for (contrato in 1..objjson.length() - 1) {
            val contratonumero = objjson.getJSONObject(contrato).getString("termoadesaonumero")

            val dados_contrato = classecontrato(
                idcliente,
                contratonumero,
                objjson.getJSONObject(contrato).getString("nomecliente"),
                objjson.getJSONObject(contrato).getString("enderecocliente"),
                objjson.getJSONObject(contrato).getString("numeroendcliente"),
                objjson.getJSONObject(contrato).getString("bairrocliente"),
                objjson.getJSONObject(contrato).getString("complementoendcli"),
                objjson.getJSONObject(contrato).getString("cidadeendcli"),
                objjson.getJSONObject(contrato).getString("cepcliente"),
                objjson.getJSONObject(contrato).getString("cpfcliente"),
                objjson.getJSONObject(contrato).getString("telefonescliente"),
                objjson.getJSONObject(contrato).getString("celularcliente"),
                objjson.getJSONObject(contrato).getString("emailcliente"),
                objjson.getJSONObject(contrato).getString("ufendcli"),
                objjson.getJSONObject(contrato).getString("clientepessoafisica"),
                objjson.getJSONObject(contrato).getString("franquia"),
                objjson.getJSONObject(contrato).getString("referenciaenderecocliente"),
                objjson.getJSONObject(contrato).getString("identidade_ie_cliente"),
                objjson.getJSONObject(contrato).getString("profissaocliente"),
                objjson.getJSONObject(contrato).getString("descricaonomeplano"),
                objjson.getJSONObject(contrato).getString("velocidade"),
                objjson.getJSONObject(contrato).getString("garantiadebanda"),
                objjson.getJSONObject(contrato).getString("instalacaoqtdparcelas"),
                objjson.getJSONObject(contrato).getString("valorinstalacao"),
                objjson.getJSONObject(contrato).getString("valordaparcela"),
                objjson.getJSONObject(contrato).getString("mensalidadevalor"),
                objjson.getJSONObject(contrato).getString("formacobranca"),
                objjson.getJSONObject(contrato).getString("mesesvalidadecontrato"),
                objjson.getJSONObject(contrato).getString("testemunha1_nome"),
                objjson.getJSONObject(contrato).getString("testemunha1_cpf"),
                objjson.getJSONObject(contrato).getString("testemunha1_assinatura"),
                objjson.getJSONObject(contrato).getString("testemunha2_nome"),
                objjson.getJSONObject(contrato).getString("testemunha2_cpf"),
                objjson.getJSONObject(contrato).getString("testemunha2_assinatura"),
                objjson.getJSONObject(contrato).getString("ipcedido"),
                objjson.getJSONObject(contrato).getString("datacontrato"),
                objjson.getJSONObject(contrato).getString("planodefidelidade"),
                objjson.getJSONObject(contrato).getString("isencaonainstalacao"),
                "",
                "",
                "",
                "",
                "N",
                objjson.getJSONObject(contrato).getString("usernameacessocliente"),
                objjson.getJSONObject(contrato).getString("passwordacessocliente"),
                objjson.getJSONObject(contrato).getString("nascimentocliente"),
                objjson.getJSONObject(contrato).getString("vencimento"),
                ""
            )

            arraydadoscotrato.add(dados_contrato)

            // Processa os equipamentos em comodato do contrato.
            val equipamentoscomodato = objjson.getJSONObject(contrato).getJSONArray("equipamentoscomodato")

            for (equipamento in 0..equipamentoscomodato.length() - 1) {
                val contratoequipamentoscomodato = classecontratoequipamentoscomodato(
                    idnumerorandomicochave = "",
                    termoadesaonumero = contratonumero,
                    descricaotipoequipamento = equipamentoscomodato.getJSONObject(equipamento).getString("descricaotipoequipamento"),
                    serialequipamento = equipamentoscomodato.getJSONObject(equipamento).getString("serialequipamento"),
                    valorequipamento = equipamentoscomodato.getJSONObject(equipamento).getString("valorequipamento")
                )
                arraydadosequipamentoscotrato.add(contratoequipamentoscomodato)
            }

            // Processa os dados Das outras vantagens (Outras Vantagens Plano)
            val outrasvantagens = objjson.getJSONObject(contrato).getJSONArray("outrasvantagens")

            for (vantagem in 0..outrasvantagens.length() - 1) {
                val contratooutrasvantagens = classecontratooutrasvantagens(
                    idnumerorandomicochave = "",
                    termoadesaonumero = contratonumero,
                    descricaobeneficio = outrasvantagens.getJSONObject(vantagem).getString("descricaobeneficio"),
                    valororiginal = outrasvantagens.getJSONObject(vantagem).getString("valororiginal"),
                    valorbeneficio = outrasvantagens.getJSONObject(vantagem).getString("valorbeneficio"),
                    valorfinal = outrasvantagens.getJSONObject(vantagem).getString("valorfinal")
                )
                arrayoutrasvantagems.add(contratooutrasvantagens)
            }
        }

        // Após processar todos os dados, prossegue com a atualização dos reciclers.
        val adapter = AdapterContratos(arraydadoscotrato, username,password)

        // Configura o RecyclerView
        findViewById<RecyclerView>(R.id.RecicleViewContrato)?.layoutManager = LinearLayoutManager(
            applicationContext
        )
        findViewById<RecyclerView>(R.id.RecicleViewContrato)?.adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
