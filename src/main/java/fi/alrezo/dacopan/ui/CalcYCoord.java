package fi.alrezo.dacopan.ui;

import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.model.Layer;
import fi.alrezo.dacopan.model.TransferUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * This class simplifies the calculation of YCoords for a block-based diagram; it computes the Y
 * coordinates for those events which are relevant for a given layer.
 * <ul>
 *  <li>In <b>linear</b> mode, the YCoords are the event times scaled by the
 *       visual scaling factor.
 *  <li>Otherwise the scaled YCoords are further adjusted to respect the
 *       maximum stepping, the minimum stepping and the maximum gap between
 *       events.
 * </ul>
 * 
 * <p>The relevant time points are the send/receive start/end times of all
 * transmissions of the layer, plus the start (0) and the end time of the view.
 */
public class CalcYCoord {
    private int maxStepping;
    private int minStepping;
    private int maxGap;
    private List events;
    private final SettingsMSC settings;
    /**
     * Maps each event time to the last event with that time. Filled at the end of calculateYCoord.
     */
    private Map times = new LinkedHashMap();

    /**
     *  Constructs an YCoord calculation object for a view and its
     * corresponding layer-related settings object
     * 
     * @param view The view from where the events will be extracted.
     * @param settings The settings object for this class
     */
    public CalcYCoord(DataView view, SettingsMSC settings) {
        final Layer layer = settings.getLayer();
        final List units = view.getUnitsForLayer(layer);
        final Iterator iterator = units.iterator();
        events = new ArrayList();
        this.settings = settings;
        maxStepping = settings.getMaxStepping();
        minStepping = settings.getMinStepping();
        // The gap limit starts equal to the maximum stepping. setMaxGap and setMaxStepping change
        // it later.
        maxGap = maxStepping;
        TransferUnit tunit;
        while(iterator.hasNext()) {
            tunit = (TransferUnit) iterator.next();
            // A one-unit transfer gives two events (send start, receive end). Any other unit gives
            // four, all marked fat.
            if(tunit.isOneUnit()) {
                EventClass event;
                event = new EventClass(tunit.getSendStart(), tunit.getId());
                event.setSendStart(true);
                events.add(event);
                event = new EventClass(tunit.getReceiveEnd(), tunit.getId());
                event.setReceiveEnd(true);
                events.add(event);
            } else {
                EventClass event;
                event = new EventClass(tunit.getSendStart(), tunit.getId());
                event.setSendStart(true);
                event.setFatUnit(true);
                events.add(event);
                event = new EventClass(tunit.getSendEnd(), tunit.getId());
                event.setSendEnd(true);
                event.setFatUnit(true);
                events.add(event);
                event = new EventClass(tunit.getReceiveStart(), tunit.getId());
                event.setReceiveStart(true);
                event.setFatUnit(true);
                events.add(event);
                event = new EventClass(tunit.getReceiveEnd(), tunit.getId());
                event.setReceiveEnd(true);
                event.setFatUnit(true);
                events.add(event);
            }
        }
        // Sorts by time only. Collections.sort is stable, so events with equal times keep the
        // order in which they were added.
        Collections.sort(events);
        if(!events.isEmpty()) {
            // Boundary events at time 0 and at the view end get fresh negative ids, so they are
            // not matched with any transfer's events by id. An empty layer gets none, and every
            // lookup then returns 0.
            if(((EventClass) events.get(0)).getTime() != 0) {
                final EventClass event = new EventClass(0, getUniqueId(events));
                events.add(0, event);
            }
            if(((EventClass) (events.get(events.size() - 1))).getTime() != view.getEndTime()) {
                final EventClass event = new EventClass(view.getEndTime(), getUniqueId(events));
                events.add(event);
            }
        }
        /*
         * After sorting!
         */
        calculateYCoord();
    }

    /*
     * Returns a negative id which is not used by any event in the given set.
     */
    private long getUniqueId(List events) {
        // Counts down from -1 until an id no event uses. For example, if -1 is taken, -2 is
        // returned.
        long id = 0;
        boolean done;
        do {
            id--;
            done = true;
            for(ListIterator iter = events.listIterator(); (done) && (iter.hasNext());) {
                final EventClass evt = (EventClass) iter.next();
                if(id == evt.getId()) done = false;
            }
        } while(!done);
        return id;
    }

