package dialog

interface OnConfirmListener {
    fun onConfirm()

    fun onCancel()
}
