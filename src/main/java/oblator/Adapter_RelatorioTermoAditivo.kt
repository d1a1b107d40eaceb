/*
 * Shows each classetermoaditivo in items as one RecyclerView row and lets the user capture a
 * signed row as an image and send it. onCreateViewHolder inflates the row layout, ViewHolder looks
 * up its views once, and onBindViewHolder fills the texts and decodes four Base64 signatures into
 * view backgrounds. Tapping a row that has assinaturacliente captures the whole row as Base64
 * through veldetia.View_To_BitmapBase64 and stores it with the row position in termoaditivobase64
 * and termoaditivoposicao. These two fields are shared by all rows. The row's send button posts
 * that capture as JSON through veldetia.enviarhttp, so a tap on a row must come before a send from
 * that same row.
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

import androidx.recyclerview.widget.RecyclerView

import dradevio.gigaflexinternet.R

import org.json.JSONObject

/**
 * items is read by position both at bind time and inside the row's click listener. username and
 * password are used only as keys in the JSON that gets sent. contextorotinachamadora supplies the
 * resources for the signature drawables and the context for the error toasts.
 */
class Adapter_RelatorioTermoAditivo(private val items: ArrayList<classetermoaditivo>, private val contextorotinachamadora: Context, private val username: String, private val password: String) : RecyclerView.Adapter<Adapter_RelatorioTermoAditivo.ViewHolder>()
{
    /**
     * Holds the latest row capture as Base64 text without a data URL header. It stays empty until
     * a signed row is tapped. There is one value per adapter, so a tap on any signed row replaces
     * the previous capture.
     */
    var termoaditivobase64 = ""
    // linha da qual termoaditivobase64 foi salvo
    var termoaditivoposicao = -1

