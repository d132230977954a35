package shape

import app.geo.PointF2
import app.geo.Quadrilateral

/**
 * Puts the corners of a quadrilateral in the order the native engine takes them: top-left,
 * top-right, bottom-right, bottom-left (clockwise on screen, starting at the corner nearest the
 * origin), whatever order they were dragged into.
 */
fun normalizeQuad(quad: Quadrilateral): Quadrilateral {
  val corners = listOf(quad.corner1, quad.corner2, quad.corner3, quad.corner4)
  val centerX = corners.sumOf { it.x.toDouble() } / 4
  val centerY = corners.sumOf { it.y.toDouble() } / 4
  // With y pointing down, a growing angle around the centre goes clockwise on screen.
  val clockwise = corners.sortedBy { Math.atan2(it.y - centerY, it.x - centerX) }
  val start = clockwise.indexOf(clockwise.minByOrNull { it.x + it.y })
  val ordered: List<PointF2> = List(4) { clockwise[(start + it) % 4] }
  return Quadrilateral(ordered[0], ordered[1], ordered[2], ordered[3])
}
