// Stands in for the kotlin-android-extensions synthetic accessors of layout fragment_live (View receiver).
package kotlinx.android.synthetic.main.fragment_live.view

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import selsano.view.R

/**
 * Every getter below searches the receiver's subtree on each read and keeps nothing. Their
 * non-null types make a missing id throw at the read instead of returning null.
 */
val View.frmLytPlayerViewContainer: FrameLayout get() = findViewById(R.id.frmLytPlayerViewContainer)
val View.consLytGeoBlocking: ConstraintLayout get() = findViewById(R.id.consLytGeoBlocking)
val View.lytTitle: ConstraintLayout get() = findViewById(R.id.lytTitle)
/**
 * ivBackBtn and ivShare are typed AppCompatImageView, so the views behind these ids must be of
 * that class or a subclass, or the read fails with a ClassCastException.
 */
val View.ivBackBtn: AppCompatImageView get() = findViewById(R.id.ivBackBtn)
val View.ivShare: AppCompatImageView get() = findViewById(R.id.ivShare)
val View.lytHashtag: LinearLayout get() = findViewById(R.id.lytHashtag)
val View.tvHashtag: TextView get() = findViewById(R.id.tvHashtag)
val View.tvLiveContentTitle: TextView get() = findViewById(R.id.tvLiveContentTitle)
val View.tvLiveContentTag: TextView get() = findViewById(R.id.tvLiveContentTag)
val View.rvEpg: RecyclerView get() = findViewById(R.id.rvEpg)
