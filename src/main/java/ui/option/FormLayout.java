package ui.option;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid bag layout of option forms: column 0 holds the labels, column 1 the fields. A form and the
 * child forms made by createChildLayout (titled groups, cards) share one label column width, so
 * that fields line up across the nested panels.
 */
class FormLayout extends GridBagLayout {
  private final FormLayout root;

  /** The panels laid out by this layout and its child layouts; kept by the root only. */
  private final List forms;

  FormLayout() {
    root = this;
    forms = new ArrayList();
  }

  private FormLayout(final FormLayout root) {
    this.root = root;
    forms = null;
  }

  LayoutManager createChildLayout() {
    return new FormLayout(root);
  }

  /**
   * A child form panel is known from the moment it is added, or announced as a card, so its labels
   * count before it is laid out.
   */
  public void addLayoutComponent(final Component comp, final Object constraints) {
    if (comp instanceof Container && ((Container) comp).getLayout() instanceof FormLayout) {
      root.register((Container) comp);
    }
    super.addLayoutComponent(comp, constraints);
  }

  public Dimension preferredLayoutSize(final Container parent) {
    shareLabelColumn(parent);
    return super.preferredLayoutSize(parent);
  }

  public Dimension minimumLayoutSize(final Container parent) {
    shareLabelColumn(parent);
    return super.minimumLayoutSize(parent);
  }

  public void layoutContainer(final Container parent) {
    shareLabelColumn(parent);
    super.layoutContainer(parent);
  }

  private void register(final Container form) {
    if (!forms.contains(form)) {
      forms.add(form);
    }
  }

  /**
   * Makes the widest label of all forms the minimum width of this layout's label column.
   */
  private void shareLabelColumn(final Container parent) {
    root.register(parent);
    int width = 0;
    for (int i = 0; i < root.forms.size(); i++) {
      final Container form = (Container) root.forms.get(i);
      final GridBagLayout layout = (GridBagLayout) form.getLayout();
      for (int j = 0; j < form.getComponentCount(); j++) {
        final Component c = form.getComponent(j);
        final GridBagConstraints gc = layout.getConstraints(c);
        if (gc.gridx == 0 && gc.gridwidth == 1) {
          width = Math.max(width, c.getPreferredSize().width + gc.insets.left + gc.insets.right);
        }
      }
    }
    columnWidths = new int[] {width};
  }
}
