package test.andrew.wow

/**
 * Alert listener whose callbacks take no action on dismissal or button clicks.
 */
class PriceControlChoiceListener : AlertListener {
    override fun onAlertDismissed(id: Int) {}
    override fun onDialogButtonClicked(buttonKey: Int) {}
}
