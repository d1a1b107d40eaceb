/*
 * Shows the additive terms of one client, fetched from a web service each time the refresh image
 * is tapped. onCreate reads username, password and idcliente from the launching intent and wires
 * the button. BuscarTermoAditivoNoWebService posts them as JSON, opens the progress dialog and
 * hands retornoJsonTermoAditivo to sendHTTPData as the callback. The callback closes the dialog,
 * checks the status held in array element 0 and passes the array to ajustarrecicleview, which
 * turns elements 1 onward into classetermoaditivo objects and installs the adapter. The credential
 * fields and progressobar are set in onCreate and read by every later step.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia
import VeldeTia.veldetia.ConexaoDisponivel
import VeldeTia.veldetia.DataSistema
import VeldeTia.veldetia.meualert
import VeldeTia.veldetia.meutoast
import VeldeTia.veldetia.sendHTTPData
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import oblator.Adater_TermosAditivos
import oblator.classetermoaditivo

class GestaoTermoAditivo : AppCompatActivity() {
    lateinit var  contexto : Context

    lateinit var  progressobar : veldetia.MeuProgressBar
    /**
     * Written by ajustarrecicleview as a blank for each term; it is a property rather than a
     * local, so after a load it holds the last value assigned there.
     */
    var assinaturacliente : String = ""
    var username : String = ""
    var password : String = ""
    var idusuario : String = "000"
    var idcliente : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gestao_termo_aditivo)
        supportActionBar!!.title = "Operacional Provedor"
        supportActionBar!!.subtitle = "Lista Termo Aditivo"
        supportActionBar!!.setElevation(4.0F)
        contexto = this
        progressobar = veldetia.MeuProgressBar(contexto, "Aguarde...")
        findViewById<TextView>(R.id.txtdatahoje).text = "  Hoje: " + DataSistema()
        // This grid layout is only the starting layout; ajustarrecicleview swaps in a
        // LinearLayoutManager once terms arrive, so the list shows as one column after the first
        // successful load.
        findViewById<RecyclerView>(R.id.RecicleViewTermoAditivo)!!.itemAnimator  = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.RecicleViewTermoAditivo)!!.layoutManager = GridLayoutManager(contexto, 3)
        // These three values are sent in every request and are also handed on to the adapter, so
        // they must be present before the refresh button is used.
        username= intent.getStringExtra("username")
        password= intent.getStringExtra("password")
        idcliente= intent.getStringExtra("idcliente")

        findViewById<ImageView>(R.id.BtnAtualizar).setOnClickListener {
            BuscarTermoAditivoNoWebService()
        }



    }
    /**
     * With no connection it alerts and returns before the progress dialog opens, so nothing is
     * left to close. Otherwise the dialog stays open until retornoJsonTermoAditivo runs.
     */
    fun BuscarTermoAditivoNoWebService(){
        if (!ConexaoDisponivel(contexto)) {

            meualert(contexto, "Acessando Web", "Sem Conexao com a a Internet", "OK")
            return
        }

        // The request body holds exactly the credentials and client id, for example
        // {"password":"…","username":"…","idcliente":"…"} after toString.
        val obj = JSONObject()

        obj.put("password",password)
        obj.put("username",username)
        obj.put("idcliente",idcliente)
        val  objjsonEnv = obj.toString()
        progressobar.ShowDialog()
        sendHTTPData(contexto,"https://203.0.113.10/provedor/android/Operacional_buscatermoaditivocliente.php",objjsonEnv,
            ::retornoJsonTermoAditivo)


    }
    /**
     * A null s is treated as a failed request: the dialog is closed and an alert shown. For any
     * other text the success toast appears before parsing, so it is shown even when the reply
     * turns out to be malformed or reports an error.
     */
    fun retornoJsonTermoAditivo(s : String?){
        if (s == null)
        {
            progressobar.FecharDialog()
            meualert(contexto, "Erro ao Buscar Termo Aditivo", "Erro ao Buscar Termo Aditivo", "Ok")
            return
        }
        meutoast(contexto, "Busca Contratos Completada")
        progressobar.FecharDialog()
        val objjsonRec: JSONArray
        val sucesso: String
        val erro: String
        try {
            // Element 0 must carry both "sucesso" and "mensagemerro"; getString throws
            // JSONException if either key is missing, which lands in the catch below together with
            // text that is not a JSON array and an empty array.
            objjsonRec = JSONArray(s.toString())
            sucesso = objjsonRec.getJSONObject(0).getString("sucesso")
            erro = objjsonRec.getJSONObject(0).getString("mensagemerro")
        } catch (e: JSONException) {
            meualert(contexto, "Erro ao Buscar Termo Aditivo", e.toString(), "Ok")
            return
        }
        // Only the exact string "ok" loads the list; any other value shows the server's
        // mensagemerro text instead.
        if (sucesso == "ok") {
            try {
                ajustarrecicleview(objjsonRec)
            } catch (e: Exception) {
                meualert(contexto, "erro ao buscar Termo Aditivo", e.toString(), "OK")
            }
        }
        else
        {
            meualert(contexto, "Erro ao Buscar Termo Aditivo", erro, "Ok")
        }

    }
    /**
     * Reads "assinaturaempresa" from element 0 once and reuses it for every term. Every other
     * field comes from the term's own element via getString, so each listed key is required in
     * every element.
     */
    @Throws(JSONException::class)
    fun ajustarrecicleview(objjson :JSONArray) {
        val termos : ArrayList<classetermoaditivo> = ArrayList()
        val assinaturaempresa : String = objjson.getJSONObject(0).getString("assinaturaempresa")
        var _termoaditivonumero : String
        var _termoadesaonumero : String
        var _nomecliente : String
        var _enderecoinstalacao : String
        var _enderecocobranca : String
        var _cpfcliente : String
        var _telefonescliente : String
        var _celularcliente : String
        var _emailcliente : String
        var _clientepessoafisica : String
        var _franquia : String
        var _identidadeiecliente : String
        var _profissaocliente : String
        var _descricaonomeplano : String

        var _velocidade : String
        var _garantiabanda : String
        var _mensalidadevalor : String
        var _formacobranca : String
        var _mesesvalidadecontrato : String

        var _testemunha1_nome : String
        var _testemunha1_cpf : String
        var _testemunha1_assinatura : String
        var _testemunha2_nome : String
        var _testemunha2_cpf : String
        var _testemunha2_assinatura : String

        var _ipcedido : String
        var _datacontrato : String

        var _assinaturaempresa : String
        var _assinaturatestemunha1 : String
        var _assinaturatestemunha2 : String

        var _diasaviso : String

        var _nascimentocliente : String
        var _vencimento : String

        // index 0 holds the status and the company signature; the terms start at index 1
        for (i in 1..(objjson.length()-1)) {
            // For an array of length 4 the loop runs for i = 1, 2 and 3 and yields three terms.
            // For length 1 the range 1..0 is empty, and an adapter with an empty list is still
            // installed.
            _termoaditivonumero = objjson.getJSONObject(i).getString("termoaditivonumero")
            _termoadesaonumero = objjson.getJSONObject(i).getString("termoadesaonumero")
            _nomecliente = objjson.getJSONObject(i).getString("nomecliente")
            _enderecoinstalacao = objjson.getJSONObject(i).getString("enderecoinstalacao")
            _enderecocobranca = objjson.getJSONObject(i).getString("enderecocobranca")
            _cpfcliente = objjson.getJSONObject(i).getString("cpfcliente")
            _telefonescliente = objjson.getJSONObject(i).getString("telefonescliente")
            _celularcliente = objjson.getJSONObject(i).getString("celularcliente")
            _emailcliente = objjson.getJSONObject(i).getString("emailcliente")
            _clientepessoafisica = objjson.getJSONObject(i).getString("clientepessoafisica")
            _franquia = objjson.getJSONObject(i).getString("franquia")
            _identidadeiecliente = objjson.getJSONObject(i).getString("identidade_ie_cliente")
            _profissaocliente = objjson.getJSONObject(i).getString("profissaocliente")
            _descricaonomeplano = objjson.getJSONObject(i).getString("descricaonomeplano")

            _velocidade = objjson.getJSONObject(i).getString("velocidade")
            _garantiabanda = objjson.getJSONObject(i).getString("garantiabanda")
            _mensalidadevalor = objjson.getJSONObject(i).getString("mensalidadevalor")
            _formacobranca = objjson.getJSONObject(i).getString("formacobranca")
            _mesesvalidadecontrato = objjson.getJSONObject(i).getString("mesesvalidadecontrato")

            _testemunha1_nome = objjson.getJSONObject(i).getString("testemunha1_nome")
            _testemunha1_cpf = objjson.getJSONObject(i).getString("testemunha1_cpf")
            _testemunha1_assinatura = objjson.getJSONObject(i).getString("testemunha1_assinatura")
            _testemunha2_nome = objjson.getJSONObject(i).getString("testemunha2_nome")
            _testemunha2_cpf = objjson.getJSONObject(i).getString("testemunha2_cpf")
            _testemunha2_assinatura = objjson.getJSONObject(i).getString("testemunha2_assinatura")

            _ipcedido = objjson.getJSONObject(i).getString("ipcedido")
            _datacontrato = objjson.getJSONObject(i).getString("datacontrato")

            // The client and witness signatures start blank and diasaviso is fixed to "N"; none of
            // these are read from the reply.
            _assinaturaempresa = assinaturaempresa
            assinaturacliente = ""
            _assinaturatestemunha1 = ""
            _assinaturatestemunha2 = ""

            _diasaviso = "N"

            _nascimentocliente = objjson.getJSONObject(i).getString("nascimentocliente")
            _vencimento = objjson.getJSONObject(i).getString("vencimento")

            // All 34 arguments are positional Strings, so this order must match the
            // classetermoaditivo constructor exactly. Swapping two of them still compiles but puts
            // data in the wrong field.
            termos.add(
                classetermoaditivo(
                    _termoaditivonumero, _termoadesaonumero, _nomecliente, _enderecoinstalacao,
                    _enderecocobranca, _cpfcliente,_telefonescliente,_celularcliente,
                    _emailcliente, _clientepessoafisica, _franquia, _identidadeiecliente,
                    _profissaocliente, _descricaonomeplano, _velocidade, _garantiabanda,
                    _mensalidadevalor, _formacobranca,_mesesvalidadecontrato, _testemunha1_nome,
                    _testemunha1_cpf, _testemunha1_assinatura, _testemunha2_nome, _testemunha2_cpf,
                    _testemunha2_assinatura, _ipcedido,_datacontrato,_assinaturaempresa,
                    assinaturacliente,_assinaturatestemunha1, _assinaturatestemunha2, _diasaviso,
                    _nascimentocliente, _vencimento
                    )
            )

        }
        // The adapter also receives the credentials and idcliente along with the list of terms.
        val adapter: Adater_TermosAditivos? = Adater_TermosAditivos(termos,username,password,idcliente)
        findViewById<RecyclerView>(R.id.RecicleViewTermoAditivo)?.layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.RecicleViewTermoAditivo)?.adapter = adapter
        // Runs right after the adapter is attached, so it acts on the list built above.
        adapter!!.notifyDataSetChanged()

    }
}
