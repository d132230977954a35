/*
 * Data class pairing a name with a Boolean value; equality compares both.
 */
package gatekeeper

data class GateKeeper(val name : String, val value : Boolean)
