package app.ui.util

import android.graphics.Color
import android.graphics.ColorSpace
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.protobuf.ByteString
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.analytics.AuthResult
import app.analytics.BulletStyle
import app.analytics.CancelAction
import app.analytics.CaptureAnalyticsData
import app.analytics.CaptureMode
import app.analytics.CaptureSource
import app.analytics.ExportState
import app.analytics.PhotoInfo

import app.annotations.AnnotationNames

import app.board.ChannelGroup
import app.sync.ImagePickerContract

import app.classes.ClassKeys

import app.colors.blendAlpha

import app.common.AppBarSurface
import app.common.processAnnotationArguments

import app.compat.ResourceCompat

import app.components.TitledContent
import app.components.composed

import app.continuations.ContinuationImpl
import app.continuations.ContinuationImplFactory

import app.contracts.FragmentSourceHolder
import app.contracts.FragmentTarget

import app.core.DefaultImpls
import app.core.EntityKey
import app.core.HslConverter

import app.delegates.DefaultValue
import app.delegates.LazyThreadSafetyMode
import app.delegates.LazyValue
import app.delegates.LazyValue2
import app.delegates.SafeLazy
import app.delegates.UnsafeLazy

import app.descriptors.ClassDescriptorKey

import app.encoding.BitDecoder

import app.features.FeatureKind
import app.features.FeatureRegistry
import app.features.ViewHashing

import app.graphics.ColorBlending

import app.handlers.SerializedIrVisitor

import app.headers.ClassHeader

import app.enhance.data.ImageSize

import app.instrument.AnalysisReport
import app.instrument.AnalysisType

import app.interaction.InteractionSource

import app.intrinsics.ContextContinuation
import app.intrinsics.ContextCoroutine
import app.intrinsics.CoroutineSingletons
import app.intrinsics.RestrictedContinuation
import app.intrinsics.RestrictedCoroutine

import app.javaclasses.JavaClassDescriptorKey

import app.layout.Box
import app.layout.RowScope

import app.listeners.ContractListeners

import app.matching.PathSegment
import app.matching.ViewTreeSerializer

import app.material.ResistanceConfig
import app.material.SwipeValues
import app.material.SwipeableDefaults
import app.material.SwipeableModifier
import app.material.SwipeableState
import app.material.contentColorFor

import app.members.ClassifierKey
import app.members.MemberKey
import app.members.PropertyDescriptorKey

import app.metadata.HeaderArgumentVisitor
import app.metadata.HeaderKind
import app.metadata.HeaderVisitor

import app.names.FqNameKey

import app.content.ContentScaleMode
import app.content.ErrorReporter
import app.content.NoteColor

import app.overrides.OverridingCollector

import app.painters.rememberVectorPainter

import app.reflection.ReflectClass

import app.resolution.ResolutionBuilder

import app.results.ResultSource

import app.scopes.MemberScopeKey

import app.sdk.FeatureFlags
import app.sdk.SdkContext

import app.debugmenu.ComposableSlotsA

import app.store.Holder

import app.streams.ByteSink
import app.streams.ByteSource

import app.strings.stringResource

import app.style.NameKey
import app.geo.TextAlignment

import app.shape.MathUtils

import app.texts.TitleText

import app.topbar.AppBarContent
import app.topbar.AppBarTitle
import app.topbar.NavigationButton
import app.insets.NavigationIcon
import app.topbar.TopBarDefaults

import app.ui.Modifier

import app.vectors.ImageVector
import app.vectors.vectorResource

import app.versions.ClassMetadataVersion

import app.visitors.AnnotationArgumentVisitor

import com.quaranix.postit.MainActivity
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseFragment

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.util.AbstractCollection
import java.util.regex.Pattern

import org.json.JSONArray

/**
 * Subclasses supply capture, clamping, release and state handling. Only the two drag ranges, which
 * default to 0, and onViewCaptured have defaults.
 */
abstract class BooleanStrings {
    open fun getHorizontalDragRange(child: View): Int = 0

    open fun getVerticalDragRange(): Int = 0

    abstract fun tryCaptureView(child: View, pointerId: Int): Boolean

    abstract fun onViewPositionChanged(changedView: View, left: Int, top: Int)

    abstract fun onViewFling(releasedChild: View, xvel: Float, yvel: Float)

    abstract fun getKey(): String

    abstract fun clampHorizontal(child: View, left: Int): Int

    abstract fun clampVertical(child: View, top: Int): Int

    abstract fun onStateChanged(state: Int)

    open fun onViewCaptured(capturedChild: View, activePointerId: Int) {}

    companion object {
        /**
         * reportFeatureUsage does nothing while this is false.
         */
        @JvmField
        var debugEnabled = false

        @JvmField
        var sharedStore: Holder? = null

        /**
         * Copies exactly length bytes in chunks of at most 8192. Any read returning fewer bytes
         * than requested, end of stream included, throws IOException, and chunks already written
         * stay written. A length of 0 or less copies nothing, and neither stream is closed.
         */
        @Throws(IOException::class)
        fun copyExactly(input: ByteSource, output: ByteSink, length: Int) {
            val buffer = ByteArray(8192)
            var totalBytesToRead = length
            while (totalBytesToRead > 0) {
                val bytesToRead = minOf(totalBytesToRead, buffer.size)
                val bytesRead = input.read(buffer, 0, bytesToRead)
                if (bytesRead != bytesToRead) {
                    throw IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.")
                }
                totalBytesToRead -= bytesRead
                output.write(buffer, 0, bytesRead)
            }
        }

        /**
         * Copies until read returns -1; a read of 0 just loops again. Neither stream is flushed or
         * closed.
         */
        @Throws(IOException::class)
        fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
            val writeBuf = ByteArray(8192)
            while (true) {
                val totalBytesRead = inputStream.read(writeBuf)
                if (-1 == totalBytesRead) {
                    return
                }
                outputStream.write(writeBuf, 0, totalBytesRead)
            }
        }

