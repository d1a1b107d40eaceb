/*
 * Shows ClasseEquipe entries as rows with id, name and idusuariounirede text, an image filled from
 * assinaturaequipesalvaempresa, and two image buttons. onCreateViewHolder inflates each row and
 * records its context in contextoAdapter. onBindViewHolder fills the views and sets click
 * listeners that start the Equipe or FotografarEquipe activity. The username and password given to
 * the constructor are passed unchanged as extras in both intents, together with the tapped row's
 * fields.
 */
package oblator

import VeldeTia.veldetia

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dradevio.gigaflexinternet.Equipe
import dradevio.gigaflexinternet.FotografarEquipe
import dradevio.gigaflexinternet.R

import java.util.ArrayList

class Adapter_Equipe(private var items: ArrayList<ClasseEquipe>, private var username:String, private var password:String) : RecyclerView.Adapter<Adapter_Equipe.ViewHolder>()
{
    /**
     * Set in onCreateViewHolder, which RecyclerView calls for a holder before binding it, so it is
     * initialized when onBindViewHolder reads it; it holds the context of the most recently
     * inflated row.
     */
    lateinit var contextoAdapter: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        val itemView = LayoutInflater.from(parent.context).inflate(dradevio.gigaflexinternet.R.layout.user_list_row_equipe, parent, false)
        contextoAdapter = itemView.context
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {return items.count()}

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        // Listeners are set again on every bind, replacing the previous ones, so a recycled holder
        // launches with the item at the position it was last bound to.
        holder.BtnEquipeChamar.setOnClickListener {
            val context = it.context

            val idequipe = items[position].idequipe
            val nomeequipe = items[position].nomeequipe
            val idusuariounirede = items[position].idusuariounirede
            // If building the intent or startActivity throws, the toast after it is skipped and an
            // alert with the exception text is shown instead.
            try {
                val i = Intent(context, Equipe::class.java)
                i.putExtra("password", password)
                i.putExtra("username", username)
                i.putExtra("idequipe", idequipe)
                i.putExtra("nomeequipe", nomeequipe)
                i.putExtra("idusuariounirede", idusuariounirede)
                // Only this intent carries the assinaturaequipesalvaempresa value; the
                // FotografarEquipe intent below does not.
                i.putExtra("imgassinaturasalvaempresa",items[position].assinaturaequipesalvaempresa)
                context.startActivity(i)
                veldetia.meutoast(it.context,"Chamar")
            } catch (ex: Exception) {veldetia.meualert(it.context, "Erro ao Chamar Equipe", ex.toString(), "OK")}
        }
        holder.BtnEquipeFotografar.setOnClickListener {
            val context = it.context

            val idequipe = items[position].idequipe
            val nomeequipe = items[position].nomeequipe
            val idusuariounirede = items[position].idusuariounirede
            try {
                // The extra keys are the names the launched screen receives its values under, so
                // renaming one here changes what it gets.
                val i = Intent(context, FotografarEquipe::class.java)
                i.putExtra("password", password)
                i.putExtra("username", username)
                i.putExtra("idequipe", idequipe)
                i.putExtra("nomeequipe", nomeequipe)
                i.putExtra("idusuariounirede", idusuariounirede)
                context.startActivity(i)
                veldetia.meutoast(it.context,"Chamar Fotografar Equipe")
            } catch (ex: Exception) {veldetia.meualert(it.context, "Erro ao Chamar Fotografar Equipe", ex.toString(), "OK")}
        }
        val equipe = items[position]

                holder.txtidequipe?.text = equipe.idequipe
                holder.txtnomeequipe?.text = equipe.nomeequipe
                holder.txtidusuariounirede?.text = equipe.idusuariounirede
                // Passes contextoAdapter, the context of the last row inflated, which comes from
                // the same parent as this holder's row.
                veldetia.imputarbase64toimagem(contextoAdapter,holder.imgassinaturasalvaempresa,equipe.assinaturaequipesalvaempresa)


    }

    /**
     * Holds the row's six views; the two buttons are ImageViews used only for the click listeners
     * set in onBindViewHolder.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row)
    {
        lateinit var txtidequipe: TextView
        lateinit var txtnomeequipe: TextView
        lateinit var txtidusuariounirede: TextView
        lateinit var imgassinaturasalvaempresa: ImageView
        lateinit var BtnEquipeChamar: ImageView
        lateinit var BtnEquipeFotografar: ImageView

        init
        {
            txtidequipe = row.findViewById<TextView>(R.id.txtidequipe)
            txtnomeequipe = row.findViewById<TextView>(R.id.txtnomeequipe)
            txtidusuariounirede = row.findViewById<TextView>(R.id.txtidusuariounirede)
            imgassinaturasalvaempresa = row.findViewById<ImageView>(R.id.imgassinaturasalvaempresa)
            BtnEquipeChamar = row.findViewById<ImageView>(R.id.BtnEquipeChamar)
            BtnEquipeFotografar = row.findViewById<ImageView>(R.id.BtnEquipeFotografar)
        }
    }
}
