/*
 * Shows a list of document photos, each row displaying an item's dataregistro text and a 200x200
 * thumbnail decoded from its imagembase64 string. onCreateViewHolder inflates a row layout for
 * each ViewHolder, whose views are looked up once when it is created. onBindViewHolder then fills
 * those views for the item at each position. Tapping a thumbnail opens a dialog that decodes the
 * same string again into a 400x400 bitmap, with a button that closes it. Both decodes stretch the
 * image to a square rather than keeping its proportions.
 */
package oblator

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import dradevio.gigaflexinternet.R

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The list passed in is kept as the same object, and getItemCount reads its current size.
 */
class AdaptadorFotosCp(items : ArrayList<classe_fotos_cp>) : RecyclerView.Adapter<AdaptadorFotosCp.ViewHolder>() {
    private var items = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.user_list_row_fotoscp,parent,false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The listener captures position from this bind, so it opens whatever item was at that
        // index when the row was bound.
        holder.ImagemDocCp.setOnClickListener{

            val context = it.context

            val view = LayoutInflater.from(context).inflate(R.layout.visualizarimagem, null)
            val builder = AlertDialog.Builder(context)
            builder.setView(view)
            builder.setTitle("Visualizar Documento")
            // show() creates and displays the dialog in one step, and the returned dialog is the
            // one the close button later dismisses.
            val dialog = builder.show()
            dialog.findViewById<ImageView>(R.id.ImagemDoc).setImageBitmap(null)
            val imagembase64 = items.get(position).imagembase64

            //Converte a string base64 em bitmap redimensionado para 400x400.
            val ImagemDocBitmap : Bitmap
            view.findViewById<ImageView>(R.id.ImagemDoc).setImageBitmap(null)

            // An empty string skips decoding, so the dialog opens with no image.
            if (imagembase64.isNotEmpty()) {
                try {

                    // A malformed base64 string makes decode throw, and bytes that are not an
                    // image give a null bitmap that fails the non-null use below; both end in the
                    // catch.
                    val decodedString = Base64.decode(imagembase64, Base64.DEFAULT)
                    val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                    ImagemDocBitmap = decodedByte
                    val resized = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                    // Each axis is scaled on its own so the image fills the square: an 800x600
                    // bitmap gets ratioX 0.5 and ratioY about 0.667, so proportions are not kept.
                    val ratioX = 400.0f / ImagemDocBitmap!!.getWidth()
                    val ratioY = 400.0f / ImagemDocBitmap!!.getHeight()
                    val scaleMatrix = Matrix()
                    scaleMatrix.setScale(ratioX, ratioY)
                    val canvas = Canvas(resized)

                    canvas.drawBitmap(ImagemDocBitmap, scaleMatrix, Paint())

                    // The scaled bitmap is set as the view's background, not as the image bitmap
                    // that the earlier calls cleared.
                    dialog.findViewById<ImageView>(R.id.ImagemDoc).setBackground(BitmapDrawable(context.resources, resized))

                }catch (e : Exception){

                    // The exception text is shown as a long toast while the dialog stays open.
                    Toast.makeText(context,"${e}",Toast.LENGTH_LONG).show()
                }
            }

            //Click botão sair.
            view.findViewById<ImageView>(R.id.BtnSairVerImagem).setOnClickListener{

                dialog.dismiss()

            }

        }

        holder.itemView.setOnClickListener{



        }

        //Dados datacadastro .
        var userDto = items.get(position)

        // The date string is shown exactly as stored, with no formatting.
        holder.txdataregdocumentocp.text = userDto.dataregistro

        // The decoding and scaling sit inside the uiThread block, so that work runs on the main
        // thread.
        doAsync {

            uiThread {
                //UI thread
                val imagembase64 = userDto.imagembase64

                //Converte a string base64 em bitmap redimensionado para 200x200.
                val ImagemDocCpBitmap : Bitmap
                // Clearing first keeps a reused holder from showing the previous item's thumbnail
                // when this item's string is empty or fails to decode.
                holder.ImagemDocCp.setImageBitmap(null)

                if (imagembase64.isNotEmpty()) {
                    try{

                        val decodedString = Base64.decode(imagembase64, Base64.DEFAULT)
                        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                        ImagemDocCpBitmap = decodedByte
                        val resized = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                        // The same per-axis stretch as the dialog at half the size: 800x600 gives
                        // ratios of 0.25 and about 0.333.
                        val ratioX = 200.0f / ImagemDocCpBitmap!!.getWidth()
                        val ratioY = 200.0f / ImagemDocCpBitmap!!.getHeight()
                        val scaleMatrix = Matrix()
                        scaleMatrix.setScale(ratioX, ratioY)
                        val canvas = Canvas(resized)

                        canvas.drawBitmap(ImagemDocCpBitmap, scaleMatrix, Paint())

                        holder.ImagemDocCp.setImageBitmap(resized)

                    }catch (e : Exception){

                        // The failure is only stored in a local and dropped, so the row stays
                        // without a thumbnail.
                        var erro = e.toString()
                    }
                }

            }

        }

    }

    class ViewHolder (row: View) : RecyclerView.ViewHolder(row){

        //variaveis imageview
        lateinit var ImagemDocCp : ImageView
        //variaveis textview
        lateinit var txdataregdocumentocp : TextView

        /**
         * These lookups run once per created holder, so each bind reuses the references instead of
         * searching the row layout again.
         */
        init{
            //Resgate dados textview
            txdataregdocumentocp = row.findViewById<TextView>(R.id.txdataregdocumentocp)
            ImagemDocCp = row.findViewById(R.id.ImagemDocCp)

        }

    }
}
