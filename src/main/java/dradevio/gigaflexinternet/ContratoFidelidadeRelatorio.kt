/*
 * Shows one customer's permanence contract, fetched from a web service, and lets the operator
 * collect the customer's signature for it. onCreate reads the term number, credentials and client
 * id from the launching Intent and wires two image buttons. The refresh button calls
 * BuscarContratosNoWebService, which posts those values as JSON and hands the reply to
 * retornoJsonContrato. That method checks the success flag and passes the array to
 * completarreciclecontratos, which rebuilds the lists and installs the adapter. The sign button
 * opens AssinaturaColher, and onActivityResult stores the returned signature in assinaturacliente
 * and fetches again so the rebuilt contract carries it.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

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

import oblator.Adapter_ContratoPermanencia
import oblator.classecontrato
import oblator.classecontratoequipamentoscomodato
import oblator.classecontratooutrasvantagens
import oblator.classecontratoprogramacao

/**
 * Nothing is fetched in onCreate, so the list stays empty until the refresh button is tapped or a
 * signature comes back.
 */
class ContratoFidelidadeRelatorio : AppCompatActivity() {
    /**
     * Assigned to the activity itself in onCreate; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var  contexto : Context;
    /**
     * Taken from the Intent and used twice: as a field of the fetch request and as the document
     * number given to the signing screen.
     */
    var termoadesaonumero: String = ""
    /**
     * Built from the header element at index 0 of each reply and passed to the adapter alongside
     * the contract rows.
     */
    lateinit var dados_contratoprogramacao: classecontratoprogramacao
    /**
     * Empty until a signature comes back from AssinaturaColher; afterwards it is sent back to that
     * screen and copied into every contract object built on later fetches.
     */
    var assinaturacliente = ""
    lateinit var progressobar: veldetia.MeuProgressBar;