    /**
     * Recomputes every Y from the times, discarding earlier adjustments. The three non-linear
     * passes run in this order, each on the previous pass's results.
     */
    private void calculateYCoord() {
        ListIterator iter = events.listIterator();
        if(events.isEmpty()) return;
        final float startTime = ((EventClass) (events.get(0))).getTime();
        /*
         * Transforms time to Y Coordinate in abs terms, ie independeng on step
         * and the like. This ensures a linear time diagram.
         */
        while(iter.hasNext()) {
            final EventClass event = (EventClass) iter.next();
            // Y is relative to the first event's time and truncated. For example, with the first
            // event at 0 and a visual scale of 40, time 2.5 gives 100.
            event.setYCoord((int) ((event.getTime() - startTime) * settings.getVisualScale()));
        }
        if(!settings.isLinearMode()) {
            /*
             * this assumes that the set is ordered in incresing time order.
             * checkForMaximumDistance tries to inforce the maximum distance given by the stepping value
             * between each event. it looks only at the following events.
             */
            checkForMaximumDistance();
            /*
             * checks for successive events that are too close to each other.
             */
            checkForMinimumDistance();
            /*
             * if the distance between two events exceeds the maximum distance
             * permitted shifts all the following events up.
             */
            checkForMaximumGap();
        }
        /*
         * this associate each float value to an event class objct (the last
         * one with that time)
         */
        iter = events.listIterator();
        while(iter.hasNext()) {
            final EventClass event = (EventClass) iter.next();
            // Keys are Floats, so a lookup only matches the exact same float. Later events with an
            // equal time overwrite earlier ones.
            times.put(new Float(event.getTime()), event);
        }
    }

