/*
 * Appends a text node's content g straight to the builder's StringBuilder o, then reads the
 * plugin's state as an ArrayList; when that list is empty nothing more happens.
 */
package app.markdown.render;

import app.props.h_2;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.i_2;

import tq.u_2;

public final class TextNodeRenderer implements dm.c_2 {
    public final MarkdownPlugin plugin;


    public TextNodeRenderer(MarkdownPlugin plugin) {
        this.plugin = plugin;
    }


    @Override
    public final void a(i_2 delegateHolder, p5.e_2 node) {
        Iterator iterator;
        // The cast to u_2 means this renderer only accepts that node type.
        String content = ((u_2)node).g;
        ((h_2)delegateHolder.r).o.append(content);
        ArrayList list = (ArrayList)this.plugin.state;
        if (!list.isEmpty()) {
            delegateHolder.I();
            iterator = list.iterator();
            if (iterator.hasNext()) {
                iterator.next().getClass();
                throw new ClassCastException();
            }
        }
    }
}
