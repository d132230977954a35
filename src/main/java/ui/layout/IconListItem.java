/*
 * Builds one list row from an optional leading slot, a text block and an optional trailing slot,
 * taking every size from the constants set in the static block. Content first packs its arguments
 * into a dirty bit set. It skips the body when all seven flags match one fixed pattern and
 * composer.w() is true. Otherwise it opens the row and adds the leading box only for a non-null
 * leading. It picks text spacing from whether headerText and leading are present, and adds the
 * trailing slot only when it is non-null. Last, it hands the restart scope a lambda holding all
 * arguments.
 */
package ui.layout;

public final class IconListItem {
    public static final IconListItem INSTANCE;
    public static final float iconSizeDefault;
    public static final float iconSizeLarge;
    public static final float indentStep;
    public static final float innerPadding;
    public static final float verticalPadding;
    public static final float topPadding;
    public static final float bottomPadding;
    public static final float dividerWidth;
    public static final float startPadding;
    public static final float iconGapNarrow;
    public static final float iconGapWide;
    public static final float endPadding;
    public static final float endPaddingWide;
    public static final float dividerHeight;

    static {
        // INSTANCE is created first; after it, 16 is shared by the four paddings and
        // dividerHeight, and 20 by startPadding and both end paddings, so endPadding equals
        // endPaddingWide.
        INSTANCE = new IconListItem();
        float defaultSize = 64.0f;
        iconSizeDefault = defaultSize;
        float largeSize = 72.0f;
        iconSizeLarge = largeSize;
        indentStep = 40.0f;
        float padding = 16.0f;
        innerPadding = padding;
        verticalPadding = padding;
        topPadding = padding;
        bottomPadding = padding;
        dividerWidth = 24.0f;
        float offset = 20.0f;
        startPadding = offset;
        iconGapNarrow = 28.0f;
        iconGapWide = 32.0f;
        endPadding = offset;
        endPaddingWide = offset;
        dividerHeight = padding;
    }

