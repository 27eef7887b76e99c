/*
 * Builds one form panel for all items of an option section, creating an editor for each item
 * through the factory. Items in a titled group that has no controller id go into a bordered
 * sub-panel that is enabled while any of its editors is. Groups that have a controller id are
 * first collected per id and then shown as one card panel; the card on view follows the value of
 * the item whose own controller-id attribute carries that id. The section and factory are used
 * only while the constructor runs. The controller map and the processed set are cleared after
 * layout.
 */
package ui.option;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

class GroupedSectionEditor extends DefaultCompoundEditor implements Editor, ChildChangeReporter
{
    // Collects the groups sharing one controller id and switches their cards on value changes of the controlling editor.
    private static final class GroupSlot
    {

        Editor editor;
        Collection groups;
        JPanel panel;

        /**
         * A duplicate group is ignored, so a group reached through several of its items becomes
         * only one card; groups keep the order in which they were first added.
         */
        public OptionGroup addGroup(OptionGroup optiongroup)
        {
            if(!groups.contains(optiongroup))
                groups.add(optiongroup);
            return optiongroup;
        }

        public Iterator groupIterator()
        {
            return groups.iterator();
        }

        public boolean isEmpty()
        {
            return groups.isEmpty();
        }

        /**
         * Frees the slot after layout; the listener already registered on the editor keeps its own
         * reference to the card panel.
         */
        public void release()
        {
            editor = null;
            groups.clear();
            groups = null;
            panel = null;
        }

        /**
         * The card listener is bound by whichever of setEditor and setPanel finds the other half
         * already present.
         */
        public void setEditor(Editor newEditor)
        {
            editor = newEditor;
            if(panel != null)
                if(editor instanceof PropertyChangeReporter)
                    bindListener();
        }

        public void setPanel(JPanel jpanel)
        {
            panel = jpanel;
            if(editor != null)
                if(editor instanceof PropertyChangeReporter)
                    bindListener();
        }

        /**
         * Registers card switching on value changes and shows the card for the editor's current
         * value at once, so the first card shown matches the value. Cards are looked up by
         * value.toString(), so a controller value switches cards only when its string form equals
         * a card id.
         */
        private void bindListener()
        {
            ((PropertyChangeReporter)editor).addPropertyChangeListener(AbstractItemEditor.PROPERTY_VALUE, new CardSwitchListener(panel));
            if(editor instanceof ItemEditor)
            {
                Object value = ((ItemEditor)editor).getValue();
                if(value != null)
                    ((CardLayout)panel.getLayout()).show(panel, value.toString());
            }
        }

        GroupSlot()
        {
            groups = new ArrayList();
        }
    }

    private static final class CardSwitchListener
        implements PropertyChangeListener
    {

        private CardLayout layout;
        private JPanel panel;

        public void propertyChange(PropertyChangeEvent propertychangeevent)
        {
            Object newValue = propertychangeevent.getNewValue();
            // A null value leaves the current card on view.
            if(newValue != null)
                layout.show(panel, newValue.toString());
        }

        public CardSwitchListener(JPanel jpanel)
        {
            // The panel must use a CardLayout, otherwise this cast fails.
            this((CardLayout)jpanel.getLayout(), jpanel);
        }

        public CardSwitchListener(CardLayout cardlayout, JPanel jpanel)
        {
            layout = cardlayout;
            panel = jpanel;
        }
    }

