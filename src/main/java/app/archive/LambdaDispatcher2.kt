/*
 * Runs one of many small bodies behind a single one-argument function, chosen by the integer kind
 * given at construction, with target and captured fixed then and only input varying per call.
 * Kinds 0, 1 and 3 drain a Cursor2 into a map, a collection or a sorted set. Kinds 4, 5, 6 and 8
 * resolve class or member descriptors by name from loaded classes, binary classes or proto
 * entries. Kinds 9 to 27 record analytics events or user properties and rewrap
 * IllegalArgumentException. The remaining kinds remove a pending job or a layout listener, launch
 * a job, or test annotation qualifiers.
 */
package app.archive

import analytics.DefaultColorChosen
import analytics.EventCollector
import analytics.FaqSource
import analytics.FavoriteColorChosen
import analytics.GroupCreationSource
import analytics.LoginResult
import analytics.LogoutSource
import analytics.LucidOcrResult
import analytics.ManualOcrTrigger
import analytics.MiroOcrResult
import analytics.MissingOcrAnswer
import analytics.OcrApprovalResult
import analytics.OcrOnboardingResult
import analytics.ProfileEdit
import analytics.SignUpSource
import analytics.WidgetAction
import android.view.View
import annotated.Annotated
import binaryclass.BinaryClass
import builtins.AnnotationNames
import builtins.BuiltinTypes
import app.board.export.CaptureKey
import classnodes.DeserializedClassNode
import classnodes.LazyAnnotations
import classscope.ClassFound
import classscope.ClassNotFound
import classscope.ClassRequest
import classscope.ClassSkipped
import classscope.ExtrasHolder
import classscope.JavaAnnotatedNode
import classscope.JavaClassNode
import classscope.PageStage
import classscope.ScopeLambda
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment
import com.quaranix.postit.feature.surveys.SurveyResult
import components.ComponentLambda
import components.ResolverParts
import cursor.Cursor2
import dbresult.ResultValue
import descriptors.ClassNode
import descriptors.SourceElements
import deserialized.DeserializationParts
import editor.NoteSize
import app.geo.TextAlignment
import eventlog.addEvent
import events.TrackedEvent
import app.notes2.ZipExportCapture
import export.ZipExportCaptureHolder
import header.HeaderKind
import app.core.DelegateHolder
import ids.DescriptorIds
import java.util.TreeSet
import jobs.JobLauncher
import jobs.PendingJob
import keys.Callback2
import lookup.AnnotationSupport
import lookup.ClassLookup
import mapping.Mappers
import metadata.VersionInfo
import naming.Destination
import naming.QualifiedId
import nodes.AccessorNode
import nodes.EntryDescriptors
import app.content.NoteColor
import notes.ScaleMode
import origin.QueryOrigin
import proto.ProtoEntry
import qualifiers.QualifierPosition
import qualifiers.QualifierSupport
import query.Query2
import results.TaggedResult
import runtime.ClassIds
import runtime.JavaClassRef
import runtime.JavaMember
import app.ui2.BoardSource
import app.ui2.LayoutChangeListener
import state.ToggleValue
import storage.LazyValue
import storage.LockingValueStore
import tasks.DispatchedTask
import typeimpl.SimpleTypeNode
import typequalifiers.QualifierScope
import typequalifiers.TypeWithDefaults

