package account

/** Whether the app store is reviewing this version (from App.Start.Config), set by the launcher. */
object ReviewManager {
    /**
     * Stays false unless the launcher sets it.
     */
    var inReview = false

    /**
     * Reads the same field.
     */
    fun isInReview() = inReview
}