    // Enables a titled group panel while at least one of its editors is enabled.
    private static final class EnabledTracker
        implements PropertyChangeListener
    {

        private final Collection editors = new ArrayList();
        private final JComponent component;

        public void propertyChange(PropertyChangeEvent propertychangeevent)
        {
            updateState();
        }

        /**
         * With no tracked editors the panel ends up disabled. The state is recomputed on track and
         * whenever a tracked editor reports an "enabled" change.
         */
        private void updateState()
        {
            boolean anyEnabled = false;
            ItemEditor itemeditor;
            // The body only fetches the next editor; the loop's update clause then ORs its enabled
            // flag into anyEnabled, so every tracked editor is checked. With three editors of
            // which one is enabled, the panel ends up enabled.
            for(Iterator iterator = editors.iterator(); iterator.hasNext(); anyEnabled |= itemeditor.isEnabled())
                itemeditor = (ItemEditor)iterator.next();

            component.setEnabled(anyEnabled);
            Border border = component.getBorder();
            if(border instanceof TitledBorder)
            {
                // The title color is set explicitly from the label color defaults so that it
                // matches the panel's enabled state.
                Color color = ColorDefaults.getColor(anyEnabled ? "Label.foreground" : "Label.disabledForeground");
                ((TitledBorder)border).setTitleColor(color);
            }
        }

        public void track(ItemEditor itemeditor)
        {
            editors.add(itemeditor);
            if(itemeditor instanceof PropertyChangeReporter)
                ((PropertyChangeReporter)itemeditor).addPropertyChangeListener(AbstractItemEditor.PROPERTY_ENABLED, this);
            // Since the state is recomputed on each track, a group panel becomes enabled as soon
            // as one enabled editor is added to it.
            updateState();
        }

        public void untrack(ItemEditor itemeditor)
        {
            if(itemeditor instanceof PropertyChangeReporter)
                ((PropertyChangeReporter)itemeditor).removePropertyChangeListener(AbstractItemEditor.PROPERTY_ENABLED, this);
            editors.remove(itemeditor);
        }

        public EnabledTracker(JComponent jcomponent)
        {
            component = jcomponent;
        }
    }

    private static final class EnabledListener
        implements PropertyChangeListener
    {

        private final JComponent component;

        public void propertyChange(PropertyChangeEvent propertychangeevent)
        {
            // Copies the editor's new enabled flag onto the label; the event value must be a
            // Boolean.
            component.setEnabled(((Boolean)propertychangeevent.getNewValue()).booleanValue());
        }

        public EnabledListener(JComponent jcomponent)
        {
            component = jcomponent;
        }
    }

