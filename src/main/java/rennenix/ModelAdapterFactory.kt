/*
 * Supplies Moshi with a Kotshi-generated adapter for each archive JSON model class listed below
 * and for Version, choosing by the raw class of the requested type. Moshi calls create for every
 * type it needs. On a match, create returns a newly built adapter. Otherwise it returns null, so
 * Moshi moves on to other factories or its built-in adapters. The generic Board, Group and Note
 * also receive the requested type's arguments. The file-level opt-in allows this file to use
 * Kotshi's internal typeArgumentsOrFail helper.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package rennenix

import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_BoardJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_CaptureJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_Capture_ProcessingInfoJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_CloudSyncBoardInfoJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_CloudSyncFileInfoJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_ColorRGBAJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_GroupJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_GroupTitleNoteJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_MetadataJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_NoteDetectionResultV1JsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_NoteDetectionResultV1_DetectedNoteJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_NoteDetectionResultV1_DetectedNote_InfoJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_NoteDetectionResultV2JsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_NoteDetectionResultV2_InfoJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_NoteDetectionResultV2_Info_DetectedNoteJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_NoteDetectionResultVersionJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_NoteJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_Note_EditInfo_V4JsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_Note_EditInfo_V6JsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_Note_OcrInfoJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_Note_TextInfoJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_OcrRequestJsonAdapter
import com.quaranix.postit.archiver.model.KotshiPostItArchiveJsonModel_PlacemarkJsonAdapter
import com.quaranix.postit.archiver.model.KotshiVersionJsonAdapter
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.Version
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils.typeArgumentsOrFail
import java.lang.reflect.Type

/**
 * The checks run in order and the first class match wins. Every class listed is distinct, so no
 * branch hides a later one.
 */
object ModelAdapterFactory : JsonAdapter.Factory {
  override
  /**
   * A fresh adapter is built on each call. Moshi caches the adapter it receives per type and
   * annotation set, so repeated lookups do not rebuild it.
   */
  fun create(type : Type, annotations : MutableSet<out Annotation>, moshi : Moshi) : JsonAdapter<*>? {
    // getRawType drops type arguments, so Board<X> reduces to the Board class for any X. The
    // checks below use ==, so a subclass of a listed class does not match that class's branch.
    val rawType = Types.getRawType(type)

    // Any annotation on the request, even one unrelated to these types, makes this factory
    // decline. Such requests are left to adapters that handle that annotation.
    if (annotations.isNotEmpty()) return null
    // Board, Group and Note are generic. Their adapters receive the requested type's arguments
    // through typeArgumentsOrFail. The explicit type argument written on each constructor is
    // erased at runtime.
    if (rawType == PostItArchiveJsonModel.Board::class.java) return KotshiPostItArchiveJsonModel_BoardJsonAdapter<PostItArchiveJsonModel.Group<*>>(moshi, type.typeArgumentsOrFail)
    if (rawType == PostItArchiveJsonModel.Capture::class.java) return KotshiPostItArchiveJsonModel_CaptureJsonAdapter(moshi)
    // Constructors differ: some take moshi and some take nothing, following each generated class's
    // signature. A new entry must match the signature of the adapter it creates.
    if (rawType == PostItArchiveJsonModel.Capture.ProcessingInfo::class.java) return KotshiPostItArchiveJsonModel_Capture_ProcessingInfoJsonAdapter()
    if (rawType == PostItArchiveJsonModel.CloudSyncBoardInfo::class.java) return KotshiPostItArchiveJsonModel_CloudSyncBoardInfoJsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.CloudSyncFileInfo::class.java) return KotshiPostItArchiveJsonModel_CloudSyncFileInfoJsonAdapter()
    if (rawType == PostItArchiveJsonModel.ColorRGBA::class.java) return KotshiPostItArchiveJsonModel_ColorRGBAJsonAdapter()
    if (rawType == PostItArchiveJsonModel.Group::class.java) return KotshiPostItArchiveJsonModel_GroupJsonAdapter<PostItArchiveJsonModel.Note<*>>(moshi, type.typeArgumentsOrFail)
    if (rawType == PostItArchiveJsonModel.GroupTitleNote::class.java) return KotshiPostItArchiveJsonModel_GroupTitleNoteJsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.Metadata::class.java) return KotshiPostItArchiveJsonModel_MetadataJsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.NoteDetectionResultV1::class.java) return KotshiPostItArchiveJsonModel_NoteDetectionResultV1JsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote::class.java) return KotshiPostItArchiveJsonModel_NoteDetectionResultV1_DetectedNoteJsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.NoteDetectionResultV1.DetectedNote.Info::class.java) return KotshiPostItArchiveJsonModel_NoteDetectionResultV1_DetectedNote_InfoJsonAdapter()
    if (rawType == PostItArchiveJsonModel.NoteDetectionResultV2::class.java) return KotshiPostItArchiveJsonModel_NoteDetectionResultV2JsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.NoteDetectionResultV2.Info::class.java) return KotshiPostItArchiveJsonModel_NoteDetectionResultV2_InfoJsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.NoteDetectionResultV2.Info.DetectedNote::class.java) return KotshiPostItArchiveJsonModel_NoteDetectionResultV2_Info_DetectedNoteJsonAdapter()
    if (rawType == PostItArchiveJsonModel.NoteDetectionResultVersion::class.java) return KotshiPostItArchiveJsonModel_NoteDetectionResultVersionJsonAdapter(moshi)
    // Note's EditInfo variants V4 and V6 have their own branches below. A request for either of
    // those raw classes reaches its own branch, not this one.
    if (rawType == PostItArchiveJsonModel.Note::class.java) return KotshiPostItArchiveJsonModel_NoteJsonAdapter<PostItArchiveJsonModel.Note.EditInfo>(moshi, type.typeArgumentsOrFail)
    if (rawType == PostItArchiveJsonModel.Note.EditInfo.V4::class.java) return KotshiPostItArchiveJsonModel_Note_EditInfo_V4JsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.Note.EditInfo.V6::class.java) return KotshiPostItArchiveJsonModel_Note_EditInfo_V6JsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.Note.OcrInfo::class.java) return KotshiPostItArchiveJsonModel_Note_OcrInfoJsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.Note.TextInfo::class.java) return KotshiPostItArchiveJsonModel_Note_TextInfoJsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.OcrRequest::class.java) return KotshiPostItArchiveJsonModel_OcrRequestJsonAdapter(moshi)
    if (rawType == PostItArchiveJsonModel.Placemark::class.java) return KotshiPostItArchiveJsonModel_PlacemarkJsonAdapter(moshi)
    // Version is a top-level model, not nested in PostItArchiveJsonModel.
    if (rawType == Version::class.java) return KotshiVersionJsonAdapter()
    // Returning null tells Moshi this factory has no adapter, so the lookup continues with later
    // factories and built-in adapters.
    return null
  }
}
