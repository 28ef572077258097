/*
 * Binds each trailer's title, description and first image into an item_trailer_player row, one row
 * per item of the given list.
 */
package selsano.view.ui.trailers.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import selsano.view.R
import selsano.view.data.model.internal.home.TrailerItem

/** One full-height row per trailer; TrailersPlayerRecyclerView puts the player into the snapped row. */
class TrailersPlayerRecyclerAdapter(
    private val trailers: ArrayList<TrailerItem>,
    private val onClick: (TrailerItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_trailer_player, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val trailer = trailers[position]
        holder.itemView.findViewById<TextView>(R.id.tvTrailerTitle).text = trailer.title
        holder.itemView.findViewById<TextView>(R.id.tvTrailerDescription).text = trailer.description
        // firstOrNull gives null when the trailer has no images.
        holder.itemView.findViewById<ImageView>(R.id.imgTrailerThumbnail).let { Glide.with(it).load(trailer.images.firstOrNull()).into(it) }
        // The trailer is captured at bind time, so a click reports the item this row was last
        // bound to.
        holder.itemView.setOnClickListener { onClick(trailer) }
    }

    override fun getItemCount() = trailers.size
}