        /**
         * Returns null when no header kind or no metadata version was found. It also returns null
         * when a class, file facade or multifile part of a compatible version carries no data.
         */
        fun readClassMetadata(klass: Class<*>): ReflectClass? {
            val visitor = HeaderVisitor()
            visitor.metadataVersion = null
            visitor.extraString = null
            visitor.extraInt = 0
            visitor.data = null
            visitor.strings = null
            visitor.incompatibleData = null
            visitor.headerKind = null
            visitor.serializedIrFields = null

            // Metadata and serialized-IR annotations are always read. An annotation listed in
            // HeaderVisitor.headerKinds is read only when old metadata isn't ignored and no kind
            // is set yet, so the first one found wins.
            for (annotation in klass.declaredAnnotations) {
                val annotationClass = annotation.annotationClass.java
                val classKey = ClassKeys.of(annotationClass)
                val qualifiedName = classKey.toQualifiedName()
                val argumentVisitor: AnnotationArgumentVisitor? =
                    if (qualifiedName == AnnotationNames.metadata) {
                        HeaderArgumentVisitor(visitor, 0)
                    } else if (qualifiedName == AnnotationNames.serializedIr) {
                        SerializedIrVisitor(7, visitor)
                    } else if (!HeaderVisitor.ignoreOldMetadata && visitor.headerKind == null) {
                        val kind = HeaderVisitor.headerKinds[classKey]
                        if (kind != null) {
                            visitor.headerKind = kind
                            HeaderArgumentVisitor(visitor, 1)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                if (argumentVisitor != null) {
                    processAnnotationArguments(argumentVisitor, annotation, annotationClass)
                }
            }

            val currentVersion = ClassMetadataVersion.INSTANCE
            val fileFacadeKind = visitor.headerKind
            val versionNumbers = visitor.metadataVersion
            if (fileFacadeKind == null || versionNumbers == null) {
                return null
            }
            // Bit 8 of extraInt is handed to the version as its flag; the whole value also travels
            // on in the header.
            val version = ClassMetadataVersion(versionNumbers, (visitor.extraInt and 8) != 0)
            // An incompatible version still yields a header, with its data moved to
            // incompatibleData. Only a compatible version is checked for missing data.
            if (!version.isCompatibleWith(currentVersion)) {
                // Data of an incompatible version is only kept as incompatible data
                visitor.incompatibleData = visitor.data
                visitor.data = null
            } else if ((fileFacadeKind == HeaderKind.CLASS ||
                        fileFacadeKind == HeaderKind.FILE_FACADE ||
                        fileFacadeKind == HeaderKind.MULTIFILE_CLASS_PART) &&
                visitor.data == null
            ) {
                return null
            }
            val serializedIrFields = visitor.serializedIrFields
            if (serializedIrFields != null) {
                BitDecoder.decode(serializedIrFields)
            }
            val header = ClassHeader(
                visitor.headerKind,
                version,
                visitor.data,
                visitor.incompatibleData,
                visitor.strings,
                visitor.extraString,
                visitor.extraInt,
            )
            return ReflectClass(klass, header)
        }

        /**
         * A start lambda that is already a ContinuationImplFactory builds its own continuation.
         * Otherwise it is wrapped, and the context-free variant is used when completion's context
         * is DefaultImpls.INSTANCE, compared by identity.
         */
        fun createCoroutine(
            start: (Any?, Any?) -> Any?,
            receiver: EntityKey,
            completion: EntityKey
        ): EntityKey {
            if (start is ContinuationImplFactory) return start.create(receiver, completion)
            val context = completion.context

            return if (context === DefaultImpls.INSTANCE)
                RestrictedCoroutine(start, completion, receiver)
            else
                ContextCoroutine(completion, context, start, receiver)
        }

        /**
         * Counts channels per nameKey in first-seen order, and null keys share one count. Keys a,
         * b, a give {a=2, b=1}; no channels give an empty map.
         */
        fun countByKey(source: ChannelGroup): Map<NameKey?, Int> {
            val tmpMap = LinkedHashMap<NameKey?, Int>()

            for (e in source.channels) {
                val key = e.nameKey
                tmpMap[key] = (tmpMap[key] ?: 0) + 1
            }

            return tmpMap
        }

        /**
         * Moves the foreground's saturation and composite, both read from its packed HSL form,
         * into a region that depends on the background, then converts back to ARGB with the
         * foreground's own alpha.
         */
        fun ensureContrast(foreground: Int, background: Int): Int {
            var color = HslConverter.toHsl(foreground)
            val base = HslConverter.toHsl(background)

            // This is true only when the background's alpha byte is 255, so any translucent
            // background takes the second branch.
            val bgOpaque = (base ushr 24) / 255.0f == 1.0f

            // For an opaque background with composite at most 0.5, the foreground must reach
            // composite 0.6, or, below saturation 0.25, lie on or above the line composite = 0.35
            // + saturation.
            if (!(blendAlpha.composite(base) > 0.5f) && bgOpaque) {
                var targetSaturation = 0.25f
                var targetComposite = 0.6f

                val shouldAdjust =
                    (blendAlpha.saturation(color) < 0.25f &&
                            blendAlpha.composite(color) - blendAlpha.saturation(color) < 0.35f) ||
                            (blendAlpha.saturation(color) >= 0.25f &&
                                    blendAlpha.composite(color) < 0.6f)

                if (shouldAdjust) {
                    val saturation = blendAlpha.saturation(color)
                    // Projects the color onto the segment from (saturation 0, composite 0.35)
                    // along (0.25, 0.25); 0.125 is that vector's squared length. norm is capped at
                    // 1, so the far end is (0.25, 0.6), but it is not floored at 0. Example:
                    // saturation 0.1 and composite 0.3 give norm 0.1, so the projected point is
                    // (0.025, 0.375).
                    val norm = ((blendAlpha.composite(color) - 0.35f) * 0.25f + saturation * 0.25f) / 0.125f
                    val projectedSaturation = (if (norm > 1.0f) 1.0f else norm) * 0.25f
                    val projectedComposite = 0.35f + projectedSaturation

                    val currentSaturation = blendAlpha.saturation(color)
                    // The corner starts at (0.25, 0.6) and is raised to the color's own values
                    // where those already exceed it.
                    if (!(currentSaturation < 0.25f)) {
                        targetSaturation = currentSaturation
                    }
                    val currentComposite = blendAlpha.composite(color)
                    if (!(currentComposite < 0.6f)) {
                        targetComposite = currentComposite
                    }

                    // Squared distances to the projected and to the target point
                    val projectedSaturationDelta = blendAlpha.saturation(color) - projectedSaturation
                    val projectedCompositeDelta = blendAlpha.composite(color) - projectedComposite
                    val projectedDistance =
                        projectedCompositeDelta * projectedCompositeDelta + projectedSaturationDelta * projectedSaturationDelta
                    val targetSaturationDelta = blendAlpha.saturation(color) - targetSaturation
                    val targetCompositeDelta = blendAlpha.composite(color) - targetComposite
                    val targetDistance =
                        targetCompositeDelta * targetCompositeDelta + targetSaturationDelta * targetSaturationDelta

                    // The nearer candidate wins. In the example the projected point lies at
                    // squared distance 0.01125 and the corner at 0.1125, so (0.025, 0.375) is
                    // used. Distances use unclamped values, and the coerce below clamps only the
                    // chosen one.
                    val useTarget = targetDistance < projectedDistance
                    color = blendAlpha.withComponents(
                        MathUtils.coerceIn(if (useTarget) targetSaturation else projectedSaturation, 0.0f, 1.0f),
                        MathUtils.coerceIn(if (useTarget) targetComposite else projectedComposite, 0.0f, 1.0f),
                        color
                    )
                }
            } else if (blendAlpha.composite(color) - blendAlpha.saturation(color) * 0.8571429f > 0.7f) {
                // Otherwise the color must not lie above the line composite = 0.7 + (0.3 / 0.35) *
                // saturation. Points above it are projected onto that line.
                val saturation = blendAlpha.saturation(color)
                // This is a projection onto the line from (0, 0.7) along (0.35, 0.3), whose
                // squared length is 0.2125. Example: saturation 0 and composite 0.9 give mix ≈
                // 0.282, so the result is ≈ (0.099, 0.785). Unlike the first branch, mix is not
                // capped.
                val mix = ((blendAlpha.composite(color) - 0.7f) * 0.3f + saturation * 0.35f) / 0.2125f
                color = blendAlpha.withComponents(
                    MathUtils.coerceIn(0.35f * mix, 0.0f, 1.0f),
                    MathUtils.coerceIn(mix * 0.3f + 0.7f, 0.0f, 1.0f),
                    color
                )
            }

            // The hue sits in bits 16–23 of the packed HSL value and is scaled here from 0–255 to
            // 0–360 degrees.
            val hue = (color shr 16 and 0xff) / 255.0f * 360.0f
            val saturation = blendAlpha.saturation(color)
            val composite = blendAlpha.composite(color)
            // Color.argb with float arguments needs API 26. The three channel calls fill red,
            // green and blue, in that order.
            return Color.argb(
                (color ushr 24) / 255.0f,
                blendAlpha.channel(hue, composite, saturation, 5),
                blendAlpha.channel(hue, composite, saturation, 3),
                blendAlpha.channel(hue, composite, saturation, 1),
            )
        }

        /**
         * Escapes in C style. Double quote, single quote and backslash get a backslash, bytes 7–13
         * get their letter escapes, and printable ASCII 32–126 is copied as is. Every other byte
         * becomes a three-digit octal escape.
         */
        fun escapeBytes(input: ByteString): String {
            val builder = StringBuilder(input.size())

            for (i in 0 until input.size()) {
                val b = input.a(i)
                if (b.toInt() == 34) {
                    builder.append("\\\"")
                } else if (b.toInt() == 39) {
                    builder.append("\\'")
                } else if (b.toInt() == 92) {
                    builder.append("\\\\")
                } else {
                    when (b.toInt()) {
                        7 -> builder.append("\\a")
                        8 -> builder.append("\\b")
                        9 -> builder.append("\\t")
                        10 -> builder.append("\\n")
                        11 -> builder.append("\\v")
                        12 -> builder.append("\\f")
                        13 -> builder.append("\\r")
                        else -> {
                            if (b.toInt() >= 32 && b.toInt() <= 126) {
                                builder.append(b.toInt().toChar())
                            } else {
                                // Octal escape
                                builder.append('\\')
                                // Bytes are signed, so values above 0x7F arrive negative. Masking
                                // the shifted value to 2 and 3 bits still yields the low 8 bits in
                                // octal: 0xFF (-1) gives \377, 0 gives \000, and 0x7F gives \177.
                                builder.append(((b.toInt() ushr 6 and 3) + 48).toChar())
                                builder.append(((b.toInt() ushr 3 and 7) + 48).toChar())
                                builder.append(((b.toInt() and 7) + 48).toChar())
                            }
                        }
                    }
                }
            }
            return builder.toString()
        }

        /**
         * Does nothing unless debugEnabled. Each stack frame is tagged with the first feature
         * whose package prefix its class name starts with. Every tagged feature is stored in
         * shared preferences and, when FeatureFlags allows, the distinct set is written as one
         * report.
         */
        fun reportFeatureUsage(e: Throwable) {
            if (!debugEnabled) return
            val frames = HashSet<String>()

            for (elem in e.stackTrace) {
                val cls = elem.className

                val registry =
                    synchronized(FeatureRegistry.INSTANCE) {
                        if (FeatureRegistry.cachedRequest.isEmpty()) {
                            FeatureRegistry.cachedRequest[FeatureKind.AAM] =
                                arrayOf("com.facebook.appevents.aam.")
                            FeatureRegistry.cachedRequest[FeatureKind.CodelessEvents] =
                                arrayOf("com.facebook.appevents.codeless.")
                            FeatureRegistry.cachedRequest[FeatureKind.CloudBridge] =
                                arrayOf("com.facebook.appevents.cloudbridge.")
                            FeatureRegistry.cachedRequest[FeatureKind.ErrorReport] =
                                arrayOf("com.facebook.internal.instrument.errorreport.")
                            FeatureRegistry.cachedRequest[FeatureKind.AnrReport] =
                                arrayOf("com.facebook.internal.instrument.anrreport.")
                            FeatureRegistry.cachedRequest[FeatureKind.PrivacyProtection] =
                                arrayOf("com.facebook.appevents.ml.")
                            FeatureRegistry.cachedRequest[FeatureKind.SuggestedEvents] =
                                arrayOf("com.facebook.appevents.suggestedevents.")
                            FeatureRegistry.cachedRequest[FeatureKind.RestrictiveDataFiltering] =
                                arrayOf("com.facebook.appevents.restrictivedatafilter.RestrictiveDataManager")
                            FeatureRegistry.cachedRequest[FeatureKind.IntelligentIntegrity] =
                                arrayOf("com.facebook.appevents.integrity.IntegrityManager")
                            FeatureRegistry.cachedRequest[FeatureKind.EventDeactivation] =
                                arrayOf("com.facebook.appevents.eventdeactivation.")
                            FeatureRegistry.cachedRequest[FeatureKind.OnDeviceEventProcessing] =
                                arrayOf("com.facebook.appevents.ondeviceprocessing.")
                            FeatureRegistry.cachedRequest[FeatureKind.IapLogging] =
                                arrayOf("com.facebook.appevents.iap.")
                            FeatureRegistry.cachedRequest[FeatureKind.Monitoring] =
                                arrayOf("com.facebook.internal.logging.monitor")
                        }

                        FeatureRegistry.cachedRequest
                    }

                var matched = FeatureKind.Unknown

                // The first match in the registry's iteration order wins. A frame matching no
                // prefix stays Unknown and is skipped.
                for ((kind, prefixes) in registry) {
                    if (prefixes.any { cls.startsWith(it) }) {
                        matched = kind
                        break
                    }
                }

                if (matched != FeatureKind.Unknown) {
                    // The same key is rewritten for every matching frame. apply() saves
                    // asynchronously.
                    SdkContext.getApplicationContext()
                        .getSharedPreferences("com.facebook.internal.FEATURE_MANAGER", 0)
                        .edit()
                        .putString("FBSDKFeature$matched", "16.0.0")
                        .apply()
                    frames.add(matched.toString())
                }
            }

            // frames is a set, so each feature appears once in the report.
            if (FeatureFlags.isEnabled() && frames.isNotEmpty()) {
                val features = JSONArray(frames)
                val report = AnalysisReport()
                report.process = AnalysisType.Analysis
                // The timestamp is in seconds, not milliseconds, and the same value names the file
                // as analysis_log_<seconds>.json.
                val timestamp = System.currentTimeMillis() / 1000L
                report.const = timestamp
                report.appendLine = features
                report.format = buildString {
                    append("analysis_log_")
                    append(timestamp.toString())
                    append(".json")
                }
                report.persist()
            }
        }

        /**
         * Walks the visible view tree from root along path, one segment per depth, collecting
         * matches. level is root's position among its parent's visible children, and pathWithIndex
         * appends it to mapKey: mapKey "0" at level 2 gives "0.2". A null root yields an empty
         * list.
         */
        fun findMatchingViews(root: View?, path: List<PathSegment>, index: Int, level: Int, mapKey: String): ArrayList<ViewMatch> {
            val pathWithIndex = "$mapKey.$level"
            val results = ArrayList<ViewMatch>()

            if (root == null) {
                return results
            }

            // Past the last segment, every view reached counts as a match.
            if (index >= path.size) {
                results.add(ViewMatch(root, pathWithIndex))
            } else {
                val segment = path[index]
                val name = segment.className

                // ".." steps to the parent and continues with the next segment from every visible
                // child of that parent, root included. Each child is tagged with its own position.
                if (name == "..") {
                    val parent = root.parent
                    if (parent is ViewGroup) {
                        val visibleChildren = parent.getVisibleChildren()
                        var childOffset = 0
                        val childCount = visibleChildren.size

                        if (childCount > 0) {
                            do {
                                val i = childOffset
                                results.addAll(findMatchingViews(visibleChildren[childOffset], path, index + 1, childOffset, pathWithIndex))
                                childOffset++
                            } while (i < childCount - 1)
                        }
                    }

                    return results
                }

                // "." matches root itself and ends the walk here.
                if (name == ".") {
                    results.add(ViewMatch(root, pathWithIndex))
                    return results
                }

                val desiredIndex = segment.index
                val typeMask = segment.matchBitmask
                // A segment index of -1 accepts any position.
                if (desiredIndex != -1 && level != desiredIndex) {
                    return results
                }

                // Class names must match exactly. The exception is a segment name containing
                // "android.", which also matches any class with the same simple name:
                // android.widget.Button matches any view class called Button.
                if (root::class.java.canonicalName != name) {
                    val androidPrefix = Pattern.compile(".*android\\..*")

                    if (!androidPrefix.matcher(name).matches()) {
                        return results
                    }

                    val rawAndroidName = segment.className.split(".")

                    if (rawAndroidName.isEmpty()) {
                        return results
                    }

                    val lastSegment = rawAndroidName[rawAndroidName.size - 1]
                    if (root::class.java.simpleName != lastSegment) {
                        return results
                    }
                }

                // Each matchBitmask bit adds one check: 1 id, 2 text, 4 tag, 8 content
                // description, 16 hint. Text-like values match either verbatim or in their hashed
                // encoding, and a missing description or tag is compared as an empty string.
                if ((typeMask and 1) > 0 && segment.id != root.id) {
                    return results
                }

                if ((typeMask and 2) > 0) {
                    val rawSegment = segment.text
                    val dehashed = ViewTreeSerializer.getTextOfView(root)
                    val hashedDehashed = ViewHashing.encode(ViewHashing.hash(dehashed))

                    if (rawSegment != dehashed && rawSegment != hashedDehashed) {
                        return results
                    }
                }

                if ((typeMask and 8) > 0) {
                    val rawContentDescription = segment.description
                    val currentContentDesc = if (root.contentDescription == null) {
                        ""
                    } else {
                        root.contentDescription.toString()
                    }
                    val hashedDescription = ViewHashing.encode(ViewHashing.hash(currentContentDesc))

                    if (rawContentDescription != currentContentDesc &&
                        rawContentDescription != hashedDescription
                    ) {
                        return results
                    }
                }

                if ((typeMask and 16) > 0) {
                    val rawText = segment.hint
                    val text = ViewTreeSerializer.getHintOfView(root)
                    val hashedText = ViewHashing.encode(ViewHashing.hash(text))

                    if (rawText != text && rawText != hashedText) {
                        return results
                    }
                }

                if ((typeMask and 4) > 0) {
                    val rawTag = segment.tag
                    val currentTag = if (root.tag == null) {
                        ""
                    } else {
                        root.tag.toString()
                    }

                    val hashedTag = ViewHashing.encode(ViewHashing.hash(currentTag))
                    if (rawTag != currentTag && rawTag != hashedTag) {
                        return results
                    }
                }

                // Only the last segment records a match; earlier segments just let the walk
                // continue.
                if (index == path.size - 1) {
                    results.add(ViewMatch(root, pathWithIndex))
                }
            }

            // This point is reached only when root passed every check. Children are then tried
            // against the next segment, each at its own visible position.
            if (root is ViewGroup) {
                val visibleChildren = root.getVisibleChildren()
                var offset2 = 0
                val size = visibleChildren.size

                if (size > 0) {
                    do {
                        val i = offset2
                        offset2++
                        results.addAll(
                            findMatchingViews(visibleChildren[offset2 - 1], path, index + 1, offset2 - 1, pathWithIndex)
                        )
                    } while (i < size - 1)
                }
            }

            return results
        }

        /**
         * Keeps only children whose visibility is View.VISIBLE (0), in child order. INVISIBLE and
         * GONE children are dropped, and with them their subtrees from findMatchingViews.
         */
        fun ViewGroup.getVisibleChildren(): ArrayList<View> {
            val visibleList = ArrayList<View>()

            val childCount = childCount
            if (childCount > 0) {
                var index = 0
                do {
                    val child = getChildAt(index)
                    if (child.visibility == 0) {
                        visibleList.add(child)
                    }
                    ++index
                } while (index != childCount)
            }
            return visibleList
        }

        fun Boolean.booleanToYesNo(): String = if (this) "yes" else "no"

        /**
         * Looks up the value parameter named by the receiver on the annotation class's
         * constructor, and only when there is exactly one constructor; otherwise it returns null.
         * A null receiver or a null argument throws via codes 19 and 20.
         */
        fun FqNameKey?.findPropertyByName(annotationClass: ClassDescriptorKey?): PropertyDescriptorKey? {
            if (this == null) throwNullArgument(19)
            if (annotationClass == null) throwNullArgument(20)
            val set = annotationClass.getConstructors()
            if (set.size != 1) {
                return null
            }
            val selectedClass = set.iterator().next()
            val findFirst = (selectedClass as ClassifierKey).getValueParameters()
            for (d in findFirst) {
                val propertyDescriptor = d
                if ((propertyDescriptor as MemberKey).name == this) {
                    return propertyDescriptor
                }
            }
            return null
        }

        fun ensureCoroutineSuspended() {
            CoroutineSingletons.COROUTINE_SUSPENDED
        }

        /**
         * Relative drawables are ordered start, top, end, bottom.
         */
        fun TextView.getStartDrawable(): Drawable? {
            val drawables = compoundDrawablesRelative
            return drawables[0]
        }

        /**
         * A fragment without a request key is accepted, while one carrying a different key counts
         * as absent.
         */
        fun FragmentTarget.currentFragment(): Fragment? {
            val f = fragmentManager().findFragmentById(containerId()) ?: return null
            if (f.getRequestKey() != null && f.getRequestKey() != requestKey()) {
                return null
            }
            return f
        }

        /**
         * Limits double from 64 with each ordinal, and the last is unbounded. The mapping follows
         * ImageSize's declaration order, so reordering its constants changes the limits.
         */
        fun ImageSize.toByteLimit(): Int {
            return when (ordinal) {
                0 -> 64
                1 -> 128
                2 -> 256
                3 -> 512
                4 -> 1024
                5 -> 2048
                6 -> Int.MAX_VALUE
                else -> throw NoWhenBranchMatchedException()
            }
        }

        /**
         * Reads the same argument key that setRequestKey writes. A fragment without arguments has
         * no key.
         */
        fun Fragment.getRequestKey(): String? {
            val arguments = arguments ?: return null
            return arguments.getString("com.melsanor.apputils.android.fragment.contract:requestKey")
        }

        /**
         * AndroidX allows registration only up to onCreate; registering later throws
         * IllegalStateException.
         */
        fun BaseFragment.registerActivityResult(callback: (Any?) -> Unit): ActivityResultLauncher<Unit> {
            val registerForActivityResult = registerForActivityResult(ImagePickerContract.DEFAULT)
            { callback(it) }
            return registerForActivityResult
        }

        /**
         * Falls back to the continuation itself when it isn't a ContinuationImpl or when
         * intercepted() gives null.
         */
        fun EntityKey.unwrapIntercepted(): EntityKey {
            if (this is ContinuationImpl) {
                return intercepted() ?: this
            }
            return this
        }

        /**
         * Mode is matched by ordinal: 0 gives LazyValue, 1 SafeLazy, 2 UnsafeLazy. SafeLazy and
         * UnsafeLazy start with value set to the DefaultValue marker.
         */
        fun createLazy(mode: LazyThreadSafetyMode, initializer: () -> Any?): LazyValue2<Any?> {
            val unset = DefaultValue
            return when (mode.ordinal) {
                0 -> LazyValue(initializer)
                1 -> SafeLazy().also {
                    it.initializer = initializer
                    it.value = unset
                }
                2 -> UnsafeLazy().also {
                    it.initializer = initializer
                    it.value = unset
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }

        fun createLazyInitializer(initializer: () -> Any?): LazyValue {
            return LazyValue(initializer)
        }

        fun throwNullArgument(i: Int): Nothing {
            val format = when (i) {
                18 -> "@NotNull method %s.%s must not return null"
                else -> "Argument for @NotNull parameter '%s' of %s.%s must not be null"
            }
            val numArgs = when (i) {
                18 -> 2
                else -> 3
            }
            val args = arrayOfNulls<Any>(numArgs)
            when (i) {
                1, 7, 13 -> args[0] = "membersFromSupertypes"
                2, 8, 14 -> args[0] = "membersFromCurrent"
                3, 9, 15 -> args[0] = "classDescriptor"
                4, 10, 16 -> args[0] = "errorReporter"
                5, 11, 17 -> args[0] = "overridingUtil"
                18 -> args[0] = "kotlin/reflect/jvm/internal/impl/load/java/components/DescriptorResolverUtils"
                20 -> args[0] = "annotationClass"
                else -> args[0] = "name"
            }
            if (i != 18) {
                args[1] = "kotlin/reflect/jvm/internal/impl/load/java/components/DescriptorResolverUtils"
            } else {
                args[1] = "resolveOverrides"
            }
            when (i) {
                6, 7, 8, 9, 10, 11 -> args[2] = "resolveOverridesForStaticMembers"
                12, 13, 14, 15, 16, 17 -> args[2] = "resolveOverrides"
                // A null-return message has only two arguments, so no third is set.
                18 -> {}
                19, 20 -> args[2] = "getAnnotationParameterByName"
                else -> args[2] = "resolveOverridesForNonStaticMembers"
            }
            val message = String.format(format, *args)
            val exception = when (i) {
                18 -> IllegalStateException(message)
                else -> IllegalArgumentException(message)
            }
            throw exception
        }

        @Composable
        fun CrashReportComposable() {
            TitledContent(
                title = "Crash Reporting",
                content = ComposableSlotsA.fourthContent,
            )
        }

        /**
         * membersFromCurrent is the only argument not checked for null. The returned set keeps
         * insertion order and is the same one handed to OverridingCollector.
         */
        fun resolveOverrides(
            name: FqNameKey?,
            membersFromSupertypes: Collection<*>?,
            membersFromCurrent: Collection<*>?,
            classDescriptor: ClassDescriptorKey?,
            errorReporter: MemberScopeKey?,
            overridingUtil: ResolutionBuilder?,
            isStatic: Boolean,
        ): LinkedHashSet<Any?> {
            if (name == null) throwNullArgument(12)
            if (membersFromSupertypes == null) throwNullArgument(13)
            if (classDescriptor == null) throwNullArgument(15)
            if (errorReporter == null) throwNullArgument(16)
            if (overridingUtil == null) throwNullArgument(17)
            val result = LinkedHashSet<Any?>()
            overridingUtil.generateOverrides(
                name,
                membersFromSupertypes,
                membersFromCurrent,
                classDescriptor,
                OverridingCollector(errorReporter, result, isStatic),
            )
            return result
        }

        /**
         * This is the static variant: it checks with codes 6–11 and resolves with isStatic = true.
         */
        fun overriddenOrSelf(
            name: FqNameKey?,
            membersFromSupertypes: Collection<*>?,
            membersFromCurrent: AbstractCollection<*>?,
            classDescriptor: JavaClassDescriptorKey?,
            errorReporter: MemberScopeKey?,
            overridingUtil: ResolutionBuilder?,
        ): LinkedHashSet<Any?> {
            if (name == null) throwNullArgument(6)
            if (membersFromSupertypes == null) throwNullArgument(7)
            if (classDescriptor == null) throwNullArgument(9)
            if (errorReporter == null) throwNullArgument(10)
            if (overridingUtil == null) throwNullArgument(11)
            return resolveOverrides(name, membersFromSupertypes, membersFromCurrent, classDescriptor, errorReporter, overridingUtil, true)
        }

        /**
         * The default icon is the back vector with its spoken description, resolved during
         * composition.
         */
        @Composable
        fun BackButton(
            modifier: Modifier = Modifier,
            onNavigateBack: () -> Unit,
            title: String,
            icon: NavigationIcon = ImageVector.vectorResource(R.drawable.ic_back_24dp).let { image ->
                val description = stringResource(R.string.common_navigateBack_voice)
                NavigationIcon(rememberVectorPainter(image), description)
            },
            actions: @Composable RowScope.() -> Unit,
            containerColor: Long,
            contentColor: Long,
            elevation: Float = TopBarDefaults.elevation,
        ) {
            TintedIconSized(
                modifier,
                { NavigationButton(onNavigateBack, icon) },
                TitleText(6, title, null),
                actions,
                containerColor,
                contentColor,
                elevation,
            )
        }

        /**
         * This is the non-static variant, using codes 0–5 and isStatic = false.
         * membersFromSupertypes isn't checked here, so a null one fails inside resolveOverrides
         * with code 13.
         */
        fun collectOverriddenMembers(
            name: FqNameKey?,
            membersFromSupertypes: AbstractCollection<*>?,
            membersFromCurrent: Collection<*>?,
            classDescriptor: ClassDescriptorKey?,
            errorReporter: MemberScopeKey?,
            overridingUtil: ResolutionBuilder?,
        ): LinkedHashSet<Any?> {
            if (name == null) throwNullArgument(0)
            if (classDescriptor == null) throwNullArgument(3)
            if (errorReporter == null) throwNullArgument(4)
            if (overridingUtil == null) throwNullArgument(5)
            return resolveOverrides(name, membersFromSupertypes, membersFromCurrent, classDescriptor, errorReporter, overridingUtil, false)
        }

        /**
         * contentColor goes to the surface, and innerContentColor, which defaults from
         * backgroundColor, goes to the bar's content.
         */
        @Composable
        fun TintedIcon(
            modifier: Modifier,
            navigationIcon: @Composable () -> Unit,
            title: @Composable () -> Unit,
            actions: @Composable RowScope.() -> Unit,
            backgroundColor: Long,
            innerContentColor: Long = contentColorFor(backgroundColor),
            contentColor: Long,
            elevation: Float,
        ) {
            AppBarSurface(
                modifier = modifier,
                color = backgroundColor,
                contentColor = contentColor,
                elevation = elevation,
            ) {
                AppBarContent(navigationIcon, innerContentColor, title, actions)
            }
        }

        /**
         * Leaves innerContentColor at its default, so it always follows backgroundColor.
         */
        @Composable
        fun TintedIconSized(
            modifier: Modifier,
            navigationIcon: @Composable () -> Unit,
            title: TitleText,
            actions: @Composable RowScope.() -> Unit,
            backgroundColor: Long,
            contentColor: Long,
            elevation: Float,
        ) {
            TintedIcon(
                modifier = modifier,
                navigationIcon = navigationIcon,
                title = { AppBarTitle(title) },
                actions = actions,
                backgroundColor = backgroundColor,
                contentColor = contentColor,
                elevation = elevation,
            )
        }

        /**
         * Resource id 0 clears the start drawable instead of loading one.
         */
        fun TextView.setStartIcon(iconResId: Int) {
            val drawable = if (iconResId == 0) null else ResourceCompat.getDrawable(context, iconResId)
            setStartDrawable(drawable)
        }

        @Composable
        fun ContentBox(modifier: Modifier) {
            Box(modifier = modifier) {}
        }

        /**
         * Replaces only the start slot. The other three drawables are kept, and all four get their
         * intrinsic bounds.
         */
        fun TextView.setStartDrawable(drawable: Drawable?) {
            val drawables = compoundDrawablesRelative
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawable,
                drawables[1],
                drawables[2],
                drawables[3],
            )
        }

        /**
         * Like the other ordinal-based mappers here, the strings follow the enum's declaration
         * order. A constant added at the end throws NoWhenBranchMatchedException.
         */
        fun resultToString(result: AuthResult): String =
            when (result.ordinal) {
                0 -> "canceled"
                1 -> "success"
                2 -> "error"
                else -> throw NoWhenBranchMatchedException()
            }

        fun Fragment.setFragmentResultListener(
            requestKey: String,
            ifCanceled: () -> Unit,
            tag: String,
            fragmentManager: () -> FragmentManager,
            callback: (Any?) -> Unit,
        ) = ContractListeners.create(ifCanceled, fragmentManager, callback, lifecycle, requestKey, tag)

        fun targetToString(target: ExportState): String =
            when (target.ordinal) {
                0 -> "export"
                1 -> "settings"
                else -> throw NoWhenBranchMatchedException()
            }

        fun MainActivity.listenForActivityResult(
            currentKey: String,
            ifCanceled: () -> Unit,
            tag: String,
            callback: ResultSource,
        ) = ContractListeners.create(ifCanceled, this::getSupportFragmentManager, callback, lifecycle, currentKey, tag)

        fun sourceToString(source: CaptureSource): String =
            when (source.ordinal) {
                0 -> "none"
                1 -> "ocr"
                2 -> "user"
                3 -> "digital"
                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * currentKey serves as both the request key and the tag. The parent manager is passed as a
         * function reference rather than looked up now.
         */
        fun BaseFragment.listenForParentFragmentResult(
            currentKey: String,
            ifCanceled: () -> Unit,
            callback: (Any?) -> Unit,
        ) = setFragmentResultListener(
            currentKey, ifCanceled, currentKey,
            this::getParentFragmentManager,
            callback
        )

        fun listStyleToString(style: BulletStyle): String =
            when (style.ordinal) {
                0 -> "bulleted"
                1 -> "dashed"
                2 -> "numbered"
                3 -> "none"
                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * Creates the arguments bundle if there is none. A null key removes the entry rather than
         * storing null.
         */
        fun Fragment.setRequestKey(requestKey: String?) {
            val args = arguments ?: Bundle().also { arguments = it }
            if (requestKey == null)
                args.remove("com.melsanor.apputils.android.fragment.contract:requestKey")
            else
                args.putString(
                    "com.melsanor.apputils.android.fragment.contract:requestKey",
                    requestKey,
                )
        }

        fun actionToString(action: CancelAction): String =
            when (action.ordinal) {
                0 -> "cancel"
                1 -> "save"
                2 -> "resize"
                3 -> "no-op"
                else -> throw NoWhenBranchMatchedException()
            }

        fun Modifier.swipeable(
            state: SwipeableState,
            anchors: Map<*, *>,
            enabled: Boolean,
            reverseDirection: Boolean,
            interactionSource: InteractionSource?,
            thresholds: (Any?, Any?) -> Any?,
            resistance: ResistanceConfig?,
            defaultsMask: Int,
        ): Modifier {
            val configuredVelocityThreshold = SwipeValues.velocityThreshold
            // Bits of defaultsMask select the default values
            val source = if ((defaultsMask and 32) != 0) null else interactionSource
            // Bit 256 picks SwipeableDefaults.velocityThreshold, otherwise
            // SwipeValues.velocityThreshold is used. Bit 32 drops interactionSource, and no other
            // bit is read.
            val velocityThreshold =
                if ((defaultsMask and 256) != 0) SwipeableDefaults.velocityThreshold else configuredVelocityThreshold
            return composed(
                this,
                SwipeableModifier(anchors, state, enabled, source, reverseDirection, resistance, thresholds, velocityThreshold)
            )
        }

        fun alignmentToString(alignment: TextAlignment): String =
            when (alignment.ordinal) {
                0 -> "left"
                1 -> "center"
                2 -> "right"
                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * The tint is the text color state list captured now, drawn with SRC_IN so only the
         * drawables' alpha shapes remain. A later setTextColor doesn't retint.
         * setCompoundDrawableTintList needs API 23.
         */
        fun TextView.tintCompoundDrawables() {
            val textColors = this.textColors
            val tintList = textColors
            val mode = PorterDuff.Mode.SRC_IN
            setCompoundDrawableTintList(tintList)
            compoundDrawableTintMode = mode
        }

        fun fitToString(mode: ContentScaleMode): String =
            when (mode.ordinal) {
                0 -> "center"
                1 -> "aspect-fit"
                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * Alpha is dropped, and the three 0–255 channels become 0–1 floats: 0xFF8000 passes (1.0,
         * ≈0.502, 0.0).
         */
        fun ColorSpace.Connector.transformColor(color: Int): FloatArray {
            val rgbArray = transform(
                (color shr 16 and 0xFF) / 255f,
                (color shr 8 and 0xFF) / 255f,
                (color and 0xFF) / 255f,
            )
            return rgbArray
        }

        /**
         * Names follow NoteColor's declaration order, and a sixteenth constant throws.
         */
        fun colorName(color: NoteColor): String =
            when (color.ordinal) {
                0 -> "Light Cherry Blossom"
                1 -> "Neon Pink"
                2 -> "Mulberry"
                3 -> "Fireball Fuchsia"
                4 -> "Poppy"
                5 -> "Saffron"
                6 -> "Curry"
                7 -> "Acme Yellow"
                8 -> "Canary Yellow"
                9 -> "Neon Green"
                10 -> "Asparagus"
                11 -> "Emerald"
                12 -> "Mediterranean Blue"
                13 -> "Periwinkle"
                14 -> "Cloud Blue"
                else -> throw NoWhenBranchMatchedException()
            }

        fun manAssistProperties(value: CaptureAnalyticsData): Map<String, String> {
            val pairs = listOf(
                "manAssistDetectCount" to value.manualAssistDetectCount.toString(),
                "manAssistAddCount" to value.manualAssistAddCount.toString(),
                "manAssistEditCount" to value.manualAssistEditCount.toString(),
                "renamed" to value.renamed.booleanToYesNo(),
            )
            return pairs.toMap()
        }

        fun withParcelable(target: FragmentTarget, parcelable: Parcelable): FragmentSourceHolder =
            FragmentSourceHolder(target) { parcelable }

        /**
         * Demo captures report only the method. In every other case noteCount and groupCount stay
         * Ints, and all other values are Strings.
         */
        fun captureProperties(value: CaptureAnalyticsData): Map<String, Any?> {
            val value_ = value.source
            if (value_ == CaptureMode.DEMO) {
                return mapOf("method" to "demo-capture")
            }

            // A null iso is reported as "0", and toInt drops any fraction.
            val pairs = mutableMapOf<String, Any?>(
                "noteCount" to value.noteCount,
                "groupCount" to value.groupCount,
                "iso" to (value.iso?.toInt() ?: 0).toString(),
                "avg_note_size" to run {
                    // Buckets by upper bound: 275 falls in "< 300px", 999 in "<1000px" (four-digit
                    // labels have no space), and 2000 or more in "2000px or more".
                    val width = value.averageNoteSize

                    when {
                        width < 150 -> "< 150px"
                        width < 200 -> "< 200px"
                        width < 250 -> "< 250px"
                        width < 300 -> "< 300px"
                        width < 350 -> "< 350px"
                        width < 400 -> "< 400px"
                        width < 450 -> "< 450px"
                        width < 500 -> "< 500px"
                        width < 600 -> "< 600px"
                        width < 700 -> "< 700px"
                        width < 800 -> "< 800px"
                        width < 900 -> "< 900px"
                        width < 1_000 -> "<1000px"
                        width < 1_250 -> "<1250px"
                        width < 1_500 -> "<1500px"
                        width < 2_000 -> "<2000px"
                        else -> "2000px or more"
                    }
                },
                "method" to when (value_.ordinal) {
                    0 -> "import"
                    // A camera capture without a shutter mode is reported, not thrown, and its
                    // method becomes an empty string.
                    1 -> {
                        when (value.shutterMode) {
                            PhotoInfo.TAP -> "tap"
                            PhotoInfo.TAP_AND_HOLD -> "tap-and-hold"
                            null -> {
                                ErrorReporter.report(IllegalArgumentException("shutterMode must be set for captures from camera"))
                                ""
                            }
                        }
                    }
                    2 -> "demo-capture"
                    else -> throw NoWhenBranchMatchedException()
                }
            )

            // Torch and orientation are added for camera captures only. A null torch reads as off,
            // and any orientation other than 2 reads as portrait.
            if (value_ == CaptureMode.CAMERA) {
                pairs["torch"] = if (value.isTorchOn == true) "on" else "off"

                pairs["orientation"] = value.orientation.let { orientation ->
                    when (orientation) {
                        2 -> "landscape"
                        else -> "portrait"
                    }
                }
            }

            return pairs
        }

        /**
         * Runs block immediately with a wrapping continuation and no interceptor. Anything block
         * throws reaches the caller, and its return value is passed back unchanged.
         */
        fun startUnintercepted(block: (Any?, Any?) -> Any?, receiver: Any?, completion: EntityKey): Any? {
            val context = completion.context
            val continuation: ContinuationImplFactory =
                if (context === DefaultImpls.INSTANCE)
                    RestrictedContinuation(completion)
                else
                    ContextContinuation(completion, context)
            return block.invoke(receiver, continuation)
        }

        /**
         * Negative counts fall through to "11orMoreNotes". Example: 7 gives "5to10notes".
         */
        fun noteCountBucket(data: CaptureAnalyticsData): String {
            if (data.noteCount == 0) {
                return "no-notes"
            }

            if (data.noteCount == 1) {
                return "1note"
            }

            if (data.noteCount == 2) {
                return "2notes"
            }

            if (data.noteCount == 3 || data.noteCount == 4) {
                return "3or4notes"
            }

            if (data.noteCount == 5 || data.noteCount == 6 || data.noteCount == 7 || data.noteCount == 8 || data.noteCount == 9 || data.noteCount == 10) {
                return "5to10notes"
            }
            return "11orMoreNotes"
        }

        /**
         * Returns the key of the first entry, in the map's iteration order, whose value equals
         * value, and null when nothing matches. A key that isn't a Float throws
         * ClassCastException.
         */
        fun findKeyByValue(value: Any?, map: Map<*, *>): Float? {

            for (entry in map.entries) {
                if (entry.value == value) {
                    return entry.key as Float?
                }
            }
            return null
        }

        /**
         * Overlays value at alpha 60 on background and caps the result's alpha at 204. A
         * background alpha of 255 yields 204; one of 100 stays 100.
         */
        fun convertRgbToArgb(value: Int, background: Int): Int {
            val composited = ColorBlending.composite(ColorBlending.withAlpha(value, 60), background)
            val backgroundAlpha = background shr 24 and 0xff
            val clampedAlpha = if (204 <= backgroundAlpha) { 204 } else { backgroundAlpha }
            return ColorBlending.withAlpha(composited, clampedAlpha)
        }

        /**
         * Opaque colors give #RRGGBB. Otherwise alpha goes last as #RRGGBBAA, not first as in the
         * form Color.parseColor reads: 0x80FF0000 gives "#FF000080".
         */
        fun toHexString(color: Int): String {
            val alpha = color ushr 24 and 0xFF
            val red = color ushr 16 and 0xFF
            val green = color ushr 8 and 0xFF
            val blue = color and 0xFF

            val javaSucks = arrayOfNulls<Any>(3)
            javaSucks[0] = red
            javaSucks[1] = green
            javaSucks[2] = blue

            return if (alpha == 255) {
                String.format("#%02X%02X%02X", *javaSucks)
            } else {
                val fourth = arrayOfNulls<Any>(4)
                fourth[0] = javaSucks[0]
                fourth[1] = javaSucks[1]
                fourth[2] = javaSucks[2]
                fourth[3] = alpha

                String.format("#%02X%02X%02X%02X", *fourth)
            }
        }

        /**
         * Formatter treats a negative Byte as unsigned, so -1 becomes "ff". Bytes 0x0A and -1 give
         * "0aff".
         */
        fun bytesToHex(bytes: ByteArray): String {
            val sb = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                sb.append(String.format("%02x", b))
            }
            return sb.toString()
        }

        /**
         * Null is a no-op. RuntimeExceptions from close() still propagate; only checked exceptions
         * such as IOException are swallowed.
         */
        fun Closeable?.closeQuietly() {
            val closeable = this
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ignore: RuntimeException) {
                    throw ignore
                } catch (ignored: Exception) {
                }
            }
        }

        /**
         * An IntArray is widened into a new array. A LongArray is returned as the same instance,
         * so writes show up in both. Anything else, null included, gives null.
         */
        @JvmName("toLongArray")
        fun Serializable?.toLongArray(): LongArray? {
            return when (this) {
                is IntArray -> {
                    LongArray(this.size) { i ->
                        this[i].toLong()
                    }
                }
                is LongArray -> this
                else -> null
            }
        }
    }
}
