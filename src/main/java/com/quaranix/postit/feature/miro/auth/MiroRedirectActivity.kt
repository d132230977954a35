package com.quaranix.postit.feature.miro.auth

import app.integration.auth.TokenRedirectActivity

/**
 * Hands Miro's sign-in redirect (post-it:/miro/redirect) to MiroAuthActivity.
 */
class MiroRedirectActivity : TokenRedirectActivity(MiroAuthActivity::class.java)
