/*
 * Attribute carrying a branch name, reported as gitBranch.
 */
package crashreporting

data class GitBranch(val branch: String) : Attribute()
