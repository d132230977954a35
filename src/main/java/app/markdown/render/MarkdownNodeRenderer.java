/*
 * Turns one Markdown node per call into builder output and bag values through the delegate holder,
 * choosing the handling from the kind fixed at construction. Cases 0, 1, 8 and the default call
 * u() before their work and q() after it, while kinds 5, 6, 7 and 9 call neither. Most cases read
 * I() first, pass the node to U(), may set values on the bag in q through MarkdownPropKeys, and
 * finish with P(node, start). Kinds 10 and 11 go through MarkdownPlugin.renderCodeBlock, and kind
 * 12 builds its result from a factory found in the configuration.
 */
package app.markdown.render;

import androidx.lifecycle.c1_2;

import app.props.h_2;

import java.util.Map;

import app.core.i_2;

import tq.g;
import tq.k_2;
import tq.l_2;
import tq.m_2;
import tq.o_2;
import tq.p_2;
import tq.q_2;
import tq.r_2;
import tq.s_2;
import tq.t_2;
import tq.v_2;

public final class MarkdownNodeRenderer implements dm.c_2 {
    /**
     * Selects which case of a() runs: 0 to 13 have their own cases and any other value falls to
     * the default.
     */
    public final int kind;


    public MarkdownNodeRenderer(int kind) {
        this.kind = kind;
    }


