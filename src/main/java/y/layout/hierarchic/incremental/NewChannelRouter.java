package y.layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.Edge;

/**
 * Assigns the segments of a channel to tracks. A segment runs along the channel between two
 * positions; at either end a leg leaves it toward the lower or the upper border of the channel.
 * Segments whose spans overlap get tracks at least their distance apart, those whose legs would
 * cross fewer segments nearer to where the tracks start. The tracks are stacked upward from the
 * segments' lower bounds or, where the segments only have upper bounds, downward from those.
 */
class NewChannelRouter {
  private final List infos = new ArrayList();
  private final Map infoByEdge = new HashMap();
  private double lowerBorder = Double.NaN;
  private double upperBorder = Double.NaN;
  private boolean ownTracks;
  private double minTrack = Double.NaN;
  private double maxTrack = Double.NaN;

  /**
   * Sets the lower border of the channel, the lower bound of segments that have none.
   */
  void setLowerBorder(double lowerBorder) {
    this.lowerBorder = lowerBorder;
  }

  /**
   * Sets whether every segment gets a track of its own, even where spans do not overlap.
   */
  void setOwnTracks(boolean ownTracks) {
    this.ownTracks = ownTracks;
  }

  /**
   * Sets the upper border of the channel, the upper bound of segments that have none; NaN for none.
   */
  void setUpperBorder(double upperBorder) {
    this.upperBorder = upperBorder;
  }

  /**
   * Registers the segment of an edge from <code>from</code> to <code>to</code>; a side flag is
   * <code>true</code> if the leg at that end leaves toward the lower border. Bounds can be set on
   * the returned info until {@link #route()} runs.
   */
  Info addSegment(Edge edge, double thickness, double minDistance, double from, boolean fromLower, double to, boolean toLower) {
    Info info = new Info(thickness, minDistance, from, fromLower, to, toLower);
    infos.add(info);
    infoByEdge.put(edge, info);
    return info;
  }

  /**
   * Computes the tracks.
   */
  void route() {
    // the bounds of segments that have none: the borders, else the tightest bounds of the others
    double lower = lowerBorder;
    double upper = upperBorder;
    for (int i = 0; i < infos.size(); i++) {
      Info info = (Info) infos.get(i);
      if (Double.isNaN(lowerBorder) && isBound(info.minValue)) {
        lower = Double.isNaN(lower) ? info.minValue : Math.max(lower, info.minValue);
      }
      if (Double.isNaN(upperBorder) && isBound(info.maxValue)) {
        upper = Double.isNaN(upper) ? info.maxValue : Math.min(upper, info.maxValue);
      }
    }
    final boolean downward = Double.isNaN(lower) && !Double.isNaN(upper);
    if (Double.isNaN(lower)) {
      lower = 0;
    }
    // a segment's score: crossings it causes below the others minus those they cause below it
    for (int i = 0; i < infos.size(); i++) {
      Info a = (Info) infos.get(i);
      for (int j = 0; j < infos.size(); j++) {
        Info b = (Info) infos.get(j);
        if (i != j && overlap(a, b)) {
          a.score += (crossingsBelow(a, b) - crossingsBelow(b, a)) * (downward ? -1 : 1);
        }
      }
    }
    List order = new ArrayList(infos);
    Collections.sort(order, new Comparator() {
      public int compare(Object o1, Object o2) {
        Info a = (Info) o1;
        Info b = (Info) o2;
        if (a.score != b.score) {
          return a.score < b.score ? -1 : 1;
        }
        return Double.compare(Math.abs(a.to - a.from), Math.abs(b.to - b.from));
      }
    });
    for (int i = 0; i < order.size(); i++) {
      Info a = (Info) order.get(i);
      double track = downward ? (isBound(a.maxValue) ? a.maxValue : upper) : (isBound(a.minValue) ? a.minValue : lower);
      for (int j = 0; j < i; j++) {
        Info b = (Info) order.get(j);
        if (ownTracks || overlap(a, b)) {
          double gap = Math.max(a.distance, b.distance) + 0.5 * (a.thickness + b.thickness);
          track = downward ? Math.min(track, b.track - gap) : Math.max(track, b.track + gap);
        }
      }
      a.track = track;
      minTrack = Double.isNaN(minTrack) ? track : Math.min(minTrack, track);
      maxTrack = Double.isNaN(maxTrack) ? track : Math.max(maxTrack, track);
    }
  }

  private static boolean isBound(double value) {
    return Math.abs(value) < Double.MAX_VALUE;
  }

  private static boolean overlap(Info a, Info b) {
    double d = Math.max(a.distance, b.distance);
    return Math.min(a.from, a.to) < Math.max(b.from, b.to) + d && Math.min(b.from, b.to) < Math.max(a.from, a.to) + d;
  }

  // The crossings of legs with segments if a lies on a lower track than b: legs of a toward the
  // upper border within the span of b, and legs of b toward the lower border within that of a.
  private static int crossingsBelow(Info a, Info b) {
    return (!a.fromLower && within(a.from, b) ? 1 : 0) + (!a.toLower && within(a.to, b) ? 1 : 0)
        + (b.fromLower && within(b.from, a) ? 1 : 0) + (b.toLower && within(b.to, a) ? 1 : 0);
  }

  private static boolean within(double position, Info info) {
    return Math.min(info.from, info.to) < position && position < Math.max(info.from, info.to);
  }

  /**
   * Returns the track of the edge's segment, or NaN if the edge has none.
   */
  double getTrack(Edge edge) {
    Info info = (Info) infoByEdge.get(edge);
    return info != null ? info.track : Double.NaN;
  }

  /**
   * Returns the lowest track, or NaN if there is none.
   */
  double getMinTrack() {
    return minTrack;
  }

  /**
   * Returns the highest track, or NaN if there is none.
   */
  double getMaxTrack() {
    return maxTrack;
  }

  /**
   * A registered segment; its track lies at or above <code>minValue</code> where tracks are stacked
   * upward, at or below <code>maxValue</code> where they are stacked downward.
   */
  static class Info {
    double minValue = -Double.MAX_VALUE;
    double maxValue = Double.MAX_VALUE;
    private final double thickness;
    private final double distance;
    private final double from;
    private final boolean fromLower;
    private final double to;
    private final boolean toLower;
    private int score;
    private double track = Double.NaN;

    Info(double thickness, double distance, double from, boolean fromLower, double to, boolean toLower) {
      this.thickness = thickness;
      this.distance = distance;
      this.from = from;
      this.fromLower = fromLower;
      this.to = to;
      this.toLower = toLower;
    }
  }
}
