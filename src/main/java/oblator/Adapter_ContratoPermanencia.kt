/*
 * Shows each contract as one row. Binding decodes Base64 signature images for the client, both
 * witnesses and the company, fills in names, CPFs, the date and an intro paragraph, and nests a
 * list of other advantages. Tapping a signed row converts that row's view to a Base64 string, kept
 * in relatoriobase64local with relatorioposicao. The row's send button posts that string only when
 * both are set and the position matches. All rows share the one saved string, so a save on one row
 * replaces any earlier one, while credentials, the company signature and the advantages list come
 * from the constructor and are the same for every row.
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

class Adapter_ContratoPermanencia (private val items : ArrayList<classecontrato>, ContextoRotinaChamadoora: Context, private val arrayoutrasvantagems :ArrayList<classecontratooutrasvantagens> ,private val username : String ,private val password : String ,private val dados_contratoprogramacao : classecontratoprogramacao) : RecyclerView.Adapter<Adapter_ContratoPermanencia.ViewHolder>() {

   /**
    * Context given by the caller. Binding uses it for resources when building signature drawables,
    * for toasts when decoding fails, and to reach the application context for the nested list's
    * layout manager.
    */
   var contexto: Context = ContextoRotinaChamadoora

   /**
    * Last saved row capture as Base64, without a data URI prefix. Empty means nothing has been
    * saved yet, which blocks sending.
    */
   var relatoriobase64local: String = ""
   // linha da qual relatoriobase64local foi salvo
   var relatorioposicao: Int = -1



    /**
     * Looks up every child view once when the row is inflated, so binding only assigns values to
     * the stored references.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        lateinit var ImgPeloPresenteInstrumento: TextView
        lateinit var RecicleOutrasVantagens : RecyclerView

        lateinit var ImgAssinaturaEmpresa : ImageView

        lateinit var txtometestemunha1:TextView
        lateinit var txtcpftestemunha1:TextView

        lateinit var txtometestemunha2:TextView
        lateinit var txtcpftestemunha2:TextView

        lateinit var imgAssinaturatestemunha1: ImageView
        lateinit var imgAssinaturatestemunha2: ImageView

        lateinit var ImgAssinaturaCliente: ImageView

        lateinit var txtdataassinaturas:TextView

        lateinit var txtnomeclienteassinatura: TextView
        lateinit var txtcpfclienteassinatura: TextView
        lateinit var BtnEnviarFidelidadeEmpresa: ImageView

        init {
            ImgPeloPresenteInstrumento = row.findViewById(R.id.ImgPeloPresenteInstrumento)
            RecicleOutrasVantagens = row.findViewById(R.id.RecicleOutrasVantagens)

            ImgAssinaturaEmpresa = row.findViewById(R.id.ImgAssinaturaEmpresa)

            txtometestemunha1 = row.findViewById(R.id.txtometestemunha1)
            txtcpftestemunha1 = row.findViewById(R.id.txtcpftestemunha1)

            txtometestemunha2 = row.findViewById(R.id.txtometestemunha2)
            txtcpftestemunha2 = row.findViewById(R.id.txtcpftestemunha2)

            imgAssinaturatestemunha1 = row.findViewById(R.id.imgAssinaturatestemunha1)
            imgAssinaturatestemunha2 = row.findViewById(R.id.imgAssinaturatestemunha2)

            ImgAssinaturaCliente = row.findViewById(R.id.ImgAssinaturaCliente)

            txtdataassinaturas = row.findViewById(R.id.txtdataassinaturas)

            txtnomeclienteassinatura = row.findViewById(R.id.txtnomeclienteassinatura)
            txtcpfclienteassinatura = row.findViewById(R.id.txtcpfclienteassinatura)
            BtnEnviarFidelidadeEmpresa = row.findViewById(R.id.BtnEnviarFidelidadeEmpresa)
        }

    }

    /**
     * Inflates the row layout without attaching it, since RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Adapter_ContratoPermanencia.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.user_list_row_contratofidelidade, parent, false)

        return Adapter_ContratoPermanencia.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        //ENVIAR DADOS DIRETAMENTE A EMPRESA
        holder.BtnEnviarFidelidadeEmpresa.setOnClickListener {
            // Sending needs a save from this same row. For example, after saving row 2, tapping
            // send on row 3 finds relatorioposicao 2 != 3 and shows the alert instead of posting.
            if(relatoriobase64local.isNullOrEmpty() || relatorioposicao != position){
                veldetia.meualert(it.context,"Envio Contrato Permanência Base 64 a Empresa","Clique na Tela e Salve antes de Enviaar","ok")
            }
            else{
                // Prefixing turns the bare string into a data URI, so "abc" becomes
                // "data:image/png;base64,abc".
                val base64final="data:image/png;base64," + relatoriobase64local

                // The payload carries the constructor credentials, the data URI and this row's
                // termoadesaonumero as one JSON text.
                val dados = JSONObject()

                dados.put("password",password)
                dados.put("username",username)
                dados.put("contratopermanenciabase64",base64final)
                dados.put("termoadesaonumero",item.termoadesaonumero)

                val mensagem = dados.toString()

                veldetia.enviarhttp(it.context, "https://203.0.113.10/redevale/android/Opercional_recebercontratopermanenciabase64.php", mensagem)
            }

        }


        holder.itemView.setOnClickListener {
            val contexto=it.context
            val assinaturacliente=items[position].assinaturacliente
            // Rows without a client signature cannot be saved, so relatoriobase64local and
            // relatorioposicao stay unchanged.
            if(assinaturacliente.isNullOrEmpty()){
                veldetia.meualert(contexto,"Operação não Permitida","Contrato Permanência Ainda Não Assinado Pelo Cliente.","OK")
            }
            else{
                // The send button is hidden while the row view is passed to View_To_BitmapBase64,
                // and shown again after the alert call.
                holder.BtnEnviarFidelidadeEmpresa.visibility =View.INVISIBLE
                relatoriobase64local= veldetia.View_To_BitmapBase64(contexto,it)
                // Recording the position ties the saved string to this row for the check in the
                // send listener.
                relatorioposicao = position
                veldetia.meualert(contexto,"Salvar Permanência como Imagem","Operação Realizada Com Sucesso.","OK")
                holder.BtnEnviarFidelidadeEmpresa.visibility =View.VISIBLE
            }

        }

        val termoadesaonumero=item.termoadesaonumero
        val assinaturacliente=item.assinaturacliente

        // Clearing the background matters because holders are reused. Without it, a row with no
        // signature would keep the previous row's image.
        if(assinaturacliente.isNullOrEmpty()){
            holder.ImgAssinaturaCliente.background = null
        }
        else{
            try {
                // Base64.decode throws on malformed input, and BitmapFactory.decodeByteArray
                // returns null for bytes it cannot decode, which fails the non-null Bitmap
                // assignment. Both cases end in the catch, which toasts the error and leaves the
                // old background in place.
                val decodedString: ByteArray = Base64.decode(assinaturacliente, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                val assinatura = BitmapDrawable(contexto.resources, decodedByte)
                holder.ImgAssinaturaCliente.background = assinatura
            }
            catch (e: Exception) {
                veldetia.meutoast(contexto, e.toString())
            }
        }

        // The company signature comes from dados_contratoprogramacao, so every row shows the same
        // image, decoded again on each bind.
        val assinaturaempresa=dados_contratoprogramacao.assinaturaempresa
        if(assinaturaempresa.isNullOrEmpty()){
            holder.ImgAssinaturaEmpresa.background = null
        }
        else{
            try {
                val decodedString: ByteArray = Base64.decode(assinaturaempresa, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                val assinatura = BitmapDrawable(contexto.resources, decodedByte)
                holder.ImgAssinaturaEmpresa.background = assinatura
            }
            catch (e: Exception) {
                veldetia.meutoast(contexto, e.toString())
            }
        }

        holder.txtometestemunha1.text=item.testemunha1_nome
        holder.txtometestemunha2.text=item.testemunha2_nome

        holder.txtcpftestemunha1.text=item.testemunha1_cpf
        holder.txtcpftestemunha2.text=item.testemunha2_cpf

        // The date line is a fixed place prefix followed by datacontrato as stored, with no
        // formatting.
        holder.txtdataassinaturas.text="Magé -RJ, "+item.datacontrato

        val datacontrato=item.datacontrato
        val nomecliente=item.nomecliente

        holder.txtnomeclienteassinatura.text= item.nomecliente
        holder.txtcpfclienteassinatura.text= item.cpfcliente
        // Despite its name this view is a TextView. The paragraph is assembled from the client
        // name, termoadesaonumero and datacontrato, each inserted verbatim.
        holder.ImgPeloPresenteInstrumento.text="Pelo presente instrumento, de um lado a doravante "+"REDEVALE CONEXÕES DIGITAIS LTDA"+
                " denominada PRESTADORA, qualificada no Contrato de Prestação de Serviço de Comunicação Multimídia"+
                " devidamente identificado na cláusula 1.1 do termo de adesão, e de outro lado, o ASSINANTE Sr.(a)"+
                nomecliente+" devidamente qualificado no termo de adesão no. "+termoadesaonumero+"  assinado em "+datacontrato+"."



        val testemunha1_assinatura=item.testemunha1_assinatura
        val testemunha2_assinatura=item.testemunha2_assinatura

       // Witness signatures follow the same clear-or-decode steps as the client signature. Each
       // has its own catch, so one bad image does not stop the other from being shown.
       if(testemunha1_assinatura.isNullOrEmpty()){
           holder.imgAssinaturatestemunha1.background = null
       }
       else{
           try {
               val decodedString: ByteArray = Base64.decode(testemunha1_assinatura, Base64.NO_WRAP)
               val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
               val assinatura = BitmapDrawable(contexto.resources, decodedByte)
               holder.imgAssinaturatestemunha1.background = assinatura
           }
           catch (e: Exception) {
               veldetia.meutoast(contexto, e.toString())
           }
       }

        if(testemunha2_assinatura.isNullOrEmpty()){
            holder.imgAssinaturatestemunha2.background = null
        }
        else{
            try {
                val decodedString: ByteArray = Base64.decode(testemunha2_assinatura, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                val assinatura = BitmapDrawable(contexto.resources, decodedByte)
                holder.imgAssinaturatestemunha2.background = assinatura
            }
            catch (e: Exception) {
                veldetia.meutoast(contexto, e.toString())
            }
        }

        // A new nested adapter is made on every bind over the same arrayoutrasvantagems list, so
        // each row lists identical advantages.
        val vantegens= Adapter_ContratoOutrasVantegens(arrayoutrasvantagems)
        holder.RecicleOutrasVantagens.layoutManager= LinearLayoutManager(contexto.applicationContext)
        holder.RecicleOutrasVantagens.adapter= vantegens
        vantegens.notifyDataSetChanged()


    }

    /**
     * Row count follows items, and an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return items.size
    }
}
