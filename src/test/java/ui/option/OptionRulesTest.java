/*
 * Checks option-dialog rules against small Swing fixtures: ColorIcon painting into an image,
 * RendererDelegate after a null renderer, titled group panels built by DefaultEditorFactory, the
 * undefined state of a comment editor, and PropertyStore events. The group test builds a section,
 * groups some of its items through OptionJobsTest helpers, creates the editor and then lays the
 * form out by hand with layOut, so bounds can be read without showing a window.
 */
package ui.option;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.junit.Test;

/** Icon painting, renderer defaults, titled groups, undefined comments and store events. */
public class OptionRulesTest {
  /**
   * Lays out the container before its child containers, because doLayout sets the children's
   * bounds and each child's own layout depends on them; no window is realized here, so nothing
   * else would validate the tree.
   */
  static void layOut(Container c) {
    c.doLayout();
    for (int i = 0; i < c.getComponentCount(); i++) {
      if (c.getComponent(i) instanceof Container) {
        layOut((Container) c.getComponent(i));
      }
    }
  }

  @Test
  public void iconPaintsWithinItsSizeAndNullRendererRestoresDefault() {
    BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
    new ColorIcon(Color.red).paintIcon(new JLabel(), image.getGraphics(), 0, 0);
    // The painted area is expected to cover column 11 but not column 12, so the icon paints
    // nothing at or beyond x = 12 when drawn at origin 0.
    assertEquals(Color.red.getRGB(), image.getRGB(5, 5));
    assertTrue(image.getRGB(11, 5) != 0);
    assertEquals(0, image.getRGB(12, 5));

    RendererDelegate delegate = new RendererDelegate();
    // After a null table renderer the delegate is expected to fall back to a label-based renderer
    // that shows the value's text.
    delegate.setTableRenderer(null);
    assertEquals("x", ((JLabel) delegate.getTableCellRendererComponent(new JTable(), "x", false,
        false, 0, 0)).getText());
  }

  @Test
  public void titledGroupsTrackEnabledStateTakeWeightAndResumeAfterOtherItems() {
    OptionSection s = new OptionHandler().addSection("s");
    OptionItem a = s.addItem(new IntOptionItem("a long name", 1, 0, 9));
    OptionItem c = s.addItem(new CommentOptionItem("c", "text"));
    s.addItem(new IntOptionItem("b", 1, 0, 9));
    OptionItem d = s.addItem(new IntOptionItem("d", 1, 0, 9));
    // b sits between c and d in the section but is not in the group, so the group is expected to
    // split into two titled panels, one holding a and c and one resuming at d.
    OptionJobsTest.group(OptionGroup.ATTRIBUTE_TITLE, "G", new OptionItem[] {a, c, d});
    a.setEnabled(false);
    c.setEnabled(false);
    JComponent form = new DefaultEditorFactory().createEditor(s).getComponent();
    JLabel label = OptionJobsTest.label(form, "a long name");
    JComponent first = (JComponent) label.getParent();
    JComponent second = (JComponent) OptionJobsTest.label(form, "d").getParent();
    assertTrue(first.getBorder() instanceof TitledBorder);
    assertFalse(first.isEnabled());
    assertTrue(second.getBorder() instanceof TitledBorder);
    assertNotSame(first, second);
    assertTrue(second.isEnabled());
    a.setEnabled(true);
    assertTrue(first.isEnabled());

    // With a 600 pixel high form, the first group is expected to start near the top and take more
    // than half the height, so groups receive spare vertical space.
    form.setSize(300, 600);
    layOut(form);
    assertTrue("group at y=" + first.getY(), first.getY() < 20);
    assertTrue(first.getHeight() > 300);
    // fields line up across the outer panel and the group, give or take the border
    int grouped = first.getX() + label.getLabelFor().getX();
    assertEquals(grouped, OptionJobsTest.label(form, "b").getLabelFor().getX(), 8);
  }

  @Test
  public void undefinedCommentAndStoreEventsMatchChanges() throws Exception {
    OptionItem note = new CommentOptionItem("n", "x");
    // The comment editor's component is a scroll pane whose viewport view is the text area.
    JTextArea area = (JTextArea) ((JScrollPane) new DefaultEditorFactory().createEditor(note)
        .getComponent()).getViewport().getView();
    assertFalse(area.isBackgroundSet());
    note.setValue(OptionItem.UNDEFINED);
    assertEquals(OptionItem.COLOR_UNDEFINED, area.getBackground());
    assertEquals("", area.getText());
    note.setValue("y");
    assertEquals("y", area.getText());
    assertFalse(area.isBackgroundSet());

    final List events = new ArrayList();
    PropertyStore store = new PropertyStore(this);
    store.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        events.add(e.getPropertyName() + ":" + e.getOldValue() + ">" + e.getNewValue());
      }
    });
    // Only real changes fire: repeating the same value, or removing the absent key b, adds no
    // event, so exactly two events are expected.
    store.setProperty("a", "1");
    store.setProperty("a", "1");
    store.removeProperty("b");
    store.removeProperty("a");
    assertEquals("[a:null>1, a:1>null]", events.toString());
  }
}
