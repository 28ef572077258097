/*
 * One banner slot: an ad unit id with the ad sizes it accepts.
 */
package selsano.view.data.model.internal.common

import com.google.android.gms.ads.AdSize

class AdData(val adSizes: List<AdSize>, val adUnit: String)
