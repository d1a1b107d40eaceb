/*
 * Shows a customer's addendum terms fetched from a web service and lets the user collect the
 * customer's signature for them. onCreate reads the login and document identifiers from the
 * launching Intent and wires two buttons: one opens the signature screen for a result, the other
 * starts the fetch. The fetch posts those identifiers as JSON, and retornoJsonTermoAditivo checks
 * the status in array element 0 before ajustarrecicleview builds one list item per later element.
 * When a signature comes back in onActivityResult it is stored in assinaturacliente and the fetch
 * runs again, so the rebuilt items carry it. onCreate must run first, since every later method
 * reads the lateinit fields it sets.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import oblator.Adapter_RelatorioTermoAditivo
import oblator.classetermoaditivo

class TermoAditivoRelatorio : AppCompatActivity()  {
    lateinit var username:String
    lateinit var password:String
    lateinit var contexto: Context
    /**
     * Created once in onCreate; shown before each request and closed by the response handler on
     * both the null path and the non-null path.
     */
    lateinit var progressobar: veldetia.MeuProgressBar
    /**
     * Empty until onActivityResult stores a returned signature; ajustarrecicleview copies the
     * current value into every item it builds.
     */
    var assinaturacliente:String=""
    var termoaditivonumero:String=""
    var idcliente:String=""
    /**
     * Returns true only when both storage permissions are already granted; otherwise it starts the
     * request and returns false, so the caller has to try again after the user answers.
     */
    fun checkPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            requerepermissao()
            false
        }
    }
    fun requerepermissao() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 1
        )

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_termo_aditivo_relatorio)
        contexto=this
        // Built once with the activity as context and reused by every fetch.
        progressobar= veldetia.MeuProgressBar(contexto,"Aguarde...")
        //configuracoes da barra de tarefas
        supportActionBar!!.title="Operacional Netvale"
        supportActionBar!!.subtitle="Termo Aditivo"
        supportActionBar!!.elevation=4f
        var txtdatahoje=findViewById<TextView>(R.id.txtdatahoje)
        txtdatahoje.text="  Hoje: "+veldetia.DataSistema()

        val vRecicleView=findViewById<RecyclerView>(R.id.RecicleviewTermoAditivo)
        vRecicleView.itemAnimator = DefaultItemAnimator()

        //MUDAR O LAYOUT DO RECICLEVIEW PARA TER COLUNAS
        val Recicleview=findViewById<RecyclerView>(R.id.RecicleviewTermoAditivo)
        //3=numero de colunas queronemos q o layout seja alterado
        Recicleview.layoutManager= GridLayoutManager(contexto, 3)

        // Recebe o login e os dados do termo
        username = intent.getStringExtra("username")!!
        password = intent.getStringExtra("password")!!
        idcliente = intent.getStringExtra("idcliente")!!
        termoaditivonumero = intent.getStringExtra("termoaditivonumero")!!
        //botao para assinar
        findViewById<ImageView>(R.id.BtnAssinarCliente).setOnClickListener{

            val mIntencao = Intent(this, AssinaturaColher::class.java)
            // On the first signing this is the empty string the field starts with.
            mIntencao.putExtra("assinaturacliente", assinaturacliente)
            mIntencao.putExtra("documentonumero", termoaditivonumero)
            mIntencao.putExtra("nomedocumento", "Termo Aditivo ao Contrato")
            try {
                // Request code 1 is the one onActivityResult checks before reading the signature.
                startActivityForResult(mIntencao, 1)
            } catch (e: IOException) {
                Toast.makeText(contexto, "Erro ao Assinar", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener{
            try
            {
                // Only failures while building and sending the request reach this catch; failures
                // in the response are reported by retornoJsonTermoAditivo's own alerts.
                BuscarTermoAditivoNoWebService()
            }
            catch (ex:Exception)
            {
                veldetia.meualert(contexto,"Erro ao Buscar Termo Aditivo",ex.toString(),"OK")
            }
        }
    }
    //webservice para buscar os  termos aditivos
    fun BuscarTermoAditivoNoWebService() {
        // Returns before the dialog is shown, so no progress dialog is left open when offline.
        if (!veldetia.ConexaoDisponivel(contexto)) {
            veldetia.meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK")
            return
        }

        // Sends the same login and document identifiers received in onCreate with every request.
        var objreqjson= JSONObject()
        objreqjson.put("password",password)
        objreqjson.put("username",username)
        objreqjson.put("termoaditivonumero",termoaditivonumero)
        objreqjson.put("idcliente",idcliente)

        var jsonrequest:String= objreqjson.toString()
        progressobar.ShowDialog()
        veldetia.sendHTTPData(contexto,
            "https://203.0.113.10/app/android/Operacional_buscatermoaditivocliente.php",jsonrequest
        ) { s: String? -> retornoJsonTermoAditivo(s) }
    }

    //retorno do web service de termos aditivos
    fun retornoJsonTermoAditivo(s:String?)
    {
        // A null response closes the dialog first, so the alert is not hidden behind it.
        if (s==null){
            progressobar.FecharDialog()
            veldetia.meualert(contexto,"Erro ao Buscar Termo Aditivo","Erro ao Buscar Termo Aditivo","Ok")
            return
        }
        // This toast appears for any non-null response, even one whose status later turns out not
        // to be ok.
        veldetia.meutoast(contexto,"Busca Contratos Completada")
        //fechar a barra de progresso
        progressobar.FecharDialog()
        val obj:JSONArray
        val sucessoWebservice:String
        val mensagemerro:String
        try {
            // Element 0 holds the status fields. An empty array or a missing key throws
            // JSONException, caught below, and the list stays as it was.
            obj=JSONArray(s)
            sucessoWebservice=obj.getJSONObject(0).getString("sucesso")
            mensagemerro=obj.getJSONObject(0).getString("mensagemerro")
        }
        catch (ex:JSONException){
            veldetia.meualert(contexto,"Erro ao Buscar Termo Aditivo",ex.toString(),"Ok")
            return
        }
        // Only the exact string "ok" counts as success; any other value shows the server's
        // mensagemerro instead.
        if(sucessoWebservice=="ok"){
            try {
                // A missing key in any item makes getString throw, which aborts the whole rebuild
                // and shows this alert.
                ajustarrecicleview(obj)
            }
            catch (ex:Exception){
                veldetia.meualert(contexto,"erro ao buscar Termo Aditivo",ex.toString(),"OK")
            }
        }
        else
        {
            veldetia.meualert(contexto,"Erro ao Buscar Termo Aditivo",mensagemerro,"Ok")
        }
    }

    //ajustar o recycle view
    fun ajustarrecicleview(objjson:JSONArray){

        // This local shadows the field of the same name, so the loop never changes the field sent
        // in later requests.
        var termoaditivonumero:String
        var termoadesaonumero:String
        var nomecliente:String
        var enderecoinstalacao:String
        var enderecocobranca:String
        var cpfcliente:String
        var telefonescliente:String
        var celularcliente:String
        var emailcliente:String
        var clientepessoafisica:String
        var franquia:String
        var identidadeiecliente:String
        var profissaocliente:String
        var descricaonomeplano:String
        var mensalidadevalor:String
        var velocidade:String
        var garantiabanda:String
        var formacobranca:String
        var mesesvalidadecontrato:String
        var testemunha1_nome:String
        var testemunha1_cpf:String
        var testemunha1_assinatura:String
        var testemunha2_nome:String
        var testemunha2_cpf:String
        var testemunha2_assinatura:String
        var vencimento:String
        var ipcedido:String
        var datacontrato:String
        var nascimentocliente:String
        var termoaditivoassinaturaempresa:String

        val vresultado= arrayListOf<classetermoaditivo>()

        //o primeiro campo retornado da consulta do webservice vem com a assinatura da empresa,
        //portanto esta no campo [0] do json e os termos comecam em [i=1]
        termoaditivoassinaturaempresa=objjson.getJSONObject(0).getString("assinaturaempresa")
        // Skips index 0. For example, an array of length 3 yields two items, from indexes 1 and 2,
        // and an array of length 1 yields an empty list.
        for(i in 1 until objjson.length()) {
            termoaditivonumero=objjson.getJSONObject(i).getString("termoaditivonumero")
            termoadesaonumero=objjson.getJSONObject(i).getString("termoadesaonumero")
            nomecliente=objjson.getJSONObject(i).getString("nomecliente")
            enderecoinstalacao=objjson.getJSONObject(i).getString("enderecoinstalacao")
            enderecocobranca=objjson.getJSONObject(i).getString("enderecocobranca")
            cpfcliente=objjson.getJSONObject(i).getString("cpfcliente")
            telefonescliente=objjson.getJSONObject(i).getString("telefonescliente")
            celularcliente=objjson.getJSONObject(i).getString("celularcliente")
            emailcliente=objjson.getJSONObject(i).getString("emailcliente")
            clientepessoafisica=objjson.getJSONObject(i).getString("clientepessoafisica")
            franquia=objjson.getJSONObject(i).getString("franquia")
            identidadeiecliente=objjson.getJSONObject(i).getString("identidade_ie_cliente")
            profissaocliente=objjson.getJSONObject(i).getString("profissaocliente")
            descricaonomeplano=objjson.getJSONObject(i).getString("descricaonomeplano")
            velocidade=objjson.getJSONObject(i).getString("velocidade")
            garantiabanda=objjson.getJSONObject(i).getString("garantiabanda")
            mensalidadevalor=objjson.getJSONObject(i).getString("mensalidadevalor")
            formacobranca=objjson.getJSONObject(i).getString("formacobranca")
            mesesvalidadecontrato=objjson.getJSONObject(i).getString("mesesvalidadecontrato")
            testemunha1_nome=objjson.getJSONObject(i).getString("testemunha1_nome")
            testemunha1_cpf=objjson.getJSONObject(i).getString("testemunha1_cpf")
            testemunha1_assinatura=objjson.getJSONObject(i).getString("testemunha1_assinatura")
            testemunha2_nome=objjson.getJSONObject(i).getString("testemunha2_nome")
            testemunha2_cpf=objjson.getJSONObject(i).getString("testemunha2_cpf")
            testemunha2_assinatura=objjson.getJSONObject(i).getString("testemunha2_assinatura")
            ipcedido=objjson.getJSONObject(i).getString("ipcedido")
            datacontrato=objjson.getJSONObject(i).getString("datacontrato")
            nascimentocliente=objjson.getJSONObject(i).getString("nascimentocliente")
            vencimento=objjson.getJSONObject(i).getString("vencimento")

            // The arguments are positional, so their order must match the classetermoaditivo
            // constructor. The literals "", "" and "N" are fixed for every item, and
            // assinaturacliente is whatever the field holds at this moment.
            val clienteitem= classetermoaditivo(termoaditivonumero,termoadesaonumero,
            nomecliente,enderecoinstalacao,enderecocobranca,cpfcliente, telefonescliente,
            celularcliente, emailcliente, clientepessoafisica, franquia, identidadeiecliente,
            profissaocliente,descricaonomeplano,velocidade,garantiabanda,mensalidadevalor,
            formacobranca,mesesvalidadecontrato,testemunha1_nome,testemunha1_cpf,
            testemunha1_assinatura,testemunha2_nome,testemunha2_cpf,testemunha2_assinatura,
            ipcedido,datacontrato,termoaditivoassinaturaempresa,assinaturacliente,"","","N", nascimentocliente, vencimento)

            vresultado.add(clienteitem)
        }
        // A new adapter is made on each fetch and replaces the previous one, so the list always
        // shows only the latest response.
        val mAdapter = Adapter_RelatorioTermoAditivo(vresultado,contexto,username,password)

        val Recicleview= findViewById<RecyclerView>(R.id.RecicleviewTermoAditivo)
        if (Recicleview != null) {
            // Replaces the 3-column grid set in onCreate with a single-column list.
            Recicleview.layoutManager = LinearLayoutManager(applicationContext)
        }
        if (Recicleview != null) {
            Recicleview.adapter = mAdapter
        }
        mAdapter.notifyDataSetChanged()

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Shown for every result, including cancelled ones and any other request code.
        Toast.makeText(contexto, "Assinando Documento", Toast.LENGTH_SHORT).show()
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // On RESULT_OK, a null Intent or a missing "assinatura" extra makes the !! throw.
            assinaturacliente = data!!.getStringExtra("assinatura")!!
            Toast.makeText(contexto, "Assinatura Colhida - Atualizando a Lista", Toast.LENGTH_SHORT).show()
            // Fetches again so the rebuilt items carry the new signature through
            // assinaturacliente.
            BuscarTermoAditivoNoWebService()
        } else {
            Toast.makeText(contexto, "Assinatura não Colhida", Toast.LENGTH_SHORT).show()
        }
    }
}
