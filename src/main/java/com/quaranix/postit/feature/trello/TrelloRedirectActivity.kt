/*
 * Passes TrelloAuthActivity's class to the shared redirect activity base.
 */
package com.quaranix.postit.feature.trello

import app.integration.auth.TokenRedirectActivity as AuthRedirectActivity

class TrelloRedirectActivity : AuthRedirectActivity(TrelloAuthActivity::class.java)
