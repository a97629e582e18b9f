package test.andrew.wow

/**
 * Alert listener whose callbacks take no action on dismissal or button clicks.
 */
class PriceControlChoiceListener : AlertListener {
    override fun onDialogCancel(id: Int) {}
    override fun onDialogOk(buttonKey: Int) {}
}
