/*
 * Feeds a RecyclerView with document photos from a list of classe_fotos_documentos, each row
 * showing its registration date and its base64 image scaled into a 200 by 200 thumbnail. Tapping a
 * thumbnail opens a dialog built from the visualizarimagem layout, where the same base64 text is
 * decoded again and drawn at 400 by 400, with a button that dismisses it. The adapter only reads
 * the list it was given, and getItemCount follows its size.
 */
package dradevio.gigaflexinternet.com.Adapters_Documentos

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import dradevio.gigaflexinternet.com.enviarjsonwebservice.dtos_documentos.classe_fotos_documentos

import java.util.ArrayList

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class AdaptadorFotosDocumentos(private var items: ArrayList<classe_fotos_documentos>) : RecyclerView.Adapter<AdaptadorFotosDocumentos.ViewHolder>() {

    /**
     * Looks up the date text and image view once per inflated row so that later binds reuse them.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        lateinit var dataregdocumento: TextView
        lateinit var ImgDoc: ImageView

        init {
            this.dataregdocumento = row.findViewById<TextView>(R.id.txdataregdocumento)
            this.ImgDoc = row.findViewById<ImageView>(R.id.ImagemDoc)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdaptadorFotosDocumentos.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.getContext())
        val listItem= layoutInflater.inflate(R.layout.user_list_row_fotos_documentos, parent, false)
        return ViewHolder(listItem)
    }

    /**
     * Runs again each time a row is recycled, so the click listener and thumbnail are set anew for
     * the item at position on every call.
     */
    override fun onBindViewHolder(holder: AdaptadorFotosDocumentos.ViewHolder, position: Int) {

        with(holder) {

            holder.ImgDoc.setOnClickListener {
                val view1 = LayoutInflater.from(it.context).inflate(R.layout.visualizarimagem, null)
                val builder = AlertDialog.Builder(it.context)
                builder.setView(view1)
                builder.setTitle("Visualizar Documento")

                var dialog: AlertDialog = builder.show()
                dialog.findViewById<ImageView>(R.id.ImagemDoc).setImageBitmap(null)

                // The item is read by the position captured at bind time, not looked up again when
                // the tap happens.
                val imagembase64 = items[position].imagembase64
                view1.findViewById<ImageView>(R.id.ImagemDoc).setImageBitmap(null)
                if (!imagembase64.isNullOrEmpty()) {
                    try {
                        val decodedString: ByteArray = Base64.decode(imagembase64, Base64.DEFAULT)
                        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                        // Each axis is scaled separately onto a fixed square, so the aspect ratio
                        // is not kept: an 800 by 600 image gets factors 0.5 and about 0.667, and
                        // both sides come out 400 pixels.
                        val bmp: Bitmap =  Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
                        val canvas = android.graphics.Canvas(bmp)
                        val matrix = Matrix().apply {
                            setScale(
                                400 / decodedByte.width.toFloat(),
                                400 / decodedByte.height.toFloat()
                            )
                        }
                        val paint = Paint()
                        canvas.drawBitmap(decodedByte, matrix, paint)
                        // The scaled bitmap goes in as the view's background, while its image
                        // bitmap was cleared above.
                        dialog.findViewById<ImageView>(R.id.ImagemDoc).background = BitmapDrawable(it.context.resources, bmp)
                    } catch (e: Exception) {
                        // Invalid base64 makes Base64.decode throw, and bytes that are not an
                        // image give a null bitmap whose width access throws; both end here and
                        // show the exception text in a long toast.
                        Toast.makeText (it.context, e.toString(), Toast.LENGTH_LONG).show()
                    }
                }

                val BtnSairVerImagem = view1.findViewById<ImageView>(R.id.BtnSairVerImagem)
                BtnSairVerImagem.setOnClickListener {
                    dialog.dismiss()
                }


            }

            holder.itemView.setOnClickListener {
            }

            val item = items[position]
            holder.dataregdocumento?.text = item.dataregistro
            // Carrega a miniatura 200x200 do documento
            this@AdaptadorFotosDocumentos.doAsync {
                uiThread {
                    val imagembase64 = item.imagembase64
                    // Clearing first keeps a recycled row from showing the previous item's
                    // thumbnail when this item has no image or fails to decode.
                    holder.ImgDoc.setImageBitmap(null)
                    if (!imagembase64.isNullOrEmpty()) {
                        try {
                            val decodedString: ByteArray = Base64.decode(
                                imagembase64,
                                Base64.DEFAULT
                            )
                            val decodedByte =
                                BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                            val bmp: Bitmap =
                                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
                            val canvas = android.graphics.Canvas(bmp)
                            // The thumbnail uses the same independent scaling at 200: a 1000 by
                            // 500 image gets factors 0.2 and 0.4.
                            val matrix = Matrix().apply {
                                setScale(
                                    200 / decodedByte.width.toFloat(),
                                    200 / decodedByte.height.toFloat()
                                )
                            }
                            val paint = Paint()
                            canvas.drawBitmap(decodedByte, matrix, paint)

                            holder.ImgDoc.setImageBitmap(bmp)

                        } catch (e: Exception) {
                            // Failures are dropped here, leaving the thumbnail empty.
                            e.toString()
                        }
                    }

                }
            }



        }

    }


    override fun getItemCount(): Int {
        return items.size
    }


}
