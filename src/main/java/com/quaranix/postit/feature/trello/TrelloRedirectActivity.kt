package com.quaranix.postit.feature.trello

import app.integration.auth.AuthRedirectActivity

/**
 * Hands incoming auth redirects to TrelloAuthActivity.
 */
class TrelloRedirectActivity : AuthRedirectActivity(TrelloAuthActivity::class.java)
