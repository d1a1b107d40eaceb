/*
 * Searches a remote service for broadband-contract customers by name and lists the matches in a
 * RecyclerView. onCreate reads the operator's credentials from the launching Intent and wires the
 * header and buttons. The refresh button calls buscarClientesNoWebService, which builds a JSON
 * request and passes retornoJsonClientes to veldetia.sendHTTPData as the callback. That callback
 * checks the status object at index 0 of the reply array and, on "ok", completarrecicleclientes
 * turns the remaining elements into classelistaclientes items and attaches a fresh
 * Adapter_lista_clientes. username and password are read once in onCreate, then sent with each
 * request and passed on to the witnesses screen and to the adapter.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import oblator.Adapter_lista_clientes
import oblator.classecontratoprogramacao
import oblator.classelistaclientes

class ListaClientes : AppCompatActivity() {
    lateinit var contexto: Context
    var dados_contratoprogramacao: classecontratoprogramacao? = null
    lateinit var idusuario:String
    lateinit var  progressobar: veldetia.MeuProgressBar
    /**
     * Replaced with a new list on every successful reply, so results from earlier searches never
     * accumulate.
     */
    var arraydadosclientes = ArrayList<classelistaclientes>()
    var idcliente:String ="000"
    var username:String =""
    var password:String =""
    var nomeoperador:String =""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_clientes)
        contexto=this@ListaClientes
        // Created once and reused; each ShowDialog in the search is paired with a FecharDialog in
        // the callback.
        progressobar = veldetia.MeuProgressBar(contexto, "Aguarde...")

        val MinhaDataSistema = veldetia.DataSistema()
        findViewById<TextView>(R.id.txtdatahoje).text="  Hoje: "+MinhaDataSistema
        supportActionBar!!.title="Operacional Gigaflex"
        supportActionBar!!.setSubtitle("Lista Clientes com Contrato Banda Larga")
        supportActionBar!!.setElevation(4f)
        findViewById<RecyclerView>(R.id.RecicleViewListaClientes)!!.itemAnimator = DefaultItemAnimator()
        // The three-column grid lasts only until the first results arrive, when
        // completarrecicleclientes swaps in a single-column LinearLayoutManager.
        findViewById<RecyclerView>(R.id.RecicleViewListaClientes)!!.setLayoutManager(GridLayoutManager(contexto, 3))



        // The !! means the launching activity must supply all three extras; if one is missing this
        // line throws and onCreate fails.
        username = intent.getStringExtra("username")!!
        password = intent.getStringExtra("password")!!
        nomeoperador = intent.getStringExtra("nomeoperador")!!
        findViewById<TextView>(R.id.txtoperador).text=nomeoperador
        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener { buscarClientesNoWebService()}


        // Forwards the same three extras, so the witnesses screen gets the credentials this screen
        // was started with.
        findViewById<ImageView>(R.id.BtnTestenunhas).setOnClickListener { v ->
            val context = v.context
            try {
                val intent = Intent(context, GestaoTestemunhas::class.java)
                intent.putExtra("password", password)
                intent.putExtra("username", username)
                intent.putExtra("nomeoperador", nomeoperador)
                context.startActivity(intent)
            } catch (ex: Exception) {
                // Any failure to start the screen, such as ActivityNotFoundException, is shown in
                // a dialog instead of crashing.
                veldetia.meualert(v.context, "Testemunhas", ex.toString(), "OK")
            }
        }



    }
    private fun buscarClientesNoWebService(){
        // When offline, nothing is sent and the progress dialog is never shown.
        if(veldetia.ConexaoDisponivel(contexto)){
            // Only an empty field is rejected, so any non-empty text, even a single character, is
            // sent as the search term.
            if (findViewById<EditText>(R.id.txtbuscanomecliente).text.toString().isEmpty()) {
                veldetia.meualert(contexto, "Buscar Lista Cliente", "Informe o Nome com pelo Menos Treis Digitos", "OK")
                return
            }

            val objjson = JSONObject()
            objjson.put("password", password)
            objjson.put("username", username)
            objjson.put("nomeclientepesquisa", findViewById<EditText>(R.id.txtbuscanomecliente).text.toString())
            val json = objjson.toString()
            progressobar.ShowDialog()
            // The reply reaches retornoJsonClientes through a function reference, and that
            // callback is what closes the progress dialog.
            veldetia.sendHTTPData(contexto, "https://203.0.113.10/gigaflex/android/buscaoperacionallistaclientes.php", json, ::retornoJsonClientes)
        }else {
            veldetia.meualert(contexto, "Acessando Web", "Sem Conexao com a a Internet", "OK")
        }//FIM DA VERIFICACAO DA CONEXAO
    }//FIM BUSCAR CLIENTES WEB

    fun retornoJsonClientes(result:String?){
        // A null result counts as a failed request; the dialog is closed first so it does not stay
        // over the alert.
        if(result ==null){
            progressobar.FecharDialog()
            veldetia.meualert(contexto, "Erro ao Buscar Contratos", "Erro ao Buscar Contratos", "Ok")
            return
        }
        val sucesso:String
        val mensagemerro:String
        veldetia.meutoast(contexto, "Busca Contratos Completada")
        // The dialog is closed before parsing, so every later path, including JSON errors, leaves
        // it dismissed.
        progressobar.FecharDialog()
        val jsonRootObject: JSONArray
        try{
            // The reply must be a JSON array whose first element holds "sucesso" and
            // "mensagemerro"; a non-array body, an empty array or a missing key goes to the catch.
            jsonRootObject = JSONArray(result)
            sucesso = jsonRootObject.getJSONObject(0).getString("sucesso")
            mensagemerro = jsonRootObject.getJSONObject(0).getString("mensagemerro")
        }catch (ex: JSONException){
            veldetia.meualert(contexto, "Erro ao Buscar Contratos", ex.toString(), "Ok")
            return
        }
        // The match is exact and case-sensitive; any other value, for example "erro", shows the
        // server's mensagemerro text.
        if(sucesso=="ok"){
            try{
                completarrecicleclientes(jsonRootObject)
            }catch (ex: Exception){
                veldetia.meualert(contexto, "erro ao iniciar grava\u00e7\u00e3o", ex.toString(), "OK")
            }
        }else{
            veldetia.meualert(contexto, "Erro ao Buscar Contratos", mensagemerro, "Ok")
        }//fim do retorno ok
    }//fim funcao retorno

    fun completarrecicleclientes(objjson: JSONArray){
        // Each call starts a fresh list; the previously attached adapter keeps its own reference
        // to the old list.
        arraydadosclientes = ArrayList<classelistaclientes>()

        // O primeiro elemento traz apenas o status; os clientes vem a partir do indice 1
        for(i in 1 until objjson.length()){
            // For example, a reply of length 4 yields clients from indices 1, 2 and 3, while a
            // length of 1 gives an empty list and an empty screen.
            val idcliente = objjson.getJSONObject(i).getString("idcliente")
            val nomecliente = objjson.getJSONObject(i).getString("nomecliente")
            val enderecocliente = objjson.getJSONObject(i).getString("enderecocliente")
            val numeroendcliente = objjson.getJSONObject(i).getString("numeroendcliente")
            val bairrocliente = objjson.getJSONObject(i).getString("bairrocliente")
            val complementoendcli = objjson.getJSONObject(i).getString("complementoendcli")
            val cidadeendcli = objjson.getJSONObject(i).getString("cidadeendcli")
            val cepcliente = objjson.getJSONObject(i).getString("cepcliente")
            val cpfcliente = objjson.getJSONObject(i).getString("cpfcliente")
            val telefonescliente = objjson.getJSONObject(i).getString("telefonescliente")
            val celularcliente = objjson.getJSONObject(i).getString("celularcliente")
            val emailcliente = objjson.getJSONObject(i).getString("emailcliente")
            val ufendcli = objjson.getJSONObject(i).getString("ufendcli")
            val clientepessoafisica = objjson.getJSONObject(i).getString("clientepessoafisica")
            val referenciaenderecocliente = objjson.getJSONObject(i).getString("referenciaenderecocliente")
            val identidade_ie_cliente = objjson.getJSONObject(i).getString("identidade_ie_cliente")
            val profissaocliente = objjson.getJSONObject(i).getString("profissaocliente")
            val nascimentocliente = objjson.getJSONObject(i).getString("nascimentocliente")

            // Arguments are positional, so their order must match the classelistaclientes
            // constructor; every value is passed as a string with no conversion.
            val cliente = classelistaclientes(
                idcliente,
                nomecliente,
                enderecocliente,
                numeroendcliente,
                bairrocliente,
                complementoendcli,
                cidadeendcli,
                cepcliente,
                cpfcliente,
                telefonescliente,
                celularcliente,
                emailcliente,
                ufendcli,
                clientepessoafisica,
                referenciaenderecocliente,
                identidade_ie_cliente,
                profissaocliente,
                nascimentocliente)
            arraydadosclientes.add(cliente)
        }//FIM DO FOR
        // The adapter receives the credentials along with the list.
        val adapter = Adapter_lista_clientes(arraydadosclientes,username,password)
        // Replaces the grid from onCreate with a single column on every load.
        findViewById<RecyclerView>(R.id.RecicleViewListaClientes)?.layoutManager = LinearLayoutManager(getApplicationContext())
        findViewById<RecyclerView>(R.id.RecicleViewListaClientes)?.adapter = adapter
        adapter.notifyDataSetChanged()
    }//FIM DA FUNCAO PARA INSERIR DADOS NO RECICLE

}
