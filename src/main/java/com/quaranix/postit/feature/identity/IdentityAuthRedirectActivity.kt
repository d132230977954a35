/*
 * Token redirect activity whose base class is given IdentityAuthActivity's class.
 */
package com.quaranix.postit.feature.identity

import app.integration.auth.TokenRedirectActivity as AuthRedirectBase

class IdentityAuthRedirectActivity : AuthRedirectBase(IdentityAuthActivity::class.java)
