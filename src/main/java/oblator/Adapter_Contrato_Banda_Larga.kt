/*
 * Shows each broadband contract record as a filled-in form row in a RecyclerView, with Base64
 * signature images, a nested list of loaned equipment, and actions to capture the row as an image
 * and send it. onCreateViewHolder inflates the row layout and the ViewHolder looks up every child
 * view once. onBindViewHolder then fills those views from items[position], the shared
 * dados_contratoprogramacao record and the shared equipment list. Tapping a row stores its capture
 * in relatoriobase64local and relatorioposicao. The row's send button only posts when both fields
 * belong to that same row, so the user must tap a row before sending it.
 */
package oblator

import VeldeTia.veldetia

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dradevio.gigaflexinternet.R

import org.json.JSONObject

/**
 * items supplies one row per contract. arraydadosequipamentoscotrato and dados_contratoprogramacao
 * are the same for every row. username and password are not shown on screen; they are only copied
 * into the JSON sent by the send button.
 */
class Adapter_Contrato_Banda_Larga (

    private  var items : ArrayList<classecontrato>,
    private var contextorotinachamadora : Context,
    private var arraydadosequipamentoscotrato: ArrayList<classecontratoequipamentoscomodato>,
    private var dados_contratoprogramacao:classecontratoprogramacao,
    private var username:String,
    private var password:String
) : RecyclerView.Adapter<Adapter_Contrato_Banda_Larga.ViewHolder>() {



    /**
     * Holds the Base64 text of the last row capture, without the data URI prefix added at send
     * time. There is only one slot for the whole adapter, so capturing another row replaces it.
     */
    var relatoriobase64local:String = ""
    // linha da qual relatoriobase64local foi salvo
    var relatorioposicao:Int = -1

    /**
     * Fills every view of the row from scratch because holders are reused between positions. Each
     * signature branch sets the background to null when there is no data, so an image left from an
     * earlier contract does not stay on screen. The click listeners capture this call's position
     * and ListaDados.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Reads by index, so position must be below items.size. getItemCount returns that size,
        // which keeps RecyclerView within the valid range.
        val ListaDados = items[position]
        holder.txtipcedido.text = ListaDados.ipcedido
        holder.txttermoadesaonumero.text = ListaDados.termoadesaonumero
        holder.txtnomecliente.text = ListaDados.nomecliente
        holder.txtenderecocliente.text = ListaDados.enderecocliente
        holder.txtbairrocliente.text = ListaDados.bairrocliente
        holder.txtcidadeendcli.text = ListaDados.cidadeendcli
        holder.txtcomplementoendcli.text = ListaDados.complementoendcli
        holder.txtcpfcliente.text = ListaDados.cpfcliente
        holder.txtidentidade_ie_cliente.text = ListaDados.identidade_ie_cliente
        holder.txtnascimentocliente.text = ListaDados.nascimentocliente
        holder.txttelefonescliente.text = ListaDados.telefonescliente
        holder.txtcelularcliente.text = ListaDados.celularcliente
        holder.txtdescricaonomeplano.text = ListaDados.descricaonomeplano
        holder.txtinstalacaoqtdparcelas.text = ListaDados.instalacaoqtdparcelas
        holder.txtvalordaparcela.text = ListaDados.valordaparcela
        holder.txtmensalidadevalor.text = ListaDados.mensalidadevalor
        holder.txtvencimento.text = ListaDados.vencimento
        holder.txtformacobranca.text = ListaDados.formacobranca
        holder.txtusername.text = ListaDados.usernameacessocliente
        holder.txtpassword.text = ListaDados.passwordacessocliente
        holder.txtometestemunha1.text = ListaDados.testemunha1_nome
        holder.txtcpftestemunha1.text = ListaDados.testemunha1_cpf
        holder.txtometestemunha2.text = ListaDados.testemunha2_nome
        holder.txtcpftestemunha2.text = ListaDados.testemunha2_cpf
        holder.txtgarantiabanda.text = ListaDados.garantiadebanda
        holder.txtvalorinstalacao.text = ListaDados.valorinstalacao
        holder.txtfranquia.text = ListaDados.franquia
       // Builds the billing-delivery address by joining street, number, complement, district, city
       // and state with single spaces. A blank part still adds its space, so an empty complement
       // gives two spaces in a row.
       holder.txtendentregadoccobranca.text =   ListaDados.enderecocliente+" "+ListaDados.numeroendcliente+" "+ListaDados.complementoendcli+" "+ListaDados.bairrocliente+" "+ListaDados.cidadeendcli+" "+ListaDados.ufendcli



        //-----Descompacta Assinatura Testemunha 1------###############
        if (ListaDados.testemunha1_assinatura.isNullOrEmpty())
            holder.imgAssinaturatestemunha1.background = null // Imagem Nula
        else {
            try {
                // Decodes with NO_WRAP. Text that is not valid Base64 throws
                // IllegalArgumentException, which the catch below turns into a toast, and the
                // background then keeps whatever it had before.
                val decodedString: ByteArray = Base64.decode(ListaDados.testemunha1_assinatura, Base64.NO_WRAP)
                // decodeByteArray returns null for bytes that are not an image. Because
                // decodedByte is declared as a non-null Bitmap, Kotlin throws NullPointerException
                // right here, so that case also ends in the catch toast.
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                // The signature is set as the view's background, not its image source, so it is
                // stretched to the ImageView's bounds. The BitmapDrawable uses the caller
                // context's resources for density scaling.
                holder.imgAssinaturatestemunha1.setBackground(BitmapDrawable(contextorotinachamadora.resources, decodedByte))
            } catch (erro: Exception) {
                veldetia.meutoast(contextorotinachamadora, erro.toString())
            }
        }

        //-----Descompacta Assinatura Testemunha 2------##############
        if (ListaDados.testemunha2_assinatura.isNullOrEmpty())
            holder.imgAssinaturatestemunha2.background = null // Imagem Nula
        else {
            try {
                val decodedString: ByteArray = Base64.decode(ListaDados.testemunha2_assinatura, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                holder.imgAssinaturatestemunha2.setBackground(BitmapDrawable(contextorotinachamadora.resources, decodedByte))
            } catch (erro: Exception) {
                veldetia.meutoast(contextorotinachamadora, erro.toString())
            }
        }




        //-----Descompacta Assinatura EMPRESA------#############
        if (dados_contratoprogramacao.assinaturaempresa.isNullOrEmpty())
            holder.ImgAssinaturaEmpresa.background = null // Imagem Nula
        else {
            try {
                // The company signature comes from dados_contratoprogramacao rather than from the
                // row's record, so every row decodes and shows the same image.
                val decodedString: ByteArray = Base64.decode(dados_contratoprogramacao.assinaturaempresa, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                holder.ImgAssinaturaEmpresa.setBackground(BitmapDrawable(contextorotinachamadora.resources, decodedByte))
            } catch (erro: Exception) {
                veldetia.meutoast(contextorotinachamadora, erro.toString())
            }
        }


        //-----Descompacta Assinatura CLIENTE------#################
        if (ListaDados.assinaturacliente.isNullOrEmpty())
            holder.ImgAssinaturaCliente.background = null // Imagem Nula
        else {
            try {
                val decodedString: ByteArray = Base64.decode(ListaDados.assinaturacliente, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                holder.ImgAssinaturaCliente.setBackground(BitmapDrawable(contextorotinachamadora.resources, decodedByte))
            } catch (erro: Exception) {
                veldetia.meutoast(contextorotinachamadora, erro.toString())
            }
        }


        // Puts a fixed place prefix before the contract date on the signature line; the date text
        // is used exactly as stored.
        holder.txtdataassinaturas.text = "Magé/RJ, "+ListaDados.datacontrato

        holder.txtvelocidade.text= ListaDados.velocidade

        holder.txtnomeclienteassinatura.text= ListaDados.nomecliente
        holder.txtcpfclienteassinatura.text= ListaDados.cpfcliente


        //Recycler view Equipamentos Em Comodato
        if (arraydadosequipamentoscotrato.size == 0){
            // An empty equipment list only changes the marker text. The nested RecyclerView's
            // layout manager and adapter are left untouched in this branch.
            holder.txttextoequipamentosemcomodato.text =  "EQUIPAMENTOS EM COMODATO: SIM ( )    NAO (X)"
        }
        else{
            // When the list has one or more items, the SIM box is marked and a new
            // Adapter_EquipamentosEmComodato is built over the shared list on every bind.
            holder.txttextoequipamentosemcomodato.text =  "EQUIPAMENTOS EM COMODATO: SIM (X)    NAO ( )"
            //Recycler View ADAPTADOR
            val adapter = Adapter_EquipamentosEmComodato(arraydadosequipamentoscotrato)
            // The nested list gets a LinearLayoutManager built from the application context, not
            // the activity context. It is replaced with a new one on each bind.
            holder.RecicleViewEquipamentosComodato.layoutManager = LinearLayoutManager(contextorotinachamadora.getApplicationContext())
            holder.RecicleViewEquipamentosComodato.adapter  = adapter
            // Runs right after the adapter is attached. The adapter is new, so RecyclerView has
            // not yet laid out any of its rows when this is called.
            adapter.notifyDataSetChanged()
        }

        //evento ENVIAR CONTRATO BASE64 PARA EMPRESA ###################################################
        holder.BtnEnviarEmpresa.setOnClickListener { it ->



            if (relatoriobase64local.isEmpty() || relatorioposicao != position){
                // Refuses to send when nothing has been captured yet, or when the stored capture
                // belongs to another row. For example, after tapping row 2, pressing send on row 0
                // shows this alert instead of sending row 2's image.
                veldetia.meualert(it.context,"Envio Termo Adesaõ Base 64 a Empresa","Clique na Tela e Salve antes de Enviaar","ok")
            }else{


                // Adds a PNG data URI prefix to the stored Base64 text, so the server receives a
                // complete data:image/png;base64 value.
                val relatoriobase64localcompleto = "data:image/png;base64,"+relatoriobase64local


                // The JSON holds the constructor's credentials, the prefixed image and this row's
                // termoadesaonumero. That number ties the image to its contract.
                var Json_To_Server = JSONObject()
                Json_To_Server.put("password", password)
                Json_To_Server.put("username", username)
                Json_To_Server.put("termoadesaobase64", relatoriobase64localcompleto)
                Json_To_Server.put("termoadesaonumero", ListaDados.termoadesaonumero)
                // The object is turned into one JSON string, and that string is what
                // veldetia.enviarhttp receives.
                val dadosjson = Json_To_Server.toString()


                //#### ENVIA PARA O SERVIDOR
                veldetia.enviarhttp(it.context,"https://203.0.113.10/provedor/android/Operacional_recebertermoadesaoclientebase64.php",dadosjson)

            }

        }

        //evento de salvaR COMO IMAGEM ########################################################
        holder.itemView.setOnClickListener { it ->

            if(items[position].assinaturacliente.isNullOrEmpty()){

                // Capturing is blocked until the client's signature is present. The check reads
                // items[position] directly rather than the ListaDados value captured at bind time.
                veldetia.meualert(it.context,"Operação não Permitida","Contrato Permanência Ainda Não Assinado Pelo Cliente.","OK")

            } else{


                // The send button is hidden while View_To_BitmapBase64 runs on the whole row view.
                // It is made visible again straight after, so the capture sees the row with the
                // button invisible.
                holder.BtnEnviarEmpresa.visibility = View.INVISIBLE

                // it is the tapped itemView, so the capture covers the full contract row. The
                // result replaces any earlier capture from any row.
                relatoriobase64local = veldetia.View_To_BitmapBase64(it.context,it)
                // Saving position next to the image is what lets the send button check that the
                // stored capture is its own row's contract.
                relatorioposicao = position

                // The button is shown again at once. A failure inside View_To_BitmapBase64 would
                // leave it hidden.
                holder.BtnEnviarEmpresa.visibility = View.VISIBLE


                veldetia.meualert(it.context,"Salvar Contrato como Imagem","Operação Realizada Com Sucesso.","OK")


            }

        }


    }


    /**
     * Inflates with attachToRoot false, as RecyclerView requires, because RecyclerView adds the
     * row view to the parent itself.
     */
    override fun onCreateViewHolder(view:ViewGroup, viewType:Int):ViewHolder {
        val layoutInflater = LayoutInflater.from(view.context)
        val cellForRow = layoutInflater.inflate(R.layout.user_list_row_contratobandalarga, view, false)
        return ViewHolder(cellForRow)
    }

    /**
     * Gives the row count that RecyclerView uses for positions 0 up to items.size minus 1. An
     * empty list shows no rows and binds nothing.
     */
    override fun getItemCount():Int {
        return items.size
    }


    /**
     * Keeps direct references to every view of a row, so each bind does no findViewById lookups.
     * The lateinit fields are all set in init before any bind reads them.
     */
    class ViewHolder(cellRow:View): RecyclerView.ViewHolder(cellRow) {
        lateinit var txttermoadesaonumero: TextView
        lateinit var txtnomecliente: TextView
        lateinit var txtenderecocliente: TextView
        lateinit var txtbairrocliente: TextView
        lateinit var txtcidadeendcli: TextView
        lateinit var txtcomplementoendcli: TextView
        lateinit var txtcpfcliente: TextView
        lateinit var txtidentidade_ie_cliente: TextView
        lateinit var txtnascimentocliente: TextView
        lateinit var txttelefonescliente: TextView
        lateinit var txtcelularcliente: TextView
        lateinit var txtdescricaonomeplano: TextView
        lateinit var txtinstalacaoqtdparcelas: TextView
        lateinit var txtvalordaparcela: TextView
        lateinit var txtmensalidadevalor: TextView
        lateinit var txtvencimento: TextView
        lateinit var txtformacobranca: TextView
        lateinit var txtusername: TextView
        lateinit var txtpassword: TextView
        lateinit var txtometestemunha1: TextView
        lateinit var txtcpftestemunha1: TextView
        lateinit var txtometestemunha2: TextView
        lateinit var txtcpftestemunha2: TextView
        lateinit var txtgarantiabanda: TextView
        lateinit var txtvalorinstalacao: TextView
        lateinit var imgAssinaturatestemunha1: ImageView
        lateinit var imgAssinaturatestemunha2: ImageView
        lateinit var ImgAssinaturaEmpresa: ImageView
        lateinit var txtdataassinaturas: TextView
        lateinit var txtvelocidade: TextView
        lateinit var ImgAssinaturaCliente: ImageView
        lateinit var txtnomeclienteassinatura: TextView
        lateinit var txtcpfclienteassinatura: TextView
        lateinit var txttextoequipamentosemcomodato: TextView
        lateinit var RecicleViewEquipamentosComodato: RecyclerView
        lateinit var txtfranquia: TextView
        lateinit var txtendentregadoccobranca: TextView
        lateinit var txtipcedido: TextView
        lateinit var BtnEnviarEmpresa: ImageView



        /**
         * Each lookup expects the id to exist in user_list_row_contratobandalarga. A missing id
         * makes findViewById return null, and storing that in a non-null lateinit field throws
         * when the holder is created.
         */
        init {
            txttermoadesaonumero = cellRow.findViewById(R.id.txttermoadesaonumero)
            txtnomecliente = cellRow.findViewById(R.id.txtnomecliente)
            txtenderecocliente = cellRow.findViewById(R.id.txtenderecocliente)
            txtbairrocliente = cellRow.findViewById(R.id.txtbairrocliente)
            txtcidadeendcli = cellRow.findViewById(R.id.txtcidadeendcli)
            txtcomplementoendcli = cellRow.findViewById(R.id.txtcomplementoendcli)
            txtcpfcliente = cellRow.findViewById(R.id.txtcpfcliente)
            txtidentidade_ie_cliente = cellRow.findViewById(R.id.txtidentidade_ie_cliente)
            txtnascimentocliente = cellRow.findViewById(R.id.txtnascimentocliente)
            txttelefonescliente = cellRow.findViewById(R.id.txttelefonescliente)
            txtcelularcliente = cellRow.findViewById(R.id.txtcelularcliente)
            txtdescricaonomeplano = cellRow.findViewById(R.id.txtdescricaonomeplano)
            txtinstalacaoqtdparcelas = cellRow.findViewById(R.id.txtinstalacaoqtdparcelas)
            txtvalordaparcela = cellRow.findViewById(R.id.txtvalordaparcela)
            txtmensalidadevalor = cellRow.findViewById(R.id.txtmensalidadevalor)
            txtvencimento = cellRow.findViewById(R.id.txtvencimento)
            txtformacobranca = cellRow.findViewById(R.id.txtformacobranca)
            txtusername = cellRow.findViewById(R.id.txtusername)
            txtpassword = cellRow.findViewById(R.id.txtpassword)
            txtgarantiabanda = cellRow.findViewById(R.id.txtgarantiabanda)
            txtometestemunha1 = cellRow.findViewById(R.id.txtometestemunha1)
            txtcpftestemunha1 = cellRow.findViewById(R.id.txtcpftestemunha1)
            txtometestemunha2 = cellRow.findViewById(R.id.txtometestemunha2)
            txtcpftestemunha2 = cellRow.findViewById(R.id.txtcpftestemunha2)
            txtvalorinstalacao = cellRow.findViewById(R.id.txtvalorinstalacao)
            imgAssinaturatestemunha1 = cellRow.findViewById(R.id.imgAssinaturatestemunha1)
            imgAssinaturatestemunha2 = cellRow.findViewById(R.id.imgAssinaturatestemunha2)
            ImgAssinaturaEmpresa = cellRow.findViewById(R.id.ImgAssinaturaEmpresa)
            txtdataassinaturas = cellRow.findViewById(R.id.txtdataassinaturas)
            txtvelocidade = cellRow.findViewById(R.id.txtvelocidade)
            ImgAssinaturaCliente = cellRow.findViewById(R.id.ImgAssinaturaCliente)
            txtnomeclienteassinatura = cellRow.findViewById(R.id.txtnomeclienteassinatura)
            txtcpfclienteassinatura = cellRow.findViewById(R.id.txtcpfclienteassinatura)
            txttextoequipamentosemcomodato = cellRow.findViewById(R.id.txttextoequipamentosemcomodato)
            RecicleViewEquipamentosComodato = cellRow.findViewById(R.id.RecicleViewEquipamentosComodato)
            txtfranquia = cellRow.findViewById(R.id.txtfranquia)
            txtendentregadoccobranca = cellRow.findViewById(R.id.txtendentregadoccobranca)
            txtipcedido = cellRow.findViewById(R.id.txtipcedido)
            BtnEnviarEmpresa = cellRow.findViewById(R.id.BtnEnviarEmpresa)

        }
    }


}
