/*
 * Shows the documents stored for one payable account as a list of dated images fetched from a web
 * service. onCreate reads the credentials and document identifiers from the launching intent and
 * wires two buttons: one refreshes the list, the other opens DocumentoFotografarCp with the same
 * four extras. A refresh posts the credentials and iddocumento as JSON on a background thread and
 * parses the reply as a JSON array. Back on the UI thread, montarecicleviewdDocumentos turns every
 * element after the first into a classe_fotos_cp row for AdaptadorFotosCp.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.InputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

import oblator.AdaptadorFotosCp
import oblator.classe_fotos_cp

class DocumentoContasAPagar : AppCompatActivity() {
    /**
     * Set in onCreate, and the list-building methods use it for their dialogs, so they must not
     * run before onCreate.
     */
    lateinit var contexto : Context
    var username : String = ""
    var password : String = ""
    var iddocumento : String = "AAAA"
    var documentonumero : String = "qq"

    fun web_page_open(urls:String){
        var uri= Uri.parse(urls)
        var urlaberta= Intent(Intent.ACTION_VIEW,uri)
        startActivity(urlaberta)
    }

    /**
     * Returns with an alert and leaves the list untouched when there is no connection. The
     * progress dialog is closed either by the UI-thread block after a reply or by the doAsync
     * error handler, which also shows the exception text.
     */
    fun executePostBuscaDocumentos(contexto: Context){
        if(!veldetia.ConexaoDisponivel(contexto)){
            veldetia.meualert(contexto, "Acessando Web", "Sem Conexao com a a Internet","OK")
            return
        }
        val progressobar = veldetia.MeuProgressBar(contexto, "Aguarde... Buscando Documentos")
        progressobar.ShowDialog()

        lateinit var objjson : JSONArray
        try {

            val url_pegar_dados: URL = URL("https://203.0.113.10/empresa/android/Operacional_buscardocumentosCp.php")
            // openConnection only prepares the request; the network I/O happens inside doAsync,
            // off the main thread.
            val conection : HttpURLConnection=url_pegar_dados.openConnection() as HttpURLConnection
            conection.requestMethod="POST"
            conection.setRequestProperty("Content-type", "application/json")
            conection.doOutput=true

            val objectJson : JSONObject= JSONObject()
            objectJson.put("password", password)
            objectJson.put("username", username)
            objectJson.put("iddocumento", iddocumento)
            val entrada_texto : String = objectJson.toString()

            //Aqui executa a Ansyc Task
            doAsync({ e -> runOnUiThread { progressobar.FecharDialog(); Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show() } }) {
                //serve para enviar dados
                val outPrint= PrintStream(conection.outputStream)
                // Closing the PrintStream through use also closes the connection's output stream,
                // which ends the request body before the response is read.
                outPrint.use { it.println(entrada_texto) } //serve para enviar uma string
                conection.connect()

                //Pegar String
                val entityResponse: InputStream=conection.inputStream
                // Only the first line is read, so the server reply must be a single-line JSON
                // array.
                val response_text : String = Scanner(entityResponse).use { it.nextLine() }

                objjson= JSONArray(response_text)
                // o primeiro item traz o status da consulta
                val sucesso_json=objjson.getJSONObject(0).getString("sucesso")
                var mensagemerro=objjson.getJSONObject(0).getString("mensagemerro")

                uiThread {
                    progressobar.FecharDialog()
                    // The server message is shown whatever the status value is.
                    Toast.makeText(contexto, mensagemerro, Toast.LENGTH_LONG).show()

                    progressobar.FecharDialog()
                    montarecicleviewdDocumentos(objjson)
                }
            }

        }catch (e : Exception){
            Toast.makeText(contexto, e.toString(),Toast.LENGTH_LONG).show()
        }

    }

    
    fun ImputarDadosRecicleViewDocumentos(objjson: JSONArray): ArrayList<classe_fotos_cp>{
        val listadados = ArrayList<classe_fotos_cp>()
        try {

            // Skips element 0. With four elements, x runs 1..3 and yields three rows. With only
            // the status element, the range 1..0 is empty and an empty list is returned. A failure
            // partway through keeps the rows added so far.
            for(x in 1 .. (objjson.length()-1)){
                var imagembase64 = objjson.getJSONObject(x).getString("imagembase64")
                var dataregistro = objjson.getJSONObject(x).getString("dataregistro")
                listadados.add(  classe_fotos_cp(dataregistro,imagembase64))
            }
        }
        catch(e : Exception){
            veldetia.meualert(contexto, "Erro ao Pegar dados",e.toString(),"OK")
        }
        return listadados
    }

    fun montarecicleviewdDocumentos(objjson: JSONArray) {
        var progressobar = veldetia.MeuProgressBar(contexto, "Aguarde... Montanto Lista Documentos")
        progressobar.ShowDialog()
        //Fornece dados ao Recycle e aos objet-cards na tabela
        try {
            val objetadaptrecycleview = AdaptadorFotosCp(ImputarDadosRecicleViewDocumentos(objjson))
            // Replaces the three-column grid set in onCreate with a single-column list each time
            // data is shown.
            findViewById<RecyclerView>(R.id.RecicleVotosDocumentosCp)?.layoutManager = LinearLayoutManager(applicationContext)
            findViewById<RecyclerView>(R.id.RecicleVotosDocumentosCp)?.adapter=objetadaptrecycleview;
            objetadaptrecycleview.notifyDataSetChanged()

        } catch (e: Exception) {
            veldetia.meualert(contexto, "Erro ao Imputar dados", e.toString(), "OK")
        }
        progressobar.FecharDialog()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documento_contas_a_pagar)

        contexto = this
        // The !! makes the activity fail at start if any of the four extras is missing.
        username = intent.getStringExtra("username")!!
        password = intent.getStringExtra("password")!!
        iddocumento = intent.getStringExtra("iddocumento")!!
        documentonumero = intent.getStringExtra("documentonumero")!!

        findViewById<RecyclerView>(R.id.RecicleVotosDocumentosCp)!!.itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.RecicleVotosDocumentosCp)!!.layoutManager = GridLayoutManager(contexto, 3)


        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener {
            it.let{
                executePostBuscaDocumentos(it.context)
            }
        }

        // Passes the same credentials and document identifiers on, so the photo screen works on
        // the same document.
        findViewById<ImageView>(R.id.btnEnviarDocumento).setOnClickListener {
            it.let{
                val intenamandodocumentocp = Intent(this, DocumentoFotografarCp::class.java)
                intenamandodocumentocp.putExtra("username", username)
                intenamandodocumentocp.putExtra("password", password)
                intenamandodocumentocp.putExtra("iddocumento", iddocumento)
                intenamandodocumentocp.putExtra("documentonumero", documentonumero)
                startActivity(intenamandodocumentocp)
            }
        }

    }
}