    @Override
    public final void a(i_2 delegateHolder, p5.e_2 node) {
        // Each numbered case casts node to the type it expects, so a renderer whose kind doesn't
        // match the node it receives throws ClassCastException; only the default skips the cast.
        switch (this.kind) {
            case 0: {
                v_2 paragraph = (v_2)node;
                delegateHolder.u();
                // I() is read before this node adds anything and is handed to P() as its second
                // argument; most cases follow this pattern.
                int textLength = delegateHolder.I();
                ((h_2)delegateHolder.r).a('\u00a0');
                // Case 0 never calls U(); its only addition is the non-breaking space passed to
                // the builder's a() between I() and P().
                delegateHolder.P(paragraph, textLength);
                delegateHolder.q(paragraph);
                return;
            }
            case 1: {
                tq.h_2 heading = (tq.h_2)node;
                delegateHolder.u();
                int textLength2 = delegateHolder.I();
                delegateHolder.U(heading);
                dm.e_2 propertyBag = (dm.e_2)delegateHolder.q;
                // The Integer in heading.g is passed to the key boxed, as is, after U() has run
                // and before P().
                Integer num = heading.g;
                MarkdownPropKeys.headingLevelKey.b(propertyBag, num);
                delegateHolder.P(heading, textLength2);
                delegateHolder.q(heading);
                return;
            }
            case 2: {
                // Kind 2 passes one space to a() and calls none of u(), I(), U() or P().
                s_2 softLineBreak = (s_2)node;
                ((h_2)delegateHolder.r).a(' ');
                return;
            }
            case 3: {
                g thematicBreak = (g)node;
                // Kind 3 only calls u(); the node is cast but otherwise unused.
                delegateHolder.u();
                return;
            }
            case 4: {
                r_2 paragraphInList = (r_2)node;
                tq.a_2 parent = (tq.a_2)paragraphInList.b;
                tq.a_2 grandParent;
                boolean isTight;
                // The flag comes from the grandparent: the parent read through b, then that node's
                // own b, must be an o_2, whose g is used; a null parent or any other grandparent
                // type counts as not tight.
                if (parent != null && (grandParent = (tq.a_2)parent.b) instanceof o_2) {
                    isTight = ((o_2)grandParent).g;
                } else {
                    isTight = false;
                }
                // Only when the flag is false does the node get the same u() before and q() after
                // as case 0; when it is true both are skipped.
                if (!isTight) {
                    delegateHolder.u();
                }
                int textLength3 = delegateHolder.I();
                delegateHolder.U(paragraphInList);
                dm.e_2 propertyBag = (dm.e_2)delegateHolder.q;
                // The flag is set on the bag whether it is true or false.
                MarkdownPropKeys.paragraphInTightListKey.b(propertyBag, Boolean.valueOf(isTight));
                delegateHolder.P(paragraphInList, textLength3);
                if (!isTight) {
                    delegateHolder.q(paragraphInList);
                }
                return;
            }
            case 5: {
                m_2 link = (m_2)node;
                int textLength4 = delegateHolder.I();
                delegateHolder.U(link);
                // The destination string g goes on the bag after U() has run and before P().
                String destination = link.g;
                dm.e_2 propertyBag = (dm.e_2)delegateHolder.q;
                MarkdownPropKeys.linkDestinationKey.b(propertyBag, destination);
                delegateHolder.P(link, textLength4);
                return;
            }
            case 6: {
                t_2 hardLineBreak = (t_2)node;
                // Unlike kind 2, this kind passes the node to U() and calls P(); kind 7 below
                // follows the same I(), U(), P() sequence.
                int textLength5 = delegateHolder.I();
                delegateHolder.U(hardLineBreak);
                delegateHolder.P(hardLineBreak, textLength5);
                return;
            }
            case 7: {
                tq.e_2 emphasis = (tq.e_2)node;
                int textLength6 = delegateHolder.I();
                delegateHolder.U(emphasis);
                delegateHolder.P(emphasis, textLength6);
                return;
            }
            case 8: {
                tq.b_2 blockQuote = (tq.b_2)node;
                // Same u(), I(), U(), P(), q() sequence as the default, but only after casting to
                // tq.b_2.
                delegateHolder.u();
                int textLength7 = delegateHolder.I();
                delegateHolder.U(blockQuote);
                delegateHolder.P(blockQuote, textLength7);
                delegateHolder.q(blockQuote);
                return;
            }
            case 9: {
                tq.d_2 inlineCode = (tq.d_2)node;
                int textLength8 = delegateHolder.I();
                h_2 spannedTextBuilder = (h_2)delegateHolder.r;
                // The code text is appended straight to the StringBuilder o after a leading
                // non-breaking space, and the closing one goes through a(); for code x, o first
                // gains a non-breaking space followed by x.
                spannedTextBuilder.o.append('\u00a0').append(inlineCode.g);
                spannedTextBuilder.a('\u00a0');
                delegateHolder.P(inlineCode, textLength8);
                return;
            }
            case 10: {
                tq.f_2 codeBlock = (tq.f_2)node;
                // Both code kinds share renderCodeBlock: kind 10 passes its j as the info and k as
                // the code, while kind 11 passes null info and its g, so codeBlockInfoKey gets
                // null for it.
                MarkdownPlugin.renderCodeBlock(delegateHolder, codeBlock.j, codeBlock.k, codeBlock);
                return;
            }
            case 11: {
                l_2 indentedCodeBlock = (l_2)node;
                MarkdownPlugin.renderCodeBlock(delegateHolder, null, indentedCodeBlock.g, indentedCodeBlock);
                return;
            }
            case 12: {
                h_2 spannedTextBuilder2 = (h_2)delegateHolder.r;
                k_2 image = (k_2)node;
                c1_2 configuration = (c1_2)delegateHolder.p;
                // The factory is looked up by the k_2 class in the map at configuration.s.p; when
                // none is registered the image is only passed to U(), with no placeholder, values
                // or span.
                fm.a_2 spanFactory = (fm.a_2)((Map)((a1.c_2)configuration.s).p).get(k_2.class);
                if (spanFactory == null) {
                    delegateHolder.U(image);
                } else {
                    int length = delegateHolder.I();
                    delegateHolder.U(image);
                    if (length == delegateHolder.I()) {
                        spannedTextBuilder2.a('\ufffc');
                    }
                    // True only when the image's direct parent b is an m_2; an m_2 further up does
                    // not count.
                    boolean insideLink = image.b instanceof m_2;
                    String destination2 = image.g;
                    dm.e_2 propertyBag = (dm.e_2)delegateHolder.q;
                    // The three hm.a_2 keys receive the destination g, the insideLink flag and
                    // null on the same bag that is then passed to the factory.
                    hm.a_2.a.b(propertyBag, destination2);
                    hm.a_2.b.b(propertyBag, insideLink);
                    hm.a_2.c.b(propertyBag, null);
                    Object render = spanFactory.a(configuration, propertyBag);
                    StringBuilder sb = spannedTextBuilder2.o;
                    // Both lengths are read from sb back to back and are equal, so the check
                    // reduces to the earlier I() value being non-negative and below sb's length;
                    // with 10 and a length of 11, h_2.c gets render with 10 and 11.
                    int length2 = sb.length();
                    int length3 = sb.length();
                    if (length2 > length && length >= 0 && length2 <= length3) {
                        h_2.c(spannedTextBuilder2, render, length, length2);
                    }
                }
                return;
            }
            case 13: {
                p_2 listItem = (p_2)node;
                int textLength9 = delegateHolder.I();
                // Here the bag is read from q before U() runs, while cases 1, 4 and 5 read it
                // after.
                dm.e_2 propertyBag2 = (dm.e_2)delegateHolder.q;
                delegateHolder.U(listItem);
                tq.a_2 parent3 = (tq.a_2)listItem.b;
                if (parent3 instanceof q_2) {
                    q_2 orderedList = (q_2)parent3;
                    // The number comes from the list's counter h, which is then incremented, so a
                    // list whose h starts at 3 numbers its items 3, 4, 5 in the order they are
                    // rendered, and rendering the same list again keeps counting up.
                    int nextNumber = orderedList.h;
                    MarkdownPropKeys.listItemTypeKey.b(propertyBag2, ListItemType.ORDERED);
                    MarkdownPropKeys.orderedListItemNumberKey.b(propertyBag2, nextNumber);
                    orderedList.h++;
                } else {
                    MarkdownPropKeys.listItemTypeKey.b(propertyBag2, ListItemType.BULLET);
                    // Count the list items that enclose this one to get its nesting level
                    p5.e_2 ancestor = (tq.a_2)listItem.b;
                    int containingListItemCount = 0;
                    // The walk begins at listItem.b, so the item itself is never counted, and
                    // follows c() until it returns null, counting each p_2 it passes.
                    for (; ancestor != null; ancestor = ancestor.c()) {
                        if (ancestor instanceof p_2) {
                            containingListItemCount++;
                        }
                    }
                    MarkdownPropKeys.bulletListItemLevelKey.b(propertyBag2, Integer.valueOf(containingListItemCount));
                }
                delegateHolder.P(listItem, textLength9);
                // u() is called after the item only when its f field is non-null.
                if (listItem.f != null) {
                    delegateHolder.u();
                }
                return;
            }
            default: {
                // Any kind without its own case gets u(), I(), U(), P() and q() with no cast and
                // no bag values.
                delegateHolder.u();
                int textLength10 = delegateHolder.I();
                delegateHolder.U(node);
                delegateHolder.P(node, textLength10);
                delegateHolder.q(node);
                return;
            }
        }
    }
}
