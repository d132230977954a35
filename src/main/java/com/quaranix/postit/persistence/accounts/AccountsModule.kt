/*
 * Hilt bindings in the singleton component bind AccountsRepositoryImpl as AccountsRepository and
 * also add it to the EmojiInitializer set. A Moshi instance marked AccountsSpecific is built once
 * per component.
 */
package com.quaranix.postit.persistence.accounts

import com.squareup.moshi.Moshi
import app.content.EmojiInitializer
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet
import javax.inject.Singleton
import app.json.HttpUrlAdapter
import app.json.QualifiedJsonAdapterFactory

@Module
@InstallIn(SingletonComponent::class)
interface AccountsModule {

	@Binds
	abstract fun bindAccountsRepository(impl: AccountsRepositoryImpl): AccountsRepository

	@Binds
	@IntoSet
	abstract fun bindAccountsRepositoryInitializable(impl: AccountsRepositoryImpl): EmojiInitializer

	companion object {

		/**
		 * Moshi tries factories in the order they were added, so the write-null factory gets the
		 * first chance at each type.
		 */
		@AccountsSpecific
		@Provides
		@Singleton
		fun provideMoshi(): Moshi =
			Moshi.Builder()
				.add(QualifiedJsonAdapterFactory.writeNullFactory)
				.add(HttpUrlAdapter)
				.add(MiroIdJsonAdapter)
				.add(AccountsJsonAdapterFactory)
				.build()
	}
}
