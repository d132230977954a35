package app.fragment.holder

import com.melsanor.apputils.fragment.contract.FragmentContractListener

/** The registered contract listener that a ContractFragmentFactory creates fragments for. */
class ContractCreatorHolder(val creator: FragmentContractListener)
