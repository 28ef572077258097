/*
 * Binds the continue-watching list held in the caller's mutable list. Each row shows title,
 * container title and image; a tap reports the entry and the more button reports the row's
 * position. removeItem deletes from that same list and notifies, keeping list and adapter in step.
 */
package selsano.view.ui.continue_watching

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import selsano.view.R
import selsano.view.data.model.internal.home.UserRemainingResponse

/** Continue-watching rows: a tap opens the video, the menu button reports the row's position. */
class AllContinueRecyclerViewAdapter(
    private val userRemainingList: MutableList<UserRemainingResponse>,
    private val onMenuClick: (Int) -> Unit,
    private val onItemClick: (UserRemainingResponse) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_continue_watching, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = userRemainingList[position]
        holder.itemView.findViewById<TextView>(R.id.tvContinueWatchingTitle).text = item.title
        holder.itemView.findViewById<TextView>(R.id.tvContinueWatchingContainer).text = item.containerTitle
        holder.itemView.findViewById<ImageView>(R.id.imgContinueWatching).let { Glide.with(it).load(item.image).into(it) }
        // Both handlers read bindingAdapterPosition at tap time, so positions stay right after
        // earlier rows are removed.
        holder.itemView.setOnClickListener { onItemClick(userRemainingList[holder.bindingAdapterPosition]) }
        holder.itemView.findViewById<View>(R.id.imgBtnMore).setOnClickListener { onMenuClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = userRemainingList.size

    /**
     * position must be a current index. Removing and notifying in the same call keeps
     * RecyclerView's item count consistent with the list.
     */
    fun removeItem(position: Int) {
        userRemainingList.removeAt(position)
        notifyItemRemoved(position)
    }
}
