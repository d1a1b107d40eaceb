/*
 * Shows one team's details and its saved signature, lets the user collect a new signature in
 * another screen, and sends the current signature to a server. onCreate reads the credentials,
 * team data and saved base64 signature from the launching Intent and wires two buttons. The sign
 * button starts AssinaturaColher with request code 1, and onActivityResult stores the returned
 * base64 string in assinaturaequipesalva and draws it. The send button reads that same field, so a
 * signature collected in this session replaces the one received at launch.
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

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

import org.json.JSONObject

class Equipe : AppCompatActivity() {
    lateinit var contexto: Context
    lateinit var progressobar: veldetia.MeuProgressBar
    var assinaturaequipe: String = ""
    var username=""
    var password=""
    var idequipe=""
    var nomeequipe=""
    var idusuariounirede=""
    /**
     * Holds the base64 signature without a data-URI prefix. It starts as the launch extra and is
     * overwritten by each successful signing; the send handler reads it at click time.
     */
    var assinaturaequipesalva:String=""
//****************************************************************************************************************************************************
//onCreate>>>>
//****************************************************************************************************************************************************
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equipe)
        val barra: ActionBar? = supportActionBar
        contexto = this@Equipe
        progressobar = veldetia.MeuProgressBar(contexto,"Aguarde...")
        findViewById<TextView>(R.id.txtdatahoje).text = "  Hoje: "+ veldetia.DataSistema()
        // Each of these extras must be present: a missing key makes the non-null assertion throw
        // and onCreate fails before any view is filled.
        username=intent.getStringExtra("username")!!
        password=intent.getStringExtra("password")!!
        idequipe=intent.getStringExtra("idequipe")!!
        nomeequipe=intent.getStringExtra("nomeequipe")!!
        barra!!.setTitle("Operacional Gigaflex")
        barra.setSubtitle("Equipe: "+nomeequipe)
        barra.setElevation(4F)
    // unir rede>>>>>>>>>>>>>>>>>>>>>>>>>>
        idusuariounirede=intent.getStringExtra("idusuariounirede")!!
        // The saved signature arrives under the key "imgassinaturasalvaempresa" and is drawn below
        // into the view of the same id.
        assinaturaequipesalva=intent.getStringExtra("imgassinaturasalvaempresa")!!

    //deletar background>>>>>
        findViewById<ImageView>(R.id.imgassinaturaasalvar).background=null
        findViewById<ImageView>(R.id.imgassinaturasalvaempresa).background=null
    //exibir imagem base64>>>>
        veldetia.imputarbase64toimagemTamNormal(contexto,findViewById<ImageView>(R.id.imgassinaturasalvaempresa),assinaturaequipesalva)
    //Imputar nome da Equipe>>>>
        findViewById<TextView>(R.id.txtidequipe).text = idequipe
        findViewById<TextView>(R.id.txtnomeequipe).text = nomeequipe
        findViewById<TextView>(R.id.txtidusuariouniredeequipe).text = idusuariounirede
    //On Click BTNAssinar>>>>>>>>>>>>>>>>>>>>>>>>>>>>:
        findViewById<ImageView>(R.id.BtnAssinarEquipe).setOnClickListener { view ->
            val AssinarCliente = Intent(this, AssinaturaColher::class.java)
            AssinarCliente.putExtra("assinaturacliente",this.assinaturaequipe)
            AssinarCliente.putExtra("documentonumero","")
            AssinarCliente.putExtra("nomedocumento","Equipe Assinar")
            AssinarCliente.putExtra("idequipe",this.idequipe)
            AssinarCliente.putExtra("username",this.username)
            AssinarCliente.putExtra("password",this.password)
            try {
                // Request code 1 is the value onActivityResult checks for. A launch failure is
                // caught and reported by a toast.
                startActivityForResult(AssinarCliente,1)
            }catch (e:Exception){
                Toast.makeText(contexto, "Erro ao Assinar", Toast.LENGTH_SHORT).show()
            }
        }
//Enviar Assinatura Empresa As Equipe Base 64
        findViewById<ImageView>(R.id.BtnEnviarAssinaturaEquipeEmpresa).setOnClickListener {v->
            val url="https://203.0.113.10/app/android/Operacional_receberassinaturaequipebase64.php"
                if (veldetia.ConexaoDisponivel(contexto)){
                    // An empty string means no signature came with the Intent and none has been
                    // collected since, so the user is only alerted and nothing is sent.
                    if (assinaturaequipesalva.isEmpty()){
                        veldetia.meualert(v.context, "Envio Assinatura Equipe Base 64 a Empresa", "Clique na Tela e Salve antes de Enviar", "ok")
                    }else{
                        // The stored value gets a PNG data-URI prefix before sending, for example
                        // "abc" becomes "data:image/png;base64,abc".
                        val strbase64 = "data:image/png;base64," + assinaturaequipesalva
                        val msgjson = JSONObject()
                        msgjson.put("password",password)
                        msgjson.put("username",username)
                        msgjson.put("assinaturaequipebase64",strbase64)
                        msgjson.put("idequipe",idequipe)
                        msgjson.put("idusuariounirede",idusuariounirede)
                        var rawdata=msgjson.toString()
                        // The JSON body carries the username and password next to the signature,
                        // team id and idusuariounirede.
                        veldetia.enviarhttp(v.context,url,rawdata)}
                }else{
                     veldetia.meualert(contexto,"Acessando Web", "Sem Conexao com a a Internet", "OK")}
        }
    }

    // Ativity Result>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This toast appears on every return, before the request code and result are checked.
        Toast.makeText(contexto, "Assinando", Toast.LENGTH_SHORT).show()
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            Toast.makeText(contexto, "Assinatura Colhida - Atualizando", Toast.LENGTH_SHORT).show()
            // A RESULT_OK return without data, or without the "assinatura" extra, makes these
            // assertions throw. Otherwise the new value replaces the saved signature, so the next
            // send uses it.
            assinaturaequipesalva=data!!.getStringExtra("assinatura")!!
            findViewById<ImageView>(R.id.imgassinaturaasalvar).background=null
            veldetia.imputarbase64toimagemTamNormal(contexto,findViewById<ImageView>(R.id.imgassinaturaasalvar),assinaturaequipesalva)
        }else{
            Toast.makeText(contexto, "Assinatura não Colhida", Toast.LENGTH_SHORT).show()
        }
    }
}
