/*
 * Passes LucidAuthActivity's class to TokenRedirectActivity and adds no behaviour of its own.
 */
package com.quaranix.postit.feature.lucid.auth

import app.integration.auth.TokenRedirectActivity

@Suppress("unused")
public class LucidRedirectActivity : TokenRedirectActivity(LucidAuthActivity::class.java)
