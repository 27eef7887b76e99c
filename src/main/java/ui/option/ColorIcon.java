/*
 * Paints a small swatch of one color, or a crossed-out box over the component background when the
 * color is null, and keeps an "RGB[r,g,b]" label that toString returns. The constructor stores the
 * size before calling setColor, and setColor is the only place color and label change, so the
 * label matches the color from construction on.
 */
package ui.option;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

final class ColorIcon
    implements Icon
{

    private Color color;
    private int height;
    private int width;
    private String text;

    public ColorIcon(Color initialColor)
    {
        // The default swatch is 12 by 12 pixels.
        this(12, 12, initialColor);
    }

    public ColorIcon(int iconWidth, int iconHeight, Color initialColor)
    {
        width = iconWidth;
        height = iconHeight;
        setColor(initialColor);
    }

    public int getIconHeight()
    {
        return height;
    }

    public int getIconWidth()
    {
        return width;
    }

    public void paintIcon(Component component, Graphics g, int x, int y)
    {
        if(color != null)
        {
            g.setColor(color);
            // The fill starts one pixel in on the left and top, so the frame drawn afterwards
            // keeps its edge there; for width 12 the fill spans x+1 to x+11.
            g.fillRect(x + 1, y + 1, width - 1, height - 1);
        } else
        {
            // No color: draw a cross over the background.
            g.setColor(component.getBackground());
            g.fillRect(x + 1, y + 1, width - 1, height - 1);
            g.setColor(component.getForeground().brighter());
            // Two corner-to-corner diagonals inside the frame form the cross that marks a missing
            // color.
            g.drawLine(x + 1, y + 1, x + width - 1, y + height - 1);
            g.drawLine(x + width - 1, y + 1, x + 1, y + height - 1);
        }
        // Both branches end here, so the outline is drawn last in the plain foreground color and
        // covers x to x+width-1.
        g.setColor(component.getForeground());
        g.drawRect(x, y, width - 1, height - 1);
    }

    public Color getColor()
    {
        return color;
    }

    /**
     * Color and label are set together; null gives the dashed placeholder, and Color(255,128,0)
     * gives "RGB[255,128,0]".
     */
    public void setColor(Color newColor)
    {
        color = newColor;
        if(newColor == null)
        {
            text = "RGB[-,-,-]";
        } else
        {
            // The capacity of 24 covers the longest label, "RGB[255,255,255]", which has 16
            // characters.
            StringBuffer stringbuffer = new StringBuffer(24);
            stringbuffer.append("RGB[");
            stringbuffer.append(Integer.toString(newColor.getRed()));
            stringbuffer.append(',');
            stringbuffer.append(Integer.toString(newColor.getGreen()));
            stringbuffer.append(',');
            stringbuffer.append(Integer.toString(newColor.getBlue()));
            stringbuffer.append(']');
            text = stringbuffer.toString();
        }
    }

    public String toString()
    {
        return text;
    }
}
