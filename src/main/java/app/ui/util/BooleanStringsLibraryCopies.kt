// Members of BooleanStrings (app/ui/util/BooleanStrings.kt) that are copies of library internals
// (kotlin-reflect descriptors and metadata, coroutine intrinsics, Lazy, Guava byte streams, protobuf
// text escaping, Facebook SDK codeless matching and exception analysis, Compose material Swipeable and
// top app bar, the apputils fragment-result contracts) and that nothing in the app calls under these
// names: moved here from BooleanStrings, left out of the build.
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

object BooleanStringsLibraryCopies {
        /**
         * Gate for reportFeatureUsage: while false, that method returns at once and does nothing.
         */
        @JvmField
        var debugEnabled = false

        @JvmField
        var sharedStore: Holder? = null

        @Throws(IOException::class)
        fun copyExactly(input: ByteSource, output: ByteSink, length: Int) {
            // Reads in chunks of at most 8192 bytes. For example, length 20000 reads 8192, 8192
            // and then 3616. A length of zero or less copies nothing.
            val buffer = ByteArray(8192)
            var totalBytesToRead = length
            while (totalBytesToRead > 0) {
                val bytesToRead = minOf(totalBytesToRead, buffer.size)
                val bytesRead = input.read(buffer, 0, bytesToRead)
                // Any short read throws, even a partial read that more reads could complete. The
                // bytes of that read are not written.
                if (bytesRead != bytesToRead) {
                    throw IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.")
                }
                totalBytesToRead -= bytesRead
                // Each chunk is written only after its full size has been read.
                output.write(buffer, 0, bytesRead)
            }
        }