/** Function object shared by several call sites; [kind] selects which body runs. */
class LambdaDispatcher2(
    val target: Any?,
    val kind: Int,
    val captured: Any?,
) : (Any?) -> Any? {

    /**
     * Builds kind 1: the query goes into target and the caller's collection into captured, so the
     * collection that invoke fills is the one the caller passed in.
     */
    constructor(collection: java.util.AbstractCollection<*>, query: Query2<*>) : this(query, 1, collection)

    /**
     * Builds kind 0: the query goes into target and the key selector into captured; origin is not
     * stored in any field.
     */
    constructor(query: Query2<*>, keySelector: Callback2<*, *>, origin: QueryOrigin) : this(query, 0, keySelector)

    /**
     * Generic arguments are erased at runtime, so the casts to Query2<Any>, Callback2<Any, Any>
     * and AbstractCollection<Any?> cannot be checked here and rely on each constructor pairing
     * matching types.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        // Every branch casts target, captured and input to the types that branch expects, so a
        // kind paired with the wrong objects fails with ClassCastException at its first cast
        // rather than returning a wrong result.
        return when (kind) {
            1 -> {
                // cursor.next() returns a wrapper whose value is a Boolean, and the loop stops at
                // the first false; each row is mapped by the query's mapper and appended in cursor
                // order.
                val cursor = input as Cursor2
                val list = captured as java.util.AbstractCollection<Any?>
                while (cursor.next().value as Boolean) {
                    list.add((target as Query2<Any>).mapper.invoke(cursor))
                }
                // The result wraps the captured collection itself, so rows already in it before
                // the call stay ahead of the new ones.
                ResultValue(list)
            }
            0 -> {
                val cursor = input as Cursor2
                // LinkedHashMap keeps keys in first-insertion order and a repeated key overwrites
                // the earlier row in place; for rows A with key 1, B with key 2 and C with key 1,
                // the result is {1=C, 2=B}.
                val map = LinkedHashMap<Any?, Any?>()
                while (cursor.next().value as Boolean) {
                    val row = (target as Query2<Any>).mapper.invoke(cursor)
                    val key = (captured as Callback2<Any, Any>).invoke(row)
                    map[key] = row
                }
                ResultValue(map)
            }
            2 -> {
                // pendingSelections may be null, and the ?. call then skips the removal; in both
                // cases the branch returns Unit.
                val pending = (target as LibraryFragment).pendingSelections
                pending?.remove(captured as PendingJob)
                Unit
            }
            3 -> {
                val cursor = input as Cursor2
                // The TreeSet orders and deduplicates by its own ordering, so two captures that
                // give equal CaptureKey values from their first and second parts leave one entry.
                val set = target as TreeSet<Any?>
                while (cursor.next().value as Boolean) {
                    val capture = (captured as ZipExportCaptureHolder).mapper.invoke(cursor) as ZipExportCapture
                    set.add(CaptureKey(capture.first, capture.second))
                }
                ResultValue(set)
            }
            4 -> {
                // Resolves a class-level name in three tiers tried in order: nested class names,
                // then generated class names, then members; a name found in an earlier tier is
                // never looked up in a later one.
                val scope = target as PageStage
                val context = captured as DelegateHolder
                val name = input as Destination
                val nestedNames = scope.nestedClassNames
                val owner = scope.ownerDescriptor
                // nestedClassNames is invoked on each call to get the current set; because it is
                // checked first, a name that is both a nested class and a member resolves as the
                // class.
                if ((nestedNames.invoke() as Set<*>).contains(name)) {
                    val finder = (context.primary as ResolverParts).classFinder
                    // The !! throws NullPointerException when the owner descriptor has no class
                    // id.
                    val ownerId = DescriptorIds.classIdOf(owner)!!
                    val nestedId = ownerId.nested(name)
                    val packageName = nestedId.packageName
                    // Builds the JVM binary name by turning the dots of the relative name into
                    // '$'; for package a.b and relative name Outer.Inner the result is
                    // "a.b.Outer$Inner", and for the root package it is just "Outer$Inner".
                    val relative = nestedId.relativeName.raw.text.replace('.', '$')
                    val binaryName = if (!packageName.raw.isRoot()) packageName.raw.text + "." + relative else relative
                    // When loadClass returns null no node is built and the branch falls through to
                    // the final null.
                    val loaded = BoardSource.loadClass(finder.classLoader as ClassLoader, binaryName)
                    val javaClass: JavaClassRef? = if (loaded != null) JavaClassRef(loaded) else null
                    if (javaClass != null) {
                        return JavaClassNode(context, owner, javaClass, null)
                    }
                } else if ((scope.generatedClassNames.invoke() as Set<*>).contains(name)) {
                    // nothing contributes generated classes here, so the list stays empty
                    val generated = buildList<ClassNode> { }
                    // An empty list falls through to the final null, exactly one class is
                    // returned, and two or more raise IllegalStateException naming them.
                    when (generated.size) {
                        0 -> {}
                        1 -> return generated.single()
                        else -> throw IllegalStateException("Multiple classes with same name are generated: $generated")
                    }
                } else {
                    // The member map is obtained by invoking membersByName, and a name with no
                    // entry yields null.
                    val member = (scope.membersByName.invoke() as Map<*, *>)[name] as JavaMember?
                    if (member != null) {
                        val parts = context.primary as ResolverParts
                        val store = parts.store
                        // The ScopeLambda is not evaluated here; it is handed to LazyValue
                        // together with the store cast to LockingValueStore, and that lazy value
                        // becomes the descriptor's value argument.
                        val lambda = ScopeLambda(scope, 2)
                        val lockingStore = store as LockingValueStore
                        val lazy = LazyValue(lockingStore, lambda)
                        // The descriptor combines the owner, the name, the lazy value, annotations
                        // resolved from the Java member and a source element produced for that
                        // member.
                        return EntryDescriptors.create(
                            parts.store,
                            scope.ownerDescriptor,
                            name,
                            lazy,
                            AnnotationSupport.resolveAnnotations(context, member),
                            parts.sourceFactory.sourceOf(member),
                        )
                    }
                }
                // Reached when no tier matched, when a nested class could not be loaded, or when
                // the generated list was empty.
                null
            }
            5 -> {
                // Kind 5 returns a one-element list holding the member when its own name equals
                // input; otherwise it returns the scope's members with that name followed by its
                // synthetic members with that name.
                val member = target as AccessorNode
                val scope = captured as PageStage
                val name = input as Destination
                if (member.getName() == name) listOf(member) else scope.membersNamed(name) + scope.syntheticMembersNamed(name)
            }
            6 -> {
                // Kind 6 looks up a class in a package: first as a binary class that is
                // deserialized from its metadata, then as a plain Java class loaded by name,
                // returning the first descriptor or node that succeeds and null otherwise.
                val holder = target as ExtrasHolder
                val outerContext = holder.context
                val context = captured as DelegateHolder
                val parts = context.primary as ResolverParts
                val request = input as ClassRequest
                val packageNode = holder.packageNode
                // The class id joins the package node's package name with the request's relative
                // name, and the Java fallback below builds its binary name from it.
                val classId = QualifiedId(packageNode.packageName, request.relativeName)
                var javaClass = request.javaClass
                val found: TaggedResult?
                if (javaClass != null) {
                    val binaryFinder = parts.binaryFinder
                    (outerContext.primary as ResolverParts).deserializer.components().settings
                    val qualified = javaClass.qualifiedName()
                    found = if (qualified != null) {
                        val text = qualified.raw.text
                        if (text != null) {
                            val loaded = BoardSource.loadClass(binaryFinder.classLoader as ClassLoader, text)
                            if (loaded != null) {
                                val binaryClass = Mappers.readBinaryClass(loaded)
                                if (binaryClass != null) TaggedResult(1, binaryClass) else null
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    val binaryFinder = parts.binaryFinder
                    (outerContext.primary as ResolverParts).deserializer.components().settings
                    // Without a Java class, the binary finder searches by class id using
                    // VersionInfo.DEFAULT.
                    found = binaryFinder.find(classId, VersionInfo.DEFAULT)
                }
                // The found payload is read as a BinaryClass, and a null result yields a null
                // binary class and id.
                val binaryClass = if (found != null) found.payload as BinaryClass else null
                val binaryId = if (binaryClass != null) ClassIds.idOf(binaryClass.klass) else null
                // Only an absent id or a top-level id continues; when the binary class has a
                // nested or local id, the whole lookup returns null, so for an id like Outer$Inner
                // neither deserialization nor the Java fallback is tried.
                if (binaryId == null || !binaryId.isNestedClass() && !binaryId.isLocal) {
                    // The lookup starts as ClassNotFound; a class header that deserializes to a
                    // descriptor makes it ClassFound, any other header kind makes it ClassSkipped,
                    // and unreadable class data or a null descriptor leaves it ClassNotFound.
                    var lookup: ClassLookup = ClassNotFound
                    if (binaryClass != null) {
                        if (binaryClass.header.kind == HeaderKind.CLASS) {
                            val deserializer = (outerContext.primary as ResolverParts).deserializer
                            val data = deserializer.readClassData(binaryClass)
                            val descriptor = if (data == null) {
                                null
                            } else {
                                deserializer.components().classDeserializer.deserialize(ClassIds.idOf(binaryClass.klass), data)
                            }
                            if (descriptor != null) {
                                lookup = ClassFound(descriptor)
                            }
                        } else {
                            lookup = ClassSkipped
                        }
                    }
                    // A deserialized descriptor is returned at once, so the Java fallback runs
                    // only when deserialization failed.
                    if (lookup is ClassFound) {
                        return lookup.descriptor
                    }
                    // ClassSkipped returns null without the Java fallback; only ClassNotFound
                    // reaches it, and any other ClassLookup raises NoWhenBranchMatchedException.
                    if (lookup !is ClassSkipped) {
                        if (lookup !is ClassNotFound) {
                            throw NoWhenBranchMatchedException()
                        }
                        // When the request carried no Java class, one is loaded by binary name
                        // with the same '$' rule used in kind 4.
                        if (javaClass == null) {
                            val finder = parts.classFinder
                            val relative = classId.relativeName.raw.text.replace('.', '$')
                            val packageName = classId.packageName
                            val binaryName = if (!packageName.raw.isRoot()) packageName.raw.text + "." + relative else relative
                            val loaded = BoardSource.loadClass(finder.classLoader as ClassLoader, binaryName)
                            javaClass = if (loaded != null) JavaClassRef(loaded) else null
                        }
                        val qualified = if (javaClass != null) javaClass.qualifiedName() else null
                        // The Java class is accepted only if its qualified name is not the root
                        // and its parent is this package; a.b.C passes for package a.b, while
                        // a.b.C.D does not because its parent is a.b.C.
                        if (qualified != null && !qualified.raw.isRoot() && qualified.parent() == packageNode.packageName) {
                            // The !! holds here because a non-null qualified name is only computed
                            // from a non-null javaClass.
                            return JavaClassNode(context, packageNode, javaClass!!, null)
                        }
                    }
                }
                null
            }
            7 -> {
                // Kind 7 always returns true; a survey result job is launched in the fragment's
                // created scope only when the toggle value is anything other than Default.
                val value = input as ToggleValue
                val fragment: BaseFragment = target as SurveyResultsDeveloperSettingsFragment
                if (value != ToggleValue.Default) {
                    JobLauncher.launch(fragment.getCreatedScope(), null, null, DispatchedTask(fragment, captured as SurveyResult, null, 27), 3)
                }
                true
            }
            8 -> {
                // Kind 8 reads holder.primary as a map from name to ProtoEntry and returns null
                // for names with no entry.
                val holder = target as DelegateHolder
                val classNode = captured as DeserializedClassNode
                val nodeContext = classNode.context
                val name = input as Destination
                val entry = (holder.primary as LinkedHashMap<*, *>)[name] as ProtoEntry?
                if (entry != null) {
                    // The descriptor reuses holder.secondary as its lazy value, builds lazy
                    // annotations from the class node and the entry, and has no source element.
                    EntryDescriptors.create(
                        (nodeContext.components as DeserializationParts).store,
                        classNode,
                        name,
                        holder.secondary as LazyValue,
                        LazyAnnotations((nodeContext.components as DeserializationParts).store, ComponentLambda(classNode, 6, entry)),
                        SourceElements.NONE,
                    )
                } else null
            }
            9 -> {
                // Kinds 9 to 27 share one shape: input is the collector and target a prepared
                // IllegalArgumentException; any IllegalArgumentException thrown while recording
                // becomes its cause and the prepared exception is thrown, so the caller always
                // sees that same object. Throwable.initCause accepts a cause only once, so a
                // second such failure on the same instance makes initCause throw
                // IllegalStateException.
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                val event = captured as TrackedEvent
                try {
                    // The event is registered with the collector before being recorded by name
                    // with its properties.
                    events.register(event)
                    events.eventWithProperties(event.name, event.properties)
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            10 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // The color is turned into its name inside the try, so a mapping that fails
                    // with IllegalArgumentException is rewrapped like a failure in addEvent.
                    val color = Mappers.noteColorName(captured as NoteColor)
                    addEvent(events, "AppStart-DefaultNoteColor", "color" to color)
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            11 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    val mode = Mappers.scaleModeName(captured as ScaleMode)
                    addEvent(events, "NoteEditor-ScaleModeTapped", "mode" to mode)
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            12 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // Each ordinal picks the value of the "from" property, for example ordinal 1
                    // gives "menu"; an ordinal with no branch raises NoWhenBranchMatchedException,
                    // which is not an IllegalArgumentException and so escapes without rewrapping.
                    when ((captured as GroupCreationSource).ordinal) {
                        0 -> "long-press"
                        1 -> "menu"
                        else -> throw NoWhenBranchMatchedException()
                    }.let { addEvent(events, "Board-EmptyGroupCreated", "from" to it) }
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            13 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // Ordinal 0 records "settings" and ordinal 1 "howOcrWorks" as the
                    // initiatedFrom property; other ordinals escape unwrapped as in kind 12.
                    when ((captured as FaqSource).ordinal) {
                        0 -> "settings"
                        1 -> "howOcrWorks"
                        else -> throw NoWhenBranchMatchedException()
                    }.let { addEvent(events, "FAQTapped", "initiatedFrom" to it) }
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            14 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // The result label comes from the ordinal, for example ordinal 2 gives
                    // "performed", and is sent as the result property.
                    val item = when ((captured as LucidOcrResult).ordinal) {
                        0 -> "cancel"
                        1 -> "skip"
                        2 -> "performed"
                        else -> throw NoWhenBranchMatchedException()
                    }
                    addEvent(events, "Sharing-Lucid-OCR", "result" to item)
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            15 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // Here the ordinal selects the event name itself instead of a property value,
                    // and the event is recorded with an empty property map.
                    when ((captured as ManualOcrTrigger).ordinal) {
                        0 -> "Board-ManualOCRTapped"
                        1 -> "NoteDetails-ManualOCRTapped"
                        2 -> "NoteDetails-ManualOCRRetryTapped"
                        else -> throw NoWhenBranchMatchedException()
                    }.let { events.event(it, emptyMap()) }
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            16 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // Uses the same ordinal-to-label table as kind 14 but records under the Miro
                    // event name.
                    val item = when ((captured as MiroOcrResult).ordinal) {
                        0 -> "cancel"
                        1 -> "skip"
                        2 -> "performed"
                        else -> throw NoWhenBranchMatchedException()
                    }
                    addEvent(events, "Sharing-Miro-OCR", "result" to item)
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            17 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // The size property is the NoteSize's label as it stands, with no ordinal
                    // table.
                    val size = (captured as NoteSize).label
                    addEvent(events, "NoteEditor-NoteSizeTapped", "size" to size)
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            18 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // Ten ordinals, 0 through 9, map to action labels; for example ordinal 3 gives
                    // "show-in-board", and an eleventh ordinal escapes unwrapped.
                    when ((captured as WidgetAction).ordinal) {
                        0 -> "scroll"
                        1 -> "unfavorite"
                        2 -> "export"
                        3 -> "show-in-board"
                        4 -> "delete"
                        5 -> "edit-note"
                        6 -> "edit-text"
                        7 -> "navigate-back"
                        8 -> "navigate-up"
                        9 -> "close-app"
                        else -> throw NoWhenBranchMatchedException()
                    }.let { addEvent(events, "NoteDetails-WidgetAction", "action" to it) }
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            19 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // Ordinal 1 gives "notNow" and ordinal 2 "cancelled", the same labels kind 20
                    // uses for those ordinals.
                    val item = when ((captured as OcrApprovalResult).ordinal) {
                        0 -> "approved"
                        1 -> "notNow"
                        2 -> "cancelled"
                        else -> throw NoWhenBranchMatchedException()
                    }
                    addEvent(events, "OCRApproval-Shown", "result" to item)
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            20 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // Ordinal 0 gives "enabled" here, where kind 19 gives "approved".
                    val item = when ((captured as OcrOnboardingResult).ordinal) {
                        0 -> "enabled"
                        1 -> "notNow"
                        2 -> "cancelled"
                        else -> throw NoWhenBranchMatchedException()
                    }
                    addEvent(events, "OCROnboarding-Shown", "result" to item)
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            21 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // The answer labels are "yes", "no" and "cancelled" for ordinals 0, 1 and 2.
                    val item = when ((captured as MissingOcrAnswer).ordinal) {
                        0 -> "yes"
                        1 -> "no"
                        2 -> "cancelled"
                        else -> throw NoWhenBranchMatchedException()
                    }
                    addEvent(events, "Export-PerformOCRForMissingNotes", "result" to item)
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            22 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // The alignment is turned into its name inside the try, so its
                    // IllegalArgumentException is rewrapped too.
                    val alignment = Mappers.alignmentName(captured as TextAlignment)
                    addEvent(events, "NoteEditor-TextAlignmentTapped", "alignment" to alignment)
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            23 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // Each login outcome is recorded as its own event name with no properties;
                    // ordinal 1 records the success event.
                    when ((captured as LoginResult).ordinal) {
                        0 -> events.event("UserAccountLoginCancelled", emptyMap())
                        1 -> events.event("UserAccountLoginSuccess", emptyMap())
                        2 -> events.event("UserAccountLoginFailed", emptyMap())
                        else -> throw NoWhenBranchMatchedException()
                    }
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            24 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // Ordinal 2 records the logout caused by a failed token update.
                    when ((captured as LogoutSource).ordinal) {
                        0 -> events.event("UserAccountLogoutFromProfile", emptyMap())
                        1 -> events.event("UserAccountLogoutFromPasswordEdit", emptyMap())
                        2 -> events.event("UserAccountLogoutFromTokenUpdateFailed", emptyMap())
                        else -> throw NoWhenBranchMatchedException()
                    }
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            25 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // The ordinal selects where sign-up started, for example ordinal 1 records the
                    // intro popup event.
                    when ((captured as SignUpSource).ordinal) {
                        0 -> events.event("UserAccountSignUpStartFromSettings", emptyMap())
                        1 -> events.event("UserAccountSignUpStartFromIntroPopup", emptyMap())
                        2 -> events.event("UserAccountSignUpStartFromCloudSyncIntro", emptyMap())
                        else -> throw NoWhenBranchMatchedException()
                    }
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            26 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // Names, avatar and password edits each record a separate event with no
                    // properties.
                    when ((captured as ProfileEdit).ordinal) {
                        0 -> events.event("UserProfileInfoEditedNames", emptyMap())
                        1 -> events.event("UserProfileInfoEditedAvatar", emptyMap())
                        2 -> events.event("UserProfileInfoEditedPassword", emptyMap())
                        else -> throw NoWhenBranchMatchedException()
                    }
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            27 -> {
                val events = input as EventCollector
                val failure = target as IllegalArgumentException
                try {
                    // This kind sets a user property instead of recording an event; a
                    // DefaultColorChosen with a null color sets the property to null, and any
                    // other subtype raises NoWhenBranchMatchedException, which is not rewrapped.
                    val choice = captured as BoardSource
                    val pair: Pair<String, String?> = when (choice) {
                        is FavoriteColorChosen -> "favoriteNoteColor" to Mappers.noteColorName(choice.color)
                        is DefaultColorChosen -> "selectedDefaultNoteColor" to choice.color?.let { Mappers.noteColorName(it) }
                        else -> throw NoWhenBranchMatchedException()
                    }
                    events.userProperty(pair.first, pair.second)
                    Unit
                } catch (e: IllegalArgumentException) {
                    failure.initCause(e)
                    throw failure
                }
            }
            28 -> {
                (target as View).removeOnLayoutChangeListener(captured as LayoutChangeListener)
                Unit
            }
            else -> {
                // Every kind not listed above decides whether the annotated element qualifies for
                // the captured type at the scope's position, returning true or false.
                val scope = target as QualifierScope
                val typeWithDefaults = captured as TypeWithDefaults
                val type = typeWithDefaults.type
                val annotated = input as Annotated
                if (annotated is JavaAnnotatedNode) {
                    // A Java annotated node that is marked, or any Java annotated node at a type
                    // parameter bound position, qualifies at once without looking at the type.
                    if (annotated.isMarked || scope.position == QualifierPosition.TYPE_PARAMETER_BOUNDS) {
                        return true
                    }
                }
                if (type != null) {
                    // The target annotation is consulted only when the type's classifier is one
                    // the builtin types report as special; a null type or any other classifier
                    // gives false.
                    val classifier = (type as SimpleTypeNode).shape().classifier()
                    if (classifier != null && BuiltinTypes.specialTypeOf(classifier) != null) {
                        // When the TARGET annotation lists values, the result is true if any value
                        // is "TYPE" and false otherwise, so [FIELD, TYPE] gives true and [FIELD]
                        // gives false; a missing annotation or an empty list falls through to the
                        // final false.
                        val targetAnnotation = QualifierSupport.findAnnotation(annotated, AnnotationNames.TARGET)
                        if (targetAnnotation != null) {
                            val names = QualifierSupport.enumValueNames(targetAnnotation, false)
                            if (!names.isEmpty()) {
                                for (entry in names) {
                                    if (entry as String == "TYPE") {
                                        return true
                                    }
                                }
                                return false
                            }
                        }
                    }
                }
                false
            }
        }
    }
}
