package app.player

/** What a video page reports to its host. */
interface VideoPlayerListeners {
    interface VideoPickedListener {
        fun onVideoPicked(position: Int, id: Int)
    }

    /** A chapter was bought through PayDialog. */
    interface VideoPayedListener {
        /**
         * position may be null, as PayDialog got it.
         */
        fun onVideoPayed(position: Int?)
    }

    interface PlayerClickListener {
        fun onPlayerClick()
    }
}