    /**
     * For each event, finds the later event of the same transfer (receive start to receive end,
     * send start to send end, or for other units the next event with the same id) and caps their
     * distance at maxStepping. Fat events other than the two starts are skipped.
     */
    private void checkForMaximumDistance() {
        ListIterator iter = events.listIterator();
        while(iter.hasNext()) {
            final EventClass event = (EventClass) iter.next();
            ListIterator iterUnderCheck = events.listIterator(iter.nextIndex());
            if(iterUnderCheck.hasNext()) {
                if(event.isFatUnit()) {
                    EventClass nextEvent = (EventClass) iterUnderCheck.next();
                    if(event.isReceiveStart()) {
                        while((iterUnderCheck.hasNext()) && (nextEvent.getId() != event.getId()) && (!nextEvent.isReceiveEnd())) nextEvent = (EventClass) iterUnderCheck.next();
                        if((event.getId() == nextEvent.getId()) && (nextEvent.isReceiveEnd())) if((nextEvent.getYCoord() - event.getYCoord()) > maxStepping) {
                            nextEvent.setYCoord(event.getYCoord() + maxStepping);
                            final int nextYCoord = nextEvent.getYCoord();
                            // The first previous() returns the matched end again.
                            iterUnderCheck.previous();
                            nextEvent = (EventClass) iterUnderCheck.previous();
                            while(nextEvent.getId() != event.getId()) {
                                if(nextEvent.getYCoord() > nextYCoord) nextEvent.setYCoord(nextYCoord);
                                nextEvent = (EventClass) iterUnderCheck.previous();
                            }
                        }
                    } else if(event.isSendStart()) {
                        while((iterUnderCheck.hasNext()) && (nextEvent.getId() != event.getId()) && (!nextEvent.isSendEnd())) nextEvent = (EventClass) iterUnderCheck.next();
                        if((event.getId() == nextEvent.getId()) && (nextEvent.isSendEnd())) {
                            if((nextEvent.getYCoord() - event.getYCoord()) > maxStepping) {
                                nextEvent.setYCoord(event.getYCoord() + maxStepping);
                                final int nextYCoord = nextEvent.getYCoord();
                                // The first previous() returns the matched end again.
                                iterUnderCheck.previous();
                                nextEvent = (EventClass) iterUnderCheck.previous();
                                while(nextEvent.getId() != event.getId()) {
                                    if(nextEvent.getYCoord() > nextYCoord) {
                                        nextEvent.setYCoord(nextYCoord);
                                    }
                                    nextEvent = (EventClass) iterUnderCheck.previous();
                                }
                            }
                        }
                    }
                } else {
                    EventClass nextEvent = (EventClass) iterUnderCheck.next();
                    while((iterUnderCheck.hasNext()) && (nextEvent.getId() != event.getId())) nextEvent = (EventClass) iterUnderCheck.next();
                    if(event.getId() == nextEvent.getId()) if(Math.abs(nextEvent.getYCoord() - event.getYCoord()) > maxStepping) {
                        nextEvent.setYCoord(event.getYCoord() + maxStepping);
                        final int nextYCoord = nextEvent.getYCoord();
                        // The first previous() returns the matched event again; the second steps
                        // to the one before it.
                        iterUnderCheck.previous();
                        nextEvent = (EventClass) iterUnderCheck.previous();
                        while(nextEvent.getId() != event.getId()) {
                            // Events in between are pulled down so none lies below the shortened
                            // end.
                            if(nextEvent.getYCoord() > nextYCoord) nextEvent.setYCoord(nextYCoord);
                            nextEvent = (EventClass) iterUnderCheck.previous();
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks adjacent pairs left to right, each seeing the already adjusted previous event. A later
     * event never gets a Y above an earlier one. Events of different transfers at most minStepping
     * apart are pushed to exactly minStepping. For example, with minStepping 5, Ys 100, 102, 103
     * become 100, 105, 110.
     */
    private void checkForMinimumDistance() {
        ListIterator iter = events.listIterator();
        while(iter.hasNext()) {
            final EventClass event = (EventClass) iter.next();
            if(iter.hasNext()) {
                EventClass nextEvent = (EventClass) iter.next();
                // Steps back so the next round starts at nextEvent.
                iter.previous();
                if(event.getYCoord() > nextEvent.getYCoord()) nextEvent.setYCoord(event.getYCoord());
                if((Math.abs(event.getYCoord() - nextEvent.getYCoord()) <= minStepping) && (event.getId() != nextEvent.getId())) nextEvent.setYCoord(event.getYCoord() + minStepping);
                else if((event.getId() == nextEvent.getId()) && (nextEvent.getYCoord() < event.getYCoord())) nextEvent.setYCoord(event.getYCoord());
            }
        }
    }

    /**
     * When adjacent events are more than maxGap apart, the second one and all later ones have
     * their Y reduced by the excess. For example, with maxGap 20, Ys 100 and 150 give a diff of
     * 30, which is subtracted from 150 and every following event.
     */
    private void checkForMaximumGap() {
        ListIterator iter = events.listIterator();
        while(iter.hasNext()) {
            final EventClass event = (EventClass) iter.next();
            if(iter.hasNext()) {
                EventClass nextEvent = (EventClass) iter.next();
                iter.previous();
                if((nextEvent.getYCoord() - event.getYCoord()) > maxGap) {
                    final int diff = (nextEvent.getYCoord() - event.getYCoord()) - maxGap;
                    ListIterator iterShift = events.listIterator(iter.nextIndex());
                    while(iterShift.hasNext()) {
                        nextEvent = (EventClass) iterShift.next();
                        nextEvent.setYCoord(nextEvent.getYCoord() - diff);
                    }
                }
            }
        }
    }

    /**
     * Translates a time in this object's known world to an ycoordinate.
     * @param time The time/value to be translates in the world of this object
     * @return The corresponding ycoordinate in the space of this object
     */
    public int getYCoordForTime(float time) {
        // Exact event times come from the map. Otherwise Y is interpolated between the surrounding
        // events. For example, with (t 2, Y 100) and (t 4, Y 140), time 3 gives 120.
        ListIterator iter = events.listIterator();
        if(events.isEmpty()) return 0;
        // exact event times are looked up in the map first
        final EventClass eventMap = (EventClass) times.get(new Float(time));
        if(eventMap != null)
            return eventMap.getYCoord();
        EventClass nextEvent = (EventClass) iter.next();
        while(iter.hasNext() && nextEvent.getTime() < time)
            nextEvent = (EventClass) iter.next();
        // A time after the last event gets that event's Y as is.
        if(nextEvent.getTime() < time) {
            return nextEvent.getYCoord();
        }
        iter.previous();
        // Only the first event was consumed, so the time is not after it.
        if(!iter.hasPrevious()) {
            return 0;
        }
        final EventClass prevEvent = (EventClass) iter.previous();
        final float prevEventTime = prevEvent.getTime();
        final float offset = (time - prevEventTime) / (nextEvent.getTime() - prevEventTime);
        return (int) (prevEvent.getYCoord() + offset * (nextEvent.getYCoord() - prevEvent.getYCoord()));
    }

    /**
     * Translates a time in this object's known world to an ycoordinate.
     * @param time The time/value to be translates in the world of this object
     * @return The corresponding ycoordinate in the space of this object
     */
    public int getLinearYCoordForTime(float time) {
        int yCoord;
        if(events.isEmpty()) return 0;
        final EventClass firstEvent = (EventClass) events.get(0);
        final EventClass lastEvent = (EventClass) events.get(events.size() - 1);
        final float timeDiff = lastEvent.getTime() - firstEvent.getTime();
        // The first event is at time 0, because the constructor inserts one when needed. For
        // example, with last Y 800, a span of 20 and time 5, this gives 200.
        yCoord = (int) (lastEvent.getYCoord() * time / timeDiff);
        return yCoord;
    }

    /**
     * Retuns the last YCoord used in the time/ycoord conversion classes
     * @return The maximum YCoord as calculated by these classes
     */
    public int getLastYCoord() {
        if(events.isEmpty()) return 0;
        final EventClass lastEvent = (EventClass) events.get(events.size() - 1);
        return lastEvent.getYCoord();
    }

    /**
     * Retuns the first YCoord used in the time/ycoord conversion classes
     * @return The first YCoord as calculated by these classes
     */
    public int getFirstYCoord() {
        if(events.isEmpty()) return 0;
        final EventClass firstEvent = (EventClass) events.get(0);
        return firstEvent.getYCoord();
    }

    /**
     * Translates a ycoordinate, in this object's known world to a time value
     * @param yCoord The YCoordinate value which will be translated in the world of this object
     * @return The corresponding time value in the time space of this object
     */
    public float getTimeForYCoord(int yCoord) {
        // Inverse of getYCoordForTime. For example, with (Y 100, t 2) and (Y 140, t 4), Y 120
        // gives 3.0. A Y at or below the first event gives 0.
        float timeAbs, time;
        final ListIterator iter = events.listIterator();
        if(events.isEmpty()) return 0;
        EventClass nextEvent = (EventClass) iter.next();
        while(iter.hasNext() && nextEvent.getYCoord() < yCoord) nextEvent = (EventClass) iter.next();
        if(nextEvent.getYCoord() < yCoord) return nextEvent.getTime();
        /*
         * recupera la time al passo indietro
         */
        iter.previous();
        /*
         * questa per evitare il problema di estrema destra sull'asse delle y
         */
        if(!iter.hasPrevious()) return 0;
        final EventClass prevEvent = (EventClass) iter.previous();
        if(nextEvent.getYCoord() == yCoord)
            return nextEvent.getTime();
        else {
            int prevEventYCoord = prevEvent.getYCoord();
            float unitWidth = (float) yCoord - prevEventYCoord;
            final float diff = (float) nextEvent.getYCoord() - prevEventYCoord;
            unitWidth = unitWidth / diff;
            timeAbs = prevEvent.getTime();
            time = timeAbs + unitWidth * (nextEvent.getTime() - timeAbs);
        }
        return time;
    }

    /**
     * Translates a ycoordinate, in this object's known world to a time value
     * @param yCoord The YCoordinate value which will be translated in the world of this object
     * @return The corresponding time value in the time space of this object
     */
    public float getLinearTimeForYCoord(int yCoord) {
        if(events.isEmpty()) return 0;
        final EventClass firstEvent = (EventClass) events.get(0);
        final EventClass lastEvent = (EventClass) events.get(events.size() - 1);
        final int YCoordDiff = lastEvent.getYCoord() - firstEvent.getYCoord();
        // The product is a float, so no integer truncation happens. For example, with last time
        // 20, a Y span of 800 and Y 200, this gives 5.0.
        return lastEvent.getTime() * yCoord / YCoordDiff;
    }

    /**
     * Sets the global maximum stepping value for the object
     * @param max The new maximum stepping value
     */
    public void setMaxStepping(int max) {
        maxStepping = max;
        // The gap is lowered only when it exceeded the new stepping. For example, maxGap 50 with a
        // new maximum of 30 becomes 40.
        if(maxGap > maxStepping) maxGap = maxStepping + 10;
        calculateYCoord();
    }

    /**
     * Sets the global minimum stepping value for the object
     * @param min The new minimum stepping value
     */
    public void setMinStepping(int min) {
        minStepping = min;
        calculateYCoord();
    }

    /**
     * Sets the global maximum gap value for the object
     * @param maxGap The maximum gap that must be permitted between two 
     * following events
     */
    public void setMaxGap(int maxGap) {
        this.maxGap = maxGap;
        calculateYCoord();
    }

    /**
     * A single send/receive start/end event of a transfer unit, with its time
     * and its computed Y coordinate. Events are ordered by time.
     */
    private class EventClass implements Comparable {
        private int yCoord;
        private float time;
        private long id;
        private boolean fatUnit = false;
        private boolean sendStart = false;
        private boolean sendEnd = false;
        private boolean receiveStart = false;
        private boolean receiveEnd = false;

        public EventClass() {
            time = 0;
            yCoord = 0;
        }

        /**
         * The Y stays 0 until calculateYCoord runs.
         */
        public EventClass(float time, long id) {
            this.time = time;
            this.yCoord = 0;
            this.id = id;
        }

        /**
         * Compares this object with the specified object for order.  Returns
         * a negative integer, zero, or a positive integer as this object is
         * less than, equal to, greater than the specified object.<p>
         * @param o the Object to be compared.
         * @return a negative integer, zero, or a positive integer as this object
         *         is less than, equal to, or greater than the specified object.
         * @throws ClassCastException if the specified object's type prevents it
         *         from being compared to this Object.
         */
        public int compareTo(Object o) {
            int result;
            final EventClass event = (EventClass) o;
            // Events with equal times compare as equal. Float.compare puts -0.0 before 0.0 and NaN
            // last.
            result = Float.compare(time, event.getTime());
            return result;
        }

        /**
         * This overloads rather than overrides Object.equals, so collection methods such as
         * indexOf do not use it.
         */
        public boolean equals(EventClass event) {
            boolean result;
            result = (time == event.getTime()) && (yCoord == event.getYCoord()) && (id == event.getId());
            return result;
        }

        public float getTime() {
            return time;
        }

        public int getYCoord() {
            return yCoord;
        }

        public long getId() {
            return id;
        }

        public void setTime(float time) {
            this.time = time;
        }

        public void setYCoord(int yCoord) {
            this.yCoord = yCoord;
        }

        /**
         * Marks the event as belonging to a transfer unit with separate
         * send and receive phases.
         * @param fatUnit
         */
        public void setFatUnit(boolean fatUnit) {
            this.fatUnit = fatUnit;
        }

        public void setSendStart(boolean sendStart) {
            this.sendStart = sendStart;
        }

        public void setSendEnd(boolean sendEnd) {
            this.sendEnd = sendEnd;
        }

        public void setReceiveStart(boolean receiveStart) {
            this.receiveStart = receiveStart;
        }

        public void setReceiveEnd(boolean receiveEnd) {
            this.receiveEnd = receiveEnd;
        }

        public boolean isFatUnit() {
            return fatUnit;
        }

        public boolean isSendStart() {
            return sendStart;
        }

        public boolean isSendEnd() {
            return sendEnd;
        }

        public boolean isReceiveStart() {
            return receiveStart;
        }

        public boolean isReceiveEnd() {
            return receiveEnd;
        }
    }
}
