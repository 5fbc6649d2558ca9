/*
 * Draws an encapsulation tree of transfer units as stacked horizontal layers, with a title bar on
 * top and a quit button at the bottom that returns the main frame to its MSC animation mode. On
 * every repaint the inner drawing panel fetches the model's layered grid, paints a gradient
 * background and then paints the layers, putting the last array element at the top and index 0 at
 * the bottom. Each parent unit records its bottom-edge segments in a map keyed by child id, and
 * each child in the layer below reads its segment to draw dashed connectors up to its parent.
 * Units appear as a grey payload strip beside a white body with header and variable text, with a
 * red outline for the selected unit, an X for dropped units, zig-zag edges for units that continue
 * off view and faint siblings beyond the ends of a layer.
 */
package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.ENCTreeModel;
import fi.alrezo.dacopan.model.TransferUnit;
import fi.alrezo.dacopan.model.VariableDefinition;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ENCPanel extends AbstractAnimationPanel
{

   /**
    * white space around border (margins),
    * and the unit width and height
    */
   static final int PANEL_MARGIN = 15;
   /**
    * Used as the gap between neighbouring units and also subtracted once from the panel width
    * before the layers are laid out.
    */
   static final int UNIT_HGAP = 30;
   /**
    * paintLayer raises any smaller computed width to this value, so a layer with many units can
    * run past the right edge of the panel.
    */
   static final int UNIT_WIDTH_MIN = 100;
   static final int UNIT_HEIGHT_MIN = 40;

   /**
    * Percentage of the unit width that belongs to the payload.
    */
   static final float RATIO_PAYLOAD_TO_UNIT = 0.15f;

   /**
    * layer height
    * white space in the layer (one margin above, one margin below)
    * so, the usable height is height - (2 * margin)
    */
   static final int LAYER_MARGIN = 25;
   /**
    * A layer gets the panel height divided by the layer count, but only if that is above 90;
    * otherwise it gets 90, and its units are 50 pixels shorter than the layer.
    */
   static final int LAYER_HEIGHT_MIN = UNIT_HEIGHT_MIN + (2 * LAYER_MARGIN); // 40 + 50 = 90

   // horizontal space reserved on both sides of a layer
   static final int SYMBOL_AREA_WIDTH = 20;

   /**
    * vertical gap between the text lines in a unit; negative to draw the lines
    * closer together than the font height.
    */
   static final int VARIABLE_VGAP = -3;

   /**
    * x padding from left border
    */
   static final int VARIABLE_PADDING_LEFT = 5;

   /**
    * top padding of the text in the unit panel
    */
   static final int VARIABLE_PADDING_TOP = 2;

   /**
    * The background fades vertically from this grey at the top to white at the bottom of the
    * drawing panel.
    */
   static final Color BACKGROUND_GRADIENT_FROM = new Color(180, 180, 180);
   static final Color BACKGROUND_GRADIENT_TO = Color.WHITE;

   static final Color PAINT_COLOR = Color.BLACK;
   static final Color BORDER_ACTIVE_COLOR = Color.RED;
   /**
    * Alpha 100 of 255, so the X over a dropped unit lets the text underneath show through.
    */
   static final Color DROPPED_UNIT_COLOR = new Color(255, 0, 0, 100);

   static final Color PAYLOAD_BACKGROUND_COLOR = new Color(140, 140, 140);
   static final Color UNIT_BACKGROUND_COLOR = Color.WHITE;

   /**
    * number of zig-zag edges drawn for a partially visible unit
    */
   static final int PARTIAL_UNIT_EDGES = 4;

   static final float PARTIAL_UNIT_EDGE_WIDTH = 0.75f;

   // alpha from 0.0 (invisible) to 1.0 (opaque)
   static final float SIBLING_OPACITY = 0.3f;

   /**
    * Dashed line, 10 pixels on and 10 off, drawn between layers.
    */
   static final BasicStroke LAYER_SEPARATOR_STROKE =
      new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {10.0f}, 0.0f);
   /**
    * Dotted line, 2 pixels on and 2 off, for the connectors between a child unit and its parent.
    */
   static final BasicStroke UNIT_CONNECTION_STROKE =
      new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, new float[] {2.0f}, 0.0f);
   static final BasicStroke ACTIVE_UNIT_STROKE = new BasicStroke(3.0f);
   static final BasicStroke DROPPED_UNIT_STROKE = new BasicStroke(3.0f);

   /**
    * Queried on every repaint for the layered grid and for the selected unit, so repainting shows
    * the model's current state.
    */
   private ENCTreeModel etm;

   private GridBagLayout gridBag;

   private TitlePanel encTitle;

   /**
    * The layout is set before addWidgets because the widgets are added with BorderLayout
    * constraints.
    */
   public ENCPanel(MainFrame mainFrame, ENCTreeModel etm)
   {
      super(mainFrame);
      this.etm = etm;
      setLayout(new BorderLayout());
      addWidgets();
   }

   private void addWidgets()
   {
      encTitle = new TitlePanel(Localization.getString("panel.enc.title"), null);
      add(encTitle, BorderLayout.NORTH);

      add(new EncDrawingPanel(), BorderLayout.CENTER);

      JPanel bottomPanel = new JPanel(new GridBagLayout());
      bottomPanel.setBackground(UserInterface.DACOPAN_COLOR_PANE_BG);
      GridBagConstraints gc = new GridBagConstraints();

      JButton btnQuit = new JButton(Localization.getString("panel.enc.quit"));
      UserInterface.setDefaultButtonFont(btnQuit);

      btnQuit.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            // Leaving this view hands control back to the main frame's MSC animation mode.
            mainFrame.continueAnimationModeMSC();
         }
      });

      // The button is the only cell in the grid and, with zero weights, GridBagLayout centres it
      // in the bottom bar.
      gc.gridx = 0;
      gc.gridy = 0;
      gc.insets = new Insets(5, 5, 5, 5);

      bottomPanel.add(btnQuit, gc);

      add(bottomPanel, BorderLayout.SOUTH);

   }

   public void stepTo(float fractionOfStep)
   {

   }

   /**
    * Draws the payload strip on the left and the body to its right, both the full unit height. An
    * opacity below 1 makes only the fills and the border translucent; the selection outline and
    * the dropped X always use their own fixed colours.
    */
   private void paintUnit(Graphics2D g2d,
                          ENCTreeModel.DrawableTransferUnit dtu,
                          UnitDimensions unitDimensions,
                          float opacity)
   {
      Color payloadPaint = ENCPanel.PAYLOAD_BACKGROUND_COLOR;
      Color unitPaint = ENCPanel.UNIT_BACKGROUND_COLOR;
      Color borderPaint = ENCPanel.PAINT_COLOR;
      // For example, the sibling opacity 0.3 becomes alpha (int)(0.3 * 255) = 76 on every colour.
      if (opacity < 1.0f)
      {
         payloadPaint = copyColorWithAlpha(payloadPaint, opacity);
         unitPaint = copyColorWithAlpha(unitPaint, opacity);
         borderPaint = copyColorWithAlpha(borderPaint, opacity);
      }

      // payload
      Stroke origStroke = g2d.getStroke();
      g2d.setColor(payloadPaint);
      g2d.fillRect(unitDimensions.x,
                   unitDimensions.y,
                   unitDimensions.payloadWidth,
                   unitDimensions.height);
      g2d.setColor(borderPaint);
      g2d.drawRect(unitDimensions.x,
                   unitDimensions.y,
                   unitDimensions.payloadWidth,
                   unitDimensions.height);

      // unit
      g2d.setColor(unitPaint);
      // With width 100 the payload is 15 pixels wide, so the body starts at x + 15 and is 85
      // pixels wide.
      g2d.fillRect(unitDimensions.x + unitDimensions.payloadWidth,
                   unitDimensions.y,
                   unitDimensions.width - unitDimensions.payloadWidth,
                   unitDimensions.height);
      g2d.setColor(borderPaint);
      // Kept after it is drawn, because it is shrunk by the padding below and reused as the clip
      // area for the text.
      Rectangle unitRect = new Rectangle(unitDimensions.x + unitDimensions.payloadWidth,
                                         unitDimensions.y,
                                         unitDimensions.width - unitDimensions.payloadWidth,
                                         unitDimensions.height);
      g2d.draw(unitRect);

      // a border for the active unit
      if (etm.getSelectedUnit().equals(dtu.getTransferUnit()))
      {
         Rectangle activeRect = new Rectangle(unitDimensions.x,
                                              unitDimensions.y,
                                              unitDimensions.width,
                                              unitDimensions.height);
         g2d.setStroke(ENCPanel.ACTIVE_UNIT_STROKE);
         g2d.setColor(ENCPanel.BORDER_ACTIVE_COLOR);
         g2d.draw(activeRect);
         g2d.setStroke(origStroke);
         g2d.setColor(ENCPanel.PAINT_COLOR);
      }

      // variables
      if (dtu.getTransferUnit() != null)
      {
         // paint only inside the unit area
         unitRect.x += ENCPanel.VARIABLE_PADDING_LEFT;
         // Example: an 85 by 40 body at (x + 15, y) becomes a text area at (x + 20, y + 2) that is
         // 80 by 38.
         unitRect.y += ENCPanel.VARIABLE_PADDING_TOP;
         // width is calculated from new x (right of left-padding to right-edge), the left padding should be only on one side
         unitRect.width -= ENCPanel.VARIABLE_PADDING_LEFT;
         unitRect.height -= ENCPanel.VARIABLE_PADDING_TOP;
         paintUnitVariables(g2d, dtu, unitRect);

         // the dropped indicator is an X
         if (dtu.getTransferUnit().isDropped())
         {
            g2d.setColor(ENCPanel.DROPPED_UNIT_COLOR);
            g2d.setStroke(ENCPanel.DROPPED_UNIT_STROKE);
            // The end points are inset by 1 and 2 pixels so the X stays inside the border corners.
            g2d.drawLine(unitDimensions.x + 1,
                         unitDimensions.y + 1,
                         unitDimensions.x + unitDimensions.width - 2,
                         unitDimensions.y + unitDimensions.height - 2);
            g2d.drawLine(unitDimensions.x + unitDimensions.width - 2,
                         unitDimensions.y + 1,
                         unitDimensions.x + 1,
                         unitDimensions.y + unitDimensions.height - 2);
            g2d.setStroke(origStroke);

         }

      }

      // The colour is reset to black so later drawing starts from the default colour.
      g2d.setColor(ENCPanel.PAINT_COLOR);
   }

   /**
    * Keeps the RGB values and replaces the alpha with alpha * 255, truncated, so 1.0 gives 255; an
    * alpha outside 0 to 1 makes the Color constructor throw IllegalArgumentException.
    */
   private Color copyColorWithAlpha(Color sourceRgb, float alpha)
   {
      return new Color(sourceRgb.getRed(),
                       sourceRgb.getGreen(),
                       sourceRgb.getBlue(),
                       (int) (alpha * 255));
   }

   /**
    * Draws an empty unit the size of the given one at 0.3 opacity. On the left it starts at
    * PANEL_MARGIN minus the width, so only its last 15 pixels fall inside the panel; for width 100
    * it spans x -85 to 15. On the right it starts one symbol area past the given unit. The left
    * case uses only the width, height and y of the given dimensions.
    */
   private void paintSiblings(Graphics2D g2d, UnitDimensions unitDims, boolean isLeft)
   {
      // a unit without a transfer unit, only used for drawing the semitransparent siblings
      ENCTreeModel.DrawableTransferUnit transferUnit = new ENCTreeModel.DrawableTransferUnit(null);
      int x = 0;
      if (isLeft)
      {
         // PANEL_MARGIN - (unit width)
         x = ENCPanel.PANEL_MARGIN - unitDims.width;
      }
      else
      {
         // unitDims.x + unitDims.width + SYMBOL_AREA_WIDTH
         x = (unitDims.x + unitDims.width + ENCPanel.SYMBOL_AREA_WIDTH);
      }
      UnitDimensions dims = new UnitDimensions(x,
                                               unitDims.y,
                                               unitDims.width,
                                               unitDims.height);
      paintUnit(g2d, transferUnit, dims, ENCPanel.SIBLING_OPACITY);
   }

   private void paintPartialUnitEdges(Graphics2D g2d, UnitDimensions dims, boolean isOnLeft)
   {
      // A positive width puts the zig-zag points left of the unit edge, in the margin, and a
      // negative width puts them to the right.
      int edgeWidth = ENCPanel.PANEL_MARGIN;
      if (!isOnLeft) edgeWidth *= -1;
      // Example: height 40 split into 2 * 4 parts gives 5 pixels per half-tooth after integer
      // division.
      int eachEdgeHeight = dims.height / (2 * ENCPanel.PARTIAL_UNIT_EDGES);

      int pointY = dims.y;
      // On the left the path starts 1 pixel inside the unit edge; on the right it starts exactly
      // on the right edge.
      int pointX = (isOnLeft) ? dims.x + 1 : dims.x + dims.width;

      GeneralPath edgePath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
      // draw a zig-zag pattern along the unit edge, starting from the top
      edgePath.moveTo(pointX, pointY);
      // Trace for the left side, height 40, top y 0, edge at x: the path runs from (x+1, 0) to
      // (x-14, 5), (x, 11), (x-14, 16), (x, 22), (x-14, 27), (x, 33), (x-14, 38) and finally (x+1,
      // 41); fill() closes it back to the start.
      for (int i = 0; i < ENCPanel.PARTIAL_UNIT_EDGES; i++)
      {
         boolean isLast = ((i + 1) == ENCPanel.PARTIAL_UNIT_EDGES);

         pointY += eachEdgeHeight;
         edgePath.lineTo(pointX - edgeWidth, pointY);

         if (isLast)
         {
            // the last edge ends at the bottom of the unit
            pointY = dims.y + dims.height + 1;
         }
         else
         {
            pointY += eachEdgeHeight + 1;
         }
         edgePath.lineTo(pointX + (isLast ? 0 :
                                       (isOnLeft) ? -1 : 1),
                         pointY);
      }

      // The fill matches the part of the unit it touches: payload grey on the left and body white
      // on the right, so the teeth look like a torn continuation.
      g2d.setColor((isOnLeft) ? ENCPanel.PAYLOAD_BACKGROUND_COLOR :
                      ENCPanel.UNIT_BACKGROUND_COLOR);
      g2d.fill(edgePath);
      g2d.setColor(ENCPanel.PAINT_COLOR);
   }

   /**
    * Clips to the text rectangle so long lines cannot spill out of the unit, and restores the clip
    * and font afterwards. A bold header with the protocol name and unit id comes first, then one
    * line for each protocol variable that has a non-empty value in this unit.
    */
   private void paintUnitVariables(Graphics2D g2d,
                                   ENCTreeModel.DrawableTransferUnit dtu,
                                   Rectangle unitRect)
   {
      Shape origClip = g2d.getClip();
      g2d.setClip(unitRect);
      int currentY, fontHeight;

      TransferUnit tu = dtu.getTransferUnit();
      Font orig = g2d.getFont();

      // header
      Font titleFont = orig;
      titleFont = titleFont.deriveFont(Font.BOLD);
      g2d.setFont(titleFont);
      fontHeight = g2d.getFontMetrics().getHeight();

      // baseline of the header line
      currentY = unitRect.y + fontHeight;
      g2d.drawString(tu.getProtocol().getName() + " " + tu.getId(),
                     unitRect.x,
                     currentY);
      // The negative gap draws lines closer than the font height; with a 15-pixel font the
      // baselines are 12 pixels apart.
      currentY += (fontHeight + ENCPanel.VARIABLE_VGAP);

      // variables
      g2d.setFont(orig);
      fontHeight = g2d.getFontMetrics().getHeight();

      // Iterates over the protocol's variable definitions, not the unit's values, so lines follow
      // the protocol's order, and variables with null or empty values take no space.
      Iterator allVars = tu.getProtocol().getVariables().iterator();
      String value;
      VariableDefinition varDef;
      while (allVars.hasNext())
      {
         varDef = (VariableDefinition) allVars.next();
         value = tu.getValue(varDef);
         if ((value != null) && (value.length() > 0))
         {
            g2d.drawString(varDef.getName() + ": " + value,
                           unitRect.x,
                           currentY);
            currentY += (fontHeight + ENCPanel.VARIABLE_VGAP);
         }
      }

      g2d.setClip(origClip);
      g2d.setFont(orig);
   }

   /**
    * Mutable box for one unit's position and size. payloadWidth is computed only once, in the
    * constructor, so paintLayer changes just x on a shared instance; width 100 gives 15 and width
    * 150 gives (int) 22.5 = 22.
    */
   private static final class UnitDimensions
   {
      int x, y;
      int width, height;
      int payloadWidth;

      private UnitDimensions(int x, int y, int width, int height)
      {
         super();
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
         this.payloadWidth = (int) (ENCPanel.RATIO_PAYLOAD_TO_UNIT * width);
      }
   }

   /**
    * Inner class that paints the tree using the outer panel's model and main frame settings.
    */
   public class EncDrawingPanel extends JPanel
   {
      public EncDrawingPanel()
      {
         super();
      }

      protected void paintComponent(Graphics g)
      {
         Graphics2D g2d = (Graphics2D) g;
         // Anti-aliasing is re-applied from the settings on every paint, so a settings change
         // takes effect on the next repaint.
         if (mainFrame.getSettings().getAntiAliasing())
         {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         }
         else
         {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
         }

         Paint paintOrig = g2d.getPaint();
         g2d.setPaint(new GradientPaint(0.0f,
                                        0.0f,
                                        BACKGROUND_GRADIENT_FROM,
                                        0.0f,
                                        getBounds().height,
                                        BACKGROUND_GRADIENT_TO));
         g2d.fillRect(0, 0, getWidth(), getHeight());
         g2d.setPaint(paintOrig);

         Stroke strokeOrig = g2d.getStroke();

         g2d.setColor(Color.BLACK);

         int panelHeight = getHeight();
         // The layer areas start at PANEL_MARGIN and are this wide, so they end UNIT_HGAP -
         // PANEL_MARGIN pixels before the right border.
         int panelWidth = getWidth() - UNIT_HGAP;

         ENCTreeModel.DrawableEncLayer[] etmGrid = etm.getLayeredEncTreeToDraw();

         // layers share the panel height, but never get less than the minimum height
         int layerHeight = ((panelHeight / etmGrid.length) > LAYER_HEIGHT_MIN) ?
            (panelHeight / etmGrid.length) : LAYER_HEIGHT_MIN;

         // Maps a child transfer unit's id (Long) to its parent's bottom segment {left, y, right,
         // y}. It is filled by each layer and read by the layer painted next, and it is rebuilt on
         // every paint.
         Map unitConnections = new HashMap();

         // layer border y
         int layerBorderY = 0;

         for (int j = etmGrid.length - 1; j >= 0; j--)
         {
            // the last layer is drawn at the top, so the connection points of the
            // parent units are known before their children are drawn
            Rectangle paintLayerArea = new Rectangle(PANEL_MARGIN,
                                                     layerBorderY + LAYER_MARGIN,
                                                     panelWidth,
                                                     layerHeight - (2 * LAYER_MARGIN));
            // With a layer height of 150, the area starts 25 pixels below the layer border and is
            // 100 pixels high.
            paintLayer(g2d,
                       etmGrid[j],
                       paintLayerArea,
                       unitConnections);
            layerBorderY += layerHeight;

            // don't paint the bottom border line
            if (j > 0)
            {
               g2d.setStroke(ENCPanel.LAYER_SEPARATOR_STROKE);
               // Drawn on the last pixel row of the layer just painted, so it does not overlap the
               // next layer.
               g2d.drawLine(0, layerBorderY - 1, getWidth(), layerBorderY - 1);
               g2d.setStroke(strokeOrig);
            }
         }
      }

      /**
       * Gives every unit in the layer the same width and lays the units out left to right. It
       * records each unit's child segments, draws connectors to the parent, paints the unit, and
       * then adds zig-zag edges and sibling placeholders at the ends of the layer.
       */
      private void paintLayer(final Graphics2D g2d,
                              final ENCTreeModel.DrawableEncLayer dlayer,
                              final Rectangle paintAreaForLayer,
                              final Map unitLinePoints)
      {
         if (dlayer.getDrawableUnits().isEmpty())
         {
            // Returning here also avoids asking an empty layer for its first and last units.
            return;
         }

         Stroke strokeOrig = g2d.getStroke();

         int units = dlayer.getDrawableUnits().size();

         // Example: an 800-pixel area with 3 units gives (800 - 2 * 30 - 2 * 20) / 3 = 233 pixels
         // per unit.
         int unitWidth = ((paintAreaForLayer.width - ((units - 1) * ENCPanel.UNIT_HGAP) - (2 * ENCPanel.SYMBOL_AREA_WIDTH)) / units);
         if (unitWidth < ENCPanel.UNIT_WIDTH_MIN)
         {
            unitWidth = ENCPanel.UNIT_WIDTH_MIN;
         }

         // kept the same for a layer
         // x will keep track of spaces, height and y should be shared between units in a single layer
         UnitDimensions unitDims = new UnitDimensions(0,
                                                      paintAreaForLayer.y,
                                                      unitWidth,
                                                      paintAreaForLayer.height);

         // The first unit starts after the symbol area on the left.
         int currentX = (paintAreaForLayer.x + ENCPanel.SYMBOL_AREA_WIDTH);

         Iterator unitItr = dlayer.getDrawableUnits().iterator();
         ENCTreeModel.DrawableTransferUnit dunit;
         int down, left, right;
         while (unitItr.hasNext())
         {
            dunit = (ENCTreeModel.DrawableTransferUnit) unitItr.next();
            unitDims.x = currentX;

            // no visible children -- no coords to add
            if ((dunit.getVisibleChildIds().size() > 0))
            {
               // divide the bottom edge of the unit into one segment per visible child
               left = unitDims.x;
               down = unitDims.y + unitDims.height;

               // Each visible child gets an equal share of the bottom edge, in the order of the id
               // collection. Width 233 with 3 children gives segments [x, x+77], [x+77, x+154] and
               // [x+154, x+231], leaving the last 2 pixels unused because of integer division.
               Iterator unitVisPix = dunit.getVisibleChildIds().iterator();
               while (unitVisPix.hasNext())
               {
                  // segment end points for the child with this id
                  right = left + (unitWidth / dunit.getVisibleChildIds().size());
                  unitLinePoints.put((Long) unitVisPix.next(),
                                     new int[] {left, down, right, down});
                  left += (unitWidth / dunit.getVisibleChildIds().size());
               }
            }
            // Draws two dotted lines from the top corners of the payload strip to the ends of the
            // parent's segment. The segment is in the map only because the parent's layer was
            // painted earlier in this pass.
            if (dunit.getTransferUnit().getParent() != null)
            {
               long dunitId = dunit.getTransferUnit().getId();
               // Long.equals compares values, so a new Long still finds the key stored by the
               // parent.
               int[] coords = (int[]) unitLinePoints.get(new Long(dunitId));
               g2d.setStroke(ENCPanel.UNIT_CONNECTION_STROKE);
               g2d.drawLine(unitDims.x,
                            unitDims.y,
                            coords[0],
                            coords[1]);
               // the other line
               g2d.drawLine(unitDims.x + unitDims.payloadWidth,
                            unitDims.y,
                            coords[2],
                            coords[3]);
               g2d.setStroke(strokeOrig);
            }

            // The unit is painted after its connectors so it covers their ends.
            paintUnit(g2d,
                      dunit,
                      unitDims,
                      1.0f);

            // unit width + one gap to the next unit (if the element isn't the last one)
            currentX += (unitWidth + (unitItr.hasNext() ? ENCPanel.UNIT_HGAP : 0));
         }

         /*
          * mark the units that continue outside the view with zig-zag edges
          */
         if (dlayer.getFirstUnit().hasMoreToTheLeft())
         {
            // unitDims holds the last unit now; the first one starts after the symbol area
            paintPartialUnitEdges(g2d, new UnitDimensions(paintAreaForLayer.x + ENCPanel.SYMBOL_AREA_WIDTH,
                                                          unitDims.y, unitDims.width, unitDims.height), true);
         }
         // After the loop unitDims holds the last unit's x, so the right-hand edges attach to the
         // last unit.
         if (dlayer.getLastUnit().hasMoreToTheRight())
         {
            paintPartialUnitEdges(g2d, unitDims, false);
         }

         /*
          * left / right-most siblings shown semitransparent
          */
         if (dlayer.hasSiblingsToTheLeft())
         {
            // Both sibling calls receive the last unit's dimensions; the left placement ignores
            // its x.
            paintSiblings(g2d, unitDims, true);
         }
         if (dlayer.hasSiblingsToTheRight())
         {
            paintSiblings(g2d, unitDims, false);
         }
      }
   }
}
