package manager

/** The start config from App.Start.Config, set by the launcher. */
class ConfigManager {
    /**
     * False until the start config answers; it is written on the main thread.
     */
    var isCloseLanguageSwitch = false

    companion object {
        private val instance = ConfigManager()

        fun getInstance() = instance
    }
}
