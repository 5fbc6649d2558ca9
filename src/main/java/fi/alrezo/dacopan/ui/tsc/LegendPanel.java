/*
 * Builds a vertical legend in which each label pairs a localized name with a small icon drawn into
 * an offscreen image in colors taken from SettingsTSC. The constructor runs initComponents, which
 * creates the box container. createLabels then adds the labels and sets their visibility, and
 * drawUnitSymbols paints and assigns their icons. Settings are read only during this construction,
 * so a changed setting shows only in a newly built panel.
 */
package fi.alrezo.dacopan.ui.tsc;

import fi.alrezo.dacopan.Localization;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Class for rendering panel where graphical elements are explained to user
 */
public class LegendPanel extends JPanel{
    
    /**
     * Size of the square symbol; each icon image is 10 pixels larger each way (30x30), leaving a
     * 5-pixel margin around a symbol drawn at (5,5).
     */
    public static final int UNIT_WIDTH = 20;
    public static final int UNIT_HEIGHT = 20;
        
    
    /** Holds data concerning colors, visibility and size */
    private SettingsTSC settings;
    private GridBagConstraints gbc;
    private GridBagLayout gbl;
    
    
    /**
     * Labels appear top to bottom in the order createLabels creates them, not the order declared
     * here.
     */
    private JLabel 
        lblSegment,
        lblSelectedSegment,
        lblDroppedSegment,
        lblWindowSize,
        lblSyn,
        lblAck,
        lblFin,
        lblSack,
        lblDelay;
        
    private JPanel container;
        
    
    /**
     * settings must be non-null, because createLabels and drawUnitSymbols dereference it during
     * construction.
     */
    public LegendPanel(SettingsTSC settings){
        this.settings = settings;
        initComponents();
    }
    
    private void initComponents(){
        // With one child and default constraints, GridBagLayout centers the container instead of
        // stretching it.
        setLayout(new GridBagLayout());
        container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        createLabels();
        add(container);
    }
    
    /** Creates the legend labels and their icons */
    private void createLabels(){
        
        lblSegment = createLabel("panel.settings.elements.segment");
        lblSegment.setVisible( settings.isElementDisplayed("element_segment"));
        
        // Selected and dropped segments share the element_segment flag, so all three segment rows
        // show or hide together.
        lblSelectedSegment = createLabel("panel.settings.elements.active_segment");
        lblSelectedSegment.setVisible( settings.isElementDisplayed("element_segment"));
        
        lblDroppedSegment = createLabel("panel.settings.elements.dropped_segment");
        lblDroppedSegment.setVisible( settings.isElementDisplayed("element_segment"));
        
        lblAck = createLabel("panel.settings.elements.ack");
        lblAck.setVisible( settings.isElementDisplayed("element_ack"));
        
        lblFin = createLabel("panel.settings.elements.fin");
        lblFin.setVisible( settings.isElementDisplayed("element_fin"));
                                
        lblSyn = createLabel("panel.settings.elements.syn");
        lblSyn.setVisible( settings.isElementDisplayed("element_syn"));
            
        lblDelay = createLabel("panel.settings.elements.delay_line");
        lblDelay.setVisible (settings.isElementDisplayed("element_delay_line"));

        lblSack = createLabel("panel.settings.elements.sack");
        lblSack.setVisible( settings.isElementDisplayed("element_sack"));
                                                
        lblWindowSize = createLabel("panel.settings.elements.advertized_window_size");
        lblWindowSize.setVisible( settings.isElementDisplayed("element_advertized_window"));
        
        // Must run after every label exists, because it assigns an icon to each label field.
        drawUnitSymbols();
    }

    public void paintComponent(Graphics g){
        super.paintComponent(g);
    }
    
    private JLabel createLabel(String locMark){
        JLabel lbl = new JLabel(Localization.getString(locMark));
        // Adding here fixes the vertical order, so container must already exist when this is
        // called.
        container.add(lbl);
        return lbl;
    }
    
