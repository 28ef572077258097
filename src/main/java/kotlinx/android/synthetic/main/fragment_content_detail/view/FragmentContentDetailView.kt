/*
 * Extension properties on View that return the content-detail screen's child views by id. Each
 * read runs a fresh findViewById search below the receiver and keeps nothing, so the receiver must
 * be the inflated layout root or one of its ancestors. A view used often is better read once into
 * a local.
 */
package kotlinx.android.synthetic.main.fragment_content_detail.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import selsano.view.R

// The views of layout fragment_content_detail, looked up by id (what the synthetics plugin generated).
val View.progressBar: View get() = findViewById(R.id.progressBar)
val View.tvContentDate: TextView get() = findViewById(R.id.tvContentDate)
val View.imgBtnBack: View get() = findViewById(R.id.imgBtnBack)
val View.appBar: AppBarLayout get() = findViewById(R.id.appBar)
/**
 * Only this getter is nullable, so a layout without this id gives null here. The others declare
 * non-null types, so a missing id throws a NullPointerException at the read.
 */
val View.imgToolbarBackgroundImage: ImageView? get() = findViewById(R.id.imgToolbarBackgroundImage)
val View.tvToolbarTitle: TextView get() = findViewById(R.id.tvToolbarTitle)
val View.imgBtnToolbarFollow: View get() = findViewById(R.id.imgBtnToolbarFollow)
val View.lytHeaderInfoArea: View get() = findViewById(R.id.lytHeaderInfoArea)
val View.imgBtnFollow: View get() = findViewById(R.id.imgBtnFollow)
val View.btnWatchLastEpisode: View get() = findViewById(R.id.btnWatchLastEpisode)
val View.vpMain: ViewPager get() = findViewById(R.id.vpMain)
val View.tabLytMain: TabLayout get() = findViewById(R.id.tabLytMain)
val View.imgContentImage: ImageView get() = findViewById(R.id.imgContentImage)
val View.tvContentTitle: TextView get() = findViewById(R.id.tvContentTitle)
