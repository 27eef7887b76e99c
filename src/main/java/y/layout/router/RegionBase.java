package y.layout.router;

/**
 * A rectangular region of free space. Its coordinates run between <code>basec</code> and
 * <code>c</code> across the region, its extent from <code>from</code> to <code>to</code> along it.
 * In a horizontal region the coordinates are x values and the extent runs along y.
 */
class RegionBase
{
  // the region's axis
  boolean horizontal;

  private double basec;
  private double c;
  private double from;
  private double to;

  public RegionBase(double basec, double c, double from, double to, boolean isHorizontal)
  {
    this.basec = basec;
    this.c = c;
    this.from = Math.min(from, to);
    this.to = Math.max(from, to);
    this.horizontal = isHorizontal;
  }

  public double getMinCoord()
  {
    return Math.min(basec, c);
  }

  public double getMaxCoord()
  {
    return Math.max(basec, c);
  }

  public double getFrom()
  {
    return from;
  }

  public double getTo()
  {
    return to;
  }
}