    public final void Content(t0.j_2 modifier, an.p_2 leading, p0.a_2 text, an.p_2 secondaryText, an.p_2 headerText, an.p_2 trailing, i0.y_2 composer, int changed) {
        Integer noChanges = 0;
        composer.S(-1340612993);
        // Records for each argument whether it changed since the last composition
        int dirty = (changed & 14) == 0 ? (composer.e(modifier) ? 4 : 2) | changed : changed;
        // Each argument owns a 3-bit field that starts at bit 1 and steps by 3 (masks 14, 112, 896
        // and so on); only a field left zero in changed is filled from composer.e, here with 0x20
        // or 16 in bits 4-6 for leading.
        if((changed & 112) == 0) {
            dirty |= (composer.e(leading) ? 0x20 : 16);
        }

        if((changed & 896) == 0) {
            dirty |= (composer.e(text) ? 256 : 128);
        }

        if((changed & 7168) == 0) {
            dirty |= (composer.e(secondaryText) ? 0x800 : 0x400);
        }

        if((changed & 57344) == 0) {
            dirty |= (composer.e(headerText) ? 16384 : 8192);
        }

        if((changed & 458752) == 0) {
            dirty |= (composer.e(trailing) ? 131072 : 65536);
        }

        if((3670016 & changed) == 0) {
            dirty |= (composer.e(this) ? 1048576 : 524288);
        }

        // The mask keeps bit 0 and the outer two bits of each field, and 599186 is
        // 2|16|128|1024|8192|65536|524288, the value every field gets when composer.e returns
        // false; so the body is skipped only when all seven fields hold that value and
        // composer.w() is true.
        if((0x2DB6DB & dirty) == 599186 && composer.w()) {
            composer.L();
        }
        else {
            float height;
            // Row height is 64 without a leading slot and 72 with one; the leading box and the
            // trailing slot reuse this same height.
            if(leading == null) {
                height = IconListItem.iconSizeDefault;
            }
            else {
                height = IconListItem.iconSizeLarge;
            }

            t0.j_2 rowModifier = x.f0_2.e(modifier, height);
            composer.R(693286680);
            m1.w_2 rowPolicy = x.d0_2.a(x.d_2.a, t0.a_2.s, composer);
            composer.R(-1323940314);
            i0.b2_2 densityLocal = androidx.compose.ui.platform.a1_2.e;
            g2.b_2 density = (g2.b_2)composer.i(densityLocal);
            i0.b2_2 layoutDirectionLocal = androidx.compose.ui.platform.a1_2.k;
            g2.j_2 layoutDirection = (g2.j_2)composer.i(layoutDirectionLocal);
            i0.b2_2 viewConfigurationLocal = androidx.compose.ui.platform.a1_2.o;
            androidx.compose.ui.platform.z1_2 viewConfiguration = (androidx.compose.ui.platform.z1_2)composer.i(viewConfigurationLocal);
            o1.c_2.k.getClass();
            o1.d_2 nodeFactory = o1.b_2.b;
            p0.a_2 rowContent = tb.b_2.x(rowModifier);
            composer.U();
            if(composer.K) {
                composer.j(nodeFactory);
            }
            else {
                composer.f0();
            }

            // Policy, density and layout direction are applied in this order before rowContent
            // runs with noChanges (0) as its int argument; the leading box below repeats the same
            // sequence with its own values.
            composer.x = false;
            o1.a_2 setPolicy = o1.b_2.e;
            i0.z_2.J(setPolicy, composer, rowPolicy);
            o1.a_2 setDensity = o1.b_2.d;
            i0.z_2.J(setDensity, composer, density);
            o1.a_2 setLayoutDirection = o1.b_2.f;
            i0.z_2.J(setLayoutDirection, composer, layoutDirection);
            o1.a_2 setViewConfiguration = o1.b_2.g;
            rowContent.invoke(me.i_2.i(composer, viewConfiguration, setViewConfiguration, composer), composer, noChanges);
            eg.b_2.s(composer, 2058660585, -678309503, 1912737507);
            // The text modifier receives topPadding and bottomPadding, 16 each, with zeros in the
            // other two positions.
            t0.j_2 textModifier = g8.c_2.I(x.e0_2.a(), IconListItem.topPadding, 0.0f, IconListItem.bottomPadding, 0.0f, 10);
            composer.R(-269995367);
            if(leading != null) {
                float indent = IconListItem.indentStep;
                float inner = IconListItem.innerPadding;
                float vertical;
                // The leading box is sized from 16 + 40 = 56 and the row height, then receives
                // inner (16) and vertical (16) twice, with a zero between them.
                t0.j_2 leadingModifier = g8.c_2.I(x.f0_2.f(t0.h_2.o, inner + indent, height), inner, vertical = IconListItem.verticalPadding, 0.0f, vertical, 4);
                t0.d_2 alignment = t0.a_2.o;
                composer.R(733328855);
                m1.w_2 boxPolicy = x.j_2.c(alignment, false, composer);
                composer.R(-1323940314);
                g2.b_2 boxDensity = (g2.b_2)composer.i(densityLocal);
                g2.j_2 boxLayoutDirection = (g2.j_2)composer.i(layoutDirectionLocal);
                androidx.compose.ui.platform.z1_2 boxViewConfiguration = (androidx.compose.ui.platform.z1_2)composer.i(viewConfigurationLocal);
                p0.a_2 boxContent = tb.b_2.x(leadingModifier);
                composer.U();
                if(composer.K) {
                    composer.j(nodeFactory);
                }
                else {
                    composer.f0();
                }

                composer.x = false;
                i0.z_2.J(setPolicy, composer, boxPolicy);
                i0.z_2.J(setDensity, composer, boxDensity);
                i0.z_2.J(setLayoutDirection, composer, boxLayoutDirection);
                boxContent.invoke(me.i_2.i(composer, boxViewConfiguration, setViewConfiguration, composer), composer, noChanges);
                eg.b_2.s(composer, 2058660585, -2137368960, 1698757508);
                // Shifting right by 3 and masking with 14 moves the leading field from bits 4-6 to
                // bits 1-3, the position of the first field in this method; a leading flag of 16
                // becomes 2.
                leading.invoke(composer, dirty >> 3 & 14);
                composer.p(false);
                composer.p(false);
                eg.b_2.t(composer, false, true, false, false);
            }

            composer.p(false);
            float narrowGap = IconListItem.iconGapNarrow;
            float wideGap = IconListItem.iconGapWide;
            // With a header the spacing is fixed at 24 and 20, and the slot receives headerText
            // and text; secondaryText is not passed on this branch.
            if(headerText != null) {
                composer.R(-269994745);
                e8.h_2.h(nm.q_2.O(new g2.d_2[]{new g2.d_2(IconListItem.dividerWidth), new g2.d_2(IconListItem.startPadding)}), textModifier, g8.c_2.p(composer, -1675021441, new TextSlotLambda(headerText, dirty, text)), composer, 0x180);
                composer.p(false);
            }
            else {
                composer.R(-269994465);
                // Without a header, the first spacing is 32 when leading is present and 28
                // otherwise; the second is 20 in both cases because both end paddings are 20.
                float firstOffset = leading != null ? wideGap : narrowGap;
                g2.d_2 firstSpacing = new g2.d_2(firstOffset);
                float secondOffset = leading != null ? IconListItem.endPaddingWide : IconListItem.endPadding;
                e8.h_2.h(nm.q_2.O(new g2.d_2[]{firstSpacing, new g2.d_2(secondOffset)}), textModifier, g8.c_2.p(composer, 993836488, new TextSlotLambda(text, dirty, secondaryText)), composer, 0x180);
                composer.p(false);
            }

            if(trailing != null) {
                // The trailing slot uses the same 32 or 28 gap and also receives the row height.
                e8.h_2.i(leading != null ? wideGap : narrowGap, null, g8.c_2.p(composer, -1696992176, new TrailingSlotLambda(height, trailing, dirty)), composer, 0x180, 2);
            }

            eg.b_2.t(composer, false, false, false, true);
            composer.p(false);
            composer.p(false);
        }

        i0.j1_2 scope = composer.r();
        if(scope == null) {
            return;
        }

        // The lambda captures the original changed value rather than dirty, together with this and
        // every argument.
        scope.d = new ContentRestartLambda(this, modifier, leading, text, secondaryText, headerText, trailing, changed);
    }
}
