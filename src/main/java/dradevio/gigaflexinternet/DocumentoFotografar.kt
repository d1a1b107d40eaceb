/*
 * Activity that takes a photo with the device camera app, shows it and uploads it as Base64 JPEG
 * inside a JSON POST together with the user's credentials and a client id. onCreate reads those
 * values from the launching Intent and wires two buttons. BtnFotografar asks for camera and
 * storage permissions and launches the capture; onActivityResult stores the returned bitmap as the
 * background of ImgFotografia. BtnEnviarFoto reads that same background back, encodes it and
 * passes it to EnviarHttpFotos. That method posts it off the main thread and clears the background
 * when the server answers "ok", so the view background is the state shared by capture and send.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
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

class DocumentoFotografar : AppCompatActivity()
{
    /**
     * Assigned in onCreate and used by EnviarHttpFotos for the connectivity check and alert, so it
     * must be set before any send.
     */
    lateinit var  contexto : Context
    var mCurrentPhotoPath : String ?= null
    val REQUEST_IMAGE_CAPTURE  = 0x01
    /**
     * Serves as the permission request code and also as the capture request code that
     * onActivityResult matches.
     */
    val PERMISSION_REQUEST_CODE = 101
    /**
     * These four values come from Intent extras in onCreate; all but nomecliente go into the
     * upload JSON.
     */
    var username : String = ""
    var password : String = ""
    var nomecliente  : String = "AAAA"
    var idcliente : String = ""


    /**
     * If veldetia.ConexaoDisponivel returns false, an alert is shown and nothing is sent.
     */
    fun EnviarHttpFotos(StringBase64 : String)
    {

        if (!veldetia.ConexaoDisponivel(contexto)) {
            veldetia.meualert(contexto,
                "Acessando Web",
                "Sem Conexao com a a Internet",
                "OK")
            return
        }


        // This try only covers building the connection and the JSON; the network I/O runs later
        // inside doAsync, and its exceptions reach the doAsync handler instead.
        try {
// create connection
            val urlToRequest =
                "https://203.0.113.10/provedor/android/Operacional_enviardocumentocliente.php"

            val connection = URL(urlToRequest).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-type", "application/json")
            connection.doOutput = true
// send authentication info
            val json = JSONObject()
            json.put("password", password)
            json.put("username", username)
            json.put("idcliente", idcliente)
            json.put("StringBase64", StringBase64)
            var objjson: JSONArray? = null
            // The first lambda is the error handler, which shows the exception text on the UI
            // thread; the body runs on a background thread.
            doAsync({ ex -> runOnUiThread { Toast.makeText(this@DocumentoFotografar, ex.toString(), Toast.LENGTH_LONG).show() } }) {

// send the json as body of the request
                val outputStream = PrintStream(connection.outputStream)
                // use closes the stream after writing, so the body is exactly one line of JSON.
                outputStream.use { it.println(json.toString()) }
                connection.connect()
                // Only the first line of the reply is read; it must be a JSON array whose first
                // object holds sucesso and mensagemerro, or parsing throws into the handler.
                val u = Scanner(connection.inputStream).use { it.nextLine() }

                objjson = JSONArray(u)

                val sucesso: String = objjson!!.getJSONObject(0).getString("sucesso")
                val mensagemerro: String = objjson!!.getJSONObject(0).getString("mensagemerro")



                // The server message is always shown; on "ok" the background is cleared, so a
                // later tap on send reports no photo until a new capture.
                uiThread {
                    Toast.makeText(this@DocumentoFotografar, mensagemerro, Toast.LENGTH_LONG).show()
                    if (sucesso == "ok") {
                        val imageView: ImageView = findViewById<ImageView>(R.id.ImgFotografia)
                        imageView.setBackground(null)


                    }


                }
            }
        } catch (ex: java.lang.Exception) {

               val msgerro : String = ex.toString()
               Toast.makeText(this,msgerro,Toast.LENGTH_LONG).show()
        }



    }


    /**
     * True only when both CAMERA and READ_EXTERNAL_STORAGE are granted.
     */
    fun checkPersmission() : Boolean
    {
        var permitirfoto : Boolean = false
        permitirfoto = (ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)

        return permitirfoto


    }



    fun requestPermission()
    {
        ActivityCompat.requestPermissions(this,
            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.CAMERA),PERMISSION_REQUEST_CODE)
    }


    /**
     * Each extra is asserted non-null, so a missing one throws NullPointerException at startup.
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documento_fotografar)
        contexto = this
        username  = intent.getStringExtra("username")!!
        password  = intent.getStringExtra("password")!!
        nomecliente = intent.getStringExtra("nomecliente")!!
        idcliente = intent.getStringExtra("idcliente")!!
        var TextViewNomeCliente : TextView = findViewById(R.id.textnomecliente)
        TextViewNomeCliente.setText("Cliente: "+nomecliente)



        val BtnEnviarFoto : ImageView = findViewById<ImageView>(R.id.BtnEnviarFoto)
        BtnEnviarFoto.setOnClickListener()
        {
            val imageView: ImageView = findViewById<ImageView>(R.id.ImgFotografia)
            val drawable: Drawable? = imageView.getBackground()

            // A null background means nothing has been captured yet, or the last photo was already
            // sent successfully.
            if (drawable == null)
            {
                Toast.makeText(this, "Sem Toto a Enviar", Toast.LENGTH_SHORT).show()
            } else {

                // the captured photo is kept as the view's background
                val bmp: Bitmap = drawable.toBitmap()

                try {
                    val baos = ByteArrayOutputStream()
                    bmp!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)

                    val fileBytes: ByteArray = baos.toByteArray()
                    // NO_WRAP keeps the Base64 text on a single line, matching the one-line
                    // request body.
                    val stringBase64 : String  = Base64.encodeToString(fileBytes, Base64.NO_WRAP)

                    EnviarHttpFotos(stringBase64)



                } catch (e : Exception)
                { val z : String = e.toString()
                 Toast.makeText(this,z,Toast.LENGTH_LONG).show()
                }
            }

        }


        val BtnFotografar : ImageView = findViewById<ImageView>(R.id.BtnFotografar)
        BtnFotografar.setOnClickListener()
        {

            // The permission request is asynchronous, so on the first tap the check below usually
            // fails and the capture starts only on a later tap once both permissions are granted.
            requestPermission()
            if (checkPersmission())
            {

                val takePictureIntent : Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                try {
                    startActivityForResult(takePictureIntent, PERMISSION_REQUEST_CODE)

                } catch (e: ActivityNotFoundException)
                {
                    Toast.makeText(this, "Could not create file!", Toast.LENGTH_SHORT).show()
                }
            }

        }



    }



    /**
     * With no output URI given, the camera app returns only a small thumbnail in the "data" extra,
     * and that thumbnail is what gets displayed and sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Toast.makeText(this, "EMTREI NA FUNCAO CAPTURADA", Toast.LENGTH_SHORT).show()
        if (requestCode == PERMISSION_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // Both data and its extras are asserted non-null, so a successful result without them
            // throws.
            val extras : Bundle = data!!.getExtras()!!
            val imageBitmap  : Bitmap  = extras!!.get("data") as Bitmap
            val imageView: ImageView = findViewById<ImageView>(R.id.ImgFotografia)
            imageView.background = BitmapDrawable(resources,imageBitmap)
            Toast.makeText(this, "IMAGEM CAPTURADA", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "NAO NAO CAPTURADA", Toast.LENGTH_SHORT).show()
        }
    }





}
