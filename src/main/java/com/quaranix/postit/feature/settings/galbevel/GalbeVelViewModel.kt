/*
 * When the ViewModel is created, it checks whether the Miro and Trello services still accept the
 * stored tokens, and it clears any rejected token from AccountsRepository. Each Miro account is
 * checked in turn, then the single Trello token, all in one coroutine on viewModelScope. A
 * rejected Miro token puts TOKEN_INVALIDATED into the Miro event channel. connectedServices joins
 * the repository's accounts with one connection flag per service.
 */
package com.quaranix.postit.feature.settings.galbevel

import account.Account
import account.AccountsRepository

import analytics.Analytics

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import export.MiroExportContract

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import l7.j_2

import lucid.LucidApi

import miro.MiroApi
import miro.MiroInvalidTokenError
import miro.MiroRequestError
import miro.MiroServerError

import network.Networking

import nm.f0

import result.ApiError
import result.ApiFailure
import result.ApiSuccess

import services.LinkedServicesEvent

import trello.TrelloApi
import trello.TrelloSuccessResponse
import trello.TrelloUnauthorizedResponse

import ui.a_2

class GalbeVelViewModel(
    context: Context,
    private val accountsRepository: AccountsRepository,
    private val analytics: Analytics,
    private val trelloApi: TrelloApi,
    private val miroApi: MiroApi,
    private val lucidApi: LucidApi,
    private val miroExportContract: MiroExportContract,
    private val networking: Networking,
    private val trelloTokenDeleter: a_2,
    private val miroTokenDeleter: a_2,
    private val lucidTokenDeleter: a_2
) : ViewModel() {
    /**
     * With UNLIMITED capacity, send never suspends, so validation is not held up while nothing
     * collects, and events wait in the channel until they are read.
     */
    private val trelloChannel = Channel<Any?>(Channel.UNLIMITED)
    private val miroChannel = Channel<Any?>(Channel.UNLIMITED)
    private val lucidChannel = Channel<Any?>(Channel.UNLIMITED)
    private val trelloState = j_2.x(j_2.S(trelloChannel))
    private val miroState = j_2.x(j_2.S(miroChannel))
    private val lucidState = j_2.x(j_2.S(lucidChannel))
    private val trelloConnected = MutableStateFlow(false)
    private val miroConnected = MutableStateFlow(false)
    private val lucidConnected = MutableStateFlow(false)
    /**
     * The lambda packs the accounts and the Trello, Miro and Lucid flags into one list in that
     * order, so readers pick entries by position.
     */
    val connectedServices = j_2.m(accountsRepository.accounts, trelloConnected, miroConnected, lucidConnected) { accounts, tc, mc, lc ->
        listOf(accounts, tc, mc, lc)
    }

    init {
        viewModelScope.launch {
            // Only the first accounts value is read, so later account changes start no new check.
            val accounts = accountsRepository.accounts.first()
            accounts.miroTokens.forEach { (account, token) -> validateMiroToken(account, token) }
            accounts.trelloToken?.let { validateTrelloToken(it) }
        }
    }

    private suspend fun validateMiroToken(account: Account, token: String) {
        when (val result = miroApi.verifyToken(token)) {
            is ApiSuccess -> {
                val info = result.value
                // The account is rebuilt from the verified user and team ids and keeps the token
                // that was checked.
                accountsRepository.updateAccount(Account(info.user.id, info.team.id)) { token }
            }
            is ApiFailure -> when (result.error) {
                is MiroInvalidTokenError -> {
                    // The lambda yields null only while the account still holds this token, so a
                    // token saved after the check began is kept.
                    accountsRepository.updateAccount(account) { current -> current.takeUnless { it == token } }
                    miroChannel.send(LinkedServicesEvent.TOKEN_INVALIDATED)
                }
                is MiroRequestError, is MiroServerError -> f0.N(result)
                else -> {}
            }
            is ApiError -> f0.N(result)
            else -> {}
        }
    }

    private suspend fun validateTrelloToken(token: String) {
        when (val response = trelloApi.fetchMember(token)) {
            is TrelloSuccessResponse -> accountsRepository.updateTrelloAccount { response to token }
            is TrelloUnauthorizedResponse -> {
                // An empty use block closes the response without reading it.
                response.use { }
                // This uses the same guard as for Miro: only a rejected token that is still
                // current gets cleared.
                accountsRepository.updateTrelloAccount { current -> current.takeUnless { it == token } }
            }
            else -> response.use { }
        }
    }
}
