package fi.alrezo.dacopan.ui.tsc;

import fi.alrezo.dacopan.Localization;
import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Flow;
import fi.alrezo.dacopan.model.Host;
import fi.alrezo.dacopan.ui.MainFrame;
import fi.alrezo.dacopan.ui.TitlePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainPanel extends javax.swing.JPanel {
    
    private MainFrame main;
    private DataView data;
    
    private DrawingArea drawingArea;
    private PacketInfoPanel infoPanel;
    
    /** Bottom bar which includes note about events, drops etc. */
    private NoteBar noteBar;
    
    private JPanel chartAndNoteBar;
    
    /** Y axel description */
    private Yaxis yAxis = new Yaxis();
    

    private Xaxis xAxis = new Xaxis();
    
    /** Animation run state */
    private volatile boolean isRunning = false;
    private AnimationThread thread;
    
    /* host selection */
    private int hostid_a;
    private int hostid_b;
    
    
    public MainPanel(final MainFrame main, final DataView data, final PacketInfoPanel infoPanel) {
        this.main = main;
        this.data = data;
        this.infoPanel = infoPanel;
        
        // With fewer than two hosts both ids stay 0 and the settings are left unchanged.
        if (data.getHosts().size() >= 2){
            Host ha = (Host) data.getHosts().get(0);
            Host hb = (Host) data.getHosts().get(1);
            
            hostid_a = (int) ha.getId();
            hostid_b = (int) hb.getId();
        
            initDefaults(main.getSettings().getSettingsTSC());
        }

        initComponents();
    }
    
    /** Fills unset settings with defaults: first host, first flow and full scale */
    private void initDefaults(SettingsTSC settings){
        // host a
        if (settings.getHostId() == -1)
            settings.setHostId(hostid_a);
        
        // flow
        
        if (settings.getFlowId() == -1 && data.getFlows().size() > 0){
            settings.setFlowId(((Flow) data.getFlows().get(0)).getId());
        }
        
        // x axis scale
        if (settings.getXScale() == -1)
            settings.setXScale(1.0);
        
        // y axis scale
        if (settings.getYScale() == -1)
            settings.setYScale(1.0);        
    }
    
    MainFrame getMainFrame(){
        return main;
    }
    
    private SettingsTSC getSettings(){
        return main.getSettings().getSettingsTSC();
    }
    
    private void initComponents(){
        
        // The whole panel is rebuilt on every host or flow change; the new drawing area and note
        // bar replace the old ones in the info panel.
        removeAll();
        
        SettingsTSC settings = getSettings();
        
        // area which draws data
        drawingArea = new DrawingArea(
                            this, 
                            data, 
                            settings.getHostId(), 
                            settings.getFlowId(), 
                            xAxis, yAxis, infoPanel );
        
        infoPanel.setDrawingArea(drawingArea);
        
        setLayout(new BorderLayout());

        String title = Localization.getString("panel.tsc.title");
        add( new TitlePanel(title, null), BorderLayout.NORTH);
        
        
        JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        sp.setOneTouchExpandable(true);
        
        add(sp, BorderLayout.CENTER);

        sp.setTopComponent( createToolPanel());
        
        // create notebar
        noteBar = new NoteBar(this, data, drawingArea, main );
        
        infoPanel.setNoteBar ( noteBar ); 
        
        // container for chartpanel and notebar 
        chartAndNoteBar = new JPanel(new BorderLayout());
        chartAndNoteBar.add(createChartPanel(), BorderLayout.CENTER);
        chartAndNoteBar.add(noteBar, BorderLayout.SOUTH);
        
        sp.setBottomComponent( chartAndNoteBar );
    }
    
    private JPanel createToolPanel(){
        JPanel toolPanel =  new JPanel();
        toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));

        /** which host is shown selection */
        ButtonGroup bg = new ButtonGroup();
        JRadioButton r1 = new JRadioButton(Localization.getString("panel.tsc.hostchooser.host_a"));
        r1.setSelected(true);
        
        JRadioButton r2 = new JRadioButton(Localization.getString("panel.tsc.hostchooser.host_b"));
        
        bg.add(r1); bg.add(r2);
        
        JPanel buttonRowPanel = new JPanel(new BorderLayout());
        buttonRowPanel.add(r1, BorderLayout.NORTH);
        buttonRowPanel.add(r2, BorderLayout.SOUTH);
        buttonRowPanel.setBorder( new TitledBorder(
                Localization.getString(
                "panel.tsc.hostchooser.title")));
        
        toolPanel.add(buttonRowPanel);
        
        // action listeners
        r1.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ev){
                chooseHost(hostid_a);
            }
        });
        
        r2.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ev){
                chooseHost(hostid_b);
            }
        });

        SettingsTSC settings = getSettings();
        
        // Any host id other than host a's selects the b button.
        if (settings.getHostId() == hostid_a){
            r1.setSelected(true);
            r2.setSelected(false);
        } else {
            r1.setSelected(false);
            r2.setSelected(true);
        }
        
        // Adds the flow selection
        JPanel flowRowPanel = new JPanel();
        JComboBox flowList = new JComboBox();
        
    
        Iterator iterFlow = data.getFlows().iterator(); 
        
        while(iterFlow.hasNext()){
            Flow f = (Flow) iterFlow.next();
            // Items are the ids as decimal strings; setSelectedItem below and parseLong in the
            // listener rely on this format.
            flowList.addItem(f.getId() + "");
        }
        

        // If the stored id is not in the list, the first flow stays selected.
        flowList.setSelectedItem(settings.getFlowId() + "");
        
        // The listener is added after the initial selection, so setting it does not trigger
        // chooseFlow.
        flowList.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ev){
                String strFlowId = (String) ((JComboBox)ev.getSource()).getSelectedItem();
                chooseFlow(Long.parseLong(strFlowId));
            }
        });
        
        flowRowPanel.setBorder( new TitledBorder(
                Localization.getString(
                "panel.tsc.flowchooser.title")));
            
        flowRowPanel.add(flowList);
        
        toolPanel.add(flowRowPanel);
        
        
        // x zoom scale
        final JSlider xSlider = new JSlider(0,100);
        xSlider.setPreferredSize(new Dimension(180,45));
        xSlider.setPaintLabels(true);
        xSlider.setPaintTicks(true);
        xSlider.setPaintTrack(true);
        xSlider.setMinorTickSpacing(5);
        xSlider.setMajorTickSpacing(20);
        
        int xStartValue = 100; // percent
        
        if (settings.getXScale() != -1){
            // Scale 1.0 maps to 100; larger scales are clamped, so 1.5 shows the slider at 100 and
            // the slider cannot set more than 1.0.
            xStartValue = (int)Math.round(settings.getXScale() * 100);
            
            if (xStartValue > 100) xStartValue = 100;
            if (xStartValue < 0) xStartValue = 0;
        }
        
        xSlider.setValue(xStartValue);
        xSlider.addChangeListener(new ChangeListener(){
           public void stateChanged(ChangeEvent ev){
               int i = xSlider.getValue();
               // Slider range 0 to 100 maps to scale 0.0 to 1.0; 50 gives 0.5.
               drawingArea.setXScale((double)i/100);
           }
        });
        
        JPanel xSliderPanel = new JPanel();
        xSliderPanel.add(xSlider);
        xSliderPanel.setBorder( new TitledBorder(
                Localization.getString(
                "panel.tsc.x_slider.title")));
        
        toolPanel.add(xSliderPanel);
        
        
        // y zoom scale
        final JSlider ySlider = new JSlider(0,100);
        ySlider.setPreferredSize(new Dimension(180,45));
        ySlider.setPaintLabels(true);
        ySlider.setPaintTicks(true);
        ySlider.setPaintTrack(true);
        ySlider.setMinorTickSpacing(5);
        ySlider.setMajorTickSpacing(20);
        
        int yStartValue = 100; // percent
        
        if (settings.getYScale() != -1){
            yStartValue = (int)Math.round(settings.getYScale() * 100);
            
            if (yStartValue > 100) yStartValue = 100;
            if (yStartValue < 0) yStartValue = 0;
        }
        
        ySlider.setValue(yStartValue);
        ySlider.addChangeListener(new ChangeListener(){
           public void stateChanged(ChangeEvent ev){
               int i = ySlider.getValue();
               drawingArea.setYScale((double)i/100);               
           } 
        });
        
        JPanel ySliderPanel = new JPanel();
        ySliderPanel.add(ySlider);
        ySliderPanel.setBorder( new TitledBorder(
                Localization.getString(
                "panel.tsc.y_slider.title")));
        
        toolPanel.add(ySliderPanel);
        
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT));
        result.add(toolPanel);
        
        return result;
    }
    
    /** Creates the x-axis, yaxis, scrollbars and the actual drawing area */
    private JPanel createChartPanel(){
        JPanel placer = new JPanel(new GridBagLayout());

        // create the scrollpane where the drawing area is placed
        JScrollPane sp = new JScrollPane(drawingArea,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );

        
        // set scrollbar speed
        sp.getHorizontalScrollBar().setUnitIncrement(20);
        sp.getVerticalScrollBar().setUnitIncrement(20);


        // viewport is given to drawingarea so it will now the viewcoordinates
        JViewport vp = sp.getViewport();
        vp.setScrollMode(JViewport.BLIT_SCROLL_MODE);
        drawingArea.setViewport(vp);
                
        // adds the y-axis, scrollpane and x-axis to this container
        GridBagConstraints c = new GridBagConstraints();
        // A 2 by 2 grid: the y axis is left of the scroll pane and the x axis is below it, with an
        // empty panel in the lower left so the x axis lines up under the scroll pane.
        c.fill = GridBagConstraints.BOTH;

        // y axis
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 0;
        
        placer.add(yAxis, c);
        // scrollpane
        c.weightx = 1;
        // Only the scroll pane takes the extra space; the axes keep their preferred sizes.
        c.weighty = 1;
        c.gridx = 1;
        placer.add(sp, c);
        
        // x axis
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 1;

        placer.add(new JPanel(), c);

        c.gridx = 1;
        placer.add(xAxis, c);
        
        return placer;
    }
    /**
     * Chooses the host whose flows are drawn
     * @see #hostid_a
     * @see #hostid_b
     */
    private void chooseHost(final int hostId){
        SettingsTSC settings = getSettings();
        
        if (hostId != settings.getHostId()){
            // Pausing and rewinding happen before the setting changes and the rebuild, so they act
            // on the drawing area that is still in place.
            toStart(); // reset progress to "start"

            settings.setHostId(hostId);
            
            // which flows to be shown to user
            initComponents();
            validate();
        }
    }
    
    /**
     * Chooses the flow which is drawn
     */
    private void chooseFlow(final long flowId){
        SettingsTSC settings = getSettings();
        
        if (flowId != settings.getFlowId()){
            toStart();

            settings.setFlowId(flowId);
            initComponents();
            validate();
        }       
    }
    
    /**
     * Starts animation thread. 
     * You can stop the animation with function toPauseMode()
     * @see #toPauseMode
     */
    public void toPlayMode(){
        if (isRunning == false){
            isRunning = true;
            thread = new AnimationThread();
            thread.start();
        }
    }
    
    /**
     * Stops animation
     * @see #toPlayMode
     */
    public void toPauseMode(){
            // isRunning is cleared before the interrupt, so a thread woken from sleep leaves its
            // loop.
            isRunning = false;
            
            try{
                // thread is null until the first play; the catch absorbs that case.
                thread.interrupt();
            }catch(Exception ex){ } // if thread wasn't started  
            
            
            // stops also rest of the animation modes in MainFrame
            main.toPauseMode();
    }
    
    public void toPauseMode(int pauseSecs){
        if (isRunning){
            try{
               // Seconds become milliseconds without the one-second reduction of setPause; 5 gives
               // 5000 ms.
               thread.pauseMillis = pauseSecs * 1000;
            } catch ( Exception ex ) {
                // if thread was not started
            }
        }
    }
    
    /** Does a single animation step on forward direction */
    public void stepForward(){
        toPauseMode();
        drawingArea.stepForward();
        repaint();
    }
    
    /** Does a single animation step on backward direction */
    public void stepBackward(){
        toPauseMode();
        drawingArea.stepBackward();
        repaint();
    }
    
    public void toStart(){
        toPauseMode();
        drawingArea.toStart();
        repaint();
    }
    
    public void toEnd(){
        toPauseMode();
        drawingArea.toEnd();
        repaint();
    }
    
    /** Is animation playing */
    public boolean isPlaying(){
        return isRunning;
    }
    /**
     * Does a single animation step and repaints; pauses when the last step is reached
     */
    private void step(){
        boolean succ = drawingArea.stepForward();
        repaint();
        
        // the last step
        if (!succ){
            // This ends the animation loop, since isRunning becomes false and this thread flags
            // itself interrupted.
            toPauseMode();
            main.toPauseMode(); // pauses the main window as well
        }
    }
    
    public void paint(Graphics g){
        // paints the label etc. areas
        super.paint(g); 
        
        // if notebar is disabled by settings
        boolean active = getSettings().isElementDisplayed("element_notices");
        
        // Visibility follows the setting on every paint, and validate runs only when it flips.
        if (active == false && noteBar.isVisible()){
            /* hides the panel from view and completely */
            noteBar.setVisible(false);
            chartAndNoteBar.validate();
        } else if (active == true && noteBar.isVisible() == false) {
            /* unhide the bar */
            noteBar.setVisible(true);
            chartAndNoteBar.validate();
        }
        
        // Drawn after super.paint, so the notice lines lie over the child components.
        noteBar.paintNoticeLines(g);
    }
    
    /**
     * Run in rounds to do the actual animation
     */
    private class AnimationThread extends Thread{
        
        private boolean paused = false;
        
        private long pauseMillis = -1;
        private long sleepTime = -1;
        
        public void run(){
            // A thread that a later play replaced leaves its loop too.
            while(isRunning && thread == this){
                
                step();
                
                /* calculates animation speed rate - how many times image is changed i second */
                int timeBetween = Math.round( 1000 / getSettings().getAnimationSpeed());

                try{
                    // When toPauseMode interrupts this thread, the sleep ends early and the loop
                    // sees isRunning false and exits. This also happens when step() pauses from
                    // inside this thread, because the interrupt flag it sets makes this sleep
                    // throw at once.
                    sleep(timeBetween);
                }catch(InterruptedException ex){ } // happens if user stopped animation

                // pauseMillis starts at -1, for which sleep throws; the catch then skips the extra
                // pause. Only a value set through setPause or toPauseMode(int) adds one, and it
                // drops back to 0 after it is used.
                try{
                    sleep (pauseMillis); // delay because of notes
                    pauseMillis = 0;
                }catch (Exception noNotes){ }
            } // while
        } // run
        
        public void setPause(long seconds){
            if (seconds > 0){
                // The pause is one second shorter than asked: 3 gives 2000 ms, 1 gives 0, and 0 or
                // less leaves the pause unchanged.
                pauseMillis = (seconds -1 ) * 1000;
                System.out.println("MainPanel pausing for " +pauseMillis);
            }
        }
        
    } // end of inner thread class
    
    public void pauseForSeconds(long secs){
        if (thread != null)
            thread.setPause(secs);
    }
    
    /** Does flow contain data */
    public boolean containsData(){
        // False for a flow without events.
        return drawingArea.getEventCount() > 0;
    }
} // end of MainPanel class
