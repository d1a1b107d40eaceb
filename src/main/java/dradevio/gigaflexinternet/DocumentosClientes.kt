/*
 * Shows the photographed documents of one client in a RecyclerView. onCreate reads the credentials
 * and client id from the launching intent and wires two buttons: one refreshes the list, the other
 * opens DocumentoFotografar with the same four extras. A refresh POSTs the credentials and id as
 * JSON on a background thread and parses the reply as a JSON array whose first element carries
 * status fields. Back on the UI thread it builds list items from the remaining elements. No data
 * is loaded until the refresh button is pressed.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dradevio.gigaflexinternet.com.Adapters_Documentos.AdaptadorFotosDocumentos
import dradevio.gigaflexinternet.com.enviarjsonwebservice.dtos_documentos.classe_fotos_documentos

import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

var jsonDeRespostapublicodocumentos : String =""

class DocumentosClientes : AppCompatActivity() {

    /**
     * Assigned in onCreate, so montarecicleviewdDocumentos can only run after onCreate has set it.
     */
    lateinit var contexto:Context

    /**
     * These four fields are overwritten from the intent extras in onCreate and are then sent in
     * the request body and forwarded to DocumentoFotografar.
     */
    var username        : String ="";
    var password        : String ="";
    var nomecliente     : String ="AAAA";
    var idcliente       : String ="AAAA"

    //-----------------------------------------------------------------------------------------//

    fun web_page_open(urls: String) {
        // Opens the given address with ACTION_VIEW in whatever app handles that URI.
        val uri = Uri.parse(urls)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    //------------------------------------------------------------------

    fun executePostBuscaDocumentos(contexto: Context) {

        // Verifica Conexao//
        if (!veldetia.ConexaoDisponivel(contexto)) {

            // Returns before the progress dialog is created, so no dialog is left open when there
            // is no connection.
            veldetia.meualert(
                contexto,
                "Acessando Web",
                "Sem Conexao com a a Internet",
                "OK"
            );
            return;
        }
        // Verifica Conexao//


        var progressobar = veldetia.MeuProgressBar(
            contexto,
            "Aguarde... Buscando Documentos"
        );
        // This dialog is closed either by the error handler passed to doAsync or by the uiThread
        // block.
        progressobar.ShowDialog();


        // Only the URL and connection setup run inside this try; exceptions thrown in the doAsync
        // body go to its handler instead.
        try {

            val url =
                URL("https://203.0.113.10/exemplo/android/Operacional_buscardocumentoscliente.php")
            val httpClient = url.openConnection() as HttpURLConnection

            httpClient.requestMethod = "POST"
            httpClient.setRequestProperty("Content-type", "application/json");
            // doOutput must be true before getOutputStream can be used to write the JSON body.
            httpClient.doOutput = true

            //Criar JSON que irei enviar  ---------------------------------------------//
            val jsonParam = JSONObject()
            jsonParam.put("password", password)
            jsonParam.put("username", username)
            jsonParam.put("idcliente", idcliente)
            //Criar JSON que irei enviar  ---------------------------------------------//


            // Execute Post Call
            lateinit var objjson:JSONArray;
            lateinit var mensagemerro: String;

            // The first lambda is the error handler and runs off the UI thread, so it hops to the
            // UI thread before touching the dialog or showing a Toast.
            doAsync({ e -> runOnUiThread { progressobar.FecharDialog(); Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show() } }) {

                // use closes the stream after the JSON and a trailing newline are written, which
                // completes the request body.
                PrintStream(httpClient.getOutputStream()).use { it.println(jsonParam.toString()) }
                httpClient.connect()

                // Only the first line of the reply is read, so the server must send the whole
                // array on one line; an empty body makes nextLine throw, which lands in the
                // handler above.
                val resposta = Scanner(httpClient.inputStream).use { it.nextLine() }

                objjson = JSONArray(resposta);

                // Element 0 must be an object with "sucesso" and "mensagemerro"; getString throws
                // JSONException if either is missing.
                var sucessojson = objjson.getJSONObject(0).getString("sucesso")
                mensagemerro = objjson.getJSONObject(0).getString("mensagemerro")



                uiThread {
                    progressobar.FecharDialog();
                    // The server message is shown whatever the value of sucesso.
                    Toast.makeText(contexto, mensagemerro.toString(), Toast.LENGTH_LONG).show()

                    progressobar.FecharDialog();
                    // Runs on the UI thread because it creates a dialog and changes views.
                    montarecicleviewdDocumentos(objjson)
                }

            }



        }
        // Execute Post Call
        catch (e: Exception) {
            Toast.makeText(contexto, e.toString(), Toast.LENGTH_LONG).show()
            return;
        }
        // Execute Post Call

    }


    /**
     * Builds one item per element after index 0, e.g. an array of length 4 yields items from
     * indices 1, 2 and 3. For a length of 0 or 1 the range is empty and an empty list is returned.
     */
    fun ImputarDadosRecicleViewDocumentos(objjson: JSONArray):ArrayList<classe_fotos_documentos>{

        var listafotosdocumentos: ArrayList<classe_fotos_documentos> = ArrayList()


        // Pegar os objetos do JsonArray objjson e imputar no arraylist de classe_fotos_documentos para montar o recicleview
        // (o indice 0 traz o status da resposta)

            for (i in 1..objjson.length()-1) {
                var imagembase64 = objjson.getJSONObject(i).getString("imagembase64")
                var dataregistro = objjson.getJSONObject(i).getString("dataregistro")
                // The constructor takes the date first and the base64 image second.
                listafotosdocumentos.add(classe_fotos_documentos(dataregistro,imagembase64 ))

            }

        // Pegar os objetos do JsonArray objjson e imputar no arraylist de classe_fotos_documentos para montar o recicleview

        return listafotosdocumentos
    }


    fun montarecicleviewdDocumentos(objjson: JSONArray){

        var progressobar = veldetia.MeuProgressBar(
            contexto,
            "Aguarde... Montanto Lista Documentos"
        );
        progressobar.ShowDialog();

        lateinit var adaptadorfotosdocumentos:AdaptadorFotosDocumentos;
        // The adapter receives a new list on every refresh rather than updating an existing one.
        adaptadorfotosdocumentos = AdaptadorFotosDocumentos(ImputarDadosRecicleViewDocumentos(objjson))


        // Sets a vertical linear layout manager on each refresh, replacing the three-column grid
        // set in onCreate.
        findViewById<RecyclerView>(R.id.RecicleDocumentos)?.layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.RecicleDocumentos)?.adapter = adaptadorfotosdocumentos;
        adaptadorfotosdocumentos.notifyDataSetChanged()
        progressobar.FecharDialog();

    }


    //------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documentos_clientes)

        contexto = this;

        // The same four keys are forwarded unchanged when DocumentoFotografar is started.
        username = intent.getStringExtra("username")
        password = intent.getStringExtra("password")
        nomecliente = intent.getStringExtra("nomecliente")
        idcliente = intent.getStringExtra("idcliente")


        // For example, idcliente "12" gives a header starting "Cliente (id: 12): " followed by the
        // client name.
        findViewById<TextView>(R.id.textnomecliente).setText("Cliente (id: "+idcliente+"): "+nomecliente)

        findViewById<RecyclerView>(R.id.RecicleDocumentos).itemAnimator = DefaultItemAnimator()
        // The initial layout is a grid with three columns per row.
        findViewById<RecyclerView>(R.id.RecicleDocumentos).layoutManager = GridLayoutManager(contexto,3)

        //                -----------------  BTN CLICK -----------------

        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener {
            // The button's context is this activity, so dialogs and Toasts attach to it.
            executePostBuscaDocumentos(it.context)
        }


        findViewById<ImageView>(R.id.btnEnviarDocumento).setOnClickListener {

            val i = Intent(this,DocumentoFotografar::class.java);
            i.putExtra("username",username );
            i.putExtra("password", password);
            i.putExtra("idcliente", idcliente);
            i.putExtra("nomecliente", nomecliente);

            startActivity(i)
        }


        //                -----------------  BTN CLICK -----------------

    }



}
