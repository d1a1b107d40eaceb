/*
 * Fetches a list of witnesses from a web service and shows it in a RecyclerView. onCreate reads
 * the credentials and operator name from the intent and wires the refresh button. Tapping it
 * checks connectivity, posts the credentials as JSON and shows a progress dialog; the HTTP helper
 * then calls retornoJsonTestemunhas with the response text. That callback closes the dialog and
 * checks the status object at index 0. If the status is "ok", it hands the whole array to
 * completarrecicletestemunhas, which builds one classetestemunhas per later element and binds them
 * to the list.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.content.Context
import android.os.Bundle
import android.view.View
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

import oblator.Adapter_Testemunhas
import oblator.classecontratoprogramacao
import oblator.classetestemunhas

class GestaoTestemunhas : AppCompatActivity() {

    /**
     * Holds the rows on screen; each load replaces it with a new list, and the adapter is given
     * this same list object.
     */
    var arraytestemunhas : ArrayList<classetestemunhas> = ArrayList<classetestemunhas>()
    lateinit var idusuario : String
    var idcliente : String = "000"
    lateinit var contexto : Context
    lateinit var progressobar : veldetia.MeuProgressBar
    var dados_contratoprogramacao : classecontratoprogramacao? = null
    var username : String = ""
    var password : String = ""
    var nomeoperador : String = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestao_testemunhas)
        val testemunhas = this@GestaoTestemunhas
        contexto = this
        progressobar = veldetia.MeuProgressBar(contexto, "Aguarde...")
        val txtdataatual = findViewById<TextView>(R.id.txtdatahoje)
        val txtoperador = findViewById<TextView>(R.id.txtoperador)
        txtdataatual.text = "  Hoje: "+veldetia.DataSistema()
        val actionBar = getSupportActionBar()
        actionBar!!.setTitle("Operacional Exemplonet")
        actionBar!!.setSubtitle("Lista Clientes")
        actionBar!!.setElevation(4.0F)
        val recl_vw : RecyclerView = findViewById(R.id.RecicleViewListaTestemunhas)
        recl_vw.setItemAnimator(DefaultItemAnimator())
        findViewById<RecyclerView>(R.id.RecicleViewListaTestemunhas).layoutManager = GridLayoutManager(testemunhas, 3)
        // getStringExtra returns String?, so a missing extra becomes the text "null" here rather
        // than throwing.
        username = intent.getStringExtra("username").toString()
        password = intent.getStringExtra("password").toString()
        nomeoperador = intent.getStringExtra("nomeoperador").toString()
        txtoperador.text = nomeoperador
        val BtnAtualizar = findViewById<ImageView>(R.id.BtnAtualizar)
        BtnAtualizar.setOnClickListener(View.OnClickListener() {
            buscarTestemunhasNoWebService(testemunhas)
        })
    }

    private fun buscarTestemunhasNoWebService(testemunhas: GestaoTestemunhas) {
        // When offline it returns before the progress dialog is shown, so no dialog is left open
        // and no request is sent.
        if (!veldetia.ConexaoDisponivel(testemunhas.contexto)) {
            veldetia.meualert(testemunhas.contexto, "Acessando Web", "Sem Conexao com a a Internet", "OK")
            return
        }
        val urlString: String = "https://203.0.113.10/exemplonet/android/buscaoperacionallistestemunhas.php"
        val postBodyObject = JSONObject()
        postBodyObject.put("password", testemunhas.password)
        postBodyObject.put("username", testemunhas.username)
        val postBodyString = postBodyObject.toString()
        // The dialog is closed in retornoJsonTestemunhas on both the null and the non-null path,
        // before any parsing.
        testemunhas.progressobar!!.ShowDialog()
        // The bound reference makes the response arrive in retornoJsonTestemunhas on this
        // instance; that callback treats a null result as a failed request.
        veldetia.sendHTTPData(testemunhas.contexto, urlString, postBodyString, testemunhas::retornoJsonTestemunhas)
    }

    fun retornoJsonTestemunhas(result: String?) {
        if (result == null) {
            progressobar.FecharDialog()
            veldetia.meualert(contexto, "Buscar Testemunhas", "Erro ao Buscar Testemunhas", "Ok")
            return
        }
        // The toast is shown before the status is checked, so it also appears when the server
        // reports an error.
        veldetia.meutoast(contexto, "Busca Contratos Completada")
        progressobar.FecharDialog()
        val objjson: JSONArray
        val sucesso: String
        val mensagemerro: String
        try {
            // The response must be an array whose element 0 holds "sucesso" and "mensagemerro"; a
            // body that is not an array or lacks either key throws JSONException and is shown as
            // an alert. Example: [{"sucesso":"ok","mensagemerro":""},{one witness}] yields one
            // row.
            objjson = JSONArray(result)
            sucesso = objjson.getJSONObject(0).getString("sucesso")
            mensagemerro = objjson.getJSONObject(0).getString("mensagemerro")
        } catch (e : JSONException) {
            veldetia.meualert(contexto, "Buscar Testemunhas", e.toString(), "Ok")
            return
        }
        // Any value other than exactly "ok" shows mensagemerro and leaves the current list and
        // adapter untouched.
        if (sucesso != "ok") {
            veldetia.meualert(contexto, "Erro ao Buscar Contratos", mensagemerro, "Ok")
            return
        }
        try {
            completarrecicletestemunhas(objjson)
        } catch (e : Exception) {
            veldetia.meualert(contexto, "erro ao iniciar gravação", e.toString(), "OK")
        }
    }

    fun completarrecicletestemunhas(objjson: JSONArray) {
        // A fresh list keeps repeated refreshes from adding duplicate rows.
        arraytestemunhas = ArrayList<classetestemunhas>()
        try {
            // Index 0 is the status object, so rows start at 1; for a length of 1 the range 1..0
            // is empty, no adapter is bound, and the rows from the previous load stay visible.
            for (x in 1..objjson.length()-1) {
                val idtestemunha = objjson.getJSONObject(x).getString("idtestemunha")
                val nometestemunha = objjson.getJSONObject(x).getString("nometestemunha")
                val cpftestemunha = objjson.getJSONObject(x).getString("cpftestemunha")
                val assinaturatestemunha = objjson.getJSONObject(x).getString("assinaturatetemunhasalvaempresa")
                val testemunha = classetestemunhas(idtestemunha, nometestemunha ,cpftestemunha, assinaturatestemunha )
                arraytestemunhas.add(testemunha)
                var adapter_testemunhas = Adapter_Testemunhas(arraytestemunhas, username, password)
                // The grid of three columns set in onCreate is replaced by a single-column linear
                // list once rows arrive.
                findViewById<RecyclerView>(R.id.RecicleViewListaTestemunhas)?.layoutManager = LinearLayoutManager(applicationContext)
                findViewById<RecyclerView>(R.id.RecicleViewListaTestemunhas)?.adapter = adapter_testemunhas
                adapter_testemunhas.notifyDataSetChanged()
            }
        } catch (e: java.lang.Exception) {
            veldetia.meualert(contexto, "Buscando Testemunhas", e.toString(), "OK")
        }
    }
}
