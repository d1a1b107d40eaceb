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

class Adapter_Contrato_Banda_Larga (

    private  var items : ArrayList<classecontrato>,
    private var contextorotinachamadora : Context,
    private var arraydadosequipamentoscotrato: ArrayList<classecontratoequipamentoscomodato>,
    private var dados_contratoprogramacao:classecontratoprogramacao,
    private var username:String,
    private var password:String
) : RecyclerView.Adapter<Adapter_Contrato_Banda_Larga.ViewHolder>() {



    var relatoriobase64local:String = ""
    // linha da qual relatoriobase64local foi salvo
    var relatorioposicao:Int = -1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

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
       holder.txtendentregadoccobranca.text =   ListaDados.enderecocliente+" "+ListaDados.numeroendcliente+" "+ListaDados.complementoendcli+" "+ListaDados.bairrocliente+" "+ListaDados.cidadeendcli+" "+ListaDados.ufendcli



        //-----Descompacta Assinatura Testemunha 1------###############
        if (ListaDados.testemunha1_assinatura.isNullOrEmpty())
            holder.imgAssinaturatestemunha1.background = null // Imagem Nula
        else {
            try {
                val decodedString: ByteArray = Base64.decode(ListaDados.testemunha1_assinatura, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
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


        holder.txtdataassinaturas.text = "Magé/RJ, "+ListaDados.datacontrato

        holder.txtvelocidade.text= ListaDados.velocidade

        holder.txtnomeclienteassinatura.text= ListaDados.nomecliente
        holder.txtcpfclienteassinatura.text= ListaDados.cpfcliente


        //Recycler view Equipamentos Em Comodato
        if (arraydadosequipamentoscotrato.size == 0){
            holder.txttextoequipamentosemcomodato.text =  "EQUIPAMENTOS EM COMODATO: SIM ( )    NAO (X)"
        }
        else{
            holder.txttextoequipamentosemcomodato.text =  "EQUIPAMENTOS EM COMODATO: SIM (X)    NAO ( )"
            //Recycler View ADAPTADOR
            val adapter = Adapter_EquipamentosEmComodato(arraydadosequipamentoscotrato)
            holder.RecicleViewEquipamentosComodato.layoutManager = LinearLayoutManager(contextorotinachamadora.getApplicationContext())
            holder.RecicleViewEquipamentosComodato.adapter  = adapter
            adapter.notifyDataSetChanged()
        }

        //evento ENVIAR CONTRATO BASE64 PARA EMPRESA ###################################################
        holder.BtnEnviarEmpresa.setOnClickListener { it ->



            if (relatoriobase64local.isEmpty() || relatorioposicao != position){
                veldetia.meualert(it.context,"Envio Termo Adesaõ Base 64 a Empresa","Clique na Tela e Salve antes de Enviaar","ok")
            }else{


                val relatoriobase64localcompleto = "data:image/png;base64,"+relatoriobase64local


                var Json_To_Server = JSONObject()
                Json_To_Server.put("password", password)
                Json_To_Server.put("username", username)
                Json_To_Server.put("termoadesaobase64", relatoriobase64localcompleto)
                Json_To_Server.put("termoadesaonumero", ListaDados.termoadesaonumero)
                val dadosjson = Json_To_Server.toString()


                //#### ENVIA PARA O SERVIDOR
                veldetia.enviarhttp(it.context,"https://203.0.113.10/provedor/android/Operacional_recebertermoadesaoclientebase64.php",dadosjson)

            }

        }

        //evento de salvaR COMO IMAGEM ########################################################
        holder.itemView.setOnClickListener { it ->

            if(items[position].assinaturacliente.isNullOrEmpty()){

                veldetia.meualert(it.context,"Operação não Permitida","Contrato Permanência Ainda Não Assinado Pelo Cliente.","OK")

            } else{


                holder.BtnEnviarEmpresa.visibility = View.INVISIBLE

                val relatoriobitmapbase64:String
                relatoriobitmapbase64 = veldetia.View_To_BitmapBase64(it.context,it)
                relatoriobase64local = relatoriobitmapbase64
                relatorioposicao = position

                holder.BtnEnviarEmpresa.visibility = View.VISIBLE


                veldetia.meualert(it.context,"Salvar Contrato como Imagem","Operação Realizada Com Sucesso.","OK")


            }

        }


    }


    override fun onCreateViewHolder(view:ViewGroup, viewType:Int):ViewHolder {
        val layoutInflater = LayoutInflater.from(view.context)
        val cellForRow = layoutInflater.inflate(R.layout.user_list_row_contratobandalarga, view, false)
        return ViewHolder(cellForRow)
    }

    override fun getItemCount():Int {
        return items.size
    }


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



        init {
            txttermoadesaonumero = cellRow.findViewById<View>(R.id.txttermoadesaonumero) as TextView
            txtnomecliente = cellRow.findViewById<View>(R.id.txtnomecliente) as TextView
            txtenderecocliente = cellRow.findViewById<View>(R.id.txtenderecocliente) as TextView
            txtbairrocliente = cellRow.findViewById<View>(R.id.txtbairrocliente) as TextView
            txtcidadeendcli = cellRow.findViewById<View>(R.id.txtcidadeendcli) as TextView
            txtcomplementoendcli = cellRow.findViewById<View>(R.id.txtcomplementoendcli) as TextView
            txtcpfcliente = cellRow.findViewById<View>(R.id.txtcpfcliente) as TextView
            txtidentidade_ie_cliente = cellRow.findViewById<View>(R.id.txtidentidade_ie_cliente) as TextView
            txtnascimentocliente = cellRow.findViewById<View>(R.id.txtnascimentocliente) as TextView
            txttelefonescliente = cellRow.findViewById<View>(R.id.txttelefonescliente) as TextView
            txtcelularcliente = cellRow.findViewById<View>(R.id.txtcelularcliente) as TextView
            txtdescricaonomeplano = cellRow.findViewById<View>(R.id.txtdescricaonomeplano) as TextView
            txtinstalacaoqtdparcelas = cellRow.findViewById<View>(R.id.txtinstalacaoqtdparcelas) as TextView
            txtvalordaparcela = cellRow.findViewById<View>(R.id.txtvalordaparcela) as TextView
            txtmensalidadevalor = cellRow.findViewById<View>(R.id.txtmensalidadevalor) as TextView
            txtvencimento = cellRow.findViewById<View>(R.id.txtvencimento) as TextView
            txtformacobranca = cellRow.findViewById<View>(R.id.txtformacobranca) as TextView
            txtusername = cellRow.findViewById<View>(R.id.txtusername) as TextView
            txtpassword = cellRow.findViewById<View>(R.id.txtpassword) as TextView
            txtgarantiabanda = cellRow.findViewById<View>(R.id.txtgarantiabanda) as TextView
            txtometestemunha1 = cellRow.findViewById<View>(R.id.txtometestemunha1) as TextView
            txtcpftestemunha1 = cellRow.findViewById<View>(R.id.txtcpftestemunha1) as TextView
            txtometestemunha2 = cellRow.findViewById<View>(R.id.txtometestemunha2) as TextView
            txtcpftestemunha2 = cellRow.findViewById<View>(R.id.txtcpftestemunha2) as TextView
            txtvalorinstalacao = cellRow.findViewById<View>(R.id.txtvalorinstalacao) as TextView
            imgAssinaturatestemunha1 = cellRow.findViewById<View>(R.id.imgAssinaturatestemunha1) as ImageView
            imgAssinaturatestemunha2 = cellRow.findViewById<View>(R.id.imgAssinaturatestemunha2) as ImageView
            ImgAssinaturaEmpresa = cellRow.findViewById<View>(R.id.ImgAssinaturaEmpresa) as ImageView
            txtdataassinaturas = cellRow.findViewById<View>(R.id.txtdataassinaturas) as TextView
            txtvelocidade = cellRow.findViewById<View>(R.id.txtvelocidade) as TextView
            ImgAssinaturaCliente = cellRow.findViewById<View>(R.id.ImgAssinaturaCliente) as ImageView
            txtnomeclienteassinatura = cellRow.findViewById<View>(R.id.txtnomeclienteassinatura) as TextView
            txtcpfclienteassinatura = cellRow.findViewById<View>(R.id.txtcpfclienteassinatura) as TextView
            txttextoequipamentosemcomodato = cellRow.findViewById<View>(R.id.txttextoequipamentosemcomodato) as TextView
            RecicleViewEquipamentosComodato = cellRow.findViewById<View>(R.id.RecicleViewEquipamentosComodato) as RecyclerView
            txtfranquia = cellRow.findViewById<View>(R.id.txtfranquia) as TextView
            txtendentregadoccobranca = cellRow.findViewById<View>(R.id.txtendentregadoccobranca) as TextView
            txtipcedido = cellRow.findViewById<View>(R.id.txtipcedido) as TextView
            BtnEnviarEmpresa = cellRow.findViewById<View>(R.id.BtnEnviarEmpresa) as ImageView

        }
    }


}
