package app.fragment

/** Shows a fragment contract's fragment; unregister stops listening for its result. */
interface FragmentContractLauncher {
    fun launch(input: Any?)

    fun unregister()
}
