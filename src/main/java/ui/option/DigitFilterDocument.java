/*
 * Keeps only digits from inserted text, plus one leading character at offset 0 if
 * isAllowedFirstChar accepts it. With '-' allowed, inserting "-12a3" at offset 0 stores "-123",
 * and the same text at offset 5 stores "123".
 */
package ui.option;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

class DigitFilterDocument extends TextFilterBase
{

    private final StringBuffer filterBuffer = new StringBuffer();

    public DigitFilterDocument()
    {
    }

    public void insertString(int offset, String s, AttributeSet attributeset)
        throws BadLocationException
    {
        // A null insertion changes nothing.
        if(s == null)
            return;
        char chars[] = s.toCharArray();
        // The buffer is reused by every call, so it is emptied first.
        filterBuffer.setLength(0);
        int start = 0;
        if(chars.length > 0)
        {
            if(offset == 0 && isAllowedFirstChar(chars[0]))
            {
                filterBuffer.append(chars[0]);
                start++;
            }
            for(int index = start; index < chars.length; index++)
                if(Character.isDigit(chars[index]))
                    filterBuffer.append(chars[index]);

        }
        super.insertString(offset, filterBuffer.toString(), attributeset);
    }
}
