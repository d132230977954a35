/*
 * Packs many small one-argument functions into one class, choosing which to run by the arity
 * number and applying it to the captured target. These functions cover fragment callbacks,
 * settings and preference edits, SQL parameter binders and column readers, token parsing,
 * spreadsheet picture building and update checks. Both fields are fixed at construction. Each case
 * casts target and p1 to the types it expects, so a wrong pairing fails with ClassCastException
 * only when invoke runs. Cases done only for their effect return Unit.
 */
package app.captures

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import app.actions.PendingAction
import app.adapters.NoteAdapters
import app.analytics.OcrOnboardingChoice
import app.board.export.Capture
import app.board.export.TemplateLoader
import app.board.export.XlsxExporter
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlPreparedStatement
import app.core.FileStore
import app.datastore.DataStoreHolder
import app.export.ExportNaming
import app.fragment.FragmentNavigation
import app.geo.BoardUuid
import app.geo.ItemId
import app.geo.SyncId
import app.groups.SharingGroupUuid
import app.identity.TokenParser
import app.io.PathUtils
import app.jwt.JwtDecoder
import app.navigation.CaptureResult
import app.navigation.Destination
import app.notes.NoteBatchRequest
import app.notes2.BoardSelectQuery
import app.notes2.NoteDao
import app.notes2.NoteQueries
import app.notes2.NoteSelectQuery
import app.noteupdates.NoteUpdateDispatcher
import app.review.ReviewPrompter
import app.sharing.SharingGroupPicker
import app.sql.decodeColumn
import app.storage.StoreFactory
import app.storage.StoreSnapshot
import app.ui.navigateBack
import app.update.InAppUpdate
import app.updates.UpdateFlow
import app.updates.UpdateInfo
import app.updates.UpdateOptions
import app.usage.DailyUsageTracker
import app.view.DrawTracker
import com.quaranix.postit.R
import com.quaranix.postit.feature.captures.CapturesFragment
import com.quaranix.postit.feature.identity.model.TokensResponse
import com.quaranix.postit.feature.identity.utils.JWTBody
import com.quaranix.postit.feature.noteeditor.resize.NoteGridView
import com.quaranix.postit.feature.ocr.OcrOnboardingFragment
import com.quaranix.postit.feature.settings.userprofile.intro.AccountIntroFragment
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.withRateReminderPrompted
import retrofit2.Response
import java.time.Instant
import java.util.Collections
import java.util.Locale