    /**
     * Every text and every signature background is set on each bind, because holders are recycled
     * between rows. A field left unset here would keep showing the data of the row that last used
     * the holder.
     */
    override fun onBindViewHolder(holder: Adapter_RelatorioTermoAditivo.ViewHolder, position: Int) {
        val ItemsViewModel = items[position]
        holder.txttermoadesaonumero.setText(ItemsViewModel.termoadesaonumero)
        holder.txttermoaditivonumero.setText(ItemsViewModel.termoaditivonumero)
        holder.txtnomecliente.setText(ItemsViewModel.nomecliente)
        holder.txtenderecocobranca.setText(ItemsViewModel.enderecocobranca)
        holder.txtenderecoinstalacao.setText(ItemsViewModel.enderecoinstalacao)
        holder.txtcpfcliente.setText(ItemsViewModel.cpfcliente)
        holder.txtidentidade_ie_cliente.setText(ItemsViewModel.identidade_ie_cliente)
        holder.txtnascimentocliente.setText(ItemsViewModel.nascimentocliente)
        holder.txttelefonescliente.setText(ItemsViewModel.telefonescliente)
        holder.txtcelularcliente.setText(ItemsViewModel.celularcliente)
        holder.txtdescricaonomeplano.setText(ItemsViewModel.descricaonomeplano)
        holder.txtmensalidadevalor.setText(ItemsViewModel.mensalidadevalor)
        holder.txtvencimento.setText(ItemsViewModel.vencimento)
        holder.txtformacobranca.setText(ItemsViewModel.formacobranca)
        holder.txtometestemunha1.setText(ItemsViewModel.testemunha1_nome)
        holder.txtcpftestemunha1.setText(ItemsViewModel.testemunha1_cpf)
        holder.txtometestemunha2.setText(ItemsViewModel.testemunha2_nome)
        holder.txtcpftestemunha2.setText(ItemsViewModel.testemunha2_cpf)
        holder.txtgarantiabanda.setText(ItemsViewModel.garantiabanda)
        holder.txtfranquia.setText(ItemsViewModel.franquia)
        holder.txtipcedido.setText(ItemsViewModel.ipcedido)

        // Puxa a assinatura da Testemunha 1 da Base64 para png ou BackgroundDrawable
        if (ItemsViewModel.testemunha1_assinatura.isNullOrEmpty())
        {
            // The background is cleared when there is no signature, so a recycled holder does not
            // keep another row's signature image.
            holder.imgAssinaturatestemunha1.background = null
        }
        else
        {
            try
            {
                // NO_WRAP decoding. Base64.decode throws IllegalArgumentException on text it
                // cannot decode, and the catch below reports it.
                val decodedString: ByteArray = Base64.decode(ItemsViewModel.testemunha1_assinatura, Base64.NO_WRAP)
                // If the bytes are not an image, decodeByteArray returns null. Assigning that null
                // to the non-null Bitmap type throws, and the same catch handles it.
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                val assinatura = BitmapDrawable(contextorotinachamadora.resources, decodedByte)
                holder.imgAssinaturatestemunha1.background = assinatura
            }
            catch (e: Exception)
            {
                // Any failure ends up here and shows e.toString() as a toast; the bind then goes
                // on with the next signature.
                veldetia.meutoast(contextorotinachamadora,e.toString())
            }

        }

        // Puxa a assinatura da Testemunha 2 da Base64 para png ou BackgroundDrawable
        if (ItemsViewModel.testemunha2_assinatura.isNullOrEmpty())
        {
            holder.imgAssinaturatestemunha2.background = null
        }
        else
        {
            try
            {
                // Same decode and error handling as the witness 1 block, applied to
                // testemunha2_assinatura.
                val decodedString: ByteArray = Base64.decode(ItemsViewModel.testemunha2_assinatura, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                val assinatura = BitmapDrawable(contextorotinachamadora.resources, decodedByte)
                holder.imgAssinaturatestemunha2.background = assinatura
            }
            catch (e: Exception)
            {
                veldetia.meutoast(contextorotinachamadora,e.toString())
            }
        }

        // Puxa a assinatura da Empresa da Base64 para png ou BackgroundDrawable
        if (ItemsViewModel.assinaturaempresa.isNullOrEmpty())
        {
            holder.ImgAssinaturaEmpresa.background = null
        }
        else
        {
            try
            {
                // Same decode path as above, applied to assinaturaempresa.
                val decodedString: ByteArray = Base64.decode(ItemsViewModel.assinaturaempresa, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString,0,decodedString.size)
                val assinatura = BitmapDrawable(contextorotinachamadora.resources, decodedByte)
                holder.ImgAssinaturaEmpresa.background = assinatura
            }
            catch (e: Exception)
            {
                veldetia.meutoast(contextorotinachamadora,e.toString())
            }
        }

        // Puxa a assinatura do Cliente da Base64 para png ou BackgroundDrawable
        if (ItemsViewModel.assinaturacliente.isNullOrEmpty())
        {
            holder.ImgAssinaturaCliente.background = null
        }
        else
        {
            try
            {
                // Same decode path, applied to assinaturacliente. This is the field the click
                // listener also checks to decide whether a row may be captured.
                val decodedString: ByteArray = Base64.decode(ItemsViewModel.assinaturacliente, Base64.NO_WRAP)
                val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString,0,decodedString.size)
                val assinatura = BitmapDrawable(contextorotinachamadora.resources, decodedByte)
                holder.ImgAssinaturaCliente.background = assinatura
            }
            catch (e: Exception)
            {
                veldetia.meutoast(contextorotinachamadora,e.toString())
            }
        }


        // Puts a fixed place prefix in front of datacontrato to form the signature date line.
        holder.txtdataassinaturas.setText("Magé/RJ, " + ItemsViewModel.datacontrato)
        holder.txtvelocidade.setText(ItemsViewModel.velocidade)
        // The client name and CPF appear twice in the row, once in the data block and once under
        // the client's signature.
        holder.txtnomeclienteassinatura.setText(ItemsViewModel.nomecliente)
        holder.txtcpfclienteassinatura.setText(ItemsViewModel.cpfcliente)


        // toque no item view salva o termo aditivo em base64
        holder.itemView.setOnClickListener { it ->
            if (items[position].assinaturacliente.isNullOrEmpty())
            {
                // An unsigned row only gets an alert, and the stored capture is left untouched.
                veldetia.meualert(it.context,"Operação não Permitida","Termo de Aditivo Ainda Não Assinado Pelo Cliente.","OK")
            }
            else
            {
                // INVISIBLE, unlike GONE, keeps the button's space in the layout. The row
                // therefore keeps its size while it is passed to View_To_BitmapBase64.
                holder.BtnEnviarTermoAditivoEmpresa.setVisibility(View.INVISIBLE)                // Esconde o BTNs

                // Salva o view como termo em base64
                termoaditivobase64 = veldetia.View_To_BitmapBase64(it.context,it)
                // Recording the position ties the capture to this row; the send button compares
                // against it.
                termoaditivoposicao = position

                // Emite Mensagens usando função meualert
                veldetia.meualert(it.context,"Salvar Termo Aditio como Imagem", "Termo Aditivo Base64 Salvo","OK")
            }

            // This line runs in both branches, so the button is visible again after every tap.
            holder.BtnEnviarTermoAditivoEmpresa.setVisibility(View.VISIBLE)
        }

        // ==============================================================================================================
        // enviar view como base64 png para a empresa
        holder.BtnEnviarTermoAditivoEmpresa.setOnClickListener {

            // A send is allowed only for a capture taken from this same row. For example, if row 2
            // was captured and the button on row 5 is pressed, termoaditivoposicao 2 differs from
            // position 5 and only the alert appears.
            if (termoaditivobase64.isEmpty() || termoaditivoposicao != position)
            {
                // Emite Mensagens usando função meualert
                veldetia.meualert(it.context,"Envio Termo Aditivo ao Contrato Base 64 a Empresa", "Clique na Tela e Salve antes de Enviaar","ok")
            }
            else
            {
                // Adds a PNG data URL header to the raw Base64 captured from the row.
                val termobase = "data:image/png;base64," + termoaditivobase64

                // Termo Aditivo ao Contrato em Base64

                val butonToJson = JSONObject()

                    // The credentials travel in the same JSON body as the image.
                    butonToJson.put("password",password)
                    butonToJson.put("username",username)
                    butonToJson.put("termoaditivobase64",termobase)
                    // termoaditivonumero comes from the item bound at this position, so it matches
                    // the row the capture was taken from.
                    butonToJson.put("termoaditivonumero",ItemsViewModel.termoaditivonumero)

                    // --------------------------------------------------------------------------
                    val jsonObject_param = butonToJson.toString()
                // Sends the compact JSON text produced by toString to the receiving endpoint,
                // using the clicked button's context.
                veldetia.enviarhttp(it.context,"https://203.0.113.10/app/android/Operacional_receberaditivocontratualbase64.php",jsonObject_param)
            }

        }

    }

