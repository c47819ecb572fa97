/*
 * Holds the three views of one video pager page, looked up once from the inflated layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.tortetia.novel.R

/** The views of layout video_player, one page of the video pager. */
class VideoPlayerBinding(val root: View) {
    val thumbnail: ImageView = root.findViewById(R.id.video_thumbnail)
    val playerView: StyledPlayerView = root.findViewById(R.id.video_player_view)
    val progressBar: View = root.findViewById(R.id.video_loading)

    companion object {
        // With attach true, inflate returns container, so root is the container; the lookups still
        // find the page's views inside it.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attach: Boolean) =
            VideoPlayerBinding(inflater.inflate(R.layout.video_player, container, attach))
    }
}
