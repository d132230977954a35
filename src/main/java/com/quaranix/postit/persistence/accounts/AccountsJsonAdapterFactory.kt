/*
 * A named Moshi adapter factory that delegates every call to AccountsAdapterFactory.
 */
package com.quaranix.postit.persistence.accounts

import com.squareup.moshi.JsonAdapter

object AccountsJsonAdapterFactory :
	JsonAdapter.Factory by AccountsAdapterFactory