    // identifica o adaptador e infla a linha user_list_row_termoaditivo
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Adapter_RelatorioTermoAditivo.ViewHolder {
        // Uses the parent's context, so the row is inflated with the hosting screen's theme.
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches rows itself. Passing parent still
        // lets the layout parameters of the XML root take effect.
        val vista = inflater.inflate(R.layout.user_list_row_termoaditivo, parent, false)
        return ViewHolder(vista)
    }

    // quantidade de grupos ou linhas conforme tamanho do Array
    override fun getItemCount(): Int { return items.size }

    /**
     * Looks up every view of an inflated row once, so onBindViewHolder only assigns data. Every
     * lateinit field is assigned in init, so all of them are set before the holder is returned to
     * the adapter.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {

        lateinit var txttermoadesaonumero: TextView
        lateinit var txttermoaditivonumero: TextView
        lateinit var txtnomecliente: TextView
        lateinit var txtenderecocobranca: TextView
        lateinit var txtenderecoinstalacao: TextView
        lateinit var txtcpfcliente: TextView
        lateinit var txtidentidade_ie_cliente: TextView
        lateinit var txtnascimentocliente: TextView
        lateinit var txttelefonescliente: TextView
        lateinit var txtcelularcliente: TextView
        lateinit var txtdescricaonomeplano: TextView
        lateinit var txtmensalidadevalor: TextView
        lateinit var txtvencimento: TextView
        lateinit var txtformacobranca: TextView
        lateinit var txtometestemunha1: TextView
        lateinit var txtcpftestemunha1: TextView
        lateinit var txtometestemunha2: TextView
        lateinit var txtcpftestemunha2: TextView
        lateinit var txtgarantiabanda: TextView
        /**
         * The three ImageView fields here and ImgAssinaturaCliente show signatures through their
         * background, not their image source.
         */
        lateinit var imgAssinaturatestemunha1: ImageView
        lateinit var imgAssinaturatestemunha2: ImageView
        lateinit var ImgAssinaturaEmpresa: ImageView
        lateinit var txtdataassinaturas: TextView
        lateinit var txtvelocidade: TextView
        lateinit var ImgAssinaturaCliente: ImageView
        lateinit var txtnomeclienteassinatura: TextView
        lateinit var txtcpfclienteassinatura: TextView
        lateinit var txtfranquia: TextView
        lateinit var txtipcedido: TextView
        /**
         * It is declared as an ImageView, yet it works as the row's send button through its click
         * listener.
         */
        lateinit var BtnEnviarTermoAditivoEmpresa: ImageView

