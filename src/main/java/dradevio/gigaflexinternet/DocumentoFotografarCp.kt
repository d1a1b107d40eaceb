/*
 * Lets a user photograph a document with the camera and upload it to a server as Base64 inside
 * JSON. onCreate reads the credentials and document id from the launching Intent and wires two
 * buttons. The capture button starts the camera, and onActivityResult stores the returned bitmap
 * as the background of the ImgFotografia view. That background is the only holder of the pending
 * photo: the send button reads it, JPEG-encodes it and passes the string to EnviarHttpFotos.
 * EnviarHttpFotos posts it on a background thread and clears the background once the server
 * answers "ok".
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner

class DocumentoFotografarCp : AppCompatActivity() {

    //----------------------VARIAVEIS PARA O ACESSO A IMAGEM
    lateinit var contexto: Context

    var mCurrentPhotoPath:String? =null
    val REQUEST_IMAGE_CAPTURE = 1
    val PERMISSION_REQUEST_CODE = 101
    //-----------------------
    var username : String=""
    var password: String=""
    var documentonumero:String ="AAAA"
    var iddocumento: String=""

    fun EnviarHttpFotos(StringBase64:String) {

        // Returns before any connection or JSON is built, so nothing is attempted while offline.
        if(!veldetia.ConexaoDisponivel(contexto)){
            veldetia.meualert(contexto, "Acessando Web","Sem Conexao com a a Internet", "OK")
            return

        }

        lateinit var objjson: JSONArray
        try {

            val url: URL
            url = URL("https://203.0.113.10/gigaflex/android/Operacional_enviardocumento_CP.php")

              // The connection object is created on the calling thread, but no bytes move until
              // its output stream is opened inside doAsync, because network I/O is not allowed on
              // the main thread.
              val connection: HttpURLConnection = url.openConnection() as HttpURLConnection


               connection.setRequestMethod("POST")

               connection.setRequestProperty("Content-type", "application/json")

               connection.setDoOutput(true)


                val json = JSONObject()

                json.put("password", password)
                json.put("username", username)
                json.put("iddocumento", iddocumento)
                json.put("idusuariounirede", idusuariouniredePublicologado)

                json.put("StringBase64", StringBase64)

                 // The first lambda handles exceptions thrown by the background block and shows
                 // them as a toast on the UI thread, since those exceptions never reach the outer
                 // catch.
                 doAsync({ e -> runOnUiThread { Toast.makeText(this@DocumentoFotografarCp, e.toString(), Toast.LENGTH_LONG).show() } }) {

                    PrintStream(connection.getOutputStream()).use { it.println(json.toString()) }
                    connection.connect()

                     // Only the first line of the body is read, so the reply must be a JSON array
                     // on one line whose first element holds "sucesso" and "mensagemerro".
                     val resposta = Scanner(connection.inputStream).use { it.nextLine() }

                     objjson = JSONArray(resposta)
                    var sucesso = objjson.getJSONObject(0).getString("sucesso")
                    var mensagemerro = objjson.getJSONObject(0).getString("mensagemerro")

                    uiThread {
                        // The server's message is shown whatever the outcome, before the success
                        // check.
                        Toast.makeText(this@DocumentoFotografarCp, mensagemerro, Toast.LENGTH_LONG).show()

                        if (sucesso == "ok") {
                            var FimageviewFotografia =
                                findViewById<ImageView>(R.id.ImgFotografia)

                            // Clearing the background empties the pending photo, so another tap on
                            // the send button stops at its null check instead of sending the same
                            // image again.
                            FimageviewFotografia.background = null



                        }
                    }
                }
            }





        catch (e: Exception) {

            // Catches only failures before the background work starts, such as building the URL,
            // opening the connection or filling the JSON.
            var erro = e.toString()
            Toast.makeText(
                this@DocumentoFotografarCp,
                erro,
                Toast.LENGTH_LONG
            ).show()


        }

    }

    /**
     * True only when both camera and external-storage read access are granted; either one missing
     * makes it false.
     */
    fun checkPersmission(): Boolean{

        return (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                 PackageManager.PERMISSION_GRANTED)


    }
    fun requestPermission(){

        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA),PERMISSION_REQUEST_CODE )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documento_fotografar_cp)

        contexto = this@DocumentoFotografarCp

        // The !! makes the activity throw at start if the Intent lacks any of these four extras.
        username = intent.getStringExtra("username")!!
        password = intent.getStringExtra("password")!!
        documentonumero = intent.getStringExtra("documentonumero")!!
        iddocumento  = intent.getStringExtra("iddocumento")!!

        var FtextoDocumento = findViewById<TextView>(R.id.textdocumentonumero)
        FtextoDocumento.text = "Documento: ${documentonumero}"

        var Fbtnenviarfoto = findViewById<ImageView>(R.id.BtnEnviarFoto)
        Fbtnenviarfoto.setOnClickListener {


            // A null background means no photo has been captured yet, or the last one was already
            // sent successfully.
            if((findViewById<ImageView>(R.id.ImgFotografia).background)==null){
                Toast.makeText(this,"Sem Toto a Enviar",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            var Fimagematual = findViewById<ImageView>(R.id.ImgFotografia).background
            val Fbitmap: Bitmap = Fimagematual.toBitmap()

            var stringBase64: String =""

            try{

                val baos: ByteArrayOutputStream = ByteArrayOutputStream()
                // Quality 100 is the highest JPEG quality setting, so the upload is as large as
                // this format allows for the bitmap.
                Fbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                val imageBytes = baos.toByteArray()

                 // NO_WRAP keeps line breaks out of the Base64 text so it sits in the JSON as a
                 // single string value.
                 stringBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP)

                EnviarHttpFotos(stringBase64)

            }catch (e: Exception) {

                var Fmensagem = e.toString()
                Toast.makeText(this, Fmensagem, Toast.LENGTH_LONG).show()
            }


         }


        var FbtnFotografar = findViewById<ImageView>(R.id.BtnFotografar)
        FbtnFotografar.setOnClickListener {



            // The permission request returns at once and the user's answer arrives later, so the
            // check below sees only permissions that were already granted.
            requestPermission()
            if(checkPersmission()){
                val intent= Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                try{
                    // The camera is started with PERMISSION_REQUEST_CODE, which is the code
                    // onActivityResult compares against.
                    startActivityForResult(intent, PERMISSION_REQUEST_CODE)

                }catch (ex: IOException) {
                    Toast.makeText(this, "Could not create file!", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }




            }



        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Toast.makeText(this ,"EMTREI NA FUNCAO CAPTURADA", Toast.LENGTH_SHORT).show()

        if ((requestCode == PERMISSION_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)){

            // The capture Intent carries no output location, so the camera returns a small Bitmap
            // under the "data" extra; the !! throws if the result has no extras.
            var extras = data!!.extras
            var Fbitmap = extras!!.get("data") as Bitmap
            // Storing it as the background, not the image source, is what the send button and
            // EnviarHttpFotos read and clear.
            findViewById<ImageView>(R.id.ImgFotografia).background = BitmapDrawable(resources, Fbitmap)
            Toast.makeText(this ,"IMAGEM CAPTURADA", Toast.LENGTH_SHORT).show()

        }else{
            // Also reached when the user cancels the camera or when the result has any other
            // request code.
            Toast.makeText(this ,"NAO NAO CAPTURADA", Toast.LENGTH_SHORT).show()
        }


        return

    }






}