    // Shows a popup offering the label's help action.
    private static final class HelpPopupListener
        implements MouseListener, ActionListener
    {

        private JPopupMenu menu;
        private Action helpAction;
        private Object source;
        private JMenuItem menuItem;

        public void mouseClicked(MouseEvent mouseevent)
        {
            // Every mouse callback checks isPopupTrigger because the platform decides which event,
            // press or release, opens a popup.
            if(mouseevent.isPopupTrigger())
                showMenu(mouseevent);
        }

        public void mouseEntered(MouseEvent mouseevent)
        {
            if(mouseevent.isPopupTrigger())
                showMenu(mouseevent);
        }

        public void mouseExited(MouseEvent mouseevent)
        {
            if(mouseevent.isPopupTrigger())
                showMenu(mouseevent);
        }

        public void mousePressed(MouseEvent mouseevent)
        {
            if(mouseevent.isPopupTrigger())
                showMenu(mouseevent);
        }

        public void mouseReleased(MouseEvent mouseevent)
        {
            if(mouseevent.isPopupTrigger())
                showMenu(mouseevent);
        }

        public void showMenu(MouseEvent mouseevent)
        {
            source = mouseevent.getSource();
            // The help action is read from the clicked component's client property each time the
            // menu opens, and the menu item takes that action's name.
            helpAction = (Action)((JComponent)mouseevent.getComponent()).getClientProperty("HELP_ACTION_KEY");
            menuItem.setText((String)helpAction.getValue(Action.NAME));
            menu.show(mouseevent.getComponent(), mouseevent.getX(), mouseevent.getY());
        }

        public void actionPerformed(ActionEvent actionevent)
        {
            // Runs the help action with the clicked label as source and the action's own command
            // key as the command.
            helpAction.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, (String)helpAction.getValue(Action.ACTION_COMMAND_KEY)));
        }

        public HelpPopupListener()
        {
            // One menu item serves the popup; only its text changes from one showing to the next.
            menuItem = new JMenuItem();
            menuItem.addActionListener(this);
            menu = new JPopupMenu();
            menu.add(menuItem);
        }
    }


    private JPanel panel;
    private OptionSection section;
    private DefaultEditorFactory editorFactory;
    /**
     * Maps each controller id to the slot that collects its groups; filled and then emptied inside
     * buildPanel.
     */
    private final Map controllers;
    /**
     * Holds the items and groups already laid out, so an item that belongs to a card is not also
     * added as a loose row, and a group is not rendered twice.
     */
    private final Set processed;

    public GroupedSectionEditor(OptionSection optionsection, DefaultEditorFactory defaulteditorfactory)
    {
        // The number of items in the section is passed as the editor count expected by the parent
        // class.
        super(optionsection.itemCount());
        section = optionsection;
        editorFactory = defaulteditorfactory;
        processed = new HashSet();
        controllers = new HashMap();
        panel = buildPanel();
        // The section and factory are needed only for building, so they are dropped right after.
        section = null;
        editorFactory = null;
    }

    public JComponent getComponent()
    {
        return panel;
    }

    private JPanel buildPanel()
    {
        Object context = section.getAttribute(OptionSection.ATTRIBUTE_CONTEXT);
        // A context such as "general" becomes the prefix "general.", so group titles are looked up
        // as "general.GROUP.<title>"; an empty or non-string context gives no prefix.
        String prefix = (context instanceof String) && ((String)context).length() > 0 ? context + "." : "";
        FormLayout formlayout = new FormLayout();
        JPanel jpanel = new JPanel();
        jpanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
        jpanel.setLayout(formlayout);
        int count = section.itemCount();
        // Collect the controller groups of all items by their controller id.
        for(int j = 0; j < count; j++)
        {
            OptionItem optionitem = section.item(j);
            OptionGroup optiongroup = findControllerGroup(optionitem);
            if(optiongroup == null)
                continue;
            Object controllerId = optiongroup.getAttribute(DefaultEditorFactory.ATTRIBUTE_CONTROLLER_ID);
            // Only groups with a non-null controller id come back from findControllerGroup, so
            // every key here is a real id.
            GroupSlot groupslot = (GroupSlot)controllers.get(controllerId);
            if(groupslot == null)
            {
                groupslot = new GroupSlot();
                controllers.put(controllerId, groupslot);
            }
            groupslot.addGroup(optiongroup);
        }

        // All slots must exist before layout starts, because an item that controls a slot may come
        // earlier in the section than the groups it switches. Each controlling item's id must
        // match a group's id in this section, since the slot is used without a null check.
        layoutItems(section.iterator(), prefix, jpanel, formlayout);
        // The loop has an empty body; its update clause releases each slot in turn.
        for(Iterator iterator = controllers.values().iterator(); iterator.hasNext(); ((GroupSlot)iterator.next()).release());
        controllers.clear();
        processed.clear();
        return jpanel;
    }

    // Adds editors for the given items to the panel; titled groups get their own bordered panel,
    // controller groups become card panels switched by the controlling editor.
    private void layoutItems(Iterator iterator, String prefix, JPanel jpanel, FormLayout formlayout)
    {
        // The grouped variants use 3 instead of 7 on the outer left and right edges, so rows
        // inside a bordered group panel sit closer to its border.
        Insets groupedLabelInsets = new Insets(3, 3, 4, 4);
        Insets labelInsets = new Insets(3, 7, 4, 4);
        Insets groupedFieldInsets = new Insets(1, 3, 4, 3);
        Insets fieldInsets = new Insets(1, 3, 4, 7);
        Insets groupedWideInsets = new Insets(1, 3, 4, 3);
        Insets wideInsets = new Insets(1, 7, 4, 7);
        // Sums the vertical weights of the rows laid out by this call; if it stays at zero, a
        // filler panel is added at the end.
        double totalWeight = 0.0D;
        FormConstraints labelConstraints = new FormConstraints();
        labelConstraints.gridy = 0;
        labelConstraints.anchor = GridBagConstraints.NORTHWEST;
        labelConstraints.fill = GridBagConstraints.NONE;
        labelConstraints.gridwidth = 1;
        labelConstraints.gridheight = 1;
        labelConstraints.weightx = 0.0D;
        labelConstraints.weighty = 0.0D;
        labelConstraints.gridx = 0;
        labelConstraints.insets = labelInsets;
        FormConstraints fieldConstraints = new FormConstraints();
        fieldConstraints.gridy = 0;
        fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldConstraints.gridwidth = 1;
        fieldConstraints.gridheight = 1;
        fieldConstraints.weightx = 1.0D;
        fieldConstraints.weighty = 0.0D;
        fieldConstraints.gridx = 1;
        fieldConstraints.insets = fieldInsets;
        FormConstraints wideConstraints = new FormConstraints();
        wideConstraints.anchor = GridBagConstraints.NORTHWEST;
        wideConstraints.fill = GridBagConstraints.BOTH;
        wideConstraints.gridwidth = 2;
        wideConstraints.gridheight = 1;
        wideConstraints.weightx = 1.0D;
        wideConstraints.weighty = 0.0D;
        wideConstraints.gridx = 0;
        wideConstraints.gridy = 0;
        wideConstraints.insets = wideInsets;
        // groupConstraints.gridy tracks the next free row of the panel passed in; rows that go
        // into group panels advance their own counters instead.
        FormConstraints groupConstraints = new FormConstraints();
        groupConstraints.anchor = GridBagConstraints.NORTHWEST;
        groupConstraints.fill = GridBagConstraints.BOTH;
        groupConstraints.insets.top = 4;
        groupConstraints.insets.bottom = 8;
        groupConstraints.gridwidth = 2;
        groupConstraints.gridheight = 1;
        groupConstraints.weightx = 1.0D;
        groupConstraints.weighty = 0.0D;
        groupConstraints.gridx = 0;
        groupConstraints.gridy = 0;
        FormConstraints cardConstraints = new FormConstraints();
        cardConstraints.anchor = GridBagConstraints.NORTHWEST;
        cardConstraints.fill = GridBagConstraints.BOTH;
        cardConstraints.insets.top = 4;
        cardConstraints.insets.bottom = 8;
        cardConstraints.gridwidth = 2;
        cardConstraints.gridheight = 1;
        cardConstraints.weightx = 1.0D;
        cardConstraints.weighty = 0.0D;
        cardConstraints.gridx = 0;
        cardConstraints.gridy = 0;
        FormConstraints cardChildConstraints = new FormConstraints();
        GuiFactory guifactory = editorFactory.getGuiFactory();
        // Orders a group's items by their position in the section, so cards list items in section
        // order whatever order the group stores them in.
        Comparator comparator = new Comparator() {

            public int compare(Object first, Object second)
            {
                return section.indexOf(first) - section.indexOf(second);
            }

        };
        // Reused for each card group and cleared before it is filled; each recursive call has its
        // own list.
        List itemList = new ArrayList();
        OptionGroup currentGroup = null;
        JPanel groupPanel = null;
        EnabledTracker tracker = null;
        while(iterator.hasNext()) 
        {
            OptionItem optionitem = (OptionItem)iterator.next();
            // Skips items that are already laid out, for example items shown inside a card built
            // earlier.
            if(processed.contains(optionitem))
                continue;
            OptionGroup titledGroup = findUngroupedGroup(optionitem);
            // For an item with no titled group, or whose titled group is claimed by a card being
            // built, the row goes straight into the panel at its next free row, and the ungrouped
            // insets apply.
            if(titledGroup == null || processed.contains(titledGroup))
            {
                currentGroup = null;
                groupPanel = null;
                tracker = null;
                labelConstraints.insets = labelInsets;
                fieldConstraints.insets = fieldInsets;
                wideConstraints.insets = wideInsets;
                labelConstraints.gridy = groupConstraints.gridy;
                fieldConstraints.gridy = groupConstraints.gridy;
                wideConstraints.gridy = groupConstraints.gridy;
            } else
            if(titledGroup != currentGroup)
            {
                currentGroup = titledGroup;
                String title = (String)currentGroup.getAttribute(OptionGroup.ATTRIBUTE_TITLE);
                // With the prefix "general." and the title "Colors", the key looked up is
                // "general.GROUP.Colors".
                String displayTitle = guifactory == null ? title : guifactory.getString(prefix + "GROUP." + title);
                groupPanel = new JPanel(formlayout.createChildLayout());
                groupPanel.setBorder(BorderFactory.createTitledBorder(displayTitle));
                tracker = new EnabledTracker(groupPanel);
                jpanel.add(groupPanel, groupConstraints);
                groupConstraints.gridy++;
                labelConstraints.insets = groupedLabelInsets;
                fieldConstraints.insets = groupedFieldInsets;
                wideConstraints.insets = groupedWideInsets;
                labelConstraints.gridy = 0;
                fieldConstraints.gridy = 0;
                wideConstraints.gridy = 0;
            }
            OptionGroup controllerGroup = findControllerGroup(optionitem);
            // An item with no controller group, or whose controller group has already been placed,
            // gets an ordinary editor row.
            if(controllerGroup == null || processed.contains(controllerGroup))
            {
                String key = OptionKeys.getResourceKey(optionitem);
                ItemEditor itemeditor = editorFactory.createEditor(optionitem);
                // The item is marked processed at once, so any later pass over it skips it.
                processed.add(optionitem);
                addEditor(itemeditor);
                // An item carrying a controller id itself is the editor that switches that slot's
                // cards.
                Object controllerId = optionitem.getAttribute(DefaultEditorFactory.ATTRIBUTE_CONTROLLER_ID);
                if(controllerId != null)
                {
                    GroupSlot controllerSlot = (GroupSlot)controllers.get(controllerId);
                    controllerSlot.setEditor(itemeditor);
                }
                if(tracker != null)
                    tracker.track(itemeditor);
                Object fillWeight = optionitem.getAttribute(DefaultEditorFactory.FILL_SPACE_WEIGHT);
                double weight = 0.0D;
                // Comment items always stretch vertically, with weight 10 unless a positive fill
                // weight is given; other items stretch only when they have one. A comment with no
                // weight gets 10, an item with weight 2.5 gets 2.5, and an item with weight 0 does
                // not stretch.
                if((optionitem instanceof CommentOptionItem) || (fillWeight instanceof Number) && ((Number)fillWeight).doubleValue() > 0.0D)
                {
                    weight = 10D;
                    if((fillWeight instanceof Number) && ((Number)fillWeight).doubleValue() > 0.0D)
                        weight = ((Number)fillWeight).doubleValue();
                    wideConstraints.weighty = weight;
                    fieldConstraints.weighty = weight;
                    wideConstraints.fill = GridBagConstraints.BOTH;
                    fieldConstraints.fill = GridBagConstraints.BOTH;
                    totalWeight += weight;
                    // A group panel takes the weight of its rows in the outer panel.
                    if(groupPanel != null)
                    {
                        FormLayout outerLayout = (FormLayout)jpanel.getLayout();
                        FormConstraints outer = (FormConstraints)outerLayout.getConstraints(groupPanel);
                        // The group panel's weight in the outer panel grows by each stretching
                        // row, so rows weighted 10 and 3 inside one group give it an extra 13.
                        outer.weighty += weight;
                        outerLayout.setConstraints(groupPanel, outer);
                    }
                }
                String tipText = optionitem.getTipText();
                if(tipText == null && guifactory != null)
                {
                    tipText = guifactory.getString(key + ".TOOLTIP");
                    // A lookup result that ends in "TOOLTIP" is dropped, leaving the item with no
                    // tooltip.
                    if(tipText != null && tipText.endsWith("TOOLTIP"))
                        tipText = null;
                }
                // A listener is created for every item but is attached only when a help action
                // exists.
                HelpPopupListener helppopuplistener = new HelpPopupListener();
                JComponent component;
                if(optionitem.wantsVisibleName())
                {
                    Action helpAction = null;
                    String name = optionitem.getName();
                    if(guifactory != null)
                    {
                        // With a factory, the label text comes from the item's resource key
                        // instead of the item name.
                        name = guifactory.getString(key);
                        helpAction = guifactory.createHelpAction(key + ".ONLINE_HELP.URL");
                    }
                    JLabel jlabel = new JLabel(name, SwingConstants.LEFT);
                    jlabel.setVerticalAlignment(SwingConstants.TOP);
                    jlabel.setText(name);
                    bindEnabledState(jlabel, itemeditor);
                    // The listener only reports later changes, so the label's current enabled
                    // state is copied here.
                    jlabel.setEnabled(itemeditor.isEnabled());
                    (groupPanel != null ? groupPanel : jpanel).add(jlabel, labelConstraints);
                    if(helpAction != null)
                    {
                        jlabel.addMouseListener(helppopuplistener);
                        jlabel.putClientProperty("HELP_ACTION_KEY", helpAction);
                    }
                    component = itemeditor.getComponent();
                    (groupPanel != null ? groupPanel : jpanel).add(component, fieldConstraints);
                    // Links the label to the editor component, as Swing does for mnemonics and
                    // accessibility.
                    jlabel.setLabelFor(component);
                    if(tipText != null && tipText.trim().length() > 0)
                        jlabel.setToolTipText(tipText);
                } else
                {
                    // An item without a visible name puts its editor across both columns.
                    component = itemeditor.getComponent();
                    (groupPanel != null ? groupPanel : jpanel).add(component, wideConstraints);
                }
                // The tooltip goes on the editor only if the component has none of its own.
                if(tipText != null && tipText.trim().length() > 0 && component.getToolTipText() == null)
                    component.setToolTipText(tipText);
                // The three row counters move together so that label, field and wide rows stay
                // aligned; the outer counter moves only when the row went into this panel and not
                // into a group panel.
                labelConstraints.gridy++;
                fieldConstraints.gridy++;
                wideConstraints.gridy++;
                if(groupPanel == null)
                    groupConstraints.gridy++;
                // Resets the stretch so that the next row does not inherit it; fields go back to
                // horizontal fill.
                if(weight > 0.0D)
                {
                    wideConstraints.weighty = 0.0D;
                    fieldConstraints.weighty = 0.0D;
                    wideConstraints.fill = GridBagConstraints.BOTH;
                    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
                }
                continue;
            }
            // If the item that leads to this card panel also has an unclaimed titled group, the
            // group is claimed while the cards are built, so the card items are not put inside a
            // second titled panel. The claim is removed afterwards so that later items can still
            // join the group.
            boolean claimedGroup = false;
            if(titledGroup != null && !processed.contains(titledGroup))
            {
                processed.add(titledGroup);
                claimedGroup = true;
            }
            // One card panel is built for each controller id; every group in the slot becomes a
            // card whose items are laid out by a recursive call using a child layout of the same
            // form layout.
            JPanel cardPanel = new JPanel(new CardLayout());
            Object controllerId = controllerGroup.getAttribute(DefaultEditorFactory.ATTRIBUTE_CONTROLLER_ID);
            GroupSlot groupslot = (GroupSlot)controllers.get(controllerId);
            for(Iterator groupIterator = groupslot.groupIterator(); groupIterator.hasNext();)
            {
                OptionGroup cardGroup = (OptionGroup)groupIterator.next();
                // Marking the group processed makes the recursive call treat its items as plain
                // rows instead of building this card panel again.
                processed.add(cardGroup);
                JPanel cardChild = new JPanel(formlayout.createChildLayout());
                formlayout.addLayoutComponent(cardChild, cardChildConstraints);
                itemList.clear();
                for(Iterator groupItems = cardGroup.items(); groupItems.hasNext(); itemList.add(groupItems.next()));
                Collections.sort(itemList, comparator);
                layoutItems(itemList.iterator(), prefix, cardChild, formlayout);
                Object cardTitle = cardGroup.getAttribute(OptionGroup.ATTRIBUTE_TITLE);
                if(cardTitle instanceof String)
                {
                    String displayTitle = guifactory == null ? (String)cardTitle : guifactory.getString(prefix + "GROUP." + cardTitle);
                    cardChild.setBorder(BorderFactory.createTitledBorder(displayTitle));
                }
                Object cardId = cardGroup.getAttribute(DefaultEditorFactory.ATTRIBUTE_CARD_ID);
                // The card id is the name under which CardSwitchListener later shows this card.
                cardPanel.add(cardChild, cardId);
            }

            // Binds card switching now if the controlling editor already exists; otherwise
            // setEditor binds it when that editor is created.
            groupslot.setPanel(cardPanel);
            // Inside a group panel the cards take the group's current row; otherwise they take the
            // next free row of the panel passed in.
            cardConstraints.gridy = groupPanel == null ? groupConstraints.gridy : labelConstraints.gridy;
            (groupPanel != null ? groupPanel : jpanel).add(cardPanel, cardConstraints);
            labelConstraints.gridy++;
            fieldConstraints.gridy++;
            wideConstraints.gridy++;
            if(groupPanel == null)
                groupConstraints.gridy++;
            // Releases the titled group claimed above.
            if(claimedGroup)
                processed.remove(titledGroup);
        }
        // Without any weighted item an empty panel takes up the remaining space.
        if(totalWeight <= 0.0D)
        {
            FormConstraints fillerConstraints = new FormConstraints();
            fillerConstraints.weighty = fillerConstraints.weightx = 1.0D;
            fillerConstraints.gridwidth = 2;
            fillerConstraints.gridheight = 1;
            // RELATIVE places the filler after the last row, so it takes up the spare height below
            // all rows.
            fillerConstraints.gridy = GridBagConstraints.RELATIVE;
            fillerConstraints.gridx = 0;
            fillerConstraints.fill = GridBagConstraints.BOTH;
            JPanel filler = new JPanel();
            filler.setMinimumSize(new Dimension(0, 0));
            jpanel.add(filler, fillerConstraints);
        }
    }

    /**
     * Returns the first group that has a string title and no controller id; a groups attribute
     * that is not a Collection gives null.
     */
    private OptionGroup findUngroupedGroup(OptionItem optionitem)
    {
        Object groups = optionitem.getAttribute(OptionItem.ATTRIBUTE_GROUPS);
        if(groups instanceof Collection)
        {
            for(Iterator iterator = ((Collection)groups).iterator(); iterator.hasNext();)
            {
                OptionGroup optiongroup = (OptionGroup)iterator.next();
                if((optiongroup.getAttribute(OptionGroup.ATTRIBUTE_TITLE) instanceof String) && optiongroup.getAttribute(DefaultEditorFactory.ATTRIBUTE_CONTROLLER_ID) == null)
                    return optiongroup;
            }

        }
        return null;
    }

    /**
     * Returns the first group with any controller id, so an item in several controller groups uses
     * only the first.
     */
    private OptionGroup findControllerGroup(OptionItem optionitem)
    {
        Object groups = optionitem.getAttribute(OptionItem.ATTRIBUTE_GROUPS);
        if(groups instanceof Collection)
        {
            for(Iterator iterator = ((Collection)groups).iterator(); iterator.hasNext();)
            {
                OptionGroup optiongroup = (OptionGroup)iterator.next();
                if(optiongroup.getAttribute(DefaultEditorFactory.ATTRIBUTE_CONTROLLER_ID) != null)
                    return optiongroup;
            }

        }
        return null;
    }

    /**
     * Only editors that report property changes keep the label's enabled state in step; for others
     * the label keeps the state it was given at creation.
     */
    private void bindEnabledState(JLabel jlabel, Editor editor)
    {
        if(editor instanceof PropertyChangeReporter)
            ((PropertyChangeReporter)editor).addPropertyChangeListener(AbstractItemEditor.PROPERTY_ENABLED, new EnabledListener(jlabel));
    }

}
