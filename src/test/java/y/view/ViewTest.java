package y.view;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;

public class ViewTest {

  static final int RED = Color.red.getRGB();

  static Graph2DView view(Graph2D g) {
    Graph2DView view = new Graph2DView(g);
    view.setSize(400, 300);
    return view;
  }

  static Node node(Graph2D g, double cx, double cy) {
    Node v = g.createNode();
    g.setCenter(v, cx, cy);
    g.getRealizer(v).setFillColor(Color.red);
    return v;
  }

  static void mouse(JComponent c, int id, int x, int y, int modifiers, int button) {
    c.dispatchEvent(new MouseEvent(c, id, 0L, modifiers, x, y, 1, false, button));
  }

  /** Press with the left button at (x1, y1), drag to (x2, y2) and release there, with the given modifiers. */
  static void drag(JComponent c, int x1, int y1, int x2, int y2, int mods) {
    mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, mods | InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, mods | InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, mods, MouseEvent.BUTTON1);
  }

  static BufferedImage paint(JComponent c) {
    BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    c.paint(g);
    g.dispose();
    return img;
  }

  /** Prints the page onto a white image of the page's size; null if there is no such page. */
  static BufferedImage page(Printable p, PageFormat pf, int index) throws Exception {
    BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, img.getWidth(), img.getHeight());
    g.setClip(0, 0, img.getWidth(), img.getHeight());
    int result = p.print(g, pf, index);
    g.dispose();
    return result == Printable.PAGE_EXISTS ? img : null;
  }

  /** Whether the colour is near black, as the smoothed lines are. */
  static boolean dark(int rgb) {
    return new Color(rgb).getRed() < 64 && new Color(rgb).getGreen() < 64;
  }

  static int count(BufferedImage img, int rgb, int x0, int y0, int x1, int y1) {
    int n = 0;
    for (int x = x0; x < x1; x++) {
      for (int y = y0; y < y1; y++) {
        n += img.getRGB(x, y) == rgb ? 1 : 0;
      }
    }
    return n;
  }

  @Test
  public void printerPrintsGraphViewTitleAndPoster() throws Exception {
    Graph2D g = new Graph2D();
    node(g, 15, 15);
    Graph2DView view = view(g);
    Graph2DPrinter printer = new Graph2DPrinter(view);
    PageFormat pf = new PageFormat();
    int x0 = (int) pf.getImageableX(), y0 = (int) pf.getImageableY();
    int w = (int) pf.getImageableWidth(), h = (int) pf.getImageableHeight();
    // the whole graph fills the page width; the node lies around the middle of the imageable area
    BufferedImage img = page(printer, pf, 0);
    assertEquals(RED, img.getRGB(x0 + w / 2, y0 + h / 2));
    assertEquals(0, count(img, RED, 0, 0, x0, img.getHeight()));
    assertNull(page(printer, pf, 1));

    // the visible part: the view shows (1000,1000) and around it, not the node
    view.setCenter(1000, 1000);
    printer.setClipType(Graph2DPrinter.CLIP_VIEW);
    assertEquals(0, count(page(printer, pf, 0), RED, 0, 0, (int) pf.getWidth(), (int) pf.getHeight()));
    view.setCenter(15, 15);
    assertTrue(count(page(printer, pf, 0), RED, 0, 0, (int) pf.getWidth(), (int) pf.getHeight()) > 0);

    // a title bar on top, and a poster of two pages side by side
    printer.setClipType(Graph2DPrinter.CLIP_GRAPH);
    Graph2DPrinter.DefaultTitleDrawable title = new Graph2DPrinter.DefaultTitleDrawable();
    title.setText("Graph");
    printer.setTitleDrawable(title);
    printer.setPosterColumns(2);
    BufferedImage left = page(printer, pf, 0), right = page(printer, pf, 1);
    assertEquals(Color.lightGray.getRGB(), left.getRGB(x0 + 3, y0 + 3));
    assertEquals(RED, left.getRGB(x0 + w - 5, y0 + h / 2));
    assertEquals(RED, right.getRGB(x0 + 5, y0 + h / 2));
    assertNull(page(printer, pf, 2));

    // through a printer job onto a PostScript stream
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
        DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(out));
    job.setPrintable(printer, pf);
    job.print();
    String ps = out.toString("ISO-8859-1");
    assertTrue(ps.startsWith("%!PS"));
    assertEquals(2, ps.split("%%Page: ").length - 1);
  }

  @Test
  public void printerFixedScaleTitleAndClipErrors() throws Exception {
    Graph2D g = new Graph2D();
    node(g, 15, 15);
    Graph2DPrinter printer = new Graph2DPrinter(view(g));
    PageFormat pf = new PageFormat();
    int x0 = (int) pf.getImageableX(), y0 = (int) pf.getImageableY();
    int h = (int) pf.getImageableHeight();
    // at scale 18 the graph (34 units with its margin) is 612 points: two pages wide, one high
    printer.setScalingType(Graph2DPrinter.SCALING_FIX);
    printer.setScalingFactor(18);
    assertNotNull(page(printer, pf, 1));
    assertNull(page(printer, pf, 2));
    // with a title they need two pages down too, and the title bar spans the top row
    Graph2DPrinter.DefaultTitleDrawable title = new Graph2DPrinter.DefaultTitleDrawable();
    title.setText("Graph");
    printer.setTitleDrawable(title);
    for (int i = 0; i < 2; i++) {
      assertEquals(Color.lightGray.getRGB(), page(printer, pf, i).getRGB(x0 + 3, y0 + 3));
      assertEquals(Color.lightGray.getRGB(), page(printer, pf, i).getRGB(x0 + 465, y0 + 3));
    }
    assertNotNull(page(printer, pf, 3));
    assertNull(page(printer, pf, 4));
    assertEquals(new Dimension(2, 2), printer.getFixedScalingPosterDimension(pf));
    // a 200 point title pushes the graph's lower part onto a second row of pages
    printer.setTitleDrawable(new Graph2DPrinter.TitleDrawable() {
      public void setContext(Graph2DPrinter.PrintContext pc) {
      }

      public void paint(Graphics2D g) {
      }

      public Rectangle getBounds() {
        return new Rectangle(0, 0, 100, 200);
      }
    });
    BufferedImage top = page(printer, pf, 0);
    assertEquals(RED, top.getRGB(x0 + 300, y0 + h - 2));
    BufferedImage below = page(printer, pf, 2);
    assertNotNull(below);
    assertEquals(RED, below.getRGB(x0 + 300, y0 + 50));
    assertNull(page(printer, pf, 4));

    printer.setClipType(Graph2DPrinter.CLIP_CUSTOM);
    try {
      page(printer, pf, 0);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      printer.print(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics(), pf, 0);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void areaZoomModeZoomsToDraggedBox() {
    Graph2DView view = view(new Graph2D());
    AreaZoomMode mode = new AreaZoomMode();
    mode.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    view.addViewMode(mode);
    assertEquals(Cursor.CROSSHAIR_CURSOR, view.getViewCursor().getType());
    drag(view.getCanvasComponent(), 100, 100, 200, 150, 0);
    // a 100 x 50 box in a 400 x 300 view: zoom 4, centered on the box
    assertEquals(4, view.getZoom(), 1e-9);
    assertEquals(150, view.getCenter().getX(), 1e-9);
    assertEquals(125, view.getCenter().getY(), 1e-9);
    assertEquals(new Rectangle(100, 87, 100, 76), view.getVisibleRect());
    // a tiny box grows to 20 view pixels around its center: 5 world units at zoom 4
    drag(view.getCanvasComponent(), 0, 0, 4, 4, InputEvent.SHIFT_DOWN_MASK);
    assertEquals(60, view.getZoom(), 1e-9);
    assertEquals(100.5, view.getCenter().getX(), 1e-9);
    view.removeViewMode(mode);
    assertEquals(Cursor.DEFAULT_CURSOR, view.getViewCursor().getType());
  }

  @Test
  public void createChildEdgeModeCreatesChildFromNodeOnly() {
    Graph2D g = new Graph2D();
    Node a = node(g, 100, 100);
    Graph2DView view = view(g);
    view.addViewMode(new CreateChildEdgeMode());
    JComponent canvas = view.getCanvasComponent();
    mouse(canvas, MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    mouse(canvas, MouseEvent.MOUSE_DRAGGED, 250, 200, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    // while dragging, the edge in progress follows the mouse over the graph's picture
    assertTrue(dark(paint(canvas).getRGB(175, 150)));
    assertEquals(1, g.N());
    mouse(canvas, MouseEvent.MOUSE_RELEASED, 250, 200, 0, MouseEvent.BUTTON1);
    assertEquals(2, g.N());
    assertEquals(1, g.E());
    Edge e = g.firstEdge();
    Node child = e.target();
    assertSame(a, e.source());
    assertEquals(250, g.getCenterX(child), 1e-9);
    assertEquals(200, g.getCenterY(child), 1e-9);
    assertEquals("2", g.getRealizer(child).getLabel().getText());
    assertSame(e, g.getRealizer(e).getEdge());
    // from empty space nothing is created
    drag(canvas, 300, 40, 350, 60, 0);
    assertEquals(2, g.N());
    assertEquals(1, g.E());
    // the new edge is painted from node to node, over a white background
    BufferedImage img = paint(canvas);
    assertTrue(dark(img.getRGB(175, 150)));
    assertEquals(Color.white.getRGB(), img.getRGB(175, 100));
    assertEquals(RED, img.getRGB(90, 90));
  }

  @Test
  public void createChildEdgeModeBendsCancelAndChildRole() {
    Graph2D g = new Graph2D();
    node(g, 100, 100);
    Graph2DView view = view(g);
    final int[] deactivations = new int[1];
    CreateChildEdgeMode mode = new CreateChildEdgeMode() {
      public void activate(boolean active) {
        super.activate(active);
        deactivations[0] += active ? 0 : 1;
      }
    };
    view.addViewMode(mode);
    JComponent canvas = view.getCanvasComponent();
    // shift release adds a bend, Esc then cancels: nothing created, no key listener left
    mouse(canvas, MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    assertEquals(1, canvas.getKeyListeners().length);
    mouse(canvas, MouseEvent.MOUSE_RELEASED, 150, 50, InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON1);
    assertEquals(1, mode.getDummyEdgeRealizer().bendCount());
    canvas.getKeyListeners()[0].keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0L, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
    assertEquals(1, g.N());
    assertEquals(0, canvas.getKeyListeners().length);
    assertFalse(mode.isEditing());

    // as a child mode: a right release drops the bend, the next one cancels and hands control
    // back to the parent once
    ViewMode parent = new ViewMode();
    view.removeViewMode(mode);
    view.addViewMode(parent);
    deactivations[0] = 0;
    parent.setChild(mode, new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0L, InputEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON1), null,
        new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0L, InputEvent.SHIFT_DOWN_MASK, 150, 50, 1, false, MouseEvent.BUTTON1));
    assertEquals(1, canvas.getKeyListeners().length);
    mouse(canvas, MouseEvent.MOUSE_RELEASED, 150, 50, 0, MouseEvent.BUTTON3);
    assertEquals(0, mode.getDummyEdgeRealizer().bendCount());
    assertTrue(mode.isEditing());
    mouse(canvas, MouseEvent.MOUSE_RELEASED, 150, 50, 0, MouseEvent.BUTTON3);
    assertFalse(mode.isEditing());
    assertEquals(1, deactivations[0]);
    assertEquals(0, canvas.getKeyListeners().length);
    // the parent has the events again: a drag creates nothing
    drag(canvas, 100, 100, 250, 200, 0);
    assertEquals(1, g.N());
    try {
      parent.cancelEditing();
      fail();
    } catch (UnsupportedOperationException expected) {
    }
  }

  @Test
  public void realizersAreLayoutsAndPlaceLabels() {
    Graph2D g = new Graph2D();
    Node a = node(g, 15, 15), b = node(g, 215, 15);
    Edge e = g.createEdge(a, b);
    // layout helpers of the graph read and write the realizers
    g.setSize(a, 30, 20);
    assertEquals(20, g.getRealizer(a).getHeight(), 1e-9);
    g.setSourcePointRel(e, new y.geom.YPoint(0, -10));
    assertEquals(0, g.getSourcePointAbs(e).y, 1e-9);
    y.base.YList bends = new y.base.YList();
    bends.add(new y.geom.YPoint(100, 15));
    g.setPoints(e, bends);
    assertEquals(100, g.getRealizer(e).getBend(0).getX(), 1e-9);
    g.setSourcePointRel(e, new y.geom.YPoint(0, 0));
    g.getRealizer(e).clearPoints();
    g.setSize(a, 30, 30);

    // node labels: centered inside, outside north at the border distance, free, node wide
    NodeLabel nl = g.getRealizer(b).getLabel();
    nl.setText("b");
    Rectangle2D.Double box = nl.getBox();
    assertEquals(215, box.getCenterX(), 1e-9);
    assertEquals(15, box.getCenterY(), 1e-9);
    nl.setModel(NodeLabel.SANDWICH);
    nl.setPosition(NodeLabel.N);
    assertEquals(0 - 4, nl.getBox().getMaxY(), 1e-9);
    nl.setModel(NodeLabel.FREE);
    nl.setOffset(5, 6);
    assertEquals(205, nl.getBox().x, 1e-9);
    nl.setAutoSizePolicy(NodeLabel.AUTOSIZE_NODE_WIDTH);
    assertEquals(30, nl.getBox().width, 1e-9);

    // edge labels: on the center of the path, left of it near the head, free from the source
    EdgeLabel el = g.getRealizer(e).getLabel();
    el.setText("e");
    assertEquals(115, el.getBox().getCenterX(), 1e-9);
    assertEquals(15, el.getBox().getCenterY(), 1e-9);
    el.setModel(EdgeLabel.SIX_POS);
    el.setPosition(EdgeLabel.SHEAD);
    box = el.getBox();
    assertEquals(185, box.getCenterX(), 1e-9);
    assertEquals(15 - 2, box.getMaxY(), 1e-9);
    el.setPosition(EdgeLabel.TTAIL);
    assertEquals(new Byte(EdgeLabel.SHEAD), el.getBestModelParameterForLocation(box.x, box.y));
    el.setModel(EdgeLabel.FREE);
    el.setModelParameter(el.getBestModelParameterForLocation(20, 30));
    assertEquals(30, el.getBox().y, 1e-9);

    // copies keep labels; a proxy hands everything to its delegate, as the file reader uses it
    NodeRealizer copy = g.getRealizer(b).createCopy();
    assertEquals("b", copy.getLabel().getText());
    assertNull(copy.getLabel().getNode());
    ProxyShapeNodeRealizer proxy = new ProxyShapeNodeRealizer();
    proxy.addRealizer(new GenericNodeRealizer(null));
    g.setRealizer(a, proxy);
    proxy.setRealizer(1, proxy.getRealizer(1).createCopy(copy));
    proxy.setRealizerDelegate(proxy.getRealizer(1));
    assertTrue(proxy.getRealizerDelegate() instanceof GenericNodeRealizer);
    assertEquals(200, proxy.getX(), 1e-9);
    assertSame(a, proxy.getLabel().getNode());
    // a and b now share their box; b, painted last, is hit
    assertSame(b, new HitInfo(g, 210, 10).getHitNode());
    assertEquals(2, ((ProxyShapeNodeRealizer) proxy.createCopy()).realizerCount());
  }

  @Test
  public void customNodePainterAndCompositeDrawablePaint() {
    AbstractCustomNodePainter painter = new AbstractCustomNodePainter() {
      protected void paintNode(NodeRealizer r, Graphics2D g, boolean sloppy) {
        Rectangle2D box = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        if (initializeFill(r, g)) {
          g.fill(box);
        }
        if (initializeLine(r, g)) {
          g.draw(box);
        }
      }
    };
    Graph2D g = new Graph2D();
    GenericNodeRealizer nr = new GenericNodeRealizer(painter);
    nr.setFillColor(Color.red);
    nr.setLocation(20, 20);
    nr.setSize(60, 40);
    nr.setSelected(true);
    nr.setLabelText("Label");
    g.createNode(nr);
    CompositeDrawable cd = new CompositeDrawable();
    assertTrue(cd.getBounds().width < 0);
    cd.addDrawable(new Box(200, 20, Color.blue));
    cd.addDrawable(new Box(250, 60, Color.green));
    assertEquals(new Rectangle(200, 20, 60, 50), cd.getBounds());
    Graph2DView view = view(g);
    view.addDrawable(cd);
    BufferedImage img = paint(view.getCanvasComponent());
    // a selected node is filled darker; its handles lie above the body, the label above both
    assertEquals(Color.red.darker().getRGB(), img.getRGB(30, 55));
    assertEquals(Color.black.getRGB(), img.getRGB(21, 21));
    assertEquals(Color.black.getRGB(), img.getRGB(78, 58));
    assertTrue(count(img, Color.red.darker().getRGB(), 35, 30, 65, 50) < 600);
    assertEquals(Color.white.getRGB(), img.getRGB(10, 10));
    assertEquals(Color.blue.getRGB(), img.getRGB(205, 25));
    assertEquals(Color.green.getRGB(), img.getRGB(255, 65));
    assertEquals(Color.white.getRGB(), img.getRGB(215, 65));
    // the view zooms the painting: at zoom 2 around the node's center the box is twice as large
    view.setZoom(2);
    view.setCenter(50, 40);
    img = paint(view.getCanvasComponent());
    assertEquals(Color.red.darker().getRGB(), img.getRGB(200 - 55, 150 - 35));
  }

  /** A filled 10 x 10 square. */
  static class Box implements Drawable {
    final int x, y;
    final Color color;

    Box(int x, int y, Color color) {
      this.x = x;
      this.y = y;
      this.color = color;
    }

    public void paint(Graphics2D g) {
      g.setColor(color);
      g.fillRect(x, y, 10, 10);
    }

    public Rectangle getBounds() {
      return new Rectangle(x, y, 10, 10);
    }
  }

  @Test
  public void mouseInputEditorStateFollowsEventsAMode() {
    final AbstractMouseInputEditor editor = new AbstractMouseInputEditor() {
      public boolean startsEditing(MouseEvent e) {
        return e.getID() == MouseEvent.MOUSE_PRESSED;
      }

      public void mouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
          startEditing();
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
          stopEditing();
        }
      }
    };
    final int[] changes = new int[1];
    editor.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        changes[0]++;
      }
    });
    // a mode that hands the events to the editor while it is interested
    ViewMode mode = new ViewMode() {
      public void mousePressed(MouseEvent e) {
        hand(e);
      }

      public void mouseReleased(MouseEvent e) {
        hand(e);
      }

      void hand(MouseEvent e) {
        if (editor.isInterestedInEvents() && (editor.isEditing() || editor.startsEditing(e))) {
          editor.mouseEvent(e);
        }
      }
    };
    Graph2DView view = view(new Graph2D());
    view.addViewMode(mode);
    JComponent canvas = view.getCanvasComponent();
    mouse(canvas, MouseEvent.MOUSE_PRESSED, 10, 10, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    assertTrue(editor.isEditing());
    editor.startEditing();
    assertEquals(1, changes[0]);
    // disabled amid an edit, the editor still gets the release that ends the edit
    editor.setEnabled(false);
    mouse(canvas, MouseEvent.MOUSE_RELEASED, 10, 10, 0, MouseEvent.BUTTON1);
    assertFalse(editor.isEditing());
    assertEquals(2, changes[0]);
    mouse(canvas, MouseEvent.MOUSE_PRESSED, 10, 10, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    assertFalse(editor.isEditing());
  }
}
