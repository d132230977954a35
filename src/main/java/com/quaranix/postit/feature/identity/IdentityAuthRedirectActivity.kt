package com.quaranix.postit.feature.identity

import auth.AuthRedirectBase

/**
 * Sends redirects to IdentityAuthActivity, so renaming or moving that class needs this reference
 * updated too.
 */
class IdentityAuthRedirectActivity : AuthRedirectBase(IdentityAuthActivity::class.java)
