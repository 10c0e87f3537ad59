/*
 * Runnable that dismisses its SingleReasonDialog when run, for delayed closing.
 */
package f.k.a.p.reason

class DismissRunnable(private val dialog: SingleReasonDialog) : Runnable {
    override fun run() {
        dialog.dismiss()
    }
}
