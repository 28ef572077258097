/*
 * Shows one actor on the shared page layout: the name as title, the character name as subtitle,
 * the first image and the text.
 */
package selsano.view.ui.actor.fragment

import android.os.Bundle
import android.view.View
import selsano.view.data.model.internal.actor.Actor
import selsano.view.ui.common.PageFragment

class ActorFragment : PageFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "actor" argument must be present and must be an Actor, or the cast throws.
        val actor = requireArguments().get("actor") as Actor
        show(actor.name, actor.characterName, actor.images?.firstOrNull(), actor.text)
    }
}
