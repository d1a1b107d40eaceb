/*
 * Lets a user photograph a team, send the photo to a web service and fetch the team's stored photo
 * back. The camera button asks for permissions and, once both are granted, starts the system
 * capture activity, and onActivityResult puts the returned bitmap into the background of the
 * ImgFotografia view. That background is the state the buttons share: the send button encodes it
 * as a Base64 JPEG for EnviarHttpFotos, which clears it after a successful upload. The search
 * button posts the credentials and idequipe through veldetia.sendHTTPData, and the reply goes to
 * retornoJsonBuscaFotoEquipe to be shown.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FotografarEquipe : AppCompatActivity() {
    /**
     * Set to the activity itself in onCreate and passed to every veldetia call, so it must be
     * assigned before any button handler runs.
     */
    lateinit var contexto: Context
    var mCurrentPhotoPath: String? = null
    val REQUEST_IMAGE_CAPTURE = 1
    val PERMISSION_REQUEST_CODE=101
    /**
     * username, password and idequipe are filled from the launching Intent in onCreate and sent
     * with both the search and the upload requests.
     */
    var username: String=""
    var password: String=""
    var nomeequipe: String="AAAA"
    var idequipe=""
    var idusuariounirede=""
    /**
     * Builds the request body from the credentials and idequipe, then hands it to
     * veldetia.sendHTTPData with retornoJsonBuscaFotoEquipe as the function that receives the
     * reply.
     */
    fun BuscaFotoEquipeNoWebService ( ) {
        //preenche o json com os dados
        var json = JSONObject()
        json.put("password","$password")
        json.put("username","$username")
        json.put("idequipe","$idequipe")
        val progressDialog: veldetia.MeuProgressBar =
            veldetia. MeuProgressBar(contexto, "Aguarde...")
        progressDialog. ShowDialog()
        var url_servidor="https://203.0.113.10/servico/android/Operacional_BuscaFotoequipebase64.php"
        veldetia.sendHTTPData(contexto, url_servidor, json.toString(), ::retornoJsonBuscaFotoEquipe  )
        progressDialog.FecharDialog()
    }
    /**
     * A null reply shows an alert and stops. Otherwise the reply must be a JSON object with
     * "sucesso" and "mensagemerro". Bad JSON or a missing key raises JSONException and ends in an
     * alert. Only the value "ok" leads on to the image, and any other value shows mensagemerro.
     */
    fun retornoJsonBuscaFotoEquipe(jsontransformstring:String?) {
        if (jsontransformstring == null) {
            veldetia.meualert(contexto,"Buscar Foto Equipe","Erro ao Buscar Foto Equipe","Ok")
            return
        }
        veldetia.meutoast(contexto,"Busca Foto Completada")
        val progressDialog: veldetia.MeuProgressBar = veldetia. MeuProgressBar(contexto, "Aguarde...")
        progressDialog. FecharDialog()

        var json: JSONObject
        var sucesso: String
        var mensagemerro: String
        try {
            json = JSONObject(jsontransformstring)
            sucesso = json.getString("sucesso")
            mensagemerro = json.getString("mensagemerro")
        } catch (e: JSONException) {
            veldetia.meualert(contexto, "Erro ao Buscar Foto Técnico", "$e", "Ok")
            return
        }
        progressDialog. FecharDialog()
        if (sucesso == "ok") {
            try{
                // This key is read only after sucesso is "ok". If it is missing, the inner catch
                // shows an alert instead of the image dialog.
                var fotoequipebase64 = json.getString("fotoequipebase64")
                veldetia.meudialogfragmentverimg(contexto,"Assinatura Técnico",fotoequipebase64)
            }catch ( e: Exception) {
                veldetia.meualert(contexto, "erro ao Buscar Foto Tecnico", "$e", "OK")
            }

        } else {
            veldetia.meualert(contexto,"Erro ao Buscar Foto Técnico",mensagemerro,"Ok")
        }
    }


    /*
    funcao envia imagem para o servidor
     */
    fun EnviarHttpFotos(StringBase64:String) {

        /*
        ENVIA A IMAGEM SE TIVER CONEXAO
         */
        var HttpConnected = veldetia.ConexaoDisponivel(contexto)
        // Without a connection nothing is built or sent.
        if (!HttpConnected)  {
            veldetia.meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK")
            return
        }
        try {
            //criando a variavel com qual web service eu vou falar
            val meuwebservice = "https://203.0.113.10/servico/android/Operacional_enviarfotoequipe.php"
            val url = URL(meuwebservice)
            //JSON DE ACESSO AO WEB SERVICE ****
            var json_jsonwebservice = JSONObject()
            json_jsonwebservice.put("password","$password")
            json_jsonwebservice.put("username","$username")
            json_jsonwebservice.put("idequipe","$idequipe")
            json_jsonwebservice.put("StringBase64","$StringBase64")
            //JSON DE ACESSO AO WEBSERVICE ****
            with(url.openConnection() as HttpURLConnection){
                requestMethod = "POST"
                setRequestProperty("Content-type", "application/json")
                doOutput = true
                this@FotografarEquipe.doAsync({ e -> runOnUiThread { Toast.makeText(this@FotografarEquipe, "$e", Toast.LENGTH_LONG).show() } }) {
                    val out = PrintStream(outputStream)
                    // use closes the stream after the single JSON line is written, which ends the
                    // request body.
                    out.use { it.println(json_jsonwebservice.toString()) }
                    connect()
                    // Only the first line of the reply is read. It is parsed as a JSON array whose
                    // element 0 carries sucesso and mensagemerro, for example
                    // [{"sucesso":"ok","mensagemerro":"Foto enviada"}].
                    var jsontransformstring = Scanner(inputStream).use { it.nextLine() }
                    var objjson = JSONArray(jsontransformstring)
                    var sucesso = objjson.getJSONObject(0).getString("sucesso")
                    var mensagemerro = objjson.getJSONObject(0).getString("mensagemerro")
                    // mostra a resposta e limpa a foto enviada na thread de interface
                    uiThread {
                        Toast.makeText(this@FotografarEquipe,mensagemerro,Toast.LENGTH_LONG).show()
                        // Clearing the background on success makes the send button report that
                        // there is no photo, so the same image is not uploaded again.
                        if (sucesso=="ok")  findViewById<ImageView>(R.id.ImgFotografia).background = null
                    }
                }
            }
        } catch (e: Exception) {
            val mensagem="$e"
            Toast.makeText(this,mensagem,Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns true only when CAMERA and READ_EXTERNAL_STORAGE are both granted. If either is
     * denied it returns false.
     */
    fun checkPersmission() : Boolean {
        if( ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            return true
        }
        return false

    }


    /**
     * Asks for both permissions under PERMISSION_REQUEST_CODE. The user's answer is not awaited
     * here.
     */
    fun requestPermission()  {
        ActivityCompat.requestPermissions( this,
            arrayOf<String>(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA),PERMISSION_REQUEST_CODE)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fotografar_equipe)
        this.contexto=this
        username=intent.getStringExtra("username")
        password=intent.getStringExtra("password")
        nomeequipe=intent.getStringExtra("nomeequipe")
        idequipe=intent.getStringExtra("idequipe")
        findViewById<TextView>(R.id.textnomeequipe).text="Cliente: $nomeequipe"
        idusuariounirede=intent.getStringExtra("idusuariounirede")

        var btnBuscarFoto= findViewById<ImageView>(R.id.BtnBuscarFotoEquipeWebService)
        btnBuscarFoto.setOnClickListener {
            BuscaFotoEquipeNoWebService()
        }

        var BtnEnviarFoto = findViewById<ImageView>(R.id.BtnEnviarFotoEquipe)
        BtnEnviarFoto.setOnClickListener {

            // A null background means no photo has been captured yet, or the last one was already
            // sent successfully.
            if (findViewById<ImageView>(R.id.ImgFotografia).background == null) {
                Toast.makeText(this,"Sem Toto a Enviar",Toast.LENGTH_SHORT).show()
            }else{
                val mybackground = findViewById<ImageView>(R.id.ImgFotografia).background
                /* CONVERTE O BACKGROUND PARA UM BITMAP */
                val bitmap: Bitmap = mybackground.toBitmap()

                try {
                    /*comprime a imagem e converte para string*/
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
                    // JPEG quality 100 keeps the most detail at the cost of size. Base64 then
                    // turns every 3 bytes into 4 characters, so a 30,000-byte JPEG becomes a
                    // 40,000-character string, and NO_WRAP leaves out line breaks.
                    val byte = stream.toByteArray()
                    /*transforma a imagem em base64*/
                    val StringBase64 = Base64.encodeToString(byte,Base64.NO_WRAP)
                    EnviarHttpFotos(StringBase64)
                }catch (e:Exception) {
                    val mensagem=e.toString()
                    Toast.makeText(this,mensagem, Toast.LENGTH_LONG).show()
                }
            }
        }
        var btnFotografar = findViewById<ImageView>(R.id.BtnFotografar)
        btnFotografar.setOnClickListener {
            requestPermission()
            if (checkPersmission()) {
                // The capture Intent carries no output file, so the camera app returns a small
                // bitmap in the result extras under "data", which onActivityResult reads.
                val intent = Intent("android.media.action.IMAGE_CAPTURE")
                try {
                    // This request code is the one onActivityResult checks before it reads the
                    // photo.
                    startActivityForResult(intent, PERMISSION_REQUEST_CODE)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, "Could not create file!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Toast.makeText(this,"EMTREI NA FUNCAO CAPTURADA",Toast.LENGTH_SHORT).show()
        // Only this request code combined with RESULT_OK is handled as a photo. A cancelled
        // capture falls through to the else toast.
        if (requestCode == PERMISSION_REQUEST_CODE && resultCode == RESULT_OK) {
            val extras: Bundle? = data!!.extras

            val imageBitmap = extras!!.get("data") as Bitmap
            // The bitmap is stored as the background rather than the image source, because the
            // background is what the send button reads and what EnviarHttpFotos clears.
            findViewById<ImageView>(R.id.ImgFotografia).background = BitmapDrawable(resources, imageBitmap)

            Toast.makeText(this,"IMAGEM CAPTURADA",Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this,"NAO NAO CAPTURADA",Toast.LENGTH_SHORT).show()
        }
    }

}