        /**
         * Looks up each id in the inflated row view, so every id must exist in
         * user_list_row_termoaditivo.
         */
        init {
            txttermoaditivonumero = row.findViewById(R.id.txttermoaditivonumero)
            txttermoadesaonumero = row.findViewById(R.id.txttermoadesaonumero)
            txtnomecliente = row.findViewById(R.id.txtnomecliente)
            txtenderecocobranca = row.findViewById(R.id.txtenderecocobranca)
            txtenderecoinstalacao = row.findViewById(R.id.txtenderecoinstalacao)
            txtcpfcliente = row.findViewById(R.id.txtcpfcliente)
            txtidentidade_ie_cliente = row.findViewById(R.id.txtidentidade_ie_cliente)
            txtnascimentocliente = row.findViewById(R.id.txtnascimentocliente)
            txttelefonescliente = row.findViewById(R.id.txttelefonescliente)
            txtcelularcliente = row.findViewById(R.id.txtcelularcliente)
            txtdescricaonomeplano = row.findViewById(R.id.txtdescricaonomeplano)
            txtmensalidadevalor = row.findViewById(R.id.txtmensalidadevalor)
            txtvencimento = row.findViewById(R.id.txtvencimento)
            txtformacobranca = row.findViewById(R.id.txtformacobranca)
            txtgarantiabanda = row.findViewById(R.id.txtgarantiabanda)
            txtometestemunha1 = row.findViewById(R.id.txtometestemunha1)
            txtcpftestemunha1 = row.findViewById(R.id.txtcpftestemunha1)
            txtometestemunha2 = row.findViewById(R.id.txtometestemunha2)
            txtcpftestemunha2 = row.findViewById(R.id.txtcpftestemunha2)
            imgAssinaturatestemunha1 = row.findViewById(R.id.imgAssinaturatestemunha1)
            imgAssinaturatestemunha2 = row.findViewById(R.id.imgAssinaturatestemunha2)
            ImgAssinaturaEmpresa = row.findViewById(R.id.ImgAssinaturaEmpresa)
            txtdataassinaturas = row.findViewById(R.id.txtdataassinaturas)
            txtvelocidade = row.findViewById(R.id.txtvelocidade)
            ImgAssinaturaCliente = row.findViewById(R.id.ImgAssinaturaCliente)
            txtnomeclienteassinatura = row.findViewById(R.id.txtnomeclienteassinatura)
            txtcpfclienteassinatura = row.findViewById(R.id.txtcpfclienteassinatura)
            txtfranquia = row.findViewById(R.id.txtfranquia)
            txtenderecocobranca = row.findViewById(R.id.txtenderecocobranca)
            txtipcedido = row.findViewById(R.id.txtipcedido)
            BtnEnviarTermoAditivoEmpresa = row.findViewById(R.id.BtnEnviarTermoAditivoEmpresa)
        }
    }
}
