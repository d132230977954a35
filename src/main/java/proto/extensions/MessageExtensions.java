/*
 * Builds twelve extension descriptors once in the static initializer and adds them all to a
 * registry the caller supplies. Each descriptor pairs an extended type with a field number, a
 * value kind and the Java class of the value; most use MessageType, one uses Integer and one
 * EnumType. Each registry that should know these fields needs its own registerAllExtensions call.
 * The static block runs before any static method, so every field added there is already set.
 */
package proto.extensions;

import ko.EnumType;
import ko.ExtensionSource;
import ko.IntOptionSource;
import ko.MessageKind;
import ko.MessageOptionSource;
import ko.MessageType;
import ko.OptionSource;
import ko.OptionSourceA;
import ko.OptionSourceH;
import ko.OptionSourceJ;
import ko.OptionSourceU;

import qo.h_2;
import qo.i0_2;
import qo.k0_2;
import qo.n_2;
import qo.o_2;

public abstract class MessageExtensions {
    /**
     * Each field is the descriptor for one extension; the names follow declaration order, not
     * field numbers.
     */
    public static final n_2 intExtension;

    public static final n_2 firstExtension;

    public static final n_2 secondExtension;

    public static final n_2 thirdExtension;

    public static final n_2 fourthExtension;

    public static final n_2 fifthExtension;

    public static final n_2 sixthExtension;

    public static final n_2 enumExtension;

    public static final n_2 seventhExtension;

    public static final n_2 eighthExtension;

    public static final n_2 ninthExtension;

    public static final n_2 tenthExtension;

    /**
     * Adds every descriptor declared above once; a new extension field needs its own call here as
     * well as its initializer below.
     */
    public static final void registerAllExtensions(h_2 registry) {
        registry.a(intExtension);
        registry.a(firstExtension);
        registry.a(secondExtension);
        registry.a(thirdExtension);
        registry.a(fourthExtension);
        registry.a(fifthExtension);
        registry.a(MessageExtensions.sixthExtension);
        registry.a(MessageExtensions.enumExtension);
        registry.a(seventhExtension);
        registry.a(eighthExtension);
        registry.a(ninthExtension);
        registry.a(tenthExtension);
    }

    static {
        // Extends IntOptionSource at number 151 with an INT32 value typed as Integer.
        intExtension = o_2.h(
                IntOptionSource.DEFAULT_INSTANCE, 0, null, 151, k0_2.INT32, Integer.class
        );
        firstExtension = o_2.g(
                MessageOptionSource.DEFAULT_INSTANCE,
                MessageType.DEFAULT_INSTANCE,
                150,
                k0_2.MESSAGE,
                MessageType.class
        );
        secondExtension = o_2.g(
                ExtensionSource.DEFAULT_INSTANCE,
                MessageType.DEFAULT_INSTANCE,
                150,
                k0_2.MESSAGE,
                MessageType.class
        );
        thirdExtension = o_2.g(
                OptionSourceJ.DEFAULT_INSTANCE,
                MessageType.DEFAULT_INSTANCE,
                150,
                k0_2.MESSAGE,
                MessageType.class
        );
        // MessageKind carries four extensions, at 150, 152, 153 and 151, so no number repeats on
        // that type; the other types reuse 150 because each carries only one.
        fourthExtension = o_2.g(
                MessageKind.DEFAULT_INSTANCE,
                MessageType.DEFAULT_INSTANCE,
                150,
                k0_2.MESSAGE,
                MessageType.class
        );
        fifthExtension = o_2.g(
                MessageKind.DEFAULT_INSTANCE,
                MessageType.DEFAULT_INSTANCE,
                152,
                k0_2.MESSAGE,
                MessageType.class
        );
        // The fieldKind local set here is also passed to the enumExtension call below.
        MessageKind messageKind = MessageKind.DEFAULT_INSTANCE;
        MessageType messageType = MessageType.DEFAULT_INSTANCE;
        int fieldNumber = 153;
        i0_2 fieldKind = k0_2.MESSAGE;
        sixthExtension = o_2.g(
                messageKind, messageType, fieldNumber, fieldKind,
                MessageType.class
        );
        EnumType enumType = EnumType.DEFAULT_INSTANCE;
        // Unlike the others, the value class here is EnumType, and EnumType.DEFAULT_INSTANCE is
        // passed twice before the field number 151.
        enumExtension = o_2.h(
                MessageKind.DEFAULT_INSTANCE, enumType, enumType, 151, fieldKind,
                EnumType.class
        );
        MessageType messageType2 = MessageType.DEFAULT_INSTANCE;
        int fieldNumber2 = 150;
        i0_2 fieldKind2 = k0_2.MESSAGE;
        // The remaining four each extend a different option type at 150 with a MessageType value.
        seventhExtension = o_2.g(
                OptionSourceU.DEFAULT_INSTANCE, messageType2, fieldNumber2, fieldKind2,
                MessageType.class
        );
        MessageType messageType3 = MessageType.DEFAULT_INSTANCE;
        int fieldNumber3 = 150;
        i0_2 fieldKind3 = k0_2.MESSAGE;
        eighthExtension = o_2.g(
                OptionSource.DEFAULT_INSTANCE, messageType3, fieldNumber3, fieldKind3,
                MessageType.class
        );
        MessageType messageType4 = MessageType.DEFAULT_INSTANCE;
        int fieldNumber4 = 150;
        i0_2 fieldKind4 = k0_2.MESSAGE;
        ninthExtension = o_2.g(
                OptionSourceH.DEFAULT_INSTANCE, messageType4, fieldNumber4, fieldKind4,
                MessageType.class
        );
        MessageType messageType5 = MessageType.DEFAULT_INSTANCE;
        int fieldNumber5 = 150;
        i0_2 fieldKind5 = k0_2.MESSAGE;
        tenthExtension = o_2.g(
                OptionSourceA.DEFAULT_INSTANCE, messageType5, fieldNumber5, fieldKind5,
                MessageType.class
        );
    }
}
