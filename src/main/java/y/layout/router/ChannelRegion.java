package y.layout.router;

import y.base.DataProvider;
import y.base.Edge;
import y.base.ListCell;
import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.geom.LineSegment;
import y.geom.YPoint;

/**
 * Holds the edge segments running through this channel, kept ascending by coord, plus per-side
 * estimate lists and overlap segments. The segment and overlap lists stay null until their first
 * add.
 */
class ChannelRegion extends RegionBase
{
  // edges
  private YList segments;

  // estimated coords
  private YList [] estimates = new YList[2];

  // lock flag
  private boolean locked;

  // segments of overlaps with other regions
  //   only created when needed
  private YList overlaps;

  //flag if overlaps have been filled with possible overlaps
  private boolean overlapsDirty;
  // cache for count distinct coords
  private int cachedCount;


  ///////////////////////////////////////////////////

  // coords and from to are simply calculated and written into the Segment Class for access
  // during calculations.
  class Segment
  {
    // edge and from/to are set at creation time and are final
    public final Edge edge;
    /**
     * coord is the sort key of the segments list, so only moveSegment may change it, through
     * setCoord.
     */
    public double coord;
    public final double from;
    public final double to;


    //////////////////////////////////////////
    public LineSegment lineSegment;

    /**
     * from and to are normalised to from <= to whatever the argument order; (f=8, t=3) gives from
     * 3, to 8.
     */
    public Segment(Edge e, double c, double f, double t)
    {
      edge = e;
      coord = c;
      to = Math.max(f,t);
      from = Math.min(f,t);
    }


    /**
     * Changing coord without reinserting the cell would break the list order; moveSegment calls
     * this right before it reinserts.
     */
    private void setCoord(double c)
    {
      coord = c;
    }

/////////////////////////////////////////////

    public void setLineSegment (LineSegment lineSeg)
    {
      this.lineSegment = lineSeg;
    }

    public LineSegment getLineSegment ()
    {
      return this.lineSegment;
    }

/////////////////////////////////////////////

    public String toString()
    {
      String s = "[e=" + edge + "; coord=" + coord + "; from=" + from;
      s += "; to=" + to + "]";
      return s;
    }

  } // end class Segment




  ///////////////////////////////////////////////////

  class EstimatedCoord
  {
    public Node node;
    public double coord;
    public double length;
    public boolean horizontal;

    public EstimatedCoord(double coord, double length)
    {
      this.coord = coord;
      this.length = length;
    }
    public String toString()
    {
      String s = "c=" + coord + "/l=" + length;
      return s;
    }
  }


  ///////////////////////////////////////////////////
  // constructor
  public ChannelRegion(double basec, double c, double from, double to,
                       boolean isHorizontal)
  {
    super(basec, c, from, to, isHorizontal);
    overlapsDirty = false;
    cachedCount = -1;
  }



  ////////////////////////////////////////////////////////////////
  // segment handling
  ////////////////////////////////////////////////////////////////

  // add new segment at the right place in the sequence, ordered by coord
  // parameter: edges field

  public void addSegment(Edge e, double c, double f, double t)
  {
    // only segments laying inside channel bounds are added.
    if ( (c < getMinCoord()) || (c > getMaxCoord()))
    {
      return;
    }

    // get from, to min and max
    double pfrom = Math.min(f,t);
    double pto = Math.max(f,t);

    double nfrom = pfrom;
    double nto = pto;

    // Clip the span to the channel. Example: 2..15 in a channel spanning 5..10 becomes 5..10.
    // Clipping assigns getFrom/getTo exactly, which the exact border tests in the remove and find
    // methods rely on.
    if (nfrom < getFrom()) nfrom = getFrom();
    if (nto > getTo()) nto = getTo();


    Segment a = null;

    if (segments == null)
    {
      segments = new YList();

      a = new Segment(e, c, nfrom, nto);

      segments.add(a);
    }

    // we have to order the segments
    //
    else
    {
      boolean already = false;
      ListCell cell = segments.firstCell();

      // Skip smaller coords. At an equal coord, an existing segment of the same edge makes this a
      // no-op, so an edge has at most one segment per coord. Segments of other edges at the same
      // coord stay ahead of the new one.
      while ((cell != null) && (!already))
      {
        double cc = ( (Segment) cell.getInfo()).coord;

        if (cc < c)
        {
          cell = segments.succCell(cell);
        }
        else if (cc == c)
        {
          if ( ( (Segment) cell.getInfo()).edge == e)
          {
            already = true;
          }
          else
          {
            cell = segments.succCell(cell);
          }
        }
        else
        {
          // new segment is added abov this one
          a = new Segment(e, c, nfrom, nto);

          segments.insertBefore(a, cell);
          already = true;
        }
      }

      // the coord c is bigger than all others -> add as last element
      if (!already)
      {
        a = new Segment(e, c, nfrom, nto);

        segments.add(a);
      }
    }
  }

