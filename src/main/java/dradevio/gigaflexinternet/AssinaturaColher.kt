/*
 * Collects a client signature drawn on a full-screen SignatureView and hands it back to the
 * starting activity as base64 text, and can also fetch a team signature from a web service to view
 * it. The toolbar menu drives all three actions: save, view saved and clear. onCreate must run
 * first, since it sets the lateinit view, context and extras every action reads.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONException
import org.json.JSONObject
import pacoterotinas.SignatureView

class AssinaturaColher : AppCompatActivity() {

    lateinit var meudesenho: SignatureView
    lateinit var contexto: Context
    lateinit var assinaturacliente:String
    lateinit var documentonumero:String
    lateinit var nomedocumento:String
    lateinit var idequipe:String
    lateinit var username:String
    lateinit var password:String

    /**
     * Posts password, username and idequipe as one JSON object; when the starter passed none of
     * these extras they go out as empty strings. The reply comes to
     * retornoJsonBuscaAssinaturaEquipe.
     */
    fun  BuscaAssinaturaEquipeNoWebService(){

        val myroot = JSONObject()
        myroot.put("password",password)
        myroot.put("username",username)
        myroot.put("idequipe",idequipe)

        val jsonmensagem: String = myroot.toString()

        val meudialog = veldetia.MeuProgressBar(contexto!!,"Aguarde...")
        meudialog.ShowDialog()

        veldetia.sendHTTPData( contexto!!,
            "https://203.0.113.10/exemplonet/android/Operacional_Buscaassinaturaequipebase64.php",
            jsonmensagem,::retornoJsonBuscaAssinaturaEquipe)

        meudialog.FecharDialog()


    }


    /**
     * A null reply is handled as a failed request. Otherwise the reply must be a JSON object with
     * sucesso and mensagemerro, and only sucesso equal to "ok" leads to reading assinaturabase64
     * and showing it as an image; any other value shows mensagemerro.
     */
    fun retornoJsonBuscaAssinaturaEquipe(retorno:String?){

        if (retorno == null) {
            veldetia.meualert(contexto,"Buscar Assinatura Equipe","Erro ao Buscar Assinatura Equipe","Ok")
        } else {
            veldetia.meutoast(contexto, "Busca Assinatura Completada")

            val mensagem = veldetia.MeuProgressBar( contexto,"Aguarde...")
            mensagem.FecharDialog()
            val jSONObject: JSONObject
            val sucesso:String
            val mensagemerro:String
            try{
                jSONObject = JSONObject(retorno)

                sucesso = jSONObject.getString("sucesso")
                mensagemerro = jSONObject.getString("mensagemerro")
            }  catch (ex: JSONException) {
                veldetia.meualert(contexto, "Erro ao Buscar Assinatura Técnico", ex.toString(), "Ok")
                return
            }

            mensagem.FecharDialog()

            if (sucesso =="ok")
            {
                try{

                    // A missing assinaturabase64 key, or an exception from the image dialog,
                    // becomes an alert instead of leaving the callback.
                    val assinaturabase64 = jSONObject.getString("assinaturabase64")
                    veldetia.meudialogfragmentverimg(contexto,"Assinatura Técnico",assinaturabase64)

                }  catch (ex: Exception) {

                    veldetia.meualert(contexto, "erro ao Buscar Assinateura Tecnico", ex.toString(), "OK")



                }
            }  else {
                veldetia.meualert(contexto,"Erro ao Buscar Assinatura Técnico",mensagemerro,"Ok")
            }

            }

        }

    public fun ZerarBitmap(){}
    public fun verassinaturasalvabd(contexto: Context){}

    /**
     * Returns the drawing under the extra "assinatura" with RESULT_OK and closes;
     * ContratoRelatorioBandaLarga reads that key in onActivityResult. The base64 encoding runs
     * before the try, so only the intent and finish steps fall under the alert.
     */
    public fun salvarassinatura(c:Context){

        var meubitmap:String = meudesenho!!.gerabase64();


        try {
            val returnIntent = Intent()
            returnIntent.putExtra("assinatura",meubitmap)
            setResult(RESULT_OK, returnIntent)
            finish()
        }catch (ex:Exception){
            veldetia.meualert(c,"Erro Salvando Assinatura","Assine antes de Salvar (" + ex+")","OK")
        }

    }

    public fun zerarassinatura(c:Context){
        meudesenho!!.clear()

    }

    override fun onCreateOptionsMenu(menu: Menu):Boolean {
        menuInflater.inflate(R.menu.toolbar_menu_assinatura, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item!!.getItemId()

        if (id == R.id.salvarassinatura) {
            salvarassinatura(contexto!!)
            return true
        }

        if (id == R.id.verassinaturasalva) {
            BuscaAssinaturaEquipeNoWebService()
            return true
        }

        if (id == R.id.zerarassinatura) {
            zerarassinatura(contexto!!)
            return true
        }

        return super.onOptionsItemSelected(item)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        meudesenho = SignatureView(this,null)
        setContentView(meudesenho!!)
        contexto = this

        // These three extras are required, and a missing one makes !! throw during onCreate; the
        // other three default to empty strings.
        assinaturacliente = intent.getStringExtra("assinaturacliente")!!;
        documentonumero = intent.getStringExtra("documentonumero")!!;
        nomedocumento = intent.getStringExtra("nomedocumento")!!;
        idequipe = intent.getStringExtra("idequipe") ?: "";
        username = intent.getStringExtra("username") ?: "";
        password = intent.getStringExtra("password") ?: "";

        getSupportActionBar()!!.setTitle(nomedocumento + " "+documentonumero);
        getSupportActionBar()!!.setSubtitle("Assinatura do Cliente");

    }


}