    private void drawUnitSymbols(){
        int x = 5;
        int y = 5;

        Image img = drawUnit("color_segment", x, y);
        lblSegment.setIcon(new ImageIcon(img));
        
        img = drawUnit("color_segment", x, y);

        // Example: the symbol covers 5..24, and a rectangle at 3 with width 23 covers 3..26, which
        // leaves a one-pixel gap on each side.
        Graphics g = img.getGraphics();
        g.setColor(settings.getColor("color_active"));
        g.drawRect(x-2,y-2,UNIT_WIDTH + 3, UNIT_HEIGHT + 3);
        
        lblSelectedSegment.setIcon(new ImageIcon(img));

        // dropped segment: crossed out
        img = drawUnit("color_segment", x, y);
        g = img.getGraphics();
        
        g.setColor(Color.RED);
        // The two diagonals run corner to corner, from (0,0) to (30,30) and from (30,0) to (0,30),
        // so the cross reaches past the square.
        g.drawLine(x-5, y-5, x + UNIT_WIDTH + 5, y + UNIT_HEIGHT + 5);
        g.drawLine(x + UNIT_WIDTH + 5, y - 5, x - 5, y + UNIT_HEIGHT + 5);
        
        lblDroppedSegment.setIcon(new ImageIcon(img));
        
        img = drawUnit("color_syn", x, y);
        lblSyn.setIcon(new ImageIcon(img));
        
        img = drawUnit("color_fin", x, y);
        lblFin.setIcon(new ImageIcon(img));
        
        // ack: a thin bar
        img = createUnitImage();
        g = img.getGraphics();
        g.setColor( settings.getColor("color_ack"));
        // The ack bar is 20x6 at (5,5); the outline is one pixel smaller in each size so its edge
        // falls on the bar's last row and column.
        g.fillRect(x, y, UNIT_WIDTH, 6);
        g.setColor(Color.BLACK);
        g.drawRect(x, y, UNIT_WIDTH-1, 5);
        lblAck.setIcon(new ImageIcon(img));
        
        lblDelay.setIcon( createLineIcon("color_delay_line", SwingConstants.HORIZONTAL));
                
        // Both use the one-argument overload, which draws a vertical line.
        lblSack.setIcon(createLineIcon("color_sack"));
        lblWindowSize.setIcon( createLineIcon("color_advertized_window_line"));
        
    } // drawUnitSymbols
    
    /** vertical line */
    private ImageIcon createLineIcon(String colorKey){
        return createLineIcon(colorKey, SwingConstants.VERTICAL);
    }

    /** line in the given orientation */
    private ImageIcon createLineIcon(String colorKey, int orientation){
        // Fails at once, naming the key and the looked-up color, when the key is null or has no
        // color.
        if( colorKey == null || settings.getColor(colorKey) == null)
            throw new NullPointerException("colorKey or value was null" + colorKey + " " + settings.getColor(colorKey));
        
        Image im = createUnitImage();
        Graphics g = im.getGraphics();
        g.setColor(settings.getColor(colorKey));

        // On the 30x30 image a vertical line runs at x=15 from y=2 to 28, and a horizontal one at
        // y=15 from x=2 to 28.
        if (SwingConstants.VERTICAL == orientation)
            g.drawLine(im.getWidth(this) / 2, 2, im.getWidth(this) / 2, im.getHeight(this) - 2);
        else
            g.drawLine(2, im.getHeight(this) / 2, im.getWidth(this) - 2, im.getHeight(this) / 2);

        return new ImageIcon(im);
    }
    
    private Image createUnitImage(){
        // A new ARGB image starts fully transparent, so only the drawn strokes show on the label.
        return new BufferedImage( UNIT_WIDTH+10 , UNIT_HEIGHT+10, BufferedImage.TYPE_INT_ARGB_PRE);
    }
    
    private Image drawUnit(String colorName, int x, int y){
        Image img = createUnitImage();
        Graphics g = img.getGraphics();
        g.setColor(settings.getColor(colorName));
        g.fillRect(x,y,UNIT_WIDTH , UNIT_HEIGHT); 
        g.setColor(Color.BLACK);
        // Width and height minus one keep the black border on the filled square's last pixel,
        // covering 5..24 on both axes.
        g.drawRect(x,y,UNIT_WIDTH-1 , UNIT_HEIGHT-1); 
        
        return img;
    }
    
}
