package y.layout.grouping;

/**
 * The grouping structure of a layout graph; the grouping setup of the layered layout takes it.
 */
public class Grouping
{
}
