package es.zaltaren.sdk.internal

/** Shows the help screen of an error once auto-management is switched on. */
internal class ShowHelpAction(private val controller: UserHelperController, private val errorCode: Int) : () -> Unit {
    override fun invoke() {
        controller.errorCode = errorCode
        controller.showHelpActivity()
    }
}