        @Throws(IOException::class)
        fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
            // Copies until read returns -1, in chunks of up to 8192 bytes. Neither stream is
            // flushed or closed here.
            val writeBuf = ByteArray(8192)
            while (true) {
                val totalBytesRead = inputStream.read(writeBuf)
                if (-1 == totalBytesRead) {
                    return
                }
                outputStream.write(writeBuf, 0, totalBytesRead)
            }
        }

        fun readClassMetadata(klass: Class<*>): ReflectClass? {
            // Every visitor field is reset so nothing left from another class leaks into this
            // header.
            val visitor = HeaderVisitor()
            visitor.metadataVersion = null
            visitor.extraString = null
            visitor.extraInt = 0
            visitor.data = null
            visitor.strings = null
            visitor.incompatibleData = null
            visitor.headerKind = null
            visitor.serializedIrFields = null

            for (annotation in klass.declaredAnnotations) {
                val annotationClass = annotation.annotationClass.java
                val classKey = ClassKeys.of(annotationClass)
                val qualifiedName = classKey.toQualifiedName()
                // Each annotation picks at most one argument visitor. The metadata annotation and
                // the serialized-IR annotation are always read. Any other annotation is looked up
                // in headerKinds only while old metadata isn't ignored and no kind is set yet, so
                // the first such match decides the kind.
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
            // Without both a header kind and a version number the class carries no readable
            // metadata, so null is returned.
            if (fileFacadeKind == null || versionNumbers == null) {
                return null
            }
            // The version is built from the visitor's numbers plus whether bit 8 of extraInt is
            // set.
            val version = ClassMetadataVersion(versionNumbers, (visitor.extraInt and 8) != 0)
            // An incompatible version keeps its data only as incompatibleData and clears data, so
            // callers can tell the two apart. A compatible CLASS, FILE_FACADE or
            // MULTIFILE_CLASS_PART header without data returns null instead.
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

        fun createCoroutine(
            start: (Any?, Any?) -> Any?,
            receiver: EntityKey,
            completion: EntityKey
        ): EntityKey {
            // A start block that is itself a ContinuationImplFactory creates the coroutine
            // directly. Otherwise the wrapper type depends on whether the completion's context is
            // the DefaultImpls instance, compared by identity.
            if (start is ContinuationImplFactory) return start.create(receiver, completion)
            val context = completion.context

            return if (context === DefaultImpls.INSTANCE)
                RestrictedCoroutine(start, completion, receiver)
            else
                ContextCoroutine(completion, context, start, receiver)
        }

        fun countByKey(source: ChannelGroup): Map<NameKey?, Int> {
            // A LinkedHashMap keeps keys in first-seen order, and null name keys are counted like
            // any other. For example, keys a, b, a give {a=2, b=1}.
            val tmpMap = LinkedHashMap<NameKey?, Int>()

            for (e in source.channels) {
                val key = e.nameKey
                tmpMap[key] = (tmpMap[key] ?: 0) + 1
            }

            return tmpMap
        }

        fun escapeBytes(input: ByteString): String {
            val builder = StringBuilder(input.size())

            for (i in 0 until input.size()) {
                val b = input.a(i)
                // The quote, apostrophe and backslash bytes get a backslash before them. The when
                // below maps the other control bytes it lists to their letter escapes.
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
                            // Only bytes 32 to 126 are copied as characters. Bytes above 127 are
                            // negative as Byte, so they fail this test and are octal-escaped too.
                            if (b.toInt() >= 32 && b.toInt() <= 126) {
                                builder.append(b.toInt().toChar())
                            } else {
                                // Octal escape
                                builder.append('\\')
                                // The three octal digits come from bits 6-7, 3-5 and 0-2. For
                                // example, byte 200 (-56 as Byte) gives digits 3, 1, 0, so the
                                // output is \310. The ushr works on the sign-extended Int, but the
                                // masks keep only the low 8 bits.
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

        fun reportFeatureUsage(e: Throwable) {
            // Does nothing unless debugEnabled is set.
            if (!debugEnabled) return
            // A set, so each matched feature kind appears once in the report, however many frames
            // match it.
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

                // A frame takes the first kind, in the registry's iteration order, that has any
                // prefix matching the start of the frame's class name. A frame that matches
                // nothing stays Unknown and is skipped.
                for ((kind, prefixes) in registry) {
                    if (prefixes.any { cls.startsWith(it) }) {
                        matched = kind
                        break
                    }
                }

                if (matched != FeatureKind.Unknown) {
                    // Each matched frame writes its kind to the feature-manager shared preferences
                    // with apply, so the write is asynchronous. Repeated kinds overwrite the same
                    // key.
                    SdkContext.getApplicationContext()
                        .getSharedPreferences("com.facebook.internal.FEATURE_MANAGER", 0)
                        .edit()
                        .putString("FBSDKFeature$matched", "16.0.0")
                        .apply()
                    frames.add(matched.toString())
                }
            }

            // A report is saved only when the flags are enabled and at least one frame matched.
            if (FeatureFlags.isEnabled() && frames.isNotEmpty()) {
                val features = JSONArray(frames)
                val report = AnalysisReport()
                report.process = AnalysisType.Analysis
                // The timestamp is in seconds. It is stored on the report and also names the file,
                // such as analysis_log_<seconds>.json.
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

        fun findMatchingViews(root: View?, path: List<PathSegment>, index: Int, level: Int, mapKey: String): ArrayList<ViewMatch> {
            // Each result carries the dotted path of visible-child positions that led to it. For
            // example, a match at position 2 under key "r.0" is tagged "r.0.2".
            val pathWithIndex = "$mapKey.$level"
            val results = ArrayList<ViewMatch>()

            if (root == null) {
                return results
            }

            // Once index is past the end of the path, the view itself counts as a match.
            if (index >= path.size) {
                results.add(ViewMatch(root, pathWithIndex))
            } else {
                val segment = path[index]
                val name = segment.className

                // A ".." segment moves to the parent and tries the next segment on every visible
                // child of that parent, root included. Each child's level is its position among
                // the visible children. This branch returns without descending into root's own
                // children.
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

                // A "." segment matches the current view and stops there, without consuming more
                // of the path.
                if (name == ".") {
                    results.add(ViewMatch(root, pathWithIndex))
                    return results
                }

                val desiredIndex = segment.index
                val typeMask = segment.matchBitmask
                // A segment index of -1 accepts any position. Otherwise the view's position among
                // its visible siblings must equal it.
                if (desiredIndex != -1 && level != desiredIndex) {
                    return results
                }

                // The class name must equal the view's canonical name. When it doesn't, a name
                // containing "android." still matches if its last dotted part equals the view's
                // simple name. For example, "android.widget.Button" matches any class whose simple
                // name is Button.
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

                // The mask bits each add one check: 1 id, 2 text, 8 content description, 16 hint,
                // 4 tag. Each text-like check passes if the segment holds either the raw value or
                // its encoded hash.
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
                    // A null content description is compared as the empty string, both raw and
                    // hashed.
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
                    // A null tag is compared as the empty string, both raw and hashed.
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

                // Only a match on the last path segment is recorded. Matches on earlier segments
                // just let the search continue into the children.
                if (index == path.size - 1) {
                    results.add(ViewMatch(root, pathWithIndex))
                }
            }

            // Each visible child is searched with the next segment. Its level is its position
            // among the visible children, so hidden views don't shift positions.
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

        fun ViewGroup.getVisibleChildren(): ArrayList<View> {
            val visibleList = ArrayList<View>()

            // Children keep their layout order. Only those whose visibility is 0 (View.VISIBLE)
            // are kept, so INVISIBLE and GONE children are skipped.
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

        fun FqNameKey?.findPropertyByName(annotationClass: ClassDescriptorKey?): PropertyDescriptorKey? {
            // A null receiver or annotation class throws through throwNullArgument codes 19 and
            // 20, with messages naming getAnnotationParameterByName.
            if (this == null) throwNullArgument(19)
            if (annotationClass == null) throwNullArgument(20)
            val set = annotationClass.getConstructors()
            // Only an annotation class with exactly one constructor is searched. None or several
            // give null.
            if (set.size != 1) {
                return null
            }
            val selectedClass = set.iterator().next()
            val findFirst = (selectedClass as ClassifierKey).getValueParameters()
            // Returns the first value parameter whose name equals the receiver, or null if none
            // does.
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

        fun FragmentTarget.currentFragment(): Fragment? {
            // Looks up the fragment in the target's container. It is rejected when it has a
            // request key that differs from the target's. A fragment without a request key is
            // returned.
            val f = fragmentManager().findFragmentById(containerId()) ?: return null
            if (f.getRequestKey() != null && f.getRequestKey() != requestKey()) {
                return null
            }
            return f
        }

        fun BaseFragment.registerActivityResult(callback: (Any?) -> Unit): ActivityResultLauncher<Unit> {
            // Registers with ImagePickerContract.DEFAULT and passes each result, whatever its
            // type, to callback unchanged.
            val registerForActivityResult = registerForActivityResult(ImagePickerContract.DEFAULT)
            { callback(it) }
            return registerForActivityResult
        }

        fun EntityKey.unwrapIntercepted(): EntityKey {
            if (this is ContinuationImpl) {
                // An intercepted ContinuationImpl is unwrapped to its intercepted continuation,
                // falling back to itself when that is null. Other continuations are returned as
                // they are.
                return intercepted() ?: this
            }
            return this
        }

        fun createLazy(mode: LazyThreadSafetyMode, initializer: () -> Any?): LazyValue2<Any?> {
            val unset = DefaultValue
            // Chooses the implementation by the mode's ordinal. Ordinals 1 and 2 store the
            // initializer and start with the DefaultValue sentinel as their value, which marks
            // them as not yet computed. Any other ordinal throws.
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

        /**
         * Builds and throws the null-check error for a code. Code 18 means a null return value and
         * throws IllegalStateException with two arguments. Every other code means a null argument
         * and throws IllegalArgumentException with three.
         */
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
            // Codes come in groups of six per method: 0-5 resolveOverridesForNonStaticMembers,
            // 6-11 resolveOverridesForStaticMembers, 12-17 resolveOverrides, 19-20
            // getAnnotationParameterByName. The code's offset within its group picks the parameter
            // name. For example, 13 gives "Argument for @NotNull parameter 'membersFromSupertypes'
            // of ….DescriptorResolverUtils.resolveOverrides must not be null".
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
            // Shows a titled section whose body is the shared fourthContent slot.
            TitledContent(
                title = "Crash Reporting",
                content = ComposableSlotsA.fourthContent,
            )
        }

        fun resolveOverrides(
            name: FqNameKey?,
            membersFromSupertypes: Collection<*>?,
            membersFromCurrent: Collection<*>?,
            classDescriptor: ClassDescriptorKey?,
            errorReporter: MemberScopeKey?,
            overridingUtil: ResolutionBuilder?,
            isStatic: Boolean,
        ): LinkedHashSet<Any?> {
            // Null checks use codes 12-17 except 14, so membersFromCurrent may be null and is
            // passed on unchecked.
            if (name == null) throwNullArgument(12)
            if (membersFromSupertypes == null) throwNullArgument(13)
            if (classDescriptor == null) throwNullArgument(15)
            if (errorReporter == null) throwNullArgument(16)
            if (overridingUtil == null) throwNullArgument(17)
            // The collector gets errorReporter, result and isStatic. It gathers what
            // generateOverrides reports into this set, so the result keeps insertion order and
            // holds no duplicates.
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

        fun overriddenOrSelf(
            name: FqNameKey?,
            membersFromSupertypes: Collection<*>?,
            membersFromCurrent: AbstractCollection<*>?,
            classDescriptor: JavaClassDescriptorKey?,
            errorReporter: MemberScopeKey?,
            overridingUtil: ResolutionBuilder?,
        ): LinkedHashSet<Any?> {
            // Checks use codes 6-11 except 8, so only membersFromCurrent may be null. It then
            // resolves with isStatic set to true.
            if (name == null) throwNullArgument(6)
            if (membersFromSupertypes == null) throwNullArgument(7)
            if (classDescriptor == null) throwNullArgument(9)
            if (errorReporter == null) throwNullArgument(10)
            if (overridingUtil == null) throwNullArgument(11)
            return resolveOverrides(name, membersFromSupertypes, membersFromCurrent, classDescriptor, errorReporter, overridingUtil, true)
        }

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
            // The navigation button is wrapped in a composable lambda, and the title is passed as
            // TitleText for TintedIconSized to render.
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

        fun collectOverriddenMembers(
            name: FqNameKey?,
            membersFromSupertypes: AbstractCollection<*>?,
            membersFromCurrent: Collection<*>?,
            classDescriptor: ClassDescriptorKey?,
            errorReporter: MemberScopeKey?,
            overridingUtil: ResolutionBuilder?,
        ): LinkedHashSet<Any?> {
            // Checks use codes 0, 3, 4 and 5, so both member collections may be null. It then
            // resolves with isStatic set to false.
            if (name == null) throwNullArgument(0)
            if (classDescriptor == null) throwNullArgument(3)
            if (errorReporter == null) throwNullArgument(4)
            if (overridingUtil == null) throwNullArgument(5)
            return resolveOverrides(name, membersFromSupertypes, membersFromCurrent, classDescriptor, errorReporter, overridingUtil, false)
        }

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
            // Wraps the title in AppBarTitle and leaves innerContentColor at its default, which is
            // derived from backgroundColor.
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
         * The fragment's own lifecycle is handed to ContractListeners, and the fragment manager is
         * passed as a function rather than resolved here.
         */
        fun Fragment.setFragmentResultListener(
            requestKey: String,
            ifCanceled: () -> Unit,
            tag: String,
            fragmentManager: () -> FragmentManager,
            callback: (Any?) -> Unit,
        ) = ContractListeners.create(ifCanceled, fragmentManager, callback, lifecycle, requestKey, tag)

        /**
         * Same registration as for fragments, but with the activity's lifecycle and its support
         * fragment manager.
         */
        fun MainActivity.listenForActivityResult(
            currentKey: String,
            ifCanceled: () -> Unit,
            tag: String,
            callback: ResultSource,
        ) = ContractListeners.create(ifCanceled, this::getSupportFragmentManager, callback, lifecycle, currentKey, tag)

        /**
         * currentKey serves as both the request key and the tag, and results are looked up in the
         * parent fragment manager.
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
            // Bits of defaultsMask replace arguments with defaults. Bit 32 drops interactionSource
            // to null, and bit 256 uses SwipeableDefaults' velocity threshold instead of
            // SwipeValues'. Other bits have no effect here. For example, mask 288 sets both.
            val configuredVelocityThreshold = SwipeValues.velocityThreshold
            // Bits of defaultsMask select the default values
            val source = if ((defaultsMask and 32) != 0) null else interactionSource
            val velocityThreshold =
                if ((defaultsMask and 256) != 0) SwipeableDefaults.velocityThreshold else configuredVelocityThreshold
            return composed(
                this,
                SwipeableModifier(anchors, state, enabled, source, reverseDirection, resistance, thresholds, velocityThreshold)
            )
        }

        fun withParcelable(target: FragmentTarget, parcelable: Parcelable): FragmentSourceHolder =
            FragmentSourceHolder(target) { parcelable }

        fun startUnintercepted(block: (Any?, Any?) -> Any?, receiver: Any?, completion: EntityKey): Any? {
            // The continuation type depends on whether the completion's context is the
            // DefaultImpls instance, compared by identity. The block runs at once on the caller's
            // thread with that continuation, and its return value is passed back.
            val context = completion.context
            val continuation: ContinuationImplFactory =
                if (context === DefaultImpls.INSTANCE)
                    RestrictedContinuation(completion)
                else
                    ContextContinuation(completion, context)
            return block.invoke(receiver, continuation)
        }

        fun findKeyByValue(value: Any?, map: Map<*, *>): Float? {

            // Returns the key of the first entry, in the map's iteration order, whose value equals
            // the given one, or null if none does. A key that is neither a Float nor null makes
            // the cast throw a ClassCastException.
            for (entry in map.entries) {
                if (entry.value == value) {
                    return entry.key as Float?
                }
            }
            return null
        }

}
