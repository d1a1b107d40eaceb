/*
 * Shows an image fetched over HTTP and lets the operator email it to a client. onCreate reads the
 * titles, client name and address, URL and request body from the intent, then asks
 * httpbuscabase64toimage to load the result into ImgRelatorioOsSalvo. The send button treats a
 * non-null background on that view as proof that an image is present. It then embeds the image as
 * a base64 PNG data URI in an HTML message passed to EnviarEmail.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

class ImagemBase64BuscarEmpresa : AppCompatActivity() {
    lateinit var contexto : Context
    var Titulo : String = ""
    var Subtitulo : String = ""
    var urlString = ""
    var stringjson : String = ""
    var emailcliente = ""
    var nomecliente = ""
    var TituloEmail : String = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imagem_base64_buscar_empresa)
        contexto = this@ImagemBase64BuscarEmpresa
        // Missing extras become the text "null" through toString(), and that text would then
        // appear in titles and the email.
        Titulo =  intent.getStringExtra("Titulo").toString()
        Subtitulo =  intent.getStringExtra("Subtitulo").toString()
        nomecliente =  intent.getStringExtra("nomecliente").toString()
        emailcliente = intent.getStringExtra("emailcliente").toString()
        TituloEmail = intent.getStringExtra("TituloEmail").toString()

        var ViewImage = findViewById<ImageView>(R.id.ImgRelatorioOsSalvo)
        // The click handler reads a null background as "no document", so the view starts with its
        // background cleared.
        ViewImage.setBackground(null)
        val actionBar = getSupportActionBar()
        actionBar!!.setTitle(Titulo)
        actionBar!!.setSubtitle(Subtitulo)
        urlString =  intent.getStringExtra("urlString").toString()
        stringjson =  intent.getStringExtra("stringjson").toString()
        // The stringjson extra is sent as the request body unchanged.
        veldetia.httpbuscabase64toimage(contexto, urlString, stringjson, findViewById<ImageView>(R.id.ImgRelatorioOsSalvo))
        var BtnEnviarEmail = findViewById<ImageView>(R.id.BtnEnviarEmailCliente)
        BtnEnviarEmail.setOnClickListener(View.OnClickListener() {
            if (findViewById<ImageView>(R.id.ImgRelatorioOsSalvo).background == null) {
                veldetia.meualert(it.context, "Enviar documento Email Cliente", "Sem Documento a Enviar", "Ok")
                return@OnClickListener
            }

            //enviar o documento por email para o cliente
            var imagemsemfundobase64 : String = veldetia.imagemtobase64(findViewById<ImageView>(R.id.ImgRelatorioOsSalvo), it.context)
            // The body is HTML: a greeting with nomecliente, a line naming TituloEmail, then the
            // image inline as a data URI.
            var mensagemtextohtml = "Caro(a) Cliente " + nomecliente + ", <br><br><br> Abaixo seu " + TituloEmail + " <br><br><br>"+"<img src='data:image/png;base64," + imagemsemfundobase64 + "'>"

            // The email subject is Titulo, the same text shown as the action bar title.
            veldetia.EnviarEmail(it.context, emailcliente, Titulo, mensagemtextohtml)
        })

    }
}
