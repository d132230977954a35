/*
 * Exposes MemberDeserializer::loadFunction as a function value that turns a protobuf function into
 * a descriptor.
 */
package app.proto

import cp.MemberDeserializer
import org.jetbrains.kotlin.descriptors.SimpleFunctionDescriptor
import org.jetbrains.kotlin.metadata.ProtoBuf

internal val FunctionLoader: (MemberDeserializer, ProtoBuf.Function) -> SimpleFunctionDescriptor =
    MemberDeserializer::loadFunction
