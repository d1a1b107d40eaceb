/*
 * Shows one witness's id, name and CPF, lets the user collect the witness's signature in
 * AssinaturaTestemunhaColher, and posts that signature with the login to a web service. onCreate
 * copies the credentials and witness data from the launching Intent into the fields and draws any
 * signature already saved. The two buttons and onActivityResult share assinaturatestemunhasalva.
 * The collector's result overwrites it, and the send button reads whatever it holds at click time,
 * so a new signature is uploaded only if it was collected before sending.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.io.IOException

import org.json.JSONObject

class Testemunha  : AppCompatActivity() {
    var username = ""
    var password = ""
    var idtestemunha = ""
    var nometestemunha = ""
    var cpftestemunha = ""
    /**
     * Base64 signature without a data-URI prefix; it starts as the saved one from the Intent and
     * is replaced by each signature collected in onActivityResult.
     */
    var assinaturatestemunhasalva = ""


    lateinit var progressobar: veldetia.MeuProgressBar
    lateinit var contexto: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_testemunha)
        supportActionBar!!.setTitle("Operacional Exemplonet")
        supportActionBar!!.setSubtitle("Testemunha")
        supportActionBar!!.setElevation(4.0F)

        contexto = this

        progressobar = veldetia.MeuProgressBar(contexto,"Aguarde...")


        var txtdatahoje = findViewById<TextView>(R.id.txtdatahoje)
        txtdatahoje.text = "  Hoje: " + veldetia.DataSistema()

        // getStringExtra returns null for an absent extra, and calling toString on that null gives
        // the text null rather than an empty string.
        username = intent.getStringExtra("username").toString()
        password = intent.getStringExtra("password").toString()

        idtestemunha = intent.getStringExtra("idtestemunha").toString()
        nometestemunha = intent.getStringExtra("nometestemunha").toString()
        cpftestemunha = intent.getStringExtra("cpftestemunha").toString()
        assinaturatestemunhasalva = intent.getStringExtra("imgassinaturasalvaempresa").toString()

        // imgassinaturaasalvar shows a freshly collected signature and imgassinaturasalvaempresa
        // the one already on record; both backgrounds are cleared before any image is drawn.
        var img = findViewById<ImageView>(R.id.imgassinaturaasalvar)
        img.background = null

        img = findViewById(R.id.imgassinaturasalvaempresa)
        img.background = null

        if (!assinaturatestemunhasalva.isNullOrEmpty()) {
            veldetia.imputarbase64toimagemTamNormal(contexto, findViewById(R.id.imgassinaturasalvaempresa), assinaturatestemunhasalva)
        }

        var txt = findViewById<TextView>(R.id.txtidtestemunha)
        txt.text = idtestemunha
        txt = findViewById(R.id.txtnometestemunha)
        txt.text = nometestemunha
        txt = findViewById(R.id.txtcpftestemunha)
        txt.text = cpftestemunha


        // Opens the collector with request code 1, passing the current signature and the witness
        // name; the answer comes back through onActivityResult.
        val BtnAssinarTestemunha = findViewById<ImageView>(R.id.BtnAssinarTestemunha)
        BtnAssinarTestemunha.setOnClickListener {
            val intent = Intent(this, AssinaturaTestemunhaColher::class.java)
            intent.putExtra("assinaturatestemunhasalva", assinaturatestemunhasalva)
            intent.putExtra("nometestemunha", nometestemunha)

            try {
                startActivityForResult(intent, 1)
            } catch (e: IOException) {
                Toast.makeText(contexto, "Erro ao Assinar", Toast.LENGTH_SHORT).show()
            }
        }

        val BtnEnviarAssinaturaTestemunaaEmpresa = findViewById<ImageView>(R.id.BtnEnviarAssinaturaTestemunaaEmpresa)
        BtnEnviarAssinaturaTestemunaaEmpresa.setOnClickListener {

            // Without a connection only an alert is shown and nothing is sent.
            if (!veldetia.ConexaoDisponivel(contexto)) {
                veldetia.meualert(contexto,"Acessando Web" , "Sem Conexao com a a Internet","OK")
            } else {


                // An empty signature is sent as an empty string; otherwise the base64 text gets a
                // PNG data-URI prefix.
                var assinaturatestemunha_jsonbase64 = ""
                if (!assinaturatestemunhasalva.isNullOrEmpty()) {
                    assinaturatestemunha_jsonbase64 = "data:image/png;base64,$assinaturatestemunhasalva"
                }


                // Envia a assinatura da testemunha ao WebService PHP
                val meuJSONenviar = JSONObject()
                meuJSONenviar.put("password", password)
                meuJSONenviar.put("username", username)
                meuJSONenviar.put("assinaturatestemunhabase64", assinaturatestemunha_jsonbase64)
                meuJSONenviar.put("idtestemunha", idtestemunha)

                val JSON = meuJSONenviar.toString()

                // The serialized JSON goes to veldetia.enviarhttp with the service URL, using the
                // clicked view's context.
                veldetia.enviarhttp(it.context,"https://203.0.113.10/exemplonet/android/Operacional_receberassinaturatestemunhabase64.php",JSON)

            }

        }

    }

    protected override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        Toast.makeText(contexto, "Assinando", Toast.LENGTH_SHORT).show()

        // Only request code 1 with RESULT_OK counts as a collected signature; a cancel leaves
        // assinaturatestemunhasalva unchanged, although the Assinando toast above appears for
        // every result.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            Toast.makeText(contexto, "Assinatura Colhida - Atualizando", Toast.LENGTH_SHORT).show()
            // The new signature arrives in the extra assinatura and replaces the stored one, so
            // the next send uploads it; only the preview in imgassinaturaasalvar is redrawn.
            assinaturatestemunhasalva = intent!!.getStringExtra("assinatura").toString()

            veldetia.imputarbase64toimagemTamNormal(contexto,findViewById(R.id.imgassinaturaasalvar),assinaturatestemunhasalva)

        } else {
            Toast.makeText(contexto, "Assinatura não Colhida", Toast.LENGTH_SHORT).show()
        }
    }
}
