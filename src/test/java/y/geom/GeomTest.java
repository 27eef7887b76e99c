/*
 * Checks Geom segment intersection and rectangle union, YPoint value equality and hashing, and
 * YPointPath segments and reversal.
 */
package y.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class GeomTest {

  /** Rules the port constraints (segments against node sides) and the drawables' bounds rest on. */
  @Test
  public void segmentsAndUnion() {
    // The vertical segment x = 0, y 0 to 10 is crossed by the horizontal one at y = 5 from x -5 to
    // 5.
    assertTrue(Geom.linesIntersect(0, 0, 0, 10, -5, 5, 5, 5));
    assertTrue(Geom.linesIntersect(0, 0, 0, 10, 0, 10, 5, 20)); // a shared end point
    // This horizontal segment starts at x = 1 and never reaches x = 0; the next one lies at y =
    // 11, past the vertical segment's end.
    assertFalse(Geom.linesIntersect(0, 0, 0, 10, 1, 5, 5, 5));
    assertFalse(Geom.linesIntersect(0, 0, 0, 10, -5, 11, 5, 11));

    Rectangle r = new Rectangle(0, 0, 10, 10);
    // The result goes into the third argument, here the first rectangle itself: x 0 to 25 and y 0
    // to 25 cover both inputs.
    Geom.calcUnion(r, new Rectangle(20, 5, 5, 20), r);
    assertEquals(new Rectangle(0, 0, 25, 25), r);
    Geom.calcUnion(r, new Rectangle(100, 100, -1, -1), r); // empty: adds nothing
    assertEquals(new Rectangle(0, 0, 25, 25), r);
    Rectangle empty = new Rectangle(0, 0, -1, -1);
    // An empty first rectangle contributes nothing, so the union equals the second rectangle.
    Geom.calcUnion(empty, new Rectangle(3, 4, 5, 6), empty);
    assertEquals(new Rectangle(3, 4, 5, 6), empty);
  }

  /** Points are hash keys by value; a path's segments join consecutive points. */
  @Test
  public void pointsAndPaths() {
    Map map = new HashMap();
    map.put(new YPoint(1, 2), "p");
    assertEquals("p", map.get(new YPoint(1, 2)));
    assertEquals(new YPoint(0, 0), YPoint.ORIGIN);
    // -0.0 and 0.0 give equal hashes, matching points that compare equal.
    assertEquals(new YPoint(-0.0, 0).hashCode(), YPoint.ORIGIN.hashCode());
    assertFalse(new YPoint(1, 2).equals(new YPoint(2, 1)));

    Vector v = new Vector();
    v.add(new YPoint(0, 0));
    v.add(new YPoint(5, 0));
    v.add(new YPoint(5, 7));
    YPointPath path = new YPointPath(v);
    assertEquals(3, path.length());
    // length counts points, so three points give two segments and index length - 2 is the last.
    LineSegment last = path.getLineSegment(path.length() - 2);
    assertEquals(new YPoint(5, 0), last.getFirstEndPoint());
    assertEquals(new YPoint(5, 7), last.getSecondEndPoint());
    YPoint[] reversed = path.createReverse().toArray();
    assertEquals(new YPoint(5, 7), reversed[0]);
    assertEquals(new YPoint(0, 0), reversed[2]);
    // createReverse leaves the original path's order unchanged.
    assertEquals(new YPoint(0, 0), path.toArray()[0]);
  }
}
