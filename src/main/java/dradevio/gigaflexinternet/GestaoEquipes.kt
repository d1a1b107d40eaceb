/*
 * Shows a list of teams fetched from a web service. onCreate builds the screen, reads the
 * credentials and operator name from the launching intent, and wires the refresh button to
 * buscarEquipesNoWebService. That method posts the credentials as JSON and passes
 * retornoJsonEquipes as the callback. The callback reads the status object at index 0 and, on
 * "ok", hands the array to completarrecicleequipes, which turns each later element into a
 * ClasseEquipe and binds the list through Adapter_Equipe.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia
import VeldeTia.veldetia.MeuProgressBar

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import oblator.Adapter_Equipe
import oblator.ClasseEquipe

class GestaoEquipes : AppCompatActivity() {
    lateinit var progressobar: MeuProgressBar
    lateinit var idusuario: String
    var username: String = ""
    var password: String = ""
    var nomeoperador: String = ""
    lateinit var contexto: Context
    /**
     * Replaced with a new list at the start of each load, so repeated refreshes do not stack
     * copies of the same teams.
     */
    var arrayequipe: ArrayList<ClasseEquipe> = arrayListOf()//objetos

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestao_equipes)
        contexto = this
        progressobar = MeuProgressBar(contexto, "Aguarde...")
        val txt = findViewById<TextView>(R.id.txtdatahoje)
        txt.text = "  Hoje: " + veldetia.DataSistema()

        supportActionBar!!.title = "Operacional Gigaflex"
        supportActionBar!!.subtitle = "Lista Equipes"
        supportActionBar!!.setElevation(4.0f)

        findViewById<RecyclerView>(R.id.RecicleViewListaEquipes).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.RecicleViewListaEquipes).layoutManager = GridLayoutManager(contexto,3)
        // A missing extra becomes an empty string, so the request is still built, just with empty
        // credentials.
        username = this.intent.getStringExtra("username") ?: ""
        password = this.intent.getStringExtra("password") ?: ""
        nomeoperador = this.intent.getStringExtra("nomeoperador") ?: ""
        findViewById<TextView>(R.id.txtoperador).text = nomeoperador

        val equipes = this
        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener { buscarEquipesNoWebService(equipes) }
    }

    private fun buscarEquipesNoWebService(equipes: GestaoEquipes) {

        // Returns before the progress dialog is shown, so no dialog is left open when offline.
        if (!veldetia.ConexaoDisponivel(equipes.contexto)) {
            veldetia.meualert(equipes.contexto, "Acessando Web", "Sem Conexao com a a Internet", "OK")
            return
        }
        val obj = JSONObject()
        obj.put("password", equipes.password)
        obj.put("username", equipes.username)

        val objenvio = obj.toString()
        equipes.progressobar.ShowDialog()
        // The bound reference lets the response come back to this activity; it receives the
        // response text, or null.
        veldetia.sendHTTPData(equipes.contexto,"https://203.0.113.10/gigaflex/android/buscaoperacionallistaequipes.php", objenvio, equipes::retornoJsonEquipes)
    }
    fun retornoJsonEquipes(jsonresposta: String?) = when {
        // The null path must close the dialog too, because it was opened before the request was
        // sent.
        jsonresposta == null -> { progressobar.FecharDialog(); veldetia.meualert(contexto, "Buscar Equipes", "Erro ao Buscar Testemunhas", "Ok") }
        else -> run {
            veldetia.meutoast(contexto, "Busca Equipes Completada")
            progressobar.FecharDialog()
            val objjson: JSONArray
            val sucesso: String
            val msgerro: String
            try {
                // Expected shape: [{"sucesso":"ok","mensagemerro":""},{"idequipe":...},...]. Text
                // that is not a JSON array, an empty array or a missing key all raise
                // JSONException, which is reported through meualert before returning.
                objjson = JSONArray(jsonresposta.toString())

                sucesso = objjson.getJSONObject(0).getString("sucesso")
                msgerro = objjson.getJSONObject(0).getString("mensagemerro")
            } catch (ex: JSONException) {
                veldetia.meualert(contexto, "Buscar Equipes", ex.toString(), "Ok")
                return@run
            }
            // Only the exact lowercase "ok" loads teams; any other value shows the server's
            // mensagemerro.
            when (sucesso) {
                "ok" -> {
                    try {
                        completarrecicleequipes(objjson)
                    } catch (ex: Exception) {
                        veldetia.meualert(contexto, "erro ao iniciar gravação", ex.toString(), "OK")
                    }
                }
                else -> {
                    veldetia.meualert(contexto, "Erro ao Buscar Contratos", msgerro, "Ok")
                }
            }
        }
    }
    fun completarrecicleequipes(objjson: JSONArray) {
        arrayequipe = arrayListOf()
        try {
            // index 0 holds the status header, teams start at index 1
            var contador = 1
            // With a length of 4, teams are read from indexes 1, 2 and 3, giving three items. An
            // array holding only the header leaves the list empty and never sets an adapter.
            while (contador < objjson.length()) {
                val equipe: ClasseEquipe = ClasseEquipe(
                    objjson.getJSONObject(contador).getString("idequipe"),
                    objjson.getJSONObject(contador).getString("nomeequipe"),
                    objjson.getJSONObject(contador).getString("idusuariounirede"),
                    objjson.getJSONObject(contador).getString("assinaturaequipesalvaempresa")
                )

                arrayequipe.add(equipe)
                val adapter = Adapter_Equipe(arrayequipe, username,password)

                // This replaces the three-column grid set in onCreate, so loaded teams appear in a
                // single column.
                findViewById<RecyclerView>(R.id.RecicleViewListaEquipes)?.layoutManager = LinearLayoutManager(applicationContext)
                findViewById<RecyclerView>(R.id.RecicleViewListaEquipes)?.adapter = adapter
                adapter.notifyDataSetChanged()
                contador += 1
            }
        } catch (ex: Exception) {
            // A missing field in one team raises an exception here, and teams added before it stay
            // bound to the list.
            veldetia.meualert(contexto, "Buscando Equipes", ex.toString(), "OK")
        }
    }

}
