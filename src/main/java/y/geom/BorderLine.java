package y.geom;

/**
 * The border of an area along one side, such as the outline of the nodes of a layer. Used as a
 * type only: the code passes it to hooks that may widen it.
 */
public class BorderLine {
}
