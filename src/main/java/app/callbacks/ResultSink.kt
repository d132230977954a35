/*
 * Routes results and callbacks for many unrelated callers through one class: the constructor pairs
 * an integer selector with a target object, and each interface method casts that target to the
 * type it needs, branching on the selector where one method serves several behaviors. Results from
 * image picking, Trello and Lucid auth, capture, account linking and note picking go back to the
 * screen that owns them. Other methods run database maintenance in transactions, open a database
 * helper, parse a weights file before fetching rule files, and post gzipped JSON over HTTP. Only
 * the two constructor values are shared between calls, so the target must match the method and
 * selector used, or the cast throws ClassCastException.
 */
package app.callbacks

import analytics.AnalyticsOutcome
import analytics.AnalyticsSource
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.k0_2
import androidx.lifecycle.v0_2
import com.canhub.cropper.CropImageActivity
import com.google.android.gms.internal.measurement.UiUtils
import com.google.firebase.encoders.EncodingException
import com.quaranix.postit.MainActivity
import com.quaranix.postit.R
import com.quaranix.postit.feature.capture.CaptureActivity
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.lucid.export.LucidSelectFolderFragment
import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import com.quaranix.postit.feature.settings.eula.EulaFragment
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.trello.export.TrelloExportFragment
import com.quaranix.postit.feature.widget.note.picker.NoteWidgetPickerActivity
import app.util2.j0_2
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import app.ui3.p2_2
import linking.AccountLinkCanceled
import linking.AccountLinkFailed
import linking.AccountLinkResult
import linking.AccountLinkSucceeded
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util
import org.json.JSONObject
import providers.ServiceProvider
import app.sync.p3_2
import results.CaptureDismissed
import results.CaptureEvent
import results.CaptureFailed
import results.CaptureImageReady
import results.CaptureImageResult
import results.CaptureNoteReady
import results.CaptureNoteResult
import results.CaptureRestart
import results.LucidAuthCanceled
import results.LucidAuthResult
import results.LucidAuthSucceeded
import results.LucidExportResult
import app.navigation.NotePicked
import results.NotePickerCanceled
import results.NotePickerResult
import results.TrelloAuthCanceled
import results.TrelloAuthResult
import results.TrelloAuthSucceeded
import results.TrelloExportResult
import app.ui4.FragmentChecks

/**
 * Shared callback implementation; [kind] selects which behavior applies to [target].
 */
