/*
 * Holds an array of allowed values and maps between values and positions, returning -1 or null for
 * a missing array, an unknown value or an index out of range. The array is stored as passed, so
 * later changes to it show through.
 */
package ui.option;

class IndexedValueList
    implements IndexedValues
{

    private Object values[];

    public IndexedValueList()
    {
        values = null;
    }

    public IndexedValueList(Object enumValues[])
    {
        values = enumValues;
    }

    public Object[] getEnum()
    {
        return values;
    }

    public void setEnum(Object enumValues[])
    {
        values = enumValues;
    }

    /**
     * Compares with equals, and a null entry matches only a null value. The first match wins: for
     * {"a",null,"a"}, "a" gives 0 and null gives 1.
     */
    public int indexOf(Object value)
    {
        if(values == null)
            return -1;
        for(int i = 0; i < values.length; i++)
            if(values[i] == null)
            {
                if(value == null)
                    return i;
            } else
            if(values[i].equals(value))
                return i;

        return -1;
    }

    public Object valueAt(int i)
    {
        // i <= -1 is the same test as i < 0.
        if(values == null || i <= -1 || i >= values.length)
            return null;
        else
            return values[i];
    }
}
