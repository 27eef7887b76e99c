/*
 * Edits an option item as multi-line text: a word-wrapping text area inside a scroll pane,
 * optionally read-only and with a font size taken from the item's attributes. Setting the value
 * undefined clears the text and marks the background, and each real state change is published to
 * listeners.
 */
package ui.option;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class CommentEditor extends BaseOptionEditor
{

    private JScrollPane scrollPane;

    public CommentEditor(OptionItem optionitem, Map map)
    {
        // Editors built this way are editable.
        this(optionitem, map, true);
    }

    public CommentEditor(OptionItem optionitem, Map map, boolean editable)
    {
        this(optionitem, map, new JTextArea(getRows(optionitem), getColumns(optionitem)));
        // A read-only area gets a null background, which in Swing means it takes the background of
        // its parent.
        textComponent.setEditable(editable);
        if(!editable)
            textComponent.setBackground(null);
        Object fontSize = optionitem.getAttribute(CommentOptionItem.ATTRIBUTE_FONT_SIZE);
        // Only a numeric font-size attribute applies; any other value keeps the area's default
        // font.
        if(fontSize instanceof Number)
            textComponent.setFont(textComponent.getFont().deriveFont(((Number)fontSize).floatValue()));
    }

    CommentEditor(OptionItem optionitem, Map map, JTextArea jtextarea)
    {
        super(optionitem, map, jtextarea);
        jtextarea.setLineWrap(true);
        jtextarea.setWrapStyleWord(true);
        scrollPane = new JScrollPane(jtextarea);
        // The enabled state starts out the same as the item's.
        setEnabled(optionitem.isEnabled());
    }

    public void setValueUndefined(boolean undefined)
    {
        // Returns early when the state is unchanged, so no change event is published twice.
        if(isValueUndefined() == undefined)
            return;
        boolean wasUndefined = valueUndefined;
        valueUndefined = undefined;
        if(undefined)
        {
            textComponent.setBackground(ColorDefaults.getUndefinedBackground());
            textComponent.setText("");
        } else
        {
            // When the value becomes defined again, a read-only area goes back to a null
            // background, an enabled editable area to the normal text background, and a disabled
            // one to the inactive background.
            textComponent.setBackground(!textComponent.isEditable() ? null : isEnabled() ? ColorDefaults.getColor("TextArea.background") : ColorDefaults.getColor("TextArea.inactiveBackground"));
        }
        publishValueUndefinedChange(wasUndefined, undefined);
    }

    public JComponent getComponent()
    {
        // The scroll pane, not the text area, is the component placed in a layout.
        return scrollPane;
    }
}
