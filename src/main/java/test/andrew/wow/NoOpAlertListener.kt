/*
 * An AlertListener that ignores both dialog buttons, whatever the requestCode.
 */
package test.andrew.wow

class NoOpAlertListener : AlertListener {
    override fun onDialogCancel(requestCode: Int) {}
    override fun onDialogOk(requestCode: Int) {}
}