    /**
     * Together with the next two lists, replaced by fresh instances on every successful fetch, so
     * repeated refreshes never pile up duplicate rows.
     */
    var arraydadoscotrato = ArrayList<classecontrato>();
    var arraydadosequipamentoscotrato = ArrayList<classecontratoequipamentoscomodato>();
    var arrayoutrasvantagems = ArrayList<classecontratooutrasvantagens>();
    lateinit var idusuario: String;
    //PARAMETROS TECNICOS
    var idcliente : String = "000"
    var username : String = ""
    var password : String =""
    /**
     * Returns true only when both storage permissions are already granted; otherwise it fires the
     * system request and returns false at once, so a caller has to try again after the user
     * answers.
     */
    fun checkPermission():Boolean {
        val permission1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE  )
        val permission2 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE  )
        if ((permission1 == PackageManager.PERMISSION_GRANTED) && (permission2== PackageManager.PERMISSION_GRANTED) ) {
            return true
        } else {
            requerepermissao();
            return false
        }
    }
    fun requerepermissao()
    {
        val permissions= arrayOf<String>( android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE )
        // Permission answers arrive through onRequestPermissionsResult, not onActivityResult, so
        // this code does not collide with the signing request code 1.
        val permissioncode = 1
        ActivityCompat.requestPermissions(this, permissions,permissioncode);
    }
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contrato_fidelidade_relatorio);
        contexto = this;
        // Shown before each fetch and closed by retornoJsonContrato on every path that gets a
        // reply.
        progressobar = veldetia.MeuProgressBar(contexto,"Aguarde...");
        //COLOCAR TITULO PERSONALIZADO
        // custom action bar
        supportActionBar!!.setTitle("Operacional Fibranet")
        supportActionBar!!.setSubtitle("Contrato Permanência")
        supportActionBar!!.elevation = 4.0F
        //DEFINIR O NUMERO DO DIA ATUAL
        val TxtDataHoje: TextView = findViewById(R.id.txtdatahoje)
        TxtDataHoje.setText("  Hoje: "+ veldetia.DataSistema())
        //LEVANTAR O RECICLEVIEW
        val recycle = findViewById<RecyclerView>(R.id.RecicleviewContratoPermanencia);
        recycle.setItemAnimator(DefaultItemAnimator());
        val gridLayoutManager: RecyclerView.LayoutManager
        // A three-column grid is used only until data arrives; completarreciclecontratos swaps in
        // a linear layout.
        gridLayoutManager = GridLayoutManager(this,3)
        val recyclerView = findViewById<RecyclerView>(R.id.RecicleviewContratoPermanencia);
        recyclerView.layoutManager = gridLayoutManager
        // Each of these four extras is force-unwrapped, so the launching screen must supply all of
        // them or onCreate throws.
        termoadesaonumero = intent.getStringExtra("termoadesaonumero")!!;
        username = intent.getStringExtra("username")!!;// Obter identificador do usuário ou operador logado ou qualquer outra informação
        password = intent.getStringExtra("password")!!;// Obter identificador do usuário ou operador logado ou qualquer outra informação
        idcliente = intent.getStringExtra("idcliente")!!;// Obter identificador do usuário ou operador logado ou qualquer outra informação
        val BtnAssinarCliente: ImageView = findViewById(R.id.BtnAssinarCliente)
        BtnAssinarCliente.setOnClickListener {
            // The signing screen gets the current signature, the term number and a fixed document
            // title.
            val intent = Intent(this, AssinaturaColher::class.java)
            intent.putExtra("assinaturacliente",assinaturacliente)
            intent.putExtra("documentonumero",termoadesaonumero)
            intent.putExtra("nomedocumento","Contrato Permanência ao Termo Adesão")
            try {
                // Request code 1 is the only code onActivityResult accepts as a signature result.
                startActivityForResult(intent, 1);
            } catch (e: IOException) {
                Toast.makeText(contexto, "Erro ao Assinar", Toast.LENGTH_SHORT).show()
            }
        }
        val BtnAtualizar: ImageView = findViewById(R.id.BtnAtualizar)
        BtnAtualizar.setOnClickListener {
            try{
                // Errors thrown before the request is sent are shown in an alert; later failures
                // are reported by retornoJsonContrato.
                BuscarContratosNoWebService()
            }
            catch (e:Exception)
            {
                veldetia.meualert(contexto,"Erro ao Buscar Contrato",e.toString(),"OK");
            }

        }
    }
    /**
     * Expects the array checked by retornoJsonContrato: element 0 carries the header fields,
     * element 1 the contract with its nested equipamentoscomodato and outrasvantagens arrays. A
     * missing key or element throws JSONException, which the caller turns into an alert, leaving
     * the old adapter in place.
     */
    fun completarreciclecontratos(objjson: JSONArray)
    {
        arraydadoscotrato = ArrayList<classecontrato>();
        arraydadosequipamentoscotrato = ArrayList<classecontratoequipamentoscomodato>();
        arrayoutrasvantagems = ArrayList<classecontratooutrasvantagens>();
        var assinaturaempresa: String = objjson.getJSONObject(0).getString("assinaturaempresa");
        var registrocontratocartorio: String = objjson.getJSONObject(0).getString("registrocontratocartorio");
        var registrocomodatocartorio: String = objjson.getJSONObject(0).getString("registrocomodatocartorio");
        // The client id comes from the Intent, not from the reply.
        dados_contratoprogramacao = classecontratoprogramacao(idcliente,registrocontratocartorio,registrocomodatocartorio,assinaturaempresa)
        // Only the contract at index 1 is read; index 0 carries the header data
        for (i in 1 until 2) {
            var termoadesaonumero = objjson.getJSONObject(i).getString("termoadesaonumero");
            var nomecliente = objjson.getJSONObject(i).getString("nomecliente");
            var enderecocliente = objjson.getJSONObject(i).getString("enderecocliente");
            var numeroendcliente = objjson.getJSONObject(i).getString("numeroendcliente");
            var bairrocliente = objjson.getJSONObject(i).getString("bairrocliente");
            var complementoendcli = objjson.getJSONObject(i).getString("complementoendcli");
            var cidadeendcli = objjson.getJSONObject(i).getString("cidadeendcli");
            var cepcliente = objjson.getJSONObject(i).getString("cepcliente");
            var cpfcliente = objjson.getJSONObject(i).getString("cpfcliente");
            var telefonescliente = objjson.getJSONObject(i).getString("telefonescliente");
            var celularcliente = objjson.getJSONObject(i).getString("celularcliente");
            var emailcliente = objjson.getJSONObject(i).getString("emailcliente");
            var ufendcli = objjson.getJSONObject(i).getString("ufendcli");
            var clientepessoafisica = objjson.getJSONObject(i).getString("clientepessoafisica");
            var franquia = objjson.getJSONObject(i).getString("franquia");
            var referenciaenderecocliente = objjson.getJSONObject(i).getString("referenciaenderecocliente");
            var identidade_ie_cliente = objjson.getJSONObject(i).getString("identidade_ie_cliente");
            var profissaocliente = objjson.getJSONObject(i).getString("profissaocliente");
            var descricaonomeplano = objjson.getJSONObject(i).getString("descricaonomeplano");
            var velocidade = objjson.getJSONObject(i).getString("velocidade");
            var garantiadebanda = objjson.getJSONObject(i).getString("garantiadebanda");
            var instalacaoqtdparcelas = objjson.getJSONObject(i).getString("instalacaoqtdparcelas");
            var valorinstalacao = objjson.getJSONObject(i).getString("valorinstalacao");
            var valordaparcela = objjson.getJSONObject(i).getString("valordaparcela");
            var mensalidadevalor = objjson.getJSONObject(i).getString("mensalidadevalor");
            var formacobranca = objjson.getJSONObject(i).getString("formacobranca");
            var mesesvalidadecontrato = objjson.getJSONObject(i).getString("mesesvalidadecontrato");
            var testemunha1_nome = objjson.getJSONObject(i).getString("testemunha1_nome");
            var testemunha1_cpf = objjson.getJSONObject(i).getString("testemunha1_cpf");
            var testemunha1_assinatura = objjson.getJSONObject(i).getString("testemunha1_assinatura");
            var testemunha2_nome = objjson.getJSONObject(i).getString("testemunha2_nome");
            var testemunha2_cpf = objjson.getJSONObject(i).getString("testemunha2_cpf");
            var testemunha2_assinatura = objjson.getJSONObject(i).getString("testemunha2_assinatura");
            var ipcedido = objjson.getJSONObject(i).getString("ipcedido");
            var datacontrato = objjson.getJSONObject(i).getString("datacontrato");
            var planodefidelidade = objjson.getJSONObject(i).getString("planodefidelidade");
            var isencaonainstalacao = objjson.getJSONObject(i).getString("isencaonainstalacao");
            var usernameacessocliente = objjson.getJSONObject(i).getString("usernameacessocliente");
            var passwordacessocliente = objjson.getJSONObject(i).getString("passwordacessocliente");
            var nascimentocliente = objjson.getJSONObject(i).getString("nascimentocliente");
            var vencimento = objjson.getJSONObject(i).getString("vencimento");

            // Arguments are positional and must match the classecontrato constructor order; the
            // blank strings and the "N" are fixed, and assinaturacliente is inserted so a
            // collected signature appears on the rebuilt contract.
            var contrato = classecontrato(idcliente,termoadesaonumero,nomecliente,enderecocliente,numeroendcliente,bairrocliente,complementoendcli,cidadeendcli,cepcliente,cpfcliente,telefonescliente,celularcliente,emailcliente,ufendcli,clientepessoafisica,franquia,referenciaenderecocliente,identidade_ie_cliente,profissaocliente,descricaonomeplano,velocidade,garantiadebanda,instalacaoqtdparcelas,valorinstalacao,valordaparcela,mensalidadevalor,formacobranca,mesesvalidadecontrato,testemunha1_nome,testemunha1_cpf,testemunha1_assinatura,testemunha2_nome,testemunha2_cpf,testemunha2_assinatura,ipcedido,datacontrato,planodefidelidade,isencaonainstalacao,"",assinaturacliente,"","","N",usernameacessocliente,passwordacessocliente,nascimentocliente,vencimento,"");
            arraydadoscotrato.add(contrato);
            // length minus one is at least zero only when the array has items: length 0 gives -1
            // and skips the loop, while length 2 runs e over 0..1.
            if ((objjson.getJSONObject(i).getJSONArray("equipamentoscomodato").length() -1 ) >= 0) {
                for (e in 0..objjson.getJSONObject(i).getJSONArray("equipamentoscomodato").length()-1) {
                    var descricaotipoequipamento = objjson.getJSONObject(i).getJSONArray("equipamentoscomodato").getJSONObject(e).getString("descricaotipoequipamento");
                    var serialequipamento = objjson.getJSONObject(i).getJSONArray("equipamentoscomodato").getJSONObject(e).getString("serialequipamento");
                    var valorequipamento = objjson.getJSONObject(i).getJSONArray("equipamentoscomodato").getJSONObject(e).getString("valorequipamento");
                    // Each equipment row is tagged with the contract's term number and has an
                    // empty first field.
                    var equipamentocontratocomodato = classecontratoequipamentoscomodato("",termoadesaonumero,descricaotipoequipamento,serialequipamento,valorequipamento)
                    arraydadosequipamentoscotrato.add(equipamentocontratocomodato)
                }
            }
            // Same non-empty test as for the equipment array: e.g. 3 entries run a over 0..2.
            if ((objjson.getJSONObject(i).getJSONArray("outrasvantagens").length() -1 ) >= 0) {
                for (a in 0..objjson.getJSONObject(i).getJSONArray("outrasvantagens").length()-1) {
                    var descricaobeneficio = objjson.getJSONObject(i).getJSONArray("outrasvantagens").getJSONObject(a).getString("descricaobeneficio");
                    var valororiginal = objjson.getJSONObject(i).getJSONArray("outrasvantagens").getJSONObject(a).getString("valororiginal");
                    var valorbeneficio = objjson.getJSONObject(i).getJSONArray("outrasvantagens").getJSONObject(a).getString("valorbeneficio");
                    var valorfinal = objjson.getJSONObject(i).getJSONArray("outrasvantagens").getJSONObject(a).getString("valorfinal");
                    var outrasvantagenscontrato = classecontratooutrasvantagens("",termoadesaonumero,descricaobeneficio,valororiginal,valorbeneficio,valorfinal)
                    arrayoutrasvantagems.add(outrasvantagenscontrato)
                }
            }

        }
        val adapter_contratopermanencia = Adapter_ContratoPermanencia(arraydadoscotrato,contexto,arrayoutrasvantagems,username,password,dados_contratoprogramacao);
        // Replaces the grid layout set in onCreate, so the contract is shown as a single column
        // from the first fetch on.
        findViewById<RecyclerView>(R.id.RecicleviewContratoPermanencia)?.layoutManager = LinearLayoutManager(applicationContext);
        findViewById<RecyclerView>(R.id.RecicleviewContratoPermanencia)?.adapter = adapter_contratopermanencia;
        adapter_contratopermanencia?.notifyDataSetChanged();
    }
    /**
     * Builds the request from the values taken from the Intent; with no connection it alerts and
     * returns before the progress dialog opens.
     */
    fun BuscarContratosNoWebService()
    {
        if (!veldetia.ConexaoDisponivel(contexto))
        {
            veldetia.meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK");
            return
        }
        // The body becomes e.g.
        // {"password":"…","username":"…","termoadesaonumero":"…","idcliente":"…"}.
        var objjsonContrato = JSONObject();
        objjsonContrato.put("password",password);
        objjsonContrato.put("username",username);
        objjsonContrato.put("termoadesaonumero",termoadesaonumero)
        objjsonContrato.put("idcliente",idcliente)

        var json_string:String = objjsonContrato.toString();
        progressobar.ShowDialog()
        // The server reply, or null, is delivered to retornoJsonContrato through the method
        // reference.
        veldetia.sendHTTPData(contexto,"https://203.0.113.10/fibranet/android/buscatermoadesaopeloidcliente.php",json_string,this::retornoJsonContrato);
    }
    /**
     * A null response is treated as a failed request: the dialog closes and an alert is shown.
     */
    fun retornoJsonContrato(response: String?)
    {
        if (response == null) {
            progressobar.FecharDialog();
            veldetia.meualert(contexto,"Erro ao Buscar Contratos", "Erro ao Buscar Contratos","Ok");
            return
        }
        // This toast appears for any non-null reply, before the content is parsed or the success
        // flag checked.
        veldetia.meutoast(contexto,"Busca Contratos Completada")
        progressobar.FecharDialog();
        val objjsonLog: JSONArray
        var sucesso: String
        var mensagemerro: String
        try {
            // Element 0 must hold both sucesso and mensagemerro; a reply that is not a JSON array,
            // or lacks either key, lands in the catch.
            objjsonLog = JSONArray(response);
            sucesso = objjsonLog.getJSONObject(0).getString("sucesso");
            mensagemerro = objjsonLog.getJSONObject(0).getString("mensagemerro");
        }
        catch (e:JSONException)
        {
            veldetia.meualert(contexto,"Erro ao Buscar Contratos", e.toString(),"Ok");
            return
        }
        // Only the exact string "ok" counts as success; any other value, such as "erro", shows the
        // server's mensagemerro.
        if (sucesso == "ok") {
            try {
                completarreciclecontratos(objjsonLog)
            }
            catch (e:Exception)
            {
                // Catches failures while reading the contract fields or building the adapter, so a
                // malformed element 1 does not crash the activity.
                veldetia.meualert(contexto,"erro ao iniciar gravação",e.toString(),"OK");
            }
        }
        else
        {
            veldetia.meualert(contexto,"Erro ao Buscar Contratos", mensagemerro,"Ok");
        }
    }
    /**
     * The "Assinando Documento" toast is shown for every returning activity, whatever its code or
     * result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Verificar se o resultado é oriundo da atividade anterior
        Toast.makeText(contexto,"Assinando Documento", Toast.LENGTH_SHORT).show();
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK without data or without the assinatura extra throws here because of the
            // force-unwraps.
            assinaturacliente = data!!.getStringExtra("assinatura")!!;
            Toast.makeText(contexto,"Assinatura Colhida - Atualizando a Lista", Toast.LENGTH_SHORT).show();
            // Fetches again so completarreciclecontratos rebuilds the contract with the new
            // signature.
            BuscarContratosNoWebService()
        }
        else
        {
            // Also reached for a cancelled signing screen or any other request code.
            Toast.makeText(contexto,"Assinatura não Colhida", Toast.LENGTH_SHORT).show();
        }
    }
}
