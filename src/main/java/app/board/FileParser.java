package app.board;

import app.geo.ItemId;
import kotlin.coroutines.Continuation;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Suspending parser for a file tied to an item; it may throw on I/O or malformed XML.
 */
public interface FileParser {

    Object parse(ItemId itemId, File file, Continuation continuation) throws IOException, XmlPullParserException;

}