class ResultSink(
  val kind: Int,
  val target: Any,
) : ActivityResultCallback<Any?>, k0_2, ra.a_2, d3.h_2, r8.g, dm.a_2, p2_2, v4.a_2,
  m9.a_2, FragmentResultListener, m8.h_2, EventListener.Factory {
  /**
   * Selectors 0, 4, 8, 12 and 18 each cast the result to their own flow's result type; any other
   * selector is treated as account linking from MainSettingsFragment, so an unlisted selector with
   * a different target fails on the cast.
   */
  override fun onActivityResult(result: Any?) {
    when (kind) {
      0 -> {
        val picker = target as a8.x_2
        val activityResult = result as ActivityResult
        val activity = picker.b.p as CropImageActivity
        if (activityResult.resultCode == Activity.RESULT_OK) {
          // On RESULT_OK the URI comes from the returned intent's data, falling back to picker.e
          // when the intent or its data is null; activity.f() runs when both are null and for any
          // non-OK result code.
          val uri = activityResult.data?.data ?: picker.e
          if (uri == null) {
            activity.f()
          } else {
            // The URI is stored on the activity before being handed to q, so it is kept even when
            // q is null and the call is skipped.
            activity.o = uri
            activity.q?.i(uri)
          }
        } else {
          activity.f()
        }
      }

      4 -> {
        val fragment = target as TrelloExportFragment
        when (val authResult = result as TrelloAuthResult) {
          TrelloAuthCanceled -> {
            // Cancel reports TrelloExportResult.CANCELED through j5.r_2.J and then dismisses the
            // progress dialog.
            j5.r_2.J(fragment, TrelloExportResult.CANCELED)
            fragment.requireProgressDialog().dismiss()
          }

          is TrelloAuthSucceeded -> {
            val viewModel = fragment.viewModel
            // The token is stored on the view model before the new job, built from that view
            // model, is created.
            viewModel.token = authResult.token
            val scope = v0_2.k(viewModel)
            val authJob = up.a0_2.g(3, bk.c0_2(viewModel, null, 1), null, scope)
            // The previous authJob receives e(null) before the field is replaced, so the view
            // model holds only the newest job.
            viewModel.authJob.e(null)
            viewModel.authJob = authJob
            // Further work, a0.m_2, is launched in the scope returned by v0_2.i for the fragment.
            v0_2.i(fragment).c(a0.m_2(9, fragment, null))
          }
        }
      }

      8 -> {
        val fragment = target as CaptureFragment
        when (val event = result as CaptureEvent) {
          is CaptureNoteReady -> {
            // The capture result is set on the host activity before finish(), since Android
            // delivers only a result set before the activity finishes; the image case below
            // follows the same order.
            CaptureActivity.setCaptureResult(
              fragment.requireActivity(),
              CaptureNoteResult(event.index, event.detail, event.capture)
            )
            fragment.requireActivity().finish()
          }

          is CaptureImageReady -> {
            CaptureActivity.setCaptureResult(
              fragment.requireActivity(),
              CaptureImageResult(event.capture, event.image, event.index, event.mode)
            )
            fragment.requireActivity().finish()
          }

          is CaptureRestart -> {
            // Restart happens only when the fragment is started and FragmentChecks reports it
            // resumed and visible; otherwise the event is dropped.
            if (fragment.isStarted && FragmentChecks.isResumedVisible(fragment)) {
              fragment.restartCapture()
            }
          }

          is CaptureFailed -> {
            // The failure is shown through the error presenter first, and restart then uses the
            // same visibility gate as CaptureRestart.
            j0_2.I(fragment.errorPresenter, event, 14)
            if (fragment.isStarted && FragmentChecks.isResumedVisible(fragment)) {
              fragment.restartCapture()
            }
          }

          CaptureDismissed -> {
            // Dismissal finishes capture with a null argument instead of setting a result on the
            // activity.
            fragment.finishCapture(null)
          }
        }
      }

      12 -> {
        val fragment = target as DeveloperSettingsFragment
        when (val linkResult = result as AccountLinkResult) {
          is AccountLinkCanceled -> {
            // Cancel and failure only record analytics here; only success starts work.
            fragment.analytics.trackAccountLinking(AnalyticsOutcome.Canceled)
          }

          is AccountLinkSucceeded -> {
            val viewModel = fragment.viewModel
            val authCode = linkResult.authCode
            // The auth code is passed into an ej.j1_2 block launched in the view model's scope
            // with bq.d_2.q.
            up.a0_2.B(v0_2.k(viewModel), bq.d_2.q, null, ej.j1_2(viewModel, authCode, null), 2)
          }

          is AccountLinkFailed -> {
            fragment.analytics.trackAccountLinking(AnalyticsOutcome.Error)
          }
        }
      }

      18 -> {
        val fragment = target as LucidExportFragment
        when (val authResult = result as LucidAuthResult) {
          LucidAuthCanceled -> {
            // Cancel is tracked with the Export source; no other action is taken.
            fragment.analytics.trackAuthentication(
              AnalyticsOutcome.Canceled,
              AnalyticsSource.Export
            )
          }

          is LucidAuthSucceeded -> {
            val viewModel = fragment.viewModel
            val authCode = authResult.authCode
            // On success the auth code goes to a gi.k_2 block launched in the view model's scope.
            up.a0_2.B(v0_2.k(viewModel), null, null, gi.k_2(viewModel, authCode, null), 3)
          }
        }
      }

      else -> {
        val fragment = target as MainSettingsFragment
        when (val linkResult = result as AccountLinkResult) {
          is AccountLinkCanceled -> {
            // Unlike the developer settings branch, cancel and failure hide progress here, and
            // failure also shows a toast with the account linking error string.
            fragment.hideProgress()
            fragment.analytics.trackAccountLinking(AnalyticsOutcome.Canceled)
          }

          is AccountLinkSucceeded -> {
            val viewModel = fragment.viewModel
            val authCode = linkResult.authCode
            // Success does not hide progress in this branch; the jj.a0_2 block launched with the
            // auth code gets the view model.
            up.a0_2.B(v0_2.k(viewModel), bq.d_2.q, null, jj.a0_2(viewModel, authCode, null), 2)
          }

          is AccountLinkFailed -> {
            fragment.hideProgress()
            fragment.analytics.trackAccountLinking(AnalyticsOutcome.Error)
            val message = fragment.getString(R.string.settings_account_linking_error)
            val context = fragment.requireContext()
            UiUtils.showToast(context, message)
          }
        }
      }
    }
  }

  /**
   * Parses a weights file (a little-endian length, a JSON header of tensor shapes, then the
   * float data), builds a model from it and then downloads or hands over each task's rule file.
   */
  override fun b(file: File) {
    val tasks = target as ArrayList<n8.d_2>
    var weights: HashMap<String, n8.a_2>? = null
    // Parsing is skipped when w8.a_2.b reports n8.g; a Throwable during parsing is passed to
    // w8.a_2.a and leaves weights null.
    if (!w8.a_2.b(n8.g::class.java)) {
      try {
        weights = run parse@{
          val stream = FileInputStream(file)
          val available = stream.available()
          val dataStream = DataInputStream(stream)
          val bytes = ByteArray(available)
          dataStream.readFully(bytes)
          dataStream.close()
          // A file shorter than 4 bytes cannot hold the length header, so parsing yields null.
          if (available < 4) {
            return@parse null
          }
          val header = ByteBuffer.wrap(bytes, 0, 4)
          header.order(ByteOrder.LITTLE_ENDIAN)
          // The header is a little-endian int giving the JSON length; data starts right after it,
          // so a length of 20 puts the first float at offset 24.
          val jsonLength = header.getInt()
          var offset = jsonLength + 4
          // A JSON length that runs past the file end yields null before any string is decoded.
          if (available < offset) {
            return@parse null
          }
          // The JSON maps each tensor name to its shape array, for example {"a":[2,3]}.
          val info = JSONObject(String(bytes, 4, jsonLength, sp.a_2.a))
          val names = info.names()
          val keys = arrayOfNulls<String>(names.length())
          for (index in keys.indices) {
            keys[index] = names.getString(index)
          }
          // Tensor blocks are read in sorted key order, so the file must store them that way: keys
          // "b" and "a" consume the first block for "a".
          if (keys.size > 1) {
            Arrays.sort(keys)
          }
          val parsed = HashMap<String, n8.a_2>()
          for (key in keys) {
            if (key == null) {
              continue
            }
            val shapeArray = info.getJSONArray(key)
            val shape = IntArray(shapeArray.length())
            // The element count is the product of the shape, so [2,3] gives 6 floats, or 24 bytes;
            // an empty shape gives 1.
            var count = 1
            for (index in shape.indices) {
              shape[index] = shapeArray.getInt(index)
              count *= shape[index]
            }
            val byteCount = count * 4
            val end = offset + byteCount
            // Any tensor running past the end of the file makes the whole parse null, not just
            // that tensor.
            if (end > available) {
              return@parse null
            }
            val buffer = ByteBuffer.wrap(bytes, offset, byteCount)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            val tensor = n8.a_2(shape)
            // Floats are read little-endian straight into the tensor's c array, count values from
            // its start.
            buffer.asFloatBuffer().get(tensor.c, 0, count)
            parsed[key] = tensor
            // Advancing offset makes the next sorted key read the block that follows.
            offset = end
          }
          parsed
        }
      } catch (e: Exception) {
      } catch (e: Throwable) {
        w8.a_2.a(n8.g::class.java, e)
      }
    }

    var renamed: HashMap<String, n8.a_2>? = null
    if (weights != null) {
      renamed = run mapKeys@{
        val mapping: Map<*, *>? = if (!w8.a_2.b(n8.b_2::class.java)) {
          try {
            n8.b_2.m
          } catch (e: Throwable) {
            w8.a_2.a(n8.b_2::class.java, e)
            null
          }
        } else {
          null
        }
        val mapped = HashMap<String, n8.a_2>()
        // Keys present in the n8.b_2.m mapping are renamed and others are kept; a key mapped to
        // null makes the whole rename null, and two keys renamed to the same name leave whichever
        // comes later in HashMap iteration.
        for ((originalKey, tensor) in weights) {
          var key = originalKey
          if (mapping!!.containsKey(originalKey)) {
            key = mapping[originalKey] as String? ?: return@mapKeys null
          }
          mapped[key] = tensor
        }
        mapped
      }
    }

    var model: n8.b_2? = null
    if (renamed != null) {
      // A constructor failure leaves model null, so no task is processed.
      model = try {
        n8.b_2(renamed)
      } catch (e: Exception) {
        null
      }
    }
    if (model != null) {
      for (task in tasks) {
        // The rule file name starts with task.a and an underscore; eg.b_2.h then combines task.d
        // and "_rule" into the builder.
        val builder = StringBuilder().append(task.a).append('_')
        val ruleFileName = eg.b_2.h(task.d, "_rule", builder)
        val ruleUrl = task.c
        val callback = h8.d_2(task, 4, model)
        val ruleFile = File(n8.g.b(), ruleFileName)
        // The rule file is downloaded only when the task has a URL and no local copy exists;
        // m8.i_2 gets the callback to run with the file, while every other task hands its file
        // straight to the callback.
        if (ruleUrl != null && !ruleFile.exists()) {
          m8.i_2(ruleUrl, ruleFile, callback).execute()
          continue
        }
        callback.b(ruleFile)
      }
    }
  }

  override fun c(task: ra.g): Any? {
    return when (kind) {
      2 -> {
        val deleted: Boolean
        // A successful task yields true even when the file deletion fails; a failed task calls
        // task.e() and yields false.
        if (task.g()) {
          val appExitInfo = task.f() as bd.b_2
          val processName = appExitInfo.b

          Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)

          val appExitInfoFile: File = appExitInfo.c

          if (appExitInfoFile.delete()) {
            Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
          }
          // The result reflects task success, not whether the file was removed.
          deleted = true
        } else {
          task.e()
          deleted = false
        }
        deleted
      }

      3 -> {
        (target as CountDownLatch).countDown()
        null
      }

      // Delegates entirely to the target's call().
      6 -> (target as bd.m_2).call()

      else -> {
        (target as Runnable).run()
        // The runnable finishes before dc.b_2.r(null) builds the return value.
        dc.b_2.r(null)
      }
    }
  }

  override fun create(call: Call): EventListener {
    // Each call gets a listener built by Util.a from the single listener held as target.
    return Util.a(target as EventListener, call)
  }

  override fun d(configuration: ho.s_2): v4.b_2 {
    val context = target as Context
    val name = configuration.s as String?
    val callback = configuration.t as p3_2
    // A null or empty name is rejected; only a named database gets a w4.f_2 helper with the
    // context and callback.
    if (name != null && name.isNotEmpty()) {
      return w4.f_2(
        context,
        name,
        callback,
        true,
        true
      )
    } else {
      throw IllegalArgumentException("Must set a non-null database name to a " +
        "configuration that uses the no backup directory.")
    }
  }

  override fun e(enabled: Boolean) {
    val message = target as String

    if (enabled) {
      try {
        // Parse failures are dropped so the call returns normally; a report is passed on only when
        // both b and c are present.
        val report = x8.a_2(message)
        if (report.b != null && report.c != null) {
          j5.r_2.P(report.a, report.toString())
        }
      } catch (e: Exception) {
      }
    }
  }

  override fun execute(): Any? {
    when (kind) {
      22 -> {
        target as l9.i_2

        val contextInstance =
          r5.i_2(17)
        // The shared r5.i_2 is reset before the cursor is walked, so values from an earlier run do
        // not carry over.
        contextInstance.p = null
        contextInstance.q = ArrayList()
        contextInstance.r = null
        contextInstance.s = ""
        val dropEventsByFeatureMap =
          HashMap<Any, Any>()
        val hotModelsForFeatureList: h9.a_2

        val database = target.c()
        database.beginTransaction()
        try {
          // The cursor is processed by l9.i_2.m using cd.a_2, which fills the drop map and the
          // r5.i_2; the commit happens only if this completes, and endTransaction in finally
          // otherwise rolls back.
          hotModelsForFeatureList = l9.i_2.m(
            database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()),
            cd.a_2(target, dropEventsByFeatureMap, contextInstance, 4)
          ) as h9.a_2
          database.setTransactionSuccessful()
        } finally {
          database.endTransaction()
        }

        return hotModelsForFeatureList
      }

      23 -> {
        target as l9.i_2

        // The cutoff is p.g() minus r.d: if p.g() gives 1,000,000 and r.d is 600,000, events older
        // than 400,000 ms are counted and removed.
        val l = target.p.g() - target.r.d

        val database = target.c()
        database.beginTransaction()
        val r: Int
        try {
          val args = arrayOf(l.toString())
          database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args).use { cursor ->
            while (cursor.moveToNext()) {
              // Counts per transport are recorded as MESSAGE_TOO_OLD before the delete, in the
              // same transaction, so counted and deleted rows match.
              target.g(cursor.getInt(0), h9.c_2.MESSAGE_TOO_OLD, cursor.getString(1))
            }
          }
          // Returns how many event rows were deleted.
          r = database.delete("events", "timestamp_ms < ?", args)
          database.setTransactionSuccessful()
        } finally {
          database.endTransaction()
        }

        return r
      }

      24 -> {
        target as cp.k_2
        val store = target.i as l9.i_2

        val database = store.c()
        database.beginTransaction()
        try {
          // Clearing the drop records and stamping last_metrics_upload_ms with p.g() commit
          // together or not at all.
          database.compileStatement("DELETE FROM log_event_dropped").execute()
          database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" +
            (store.p.g())).execute()
          database.setTransactionSuccessful()
        } finally {
          database.endTransaction()
        }

        return null
      }

      else -> {
        target as r5.i_2

        // Each transport context returned by q.e for h3.c_2(13) is passed to r.K with 1 and false.
        for (transportContext in (target.q as l9.i_2).e(h3.c_2(13)) as Iterable<e9.j_2>) {
          (target.r as r5.m_2).K(transportContext, 1, false)
        }

        return null
      }
    }
  }

  override fun f(): Boolean {
    target as xp.b1
    // The value must be a non-null Boolean, or the cast throws.
    return target.o.value as Boolean
  }

  override fun g(value: Any?) {
    when (kind) {
      // Selector 1 passes the value to wp.o_2.i; every other selector invokes gg.y_2 with it.
      1 -> (target as wp.o_2).i(value)
      15 -> (target as gg.y_2).invoke(value)
      16 -> (target as gg.y_2).invoke(value)
      else -> (target as gg.y_2).invoke(value)
    }
  }

  override fun onFragmentResult(
    requestKey: String,
    result: Bundle,
  ) {
    with(target as NoteWidgetPickerActivity) {
      // A missing parcelable is treated as cancel, so a result is set on every path.
      val deliveredResult = (result.getParcelable<NotePickerResult>("com.melsanor.apputils.android.fragment.contract:result") ?: NotePickerCanceled)
      when (deliveredResult) {
        is NotePicked -> {
          // The pick is rewrapped as a new NotePicked carrying the note and returned with
          // RESULT_OK, while cancel returns RESULT_CANCELED.
          setResult(Activity.RESULT_OK, Intent().putExtra("com.quaranix.postit.intent.extra.RESULT", NotePicked(deliveredResult.note)))
        }
        NotePickerCanceled -> {
          setResult(Activity.RESULT_CANCELED, Intent().putExtra("com.quaranix.postit.intent.extra.RESULT", NotePickerCanceled))
        }
      }

      // finish() follows setResult so the caller receives the result.
      finish()
    }
  }

  /**
   * Posts the gzipped request body; connection failures map to status 500 and
   * encoding or write failures to status 400.
   */
  @Throws(IOException::class)
  fun sendRequest(request: r5.m_2): c9.b_2 {
    val backend = target as c9.c_2
    val url = request.p as URL
    if (Log.isLoggable("TRuntime." + "CctTransportBackend", 4)) {
      String.format("Making request to: %s", url)
    }
    val connection = url.openConnection() as HttpURLConnection
    // Connect timeout is 30 seconds; the read timeout comes from the backend's g_2.
    connection.connectTimeout = 30000
    connection.readTimeout = backend.g_2
    connection.doOutput = true
    // Redirects are not followed here; 301, 302 and 307 are returned to the caller with their
    // Location.
    connection.instanceFollowRedirects = false
    connection.requestMethod = "POST"
    connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
    connection.setRequestProperty("Content-Encoding", "gzip")
    connection.setRequestProperty("Content-Type", "application/json")
    connection.setRequestProperty("Accept-Encoding", "gzip")
    val apiKey = request.r as String?
    if (apiKey != null) {
      // The API key header is sent only when the request carries a key.
      connection.setRequestProperty("X-Goog-Api-Key", apiKey)
    }
    try {
      // Closing the gzip and output streams writes the gzip trailer before the response code is
      // read.
      connection.outputStream.use { outputStream ->
        GZIPOutputStream(outputStream).use { stream ->
          val writer = BufferedWriter(OutputStreamWriter(stream))
          val encoderConfig = backend.a.p as rd.d_2
          // The rd.e_2 encoder writes the request's q payload as JSON through the writer, using
          // the four settings from the backend's encoder config.
          val encoder = rd.e_2(writer, encoderConfig.a, encoderConfig.b, encoderConfig.c, encoderConfig.d)
          encoder.h(request.q as d9.m_2)
          encoder.j()
          encoder.b.flush()
        }
      }
    } catch (e: ConnectException) {
      Log.isLoggable("TRuntime." + "CctTransportBackend", 6)
      // Connection and host failures map to 500, while encoding and other write failures map to
      // 400, all with no redirect and a wait of 0.
      return c9.b_2(500, null, 0L)
    } catch (e: UnknownHostException) {
      Log.isLoggable("TRuntime." + "CctTransportBackend", 6)
      return c9.b_2(500, null, 0L)
    } catch (e: EncodingException) {
      Log.isLoggable("TRuntime." + "CctTransportBackend", 6)
      return c9.b_2(400, null, 0L)
    } catch (e: IOException) {
      Log.isLoggable("TRuntime." + "CctTransportBackend", 6)
      return c9.b_2(400, null, 0L)
    }

    val responseCode = connection.responseCode
    if (Log.isLoggable("TRuntime." + "CctTransportBackend", 4)) {
      String.format("Status Code: %d", responseCode)
    }
    dc.b_2.m("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
    dc.b_2.m("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
      val location = connection.getHeaderField("Location")
      // A 307 with a Location header returns 307, that URL and a wait of 0.
      return c9.b_2(responseCode, URL(location), 0L)
    }
    if (responseCode != 200) {
      // Any status other than 200 and those redirects is returned with no body parsing.
      return c9.b_2(responseCode, null, 0L)
    }
    connection.inputStream.use { inputStream ->
      val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
        GZIPInputStream(inputStream)
      } else {
        inputStream
      }
      stream.use {
        // Only the wait time before the next request is taken from the parsed body.
        val nextRequestWaitMillis = d9.u_2.a(BufferedReader(InputStreamReader(it))).a
        return c9.b_2(responseCode, null, nextRequestWaitMillis)
      }
    }
  }

  fun onProviderSelected(provider: ServiceProvider) {
    val activity = target as MainActivity
    // Provider handling runs as ff.s_2 in the activity's createdScope.
    up.a0_2.B(activity.createdScope, null, null, ff.s_2(activity, provider, null, 0), 3)
  }

  override fun k(
    view: View,
    link: String,
  ) {
    target as EulaFragment
    // The link is parsed to a Uri and opened through e8.h_2.t with the fragment's
    // customTabsLauncher and the view's context.
    e8.h_2.t(target.customTabsLauncher, view.context, Uri.parse(link))
  }

  override fun onMenuItemClick(item: MenuItem): Boolean {
    target as LucidSelectFolderFragment
    return when (item.itemId) {
      // Export returns whatever exportToSelectedFolder reports as handled.
      R.id.action_export -> target.exportToSelectedFolder()
      R.id.action_done -> {
        (target.parentFragment as LucidExportFragment).finishExport(LucidExportResult.COMPLETE)
        // Other item IDs return false, leaving them for other menu handlers.
        true
      }
      else -> false
    }
  }
}
