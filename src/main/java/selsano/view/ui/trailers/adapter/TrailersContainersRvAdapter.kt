/*
 * Binds each trailer container's title and first image into a row and tracks one selected index.
 * Clicks only report the row's position; selectTrailerContainer moves the frame by redrawing just
 * the old and new rows.
 */
package selsano.view.ui.trailers.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import selsano.view.R
import selsano.view.data.model.internal.home.TrailerContainer

/** The strip of trailer containers: the selected one is framed, one whose trailers are all watched is dimmed. */
class TrailersContainersRvAdapter(
    private val trailerContainers: List<TrailerContainer>,
    private var selectedIndex: Int,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_trailer_container, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val trailerContainer = trailerContainers[position]
        holder.itemView.findViewById<TextView>(R.id.tvTrailerContainerTitle).text = trailerContainer.title
        holder.itemView.findViewById<ImageView>(R.id.imgTrailerContainer).apply {
            isSelected = position == selectedIndex
            // all on an empty trailer list is true, so a container with no trailers is also
            // dimmed.
            alpha = if (trailerContainer.trailers.all { it.isWatched }) 0.5f else 1f
            Glide.with(this).load(trailerContainer.images.firstOrNull()).into(this)
        }
        // The position is read at click time, so a recycled or moved row reports where it is now.
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = trailerContainers.size

    fun selectTrailerContainer(position: Int) {
        // The same index redraws nothing. Moving from 2 to 5 rebinds only rows 2 and 5.
        if (position == selectedIndex) return
        val previous = selectedIndex
        selectedIndex = position
        notifyItemChanged(previous)
        notifyItemChanged(position)
    }
}
