/*
 * Shows one client's broadband adhesion term, fetched from a web service, in a RecyclerView, and
 * collects the client's signature through a second activity. onCreate reads the client and
 * credential extras and wires two buttons. The refresh button calls BuscarContratosNoWebService,
 * which posts a JSON body and passes the reply to retornoJsonContrato. On success,
 * completarreciclecontratos rebuilds the lists and installs the adapter. The sign button starts
 * AssinaturaColher; onActivityResult stores the returned signature and fetches again, so the
 * rebuilt contract row carries it. The lateinit fields set in onCreate must exist before any fetch
 * runs.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia.ConexaoDisponivel
import VeldeTia.veldetia.DataSistema
import VeldeTia.veldetia.MeuProgressBar
import VeldeTia.veldetia.meualert
import VeldeTia.veldetia.meutoast
import VeldeTia.veldetia.sendHTTPData

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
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

import oblator.Adapter_Contrato_Banda_Larga
import oblator.classecontrato
import oblator.classecontratoequipamentoscomodato
import oblator.classecontratooutrasvantagens
import oblator.classecontratoprogramacao

/**
 * Set to the current activity in onCreate, so it holds the latest instance; reading it before any
 * onCreate has run throws UninitializedPropertyAccessException.
 */
lateinit var contexoContratoRelatorioBandaLarga:Context

class ContratoRelatorioBandaLarga : AppCompatActivity() {

    /**
     * Shown just before each request and closed in retornoJsonContrato on both the null and the
     * non-null branch.
     */
    lateinit var progressobar : MeuProgressBar
    lateinit var contexto : Context
    /**
     * These three lists are replaced by fresh instances at the start of every parse, so fetching
     * again after signing does not duplicate rows.
     */
    var arraydadoscotrato: ArrayList<classecontrato> = ArrayList()
    var arraydadosequipamentoscotrato: ArrayList<classecontratoequipamentoscomodato> = ArrayList()
    var arrayoutrasvantagems: ArrayList<classecontratooutrasvantagens> = ArrayList()
    /**
     * Placeholder only; onCreate overwrites it with the required intent extra before any request
     * can be made.
     */
    var idcliente = "000"
    /**
     * Comes from the intent; it is sent in every request body and passed to the signature screen
     * as documentonumero.
     */
    lateinit var termoadesaonumero : String
    lateinit var idusuario : String
    /**
     * Rebuilt from array object 0 on each successful parse and handed to the adapter with the
     * contract list.
     */
    lateinit var dados_contratoprogramacao : classecontratoprogramacao
    /**
     * Stays empty until the signature activity returns; it is then sent back into AssinaturaColher
     * and copied into each new classecontrato.
     */
    var assinaturacliente =""
    /**
     * username and password come from the intent and go into every request body and into the
     * adapter.
     */
    var username = ""
    var password = ""