  ///////////////////////////////////////////////////////
  // debug function

  public void printRegions()
  {
    if (segments == null)
    {
      return;
    }
    System.out.println("rp = " + this);
    // print out current region
    YCursor c = segments.cursor();
    while (c.ok())
    {
      Segment seg = (Segment) c.current();
      System.out.println("  reg seg = " + seg);
      c.next();
    }
  }

  ///////////////////////////////////////////////////////

  public YCursor segmentCursor()
  {
    if (segments != null)
    {
      return segments.cursor();
    }
    else
    {
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////

  // removes the side-segment at coord c and with the given sign
  public void removeSegment(double c, boolean left)
  {
    if (segments == null)
    {
      return;
    }

    double from = getFrom();
    double to = getTo();

    boolean deleted = false;
    YCursor segCursor = segments.cursor();


    // go through segments, delete seg with matching coord
    // WARNING: only one segment is deleted this way, DO NOT TRY APPLYING THIS TO THE WHOLE
    // PROFILE
    while (segCursor.ok() && (!deleted))
    {
      Segment s = ( (Segment) segCursor.current());

      boolean mergable =
          left ? (s.from == from) : (s.to == to);

      if (mergable && (c == s.coord))
      {
        segments.removeAt(segCursor);
        deleted = true;
        // deleted ends the loop, so the cursor is not advanced after removeAt.
        continue;
      }
      segCursor.next();
    }

    return;
  }

  ////////////////////////////////////////////////////////////////

  // removes the side-segment of edge e at coord c and with the given sign
  public void removeEdgeSegment(Edge e, double c, boolean left)
  {
    if (segments == null)
    {
      return;
    }

    double from = getFrom();
    double to = getTo();

    boolean deleted = false;
    YCursor segCursor = segments.cursor();


    // go through segments, delete seg with matching coord
    // WARNING: only one segment is deleted this way, DO NOT TRY APPLYING THIS TO THE WHOLE
    // PROFILE
    while (segCursor.ok() && (!deleted))
    {
      Segment s = ( (Segment) segCursor.current());

      boolean mergable =
          left ? (s.from == from) : (s.to == to);

      if (mergable && (e == s.edge) && (c == s.coord))
      {
        segments.removeAt(segCursor);
        deleted = true;
        continue;
      }
      segCursor.next();
    }

    return;
  }

  ////////////////////////////////////////////////////////////////

  // removes a segmentEntry at the correct position
  public void removeSegmentEntry(Segment segEntry)
  {
    if (segments == null)
    {
      return;
    }

    boolean deleted = false;
    YCursor segCursor = segments.cursor();

    // go through segments, delete the given seg
    // WARNING: only one segment is deleted this way, DO NOT TRY APPLYING THIS TO THE WHOLE
    // PROFILE
    while (segCursor.ok() && (!deleted))
    {
      Segment s = ( (Segment) segCursor.current());

      if (s == segEntry)
      {
        segments.removeAt(segCursor);
        deleted = true;
        continue;
      }
      segCursor.next();
    }

    return;
  }

  ////////////////////////////////////////////////////////////////

  // function finds the first segment of the edge e at side left
  // if no edge matches with what we search for NULL is returned
  public Segment findSegment(Edge e, boolean left)
  {
    if (segments == null)
    {
      return null;
    }

    Segment searchedSeg = null;


    double from = getFrom();
    double to = getTo();

    boolean found = false;
    YCursor segCursor = segments.cursor();

    // go through segments, find seg with matching edge
    while (segCursor.ok() && (!found))
    {
      Segment s = ( (Segment) segCursor.current());

      boolean mergable =
          left ? (s.from == from) : (s.to == to);

      if (mergable && (e == s.edge))
      {
        searchedSeg = s;
        found = true;
        continue;
      }
      else
      {
        segCursor.next();
      }
    }


    return searchedSeg;
  }

  ////////////////////////////////////////////////////////////////

  // function finds the last segment of the edge e
  // if no edge matches with what we search for NULL is returned
  public Segment findLastSegment(Edge e)
  {
    if (segments == null)
    {
      return null;
    }

    Segment searchedSeg = null;


    YCursor segCursor = segments.cursor();

    // go through segments, find last seg with matching edge
    while (segCursor.ok())
    {
      Segment s = ( (Segment) segCursor.current());

      if (e == s.edge)
      {

        searchedSeg = s;

      }
      segCursor.next();
    }

    return searchedSeg;
  }

  ////////////////////////////////////////////////////////////////

  // find the segment and correct the start / endpoint with the two points given
  // This shouldn't be used to change the coord of a segment, just the regular bounds
  public void updateSegmentBounds(Segment sEntry, YPoint startPt,
                                    YPoint endPt)
  {
    if (segments == null)
    {
      return;
    }

    double from;
    double to;

    if (horizontal)
    {
      from = Math.min(startPt.y, endPt.y);
      to = Math.max(startPt.y, endPt.y);
    }
    else
    {
      from = Math.min(startPt.x, endPt.x);
      to = Math.max(startPt.x, endPt.x);
    }

    from = Math.max(from, getFrom());
    to = Math.min(to, getTo());

    Segment s = new Segment(sEntry.edge, sEntry.coord, from, to);

    boolean found = false;

    ListCell cell = segments.firstCell();

    // find correct position
    while ((cell != null) && (!found))
    {
      if (cell.getInfo() == sEntry)
      {
        cell.setInfo(s);
        found = true;
      }
      else
      {
        cell = segments.succCell(cell);
      }
    }

  }



  ////////////////////////////////////////////////////////////////

  // moves a segment from this place to a new one
  public void moveSegment(Segment sEntry, double c)
  {
    if (segments == null)
    {
      return;
    }

    if ( (c < getMinCoord()) || (c > getMaxCoord()))
    {
      return;
    }

    if (c == sEntry.coord)
    {
      return;
    }

    // find its position in the list
    boolean found = false;

    double oldCoord = sEntry.coord;


    // The new place lies before the old one. The entry is inserted first, then its old cell, which
    // lies later, is removed.
    if (c < oldCoord)
    {

      ListCell cell = segments.firstCell();

      // find correct position
      while ((cell != null) && (!found))
      {
        double cc = ( (Segment) cell.getInfo()).coord;

        if (cc < c)
        {
          cell = segments.succCell(cell);
        }
        else if (cc == c)
        {
          if ( ( (Segment) cell.getInfo()).edge == sEntry.edge)
          {
            // hm, a segment of this edge is already here. do nothing
            found = true;
          }
          else
          {
            // Don't place this segment here, find the next place to put it.
            // ->  continue;
            cell = segments.succCell(cell);
          }
        }
        else
        {
          // new segment is added abov this one
          sEntry.setCoord(c);
          // trying to put the segment into the position in the List we found
          segments.insertBefore(sEntry, cell);
          found = true;

          //continue deleting the old occurence
        }
      }

      found = false;

      // delete the old cell of the entry from the current position on
      while ( (cell != null) && (!found))
      {
        if (cell.getInfo() == sEntry)
        {
          segments.removeCell(cell);
          found = true;
        }
        else
        {
          cell = segments.succCell(cell);
        }
      }
    }

    else
    {
      // The new place lies after the old one, so the old cell is removed first and the scan then
      // continues towards larger coords.
      ListCell cell = segments.firstCell();

      // find the old position of the given segment
      while ( (cell != null) && (!found))
      {
        if (cell.getInfo() == sEntry)
        {
          segments.removeCell(cell);
          found = true;
        }
        else
        {
          cell = segments.succCell(cell);
        }
      }


      found = false;

      // find correct position
      while ((cell != null) && (!found))
      {
        double cc = ( (Segment) cell.getInfo()).coord;

        if (cc < c)
        {
          cell = segments.succCell(cell);
        }
        else if (cc == c)
        {
          if ( ( (Segment) cell.getInfo()).edge == sEntry.edge)
          {
            // hm, a segment of this edge is already here. do nothing
            found = true;
          }
          else
          {
            // Don't place this segment here, find the next place to put it.
            // ->  continue;
            cell = segments.succCell(cell);
          }
        }
        else
        {
          // new segment is added abov this one
          sEntry.setCoord(c);
          // trying to put the segment into the position in the List we found
          cell = segments.insertBefore(sEntry, cell);
          found = true;

        }
      }

      if (found)
      {
        return;
      }

      else
      {

        // No larger coord was found, so the entry is appended at the end.
        sEntry.setCoord(c);

        segments.add(sEntry);

        return;
      }
    }
  }

  ////////////////////////////////////////////////////////////////

  public double lastCoord()
  {
    // NaN when empty; it compares false with every number. Because the list is sorted, this is the
    // largest coord and firstCoord the smallest.
    if ( (segments == null) || (segments.isEmpty()))
    {
      return Double.NaN;
    }

    return ( (Segment) segments.last()).coord;
  }


  ////////////////////////////////////////////////////////////////

  public double firstCoord()
  {
    if ( (segments == null) || (segments.isEmpty()))
    {
      return Double.NaN;
    }

    return ( (Segment) segments.first()).coord;
  }


  ////////////////////////////////////////////////////////////////
  // estimated coords stuff
  ////////////////////////////////////////////////////////////////

  public int estimateCount(boolean left)
  {
    int index = left ? 0: 1;

    // 0 when that side's list was never created.
    if (estimates[index] == null)
    {
      return 0;
    }

    return estimates[index].size();
  }


  /** Generate and add an estimated coordinate for the given coordinate in
    * the coordinate array indicated by left.
    *
    * @param c x or y value depending on space type.
    * @param len The length.
    * @param left Indicates which side we're in.
    *
    * @return The generated estimated coordinate.
  */
  public EstimatedCoord addEstimate(double c, double len, boolean left)
  {
    int index = left ? 0 : 1;

    if (estimates[index] == null)
    {
      estimates[index] = new YList();
    }


    // Estimates are appended unsorted; node and horizontal are left unset.
    EstimatedCoord e = new EstimatedCoord(c, len);

    estimates[index].add(e);

    return e;
  }


  ////////////////////////////////////////////////////////////////

  public void removeEstimate(double c)
  {
    // Removes at most one entry per side, the first one with exactly this coord.
    for (int h = 0; h < 2; ++h)
    {
      if (estimates[h] != null)
      {
        YCursor cursor = estimates[h].cursor();

        while (cursor.ok())
        {
          if (c == ( (EstimatedCoord) cursor.current()).coord)
          {
            estimates[h].removeAt(cursor);
            break;
          }
          cursor.next();
        }
      }
    }
  }



  public YList getEstimates(boolean left)
  {
    int index = left ? 0 : 1;

    // May be null if nothing was ever added on that side.
    return estimates[index];
  }



  public void printEstimates(boolean left)
  {
    System.out.println("____DEBUG_printEstCoordsSpaceInfos()");

    int index = left ? 0: 1;


    if (estimates[index] == null)
    {
      System.out.println(
          "  no estimated coords[" + index + "] available");
    }
    else
    {
      System.out.println("  estimated coords[" + index + "] = " +
                         estimates[index]);
    }
  }




  public void setLocked(boolean lockedFlag)
  {
    this.locked = lockedFlag;
  }

  public boolean isLocked()
  {
    return this.locked;
  }


  //////////////////////////////////////////////////////////////////

  public void clearEstimates(boolean isLeft)
  {
    int index = isLeft ? 0 : 1;

    if (estimates[index] != null)
    {
      estimates[index].clear();
    }
  }

  ////////////////////////////////////////////////////////////////
  // overlap stuff
  ////////////////////////////////////////////////////////////////

  public void addOverlap(Segment overlapSeg)
  {
    // only segments laying inside channel bounds are added.
    if ( (overlapSeg.coord < getFrom()) || (overlapSeg.coord > getTo()))
    {
      return;
    }

    // The span must cross the coord range strictly. Example: with getMinCoord 5, a span 0..5 that
    // only touches the border is dropped.
    if ( (overlapSeg.to <= getMinCoord()) || (overlapSeg.from >= getMaxCoord()))
    {
      return;
    }

    double from = Math.max(getMinCoord(), overlapSeg.from);
    double to = Math.min(getMaxCoord(), overlapSeg.to);

    Segment a = null;

    if (overlaps == null)
    {
      overlaps = new YList();

      a = new Segment(overlapSeg.edge, overlapSeg.coord, from, to);

      overlaps.add(a);
      overlapsDirty = true;
    }

    // we have to order the segments
    //
    else
    {
      boolean already = false;
      ListCell cell = overlaps.firstCell();

      while ((cell != null) && (!already))
      {
        double cc = ( (Segment) cell.getInfo()).coord;

        if (cc < overlapSeg.coord)
        {
          cell = overlaps.succCell(cell);
        }
        else if (cc == overlapSeg.coord)
        {
          if ( ( (Segment) cell.getInfo()).edge == overlapSeg.edge)
          {
            already = true;
          }
          else
          {
            cell = overlaps.succCell(cell);
          }
        }
        else
        {
          // new segment is added abov this one
          a = new Segment(overlapSeg.edge, overlapSeg.coord, from, to);

          overlaps.insertBefore(a, cell);
          already = true;
        }
      }

      // the coord c is bigger than all others -> add as last element
      if (!already)
      {
        a = new Segment(overlapSeg.edge, overlapSeg.coord, from, to);

        overlaps.add(a);
      }
    }

  }

  //////////////////////////////////////////////////////////////////

  // returns true if p lies within an overlap segment at coord scanc
  // that belongs to another edge than e

  public boolean hasOverlap(double p, double scanc, Edge e)
  {
    if (overlaps == null)
    {
      return false;
    }

    boolean found = false;
    boolean ret = false;
    YCursor cursor = overlaps.cursor();


    while (cursor.ok() && (!found))
    {
      Segment olSegment = (Segment)cursor.current();

      if ((olSegment.coord == scanc) && (olSegment.edge != e))
      {
        // possible overlap
        if ((p >= olSegment.from) && (p <= olSegment.to))
        {
          ret = true;
          found = true;
        }
      }
      else if (olSegment.coord > scanc)
      {
        // because olSegment list is sorted according to coords
        // we don't need to check any further
        found = true;
      }

      cursor.next();

    }
    return ret;
  }

  //////////////////////////////////////////////////////////////////

  public void clearOverlaps()
  {
    // Entries are cleared but the list object is kept.
    if ((overlaps != null) && (overlapsDirty))
    {
      overlaps.clear();
    }
  }

  //////////////////////////////////////////////////////////////////

  public int countDistinctCoords(DataProvider edgeScanProvider, DataProvider nodeScanProvider)
  {
    if (cachedCount != -1)
    {
      return cachedCount;
    }

    if (segments == null)
    {
      return 0;
    }

    int ret = 0;
    // Stored segments all have coord >= getMinCoord, since addSegment filters them, so starting
    // one below counts the first segment. Sorted order means equal coords count once; coords 3, 3,
    // 7 give 2.
    double scanc = getMinCoord()-1;

    // initialize cursor
      YCursor regSegCursorEntry = this.segments.cursor();

    while (regSegCursorEntry.ok())
    {
      Segment s = ((Segment)regSegCursorEntry.current());

      if (s.coord > scanc)
      {
        ret++;
        scanc = s.coord;
      }
      regSegCursorEntry.next();
    }
    return ret;
  }

  //////////////////////////////////////////////////////////////////


} // end class ChannelRegion
