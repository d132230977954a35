/*
 * Reads one shape object from a JsonReader and turns it into a ShapeData made of curve segments.
 * The object may be wrapped in an array. Corners.parse reads the vertex list and the per-vertex in
 * and out tangents with the given scale. Each segment's control points are its end vertices offset
 * by those tangents. The only state is the shared INSTANCE and the NAMES key table, both static
 * final fields.
 */
package app.ui.gradient;

import android.graphics.PointF;

import app.core.DataHolder;

import curves.CurveSegment;

import geometry.MathUtils;

import json.JsonReader;

import shapes.ShapeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShapeDataParser implements AuthError {
    public static final ShapeDataParser INSTANCE = new ShapeDataParser();
    public static final DataHolder NAMES = DataHolder.fromStrings("c", "v", "i", "o");

    @Override
    public ShapeData parse(JsonReader reader, float scale) {
        // token 1: start of an array
        if (reader.peek() == 1) {
            reader.beginArray();
        }
        reader.beginObject();
        // Stays false when the object has no closed key, so such shapes come out open.
        boolean closed = false;

        List<PointF> vertices = null;

        List<PointF> inTangents = null;
        List<PointF> outTangents = null;
        // Keys may come in any order. An unknown key is skipped together with its value so the
        // loop can move on to the next key.
        while (reader.hasNext()) {
            switch (reader.selectName(NAMES)) {
                case 0:
                    closed = reader.nextBoolean();
                    break;
                case 1:
                    vertices = Corners.parse(reader, scale);
                    break;
                case 2:
                    inTangents = Corners.parse(reader, scale);
                    break;
                case 3:
                    outTangents = Corners.parse(reader, scale);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
        // token 2: end of an array
        if (reader.peek() == 2) {
            reader.endArray();
        }

        // All three point lists are required, even when they are empty. A missing one aborts the
        // parse instead of yielding a partial shape.
        if (vertices == null || inTangents == null || outTangents == null) {
            throw new IllegalArgumentException("Shape data was missing information.");
        }

        // An empty vertex list gives an open shape at the origin with no segments, even if the
        // closed flag was set.
        if (vertices.isEmpty()) {
            return new ShapeData(new PointF(), false, Collections.emptyList());
        }
        int pointCount = vertices.size();
        PointF initialPoint = vertices.get(0);
        // The capacity covers n-1 open segments plus one closing segment.
        List<CurveSegment> segments = new ArrayList<>(pointCount);
        // Segment i runs from vertex i-1 to vertex i. Its first control point is vertex i-1 plus
        // that vertex's out tangent, and its second is vertex i plus its in tangent. Example:
        // vertices (0,0) and (10,0), out tangent (3,0) and in tangent (-3,0) give controls (3,0)
        // and (7,0), ending at (10,0). Both tangent lists need an entry at every vertex index.
        for (int i = 1; i < pointCount; i++) {
            PointF vertex = vertices.get(i);
            PointF previousVertex = vertices.get(i - 1);
            PointF cp1 = outTangents.get(i - 1);
            PointF cp2 = inTangents.get(i);
            PointF startPoint = MathUtils.sum(previousVertex, cp1);
            PointF endPoint = MathUtils.sum(vertex, cp2);
            segments.add(new CurveSegment(startPoint, endPoint, vertex));
        }
        // The closing segment runs from the last vertex back to vertex 0 and is built the same
        // way. A closed shape with one vertex gets a single segment from that vertex to itself.
        if (closed) {
            PointF vertex = vertices.get(0);
            PointF previousVertex = vertices.get(pointCount - 1);
            PointF cp1 = outTangents.get(pointCount - 1);
            PointF cp2 = inTangents.get(0);
            PointF startPoint = MathUtils.sum(previousVertex, cp1);
            PointF endPoint = MathUtils.sum(vertex, cp2);
            segments.add(new CurveSegment(startPoint, endPoint, vertex));
        }
        return new ShapeData(initialPoint, closed, segments);
    }
}
