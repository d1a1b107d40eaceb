/*
 * Searches a remote service for accounts-payable documents that match the text the operator types,
 * and lists them in a RecyclerView. onCreate reads the credentials and operator name from the
 * launching Intent and wires the refresh button to buscarDocumentosNoWebService. That method
 * checks connectivity and input, shows the progress dialog, posts a JSON body and hands the reply
 * to retornoJsonDocumentos. The callback closes the dialog and reads the status from element 0 of
 * the returned array. On "ok" it passes the array to completarrecicledocumentos, which rebuilds
 * arraydadoscp and attaches a new adapter.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import oblator.AdapterContasaPagar
import oblator.classecontasapagar

class ListaContasAPagar : AppCompatActivity() {
    lateinit var contexto : Context
    lateinit var progressobar   : veldetia.MeuProgressBar
    /**
     * Replaced by a new list on each successful search, so rows from earlier searches are not
     * kept.
     */
    var arraydadoscp    = ArrayList<classecontasapagar>()

    var username        = ""
    var password        = ""
    var nomeoperador    = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_contas_a_pagar)

        contexto = this

        progressobar   = veldetia.MeuProgressBar(contexto,"Aguarde...")

        // The !! makes the activity fail on start if the caller left out any of these three
        // extras. They are sent with every request and passed on to the adapter.
        username          = this.intent.getStringExtra("username")!!
        password          = this.intent.getStringExtra("password")!!
        nomeoperador      = this.intent.getStringExtra("nomeoperador")!!

        //---------------------------- coloca a barra superior na tela com titulo
        val actionBar = supportActionBar
        actionBar!!.title       = "Lista Documentos Contas A Pagar"
        actionBar.subtitle      = "Operador: $nomeoperador (${veldetia.DataSistema()})"
        actionBar.elevation     = 4.0F
        // lista no celular
        // monta reciclerview - scrool de listas
        val recicle=findViewById<RecyclerView>(R.id.RecicleViewListaCp)
        recicle.setItemAnimator(DefaultItemAnimator())
        val recicleLayout = findViewById<RecyclerView>(R.id.RecicleViewListaCp)
        // This 3-column grid only lasts until results arrive, because completarrecicledocumentos
        // swaps in a single-column LinearLayoutManager.
        recicleLayout.setLayoutManager(GridLayoutManager(contexto,3)) // 3 colunas
        val BtnAtualizar=findViewById<ImageView>(R.id.BtnAtualizarcp)
        BtnAtualizar!!.setOnClickListener{
            buscarDocumentosNoWebService()
        }

    }

    private fun buscarDocumentosNoWebService() {

        if (!(veldetia.ConexaoDisponivel(contexto))){
            veldetia.meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK")
            return
        }

        //valida a entrada de dados
        val digitos=findViewById<EditText>(R.id.txtbuscadocumento).text.toString()
        // Only an empty field is rejected here, so any non-empty text, even a single character, is
        // sent to the server.
        if (digitos.length == 0){
            veldetia.meualert(contexto,"Buscar Lista Documentos Contas A Pagar","Informe o Documento com pelo Menos Treis Digitos","OK")
            return
        }

        val obj = JSONObject()
        obj.put("password",password)
        obj.put("username",username)
        // The request body has three keys: password, username and documentocppesquisa, which holds
        // the search text read again from the field.
        obj.put("documentocppesquisa",findViewById<EditText>(R.id.txtbuscadocumento).text.toString())

        val url = "https://203.0.113.10/netexemplo/android/OperacionalBuscaDocsContasaPagar.php"
        val dados = obj.toString()


        // The dialog opened here is closed by every path in retornoJsonDocumentos, both on a null
        // reply and before parsing.
        progressobar.ShowDialog()
        veldetia.sendHTTPData(contexto,url, dados,this::retornoJsonDocumentos)


    }

    fun retornoJsonDocumentos(resposta: String?) {

        // A null reply counts as a failed request. The dialog is closed inside this branch because
        // the early return skips the close further down.
        if (resposta == null) {
            progressobar.FecharDialog()
            veldetia.meualert(contexto, "Erro ao Buscar Documentos Contas a Pagar", "Erro ao Buscar", "Ok")
            return
        } else {
            veldetia.meutoast(contexto, "Busca Documentos Contas a Pagar Completada")
        }

        progressobar.FecharDialog()

        val objjson                 : JSONArray
        val sucesso                 : String
        val mensagemerro            : String
        // Element 0 must be an object holding both sucesso and mensagemerro, even on success. A
        // reply that is not a JSON array, or that lacks either key, lands in the catch and shows
        // the parser's message.
        try {
            objjson = JSONArray(resposta)
            sucesso = objjson.getJSONObject(0).getString("sucesso")
            mensagemerro = objjson.getJSONObject(0).getString("mensagemerro")
        } catch (e: JSONException) {
            veldetia.meualert(contexto, "Erro ao Buscar Documentos Contas a Pagar", e.toString(), "Ok")
            return
        }

        // Any status other than exactly "ok" shows the server's mensagemerro text instead of a
        // list.
        if (sucesso == "ok") {
            try {
                // Any exception while building the rows is caught and shown in an alert, for
                // example a document missing a field. When that happens the adapter is not
                // replaced.
                completarrecicledocumentos(objjson)
            } catch (e: Exception) {
                veldetia.meualert(contexto, "erro ao iniciar gravação", e.toString(), "OK")
            }
        } else {
            veldetia.meualert(contexto, "Erro ao Buscar Contratos", mensagemerro, "Ok")
        }

    }
    /**
     * Builds rows from indices 1 to length-1, because index 0 holds the status. For a 4-element
     * reply, indices 1, 2 and 3 become three rows. A reply holding only the status element gives
     * an empty range and an empty list. Every document must carry all fifteen string fields, since
     * getString throws on a missing key and aborts the whole rebuild.
     */
    @Throws(JSONException::class)
    fun completarrecicledocumentos(objjson: JSONArray){

        // cria o array para o reciclerview
        arraydadoscp = ArrayList()
        // a posicao 0 traz o status da busca, os documentos vem a partir da 1
        for(i in 1..objjson.length()-1){

            val operadorcp                  = objjson.getJSONObject(i).getString("operadorcp")
            val dataregistro                 = objjson.getJSONObject(i).getString("dataregistro")
            val iddocumento                           = objjson.getJSONObject(i).getString("iddocumento")
            val documentonumero                  = objjson.getJSONObject(i).getString("documentonumero")
            val datadocumento                       = objjson.getJSONObject(i).getString("datadocumento")
            val fornecedor                         = objjson.getJSONObject(i).getString("fornecedor")
            val grupo                         = objjson.getJSONObject(i).getString("grupo")
            val subgrupo                               = objjson.getJSONObject(i).getString("subgrupo")
            val veiculo                           = objjson.getJSONObject(i).getString("veiculo")
            val anatelsise                = objjson.getJSONObject(i).getString("anatelsise")
            val investimento                        = objjson.getJSONObject(i).getString("investimento")
            val pagamentolink                  = objjson.getJSONObject(i).getString("pagamentolink")
            val observacao                         = objjson.getJSONObject(i).getString("observacao")
            val despesaveiculo                         = objjson.getJSONObject(i).getString("despesaveiculo")
            val valor                                = objjson.getJSONObject(i).getString("valor")

            // The fifteen values are passed by position, so their order here must match the order
            // of the classecontasapagar constructor parameters.
            val dados = classecontasapagar(operadorcp,dataregistro,iddocumento,documentonumero,datadocumento,
                fornecedor,grupo,subgrupo,veiculo,anatelsise,investimento,pagamentolink,observacao,despesaveiculo,valor)
            arraydadoscp!!.add(dados)
        }

        val adapter = AdapterContasaPagar(arraydadoscp!!, username, password)
        // Switches the list to one column, replacing the grid set in onCreate, and uses the
        // application context rather than the activity.
        findViewById<RecyclerView>(R.id.RecicleViewListaCp)?.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this.applicationContext)
        findViewById<RecyclerView>(R.id.RecicleViewListaCp)?.setAdapter(adapter)
        adapter!!.notifyDataSetChanged()
    }
}