class CapturesLambda(
  @JvmField val arity: Int,
  @JvmField val target: Any?
) : (Any?) -> Any? {

  public override fun invoke(p1: Any?): Any? {
    // The arity value only selects a case; any value not listed falls to the else branch.
    when (this.arity) {
      0 -> {
        (this.target as CapturesFragment).captureResult = p1 as CaptureResult
        return Unit
      }

      // Marks the tracker drawn and returns true on every call.
      1 -> {
        (this.target as DrawTracker).isDrawn = true
        return true
      }

      2 -> {
        val notes = this.target as Triple<*, *, *>
        // Null ids in the triple are dropped, so the set holds zero, one or two ids, and a
        // duplicate collapses to one entry.
        val set: Set<SyncId> = setOfNotNull(notes.second as SyncId?, notes.third as SyncId?)
        (p1 as NoteUpdateDispatcher).updateNotes(set)
        return Unit
      }

      3 -> {
        val preferencesDataStore = this.target as DataStoreHolder
        val context = p1 as Context
        // Builds a one-item migration list that moves the SharedPreferences file named by the
        // holder into DataStore.
        return listOf(SharedPreferencesMigration(context, preferencesDataStore.name))
      }

      4 -> {
        // Printing the collection itself as "(this Collection)" keeps toString from recursing
        // forever on a collection that contains itself.
        return if (p1 === this.target) "(this Collection)" else p1.toString()
      }

      5 -> {
        val entry = p1 as Map.Entry<*, *>
        val key = entry.key
        val value = entry.value
        // The same self-reference guard as case 4, applied to both the key and the value of a map
        // entry.
        return (if (key === this.target) "(this Map)" else key.toString()) + '=' + (if (value !== this.target) value.toString() else "(this Map)")
      }

      6 -> {
        // Acts as a filter that is true for every view except the layout itself.
        return (p1 as View) != (this.target as ConstraintLayout)
      }

      7 -> {
        (this.target as NoteGridView).setGridScale(p1 as Float)
        return Unit
      }

      8 -> {
        // Returns a copy of the settings with only the theme replaced.
        return (p1 as Settings).copy(theme = this.target as Settings.Theme)
      }

      9 -> {
        // Resolves the relative path in p1 against the file store's directory.
        return PathUtils.resolve((this.target as FileStore).directory(), p1 as String)
      }

      10 -> {
        return (this.target as PendingAction).invoke()
      }

      11 -> {
        val ocrOnboardingFragment = this.target as OcrOnboardingFragment
        ocrOnboardingFragment.analytics.trackOcrOnboardingShown(OcrOnboardingChoice.CANCELED)
        ocrOnboardingFragment.navigateBack()
        return Unit
      }

      12 -> {
        // Cuts the captured text to the given range, and throws if the range falls outside it.
        return (this.target as CharSequence).subSequence(p1 as IntRange)
      }

      13 -> {
        val picker = this.target as SharingGroupPicker
        val groupUuid = p1 as SharingGroupUuid
        val removedGroupsUuids = picker.controller().removedGroupsUuids
        // Toggle the group between removed and kept
        if (!removedGroupsUuids.remove(groupUuid)) {
          removedGroupsUuids.add(groupUuid)
        }
        // Refresh runs after the set changes so the picker shows the new state.
        picker.controller().refresh(picker.context)
        return Unit
      }

      14 -> {
        // Uppercases each regex match with the captured locale, so the result follows that
        // locale's case rules.
        return (p1 as MatchResult).value.uppercase(this.target as Locale)
      }

      15 -> {
        @Suppress("UNCHECKED_CAST")
        val noteBatchRequest = p1 as MutableMap<Any?, Any?>
        // Removes from the map every entry whose key is one of the request's note uuids; keys that
        // are absent are ignored.
        noteBatchRequest.keys.removeAll((this.target as NoteBatchRequest).noteUuids)
        return Unit
      }

      16 -> {
        val tracker = this.target as DailyUsageTracker
        val preferences = p1 as MutablePreferences
        val countKey = DailyUsageTracker.COUNT_KEY
        var count = 0L
        // Only entries whose value is a set are inspected. Each set holding today's day key is
        // trimmed to just that key and counted; every other set entry is removed.
        for (entry in preferences.asMap().entries) {
          if (entry.value is Set<*>) {
            @Suppress("UNCHECKED_CAST")
            val key = entry.key as Preferences.Key<Set<String>>
            val value = entry.value as Set<*>
            // For example, with three sets of which two contain today, two keys remain, each
            // holding only today, and the count becomes 2.
            val today = tracker.dayKey(System.currentTimeMillis())
            if (value.contains(today)) {
              // Keep only today's entry
              preferences[key] = Collections.unmodifiableSet(hashSetOf(today))
              count += 1L
              continue
            }
            preferences.remove(key)
          }
        }
        // A count of zero removes the count key rather than storing 0.
        if (count == 0L) {
          preferences.remove(countKey)
        } else {
          preferences[countKey] = count
        }
        return null
      }

      17 -> {
        // Creates a snapshot from the factory's default value, with both remaining fields null.
        return StoreSnapshot((this.target as StoreFactory).defaultValueFactory.create(null), null, null)
      }

      18 -> {
        return (p1 as Settings).withRateReminderPrompted((this.target as ReviewPrompter).promptedAt)
      }

      // Builds one spreadsheet picture block per indexed capture from the raw template.
      19 -> {
        val xlsxExporter = this.target as XlsxExporter
        val indexed = p1 as IndexedValue<*>
        val index = indexed.index
        val capture = indexed.value as Capture
        val context = xlsxExporter.context
        val name = ExportNaming.indexedName(index, "capture")
        val captureLabel = context.getString(R.string.export_capture_label)
        // Numbering is one-based: index 0 gives the label text followed by " 1".
        val number = index + 1
        val label = captureLabel + " " + number
        val imageSize = capture.imageSize
        return TemplateLoader.load(
          context,
          R.raw.xlsx_pic_template,
          XlsxExporter.pictureParams(name, label, 0, number, capture.orientation, imageSize.width.toFloat() / imageSize.height, 596.0f, 292.1f)
        )
      }

      20 -> {
        val tokenParser = this.target as TokenParser
        val response = p1 as Response<*>
        // An unsuccessful response is rejected before its body is read.
        if (!response.isSuccessful) {
          throw IllegalStateException("Can not construct identity result from unsuccessful response")
        }
        val tokens = response.body() as TokensResponse? ?: throw Throwable("No tokens")
        val accessToken = tokens.accessToken
        val moshi = tokenParser.moshiProvider.get()
        // The access token is a JWT: header.payload.signature
        val parts = accessToken.split(".")
        JwtDecoder.decodePart(parts[0])
        // Only the middle segment is parsed into the body; a token with fewer than three
        // dot-separated segments throws IndexOutOfBoundsException.
        val payload = JwtDecoder.decodePart(parts[1])
        JwtDecoder.decodePart(parts[2])
        // A payload that parses to null throws NullPointerException; a missing given or family
        // name becomes an empty string.
        val body = moshi.adapter(JWTBody::class.java).fromJson(payload)!!
        return Accounts.Identity(
          accessToken,
          tokens.refreshToken,
          tokens.expiresIn,
          tokens.tokenType,
          false,
          Accounts.Identity.User(body.subject, body.email, body.givenName ?: "", body.familyName ?: "")
        )
      }

      21 -> {
        val tokens = this.target as TokensResponse
        val identity = p1 as Accounts.Identity?
        return identity?.copy(tokens.accessToken, tokens.refreshToken, tokens.expiresIn, tokens.tokenType)
      }

      22 -> {
        val accountIntroFragment = this.target as AccountIntroFragment
        // Applies the backward transition before popping the back stack, then records the
        // login-initiated event.
        FragmentNavigation.applyBackwardTransition(accountIntroFragment, Destination.CANCELED)
        accountIntroFragment.parentFragmentManager.popBackStack()
        accountIntroFragment.analytics.trackUserAccountLoginInitiated()
        return Unit
      }

      23 -> {
        (p1 as SqlPreparedStatement).bindLong(0, (this.target as BoardSelectQuery).rowId)
        return Unit
      }

      24 -> {
        (p1 as SqlPreparedStatement).bindString(0, (this.target as NoteSelectQuery).uuid as String)
        return Unit
      }

      25 -> {
        // Decodes column 0 to a board uuid through the queries' adapter.
        return decodeColumn(p1 as SqlCursor, 0, (this.target as NoteQueries).adapters.boardUuidAdapter) as BoardUuid
      }

      26 -> {
        // Decodes column 0 to an item id through the note adapters.
        return decodeColumn(p1 as SqlCursor, 0, ((this.target as NoteDao).adapters as NoteAdapters).itemIdAdapter) as ItemId
      }

      27 -> {
        // Reads column 0 as epoch milliseconds; a null column throws.
        return Instant.ofEpochMilli((p1 as SqlCursor).getLong(0)!!)
      }

      28 -> {
        (p1 as SqlPreparedStatement).bindString(0, (this.target as NoteSelectQuery).uuid as String)
        return Unit
      }

      else -> {
        val inAppUpdate = this.target as InAppUpdate
        val updateInfo = p1 as UpdateInfo
        // Starts the update flow only when availability equals 3; any other value does nothing.
        if (updateInfo.availability == 3) {
          UpdateFlow.start(updateInfo, inAppUpdate.resultLauncher, UpdateOptions.builder(1).build())
        }
        return Unit
      }
    }
  }
}