    /**
     * Returns true only when both storage permissions are already granted. Otherwise it fires the
     * system request and returns false at once, because the user's answer arrives later through
     * the permission callback, not here.
     */
    fun checkPermission(): Boolean {
        val firstPermissionResult = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE)
        val secondPermissionResult = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
        return if (firstPermissionResult == PackageManager.PERMISSION_GRANTED && secondPermissionResult == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            requerepermissao()
            false
        }
    }
    /**
     * Request code 1 is also used for the signature activity, but permission results and activity
     * results arrive through different callbacks.
     */
    fun requerepermissao() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
            1
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contrato_relatorio_banda_larga)
        // contexto has to be assigned before MeuProgressBar is built, because the dialog is
        // created with it.
        contexto = this
        progressobar = MeuProgressBar(contexto, "Aguarde...")
        contexoContratoRelatorioBandaLarga = this

        // The !! throws if the activity's theme provides no action bar.
        supportActionBar!!.apply {
            title = "Operacional Exemplonet"
            subtitle = "Termo ade Adesão"
            elevation = 4.0F
        }
        findViewById<TextView>(R.id.txtdatahoje).text ="  Hoje: "+ DataSistema()

        //Set Visualização Recicle View
        findViewById<RecyclerView>(R.id.RecicleviewTermoAdesaoCBL)!!.itemAnimator = DefaultItemAnimator()
        // The three-column grid applies only until data arrives; completarreciclecontratos
        // replaces it with a single-column linear layout.
        findViewById<RecyclerView>(R.id.RecicleviewTermoAdesaoCBL)!!.layoutManager = GridLayoutManager(this, 3)


        // Each !! throws a NullPointerException if the launching intent lacks that extra, so the
        // caller must supply all four.
        termoadesaonumero = intent.getStringExtra("termoadesaonumero")!!
        username = intent.getStringExtra("username")!!
        password = intent.getStringExtra("password")!!
        idcliente = intent.getStringExtra("idcliente")!!

        // Nothing is fetched automatically on create; the list stays empty until this button is
        // tapped or a signature comes back.
        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener {
            BuscarContratosNoWebService()
        }
        // The request code 1 used below is what onActivityResult checks before accepting a
        // signature.
        findViewById<ImageView>(R.id.BtnAssinarCliente).setOnClickListener{
            val intent = Intent(this, AssinaturaColher::class.java)
            intent.putExtra("assinaturacliente", assinaturacliente)
            intent.putExtra("documentonumero", termoadesaonumero)
            intent.putExtra("nomedocumento", "Termo de Adesão")

            try {
                startActivityForResult(intent, 1)
            } catch (e: IOException) {
                Toast.makeText(contexto,"Erro ao Assinar",Toast.LENGTH_SHORT).show()
            }
        }
    }


    fun BuscarContratosNoWebService(  ){
        // When offline it shows an alert and returns before the progress dialog opens, so there is
        // nothing to close.
        if(!ConexaoDisponivel( contexto)){
            meualert( contexto,"Acessando Web", "Sem Conexao com a a Internet","OK")
            return
        }
        //Convert To JSON Body
        val json = JSONObject()
        json.put("password", password )
        json.put("username", username)
        json.put("idcliente", idcliente)
        json.put("termoadesaonumero", termoadesaonumero)
        // The body is a flat object, for example
        // {"password":"…","username":"…","idcliente":"42","termoadesaonumero":"7"}.
        var body = json.toString()
        progressobar.ShowDialog()

        val url ="https://203.0.113.10/exemplonet/android/buscatermoadesaopeloidcliente.php"
        // The bound method reference makes sendHTTPData hand the reply string, or null on failure,
        // to retornoJsonContrato.
        sendHTTPData(contexto, url,body, this::retornoJsonContrato)

    }

    /**
     * A null reply is handled as a failed fetch. Otherwise the reply must be a JSON array whose
     * first object holds sucesso and mensagemerro; anything else is shown as an alert.
     */
    fun retornoJsonContrato(txtjsonbuscacontrato: String?){
        if (txtjsonbuscacontrato==null) {
            progressobar.FecharDialog()
            meualert( contexto,"Erro ao Buscar Contratos", "Erro ao Buscar Contratos", "Ok")
            return
        }
        else {
            // The toast appears as soon as any reply arrives, even if parsing fails afterwards.
            meutoast(contexto,"Busca Contratos Completada")
            // The dialog is closed before parsing so that a JSON error cannot leave it on screen.
            progressobar.FecharDialog()
            val objjson: JSONArray
            var sucesso: String
            var mensagemerro: String
            try {
                objjson = JSONArray(txtjsonbuscacontrato)
                // An empty array or a missing key throws JSONException, which the catch below
                // turns into an alert.
                sucesso = objjson.getJSONObject(0).getString("sucesso")
                mensagemerro = objjson.getJSONObject(0).getString("mensagemerro")
            }
            catch (e: JSONException){
                meualert( contexto,"Erro ao Buscar Contratos",e.toString(), "Ok")
                return
            }

            // The comparison is exact and case-sensitive. "OK" or "sim" falls to the else branch
            // and shows the server's mensagemerro.
            if (sucesso=="ok"){
                try {
                    completarreciclecontratos( objjson)
                }
                catch (e: Exception){
                    meualert( contexto,"erro ao iniciar gravação",e.toString(),"OK")
                }
            }
            else {
                meualert( contexto,"Erro ao Buscar Contratos",mensagemerro, "Ok")
            }
        }
    }

    /**
     * Expects object 0 to hold the company signature and registry fields, and object 1 to hold the
     * contract fields plus two nested arrays. For example, [{sucesso:"ok",…}, {…,
     * equipamentoscomodato:[{…},{…}], outrasvantagens:[]}] yields one contract, two equipment rows
     * and no advantages. Any missing key throws JSONException to the caller.
     */
    @Throws(JSONException::class)
    fun completarreciclecontratos(objjson: JSONArray){
        arraydadoscotrato = ArrayList()
        arraydadosequipamentoscotrato = ArrayList()
        arrayoutrasvantagems = ArrayList()

        //Gerar Programacao do Contrato
        var assinaturaempresa = objjson!!.getJSONObject(0).getString("assinaturaempresa").toString()
        var registrocontratocartorio = objjson!!.getJSONObject(0).getString("registrocontratocartorio").toString()
        var registrocomodatocartorio = objjson!!.getJSONObject(0).getString("registrocomodatocartorio").toString()
        dados_contratoprogramacao  = classecontratoprogramacao(idcliente,registrocontratocartorio,registrocomodatocartorio,assinaturaempresa)
        //Os dados do contrato vêm apenas na posição 1 do array
        for (linhasjson in 1..1) {
            // This local shadows the field of the same name, so the equipment and advantage rows
            // below take the number sent by the server, not the one from the intent.
            var termoadesaonumero = objjson!!.getJSONObject(linhasjson).getString("termoadesaonumero").toString()
            var nomecliente = objjson!!.getJSONObject(linhasjson).getString("nomecliente").toString()
            var enderecocliente = objjson!!.getJSONObject(linhasjson).getString("enderecocliente").toString()
            var numeroendcliente = objjson!!.getJSONObject(linhasjson).getString("numeroendcliente").toString()
            var bairrocliente = objjson!!.getJSONObject(linhasjson).getString("bairrocliente").toString()
            var complementoendcli = objjson!!.getJSONObject(linhasjson).getString("complementoendcli").toString()
            var cidadeendcli = objjson!!.getJSONObject(linhasjson).getString("cidadeendcli").toString()
            var cepcliente= objjson!!.getJSONObject(linhasjson).getString("cepcliente").toString()
            var cpfcliente= objjson!!.getJSONObject(linhasjson).getString("cpfcliente").toString()
            var telefonescliente= objjson!!.getJSONObject(linhasjson).getString("telefonescliente").toString()
            var celularcliente= objjson!!.getJSONObject(linhasjson).getString("celularcliente").toString()
            var emailcliente= objjson!!.getJSONObject(linhasjson).getString("emailcliente").toString()
            var ufedendcli= objjson!!.getJSONObject(linhasjson).getString("ufendcli").toString()
            var clientepessoafisica= objjson!!.getJSONObject(linhasjson).getString("clientepessoafisica").toString()
            var franquia= objjson!!.getJSONObject(linhasjson).getString("franquia").toString()
            var referenciaenderecocliente = objjson!!.getJSONObject(linhasjson).getString("referenciaenderecocliente").toString()
            var identidade_ie_cliente = objjson!!.getJSONObject(linhasjson).getString("identidade_ie_cliente").toString()
            var profissaocliente= objjson!!.getJSONObject(linhasjson).getString("profissaocliente").toString()
            val descricaonomeplano= objjson!!.getJSONObject(linhasjson).getString("descricaonomeplano").toString()
            val velocidade= objjson!!.getJSONObject(linhasjson).getString("velocidade").toString()
            val garantiadebanda= objjson!!.getJSONObject(linhasjson).getString("garantiadebanda").toString()
            val instalacaoqtdparcelas= objjson!!.getJSONObject(linhasjson).getString("instalacaoqtdparcelas").toString()
            val valorinstalacao= objjson!!.getJSONObject(linhasjson).getString("valorinstalacao").toString()
            val valordaparcela= objjson!!.getJSONObject(linhasjson).getString("valordaparcela").toString()
            val mensalidadevalor= objjson!!.getJSONObject(linhasjson).getString("mensalidadevalor").toString()
            val formacobranca= objjson!!.getJSONObject(linhasjson).getString("formacobranca").toString()
            val mesesvalidadecontrato= objjson!!.getJSONObject(linhasjson).getString("mesesvalidadecontrato").toString()
            val testemunha1_nome= objjson!!.getJSONObject(linhasjson).getString("testemunha1_nome").toString()
            val testemunha1_cpf= objjson!!.getJSONObject(linhasjson).getString("testemunha1_cpf").toString()
            val testemunha1_assinatura= objjson!!.getJSONObject(linhasjson).getString("testemunha1_assinatura").toString()
            val testemunha2_nome= objjson!!.getJSONObject(linhasjson).getString("testemunha2_nome").toString()
            val testemunha2_cpf= objjson!!.getJSONObject(linhasjson).getString("testemunha2_cpf").toString()
            val testemunha2_assinatura= objjson!!.getJSONObject(linhasjson).getString("testemunha2_assinatura").toString()
            val ipcedido= objjson!!.getJSONObject(linhasjson).getString("ipcedido").toString()
            val datacontrato= objjson!!.getJSONObject(linhasjson).getString("datacontrato").toString()
            val planodefidelidade= objjson!!.getJSONObject(linhasjson).getString("planodefidelidade").toString()
            val isencaonainstalacao= objjson!!.getJSONObject(linhasjson).getString("isencaonainstalacao").toString()
            val usernameacessocliente= objjson!!.getJSONObject(linhasjson).getString("usernameacessocliente").toString()
            val passwordacessocliente= objjson!!.getJSONObject(linhasjson).getString("passwordacessocliente").toString()
            val nascimentocliente= objjson!!.getJSONObject(linhasjson).getString("nascimentocliente").toString()
            val vencimento= objjson!!.getJSONObject(linhasjson).getString("vencimento").toString()

            // Positional constructor: the literal "" and "N" values fill fixed slots, and
            // assinaturacliente carries the latest collected signature into the row.
            val newdado = classecontrato(idcliente,termoadesaonumero,nomecliente,enderecocliente,numeroendcliente,bairrocliente,complementoendcli,cidadeendcli,
                cepcliente,cpfcliente,telefonescliente,celularcliente,emailcliente,ufedendcli,clientepessoafisica,
                franquia,referenciaenderecocliente,identidade_ie_cliente,profissaocliente,descricaonomeplano,velocidade,garantiadebanda,
                instalacaoqtdparcelas,valorinstalacao,valordaparcela,mensalidadevalor,formacobranca,mesesvalidadecontrato,
                testemunha1_nome,testemunha1_cpf,testemunha1_assinatura,testemunha2_nome,testemunha2_cpf,testemunha2_assinatura,ipcedido,datacontrato
                ,planodefidelidade, isencaonainstalacao,"",assinaturacliente,"","","N",usernameacessocliente,passwordacessocliente,nascimentocliente,vencimento,"")
            arraydadoscotrato.add(newdado)

            //Envelopando o objeto do equipamento em comodato
            val contagemequip = objjson!!.getJSONObject(linhasjson).getJSONArray("equipamentoscomodato")
            // For an empty array the range is 0..-1, which is empty, so no equipment rows are
            // added.
            for (linhasjson_equip in 0..(contagemequip.length() - 1)) {
                var descricaotipoequipamento = contagemequip.getJSONObject(linhasjson_equip).getString("descricaotipoequipamento").toString()
                var serialequipamento = contagemequip.getJSONObject(linhasjson_equip).getString("serialequipamento").toString()
                var valorequipamento = contagemequip.getJSONObject(linhasjson_equip).getString("valorequipamento").toString()

                val newdadoequip = classecontratoequipamentoscomodato("",termoadesaonumero,descricaotipoequipamento, serialequipamento,valorequipamento)
                arraydadosequipamentoscotrato.add(newdadoequip)
            }

            //Envelopando o objeto das outras vantagens
            val contagemoutrasvantagens = objjson!!.getJSONObject(linhasjson).getJSONArray("outrasvantagens")
            // The same empty-range rule applies: an empty outrasvantagens array adds nothing.
            for (linhasjson_outrasvantagems in 0..(contagemoutrasvantagens.length() - 1)) {
                var descricaobeneficio = contagemoutrasvantagens.getJSONObject(linhasjson_outrasvantagems).getString("descricaobeneficio").toString()
                var valororiginal= contagemoutrasvantagens.getJSONObject(linhasjson_outrasvantagems).getString("valororiginal").toString()
                var valorbeneficio= contagemoutrasvantagens.getJSONObject(linhasjson_outrasvantagems).getString("valorbeneficio").toString()
                var valorfinal = contagemoutrasvantagens.getJSONObject(linhasjson_outrasvantagems).getString("valorfinal").toString()
                val newdadosoutrasvantagens = classecontratooutrasvantagens("",termoadesaonumero,descricaobeneficio,valororiginal,valorbeneficio,valorfinal)
                arrayoutrasvantagems.add(newdadosoutrasvantagens)
            }
        }

        //Chama o adapter com os dados do contrato
        val adapter = Adapter_Contrato_Banda_Larga(arraydadoscotrato,contexto,arraydadosequipamentoscotrato, dados_contratoprogramacao, username,password)
        // Replaces the initial three-column grid, so each contract fills the full width.
        findViewById<RecyclerView>(R.id.RecicleviewTermoAdesaoCBL)?.layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.RecicleviewTermoAdesaoCBL)?.adapter = adapter
        adapter.notifyDataSetChanged()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This toast shows for every returned result, including cancellations and other request
        // codes.
        Toast.makeText(contexto,"Assinando Documento",Toast.LENGTH_SHORT).show()
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The !! throws if the signature activity returns OK without an "assinatura" extra.
            assinaturacliente = data!!.getStringExtra("assinatura")!!
            Toast.makeText(contexto,"Assinatura Colhida - Atualizando a Lista",Toast.LENGTH_SHORT).show()
            // Fetching again rebuilds classecontrato, so the adapter receives the new signature.
            BuscarContratosNoWebService()
        }
        else{
            // Reached when the user cancels, when resultCode is not OK, or when the request code
            // is not 1.
            Toast.makeText(contexto,"Assinatura não Colhida",Toast.LENGTH_SHORT).show()
        }
    }

}
