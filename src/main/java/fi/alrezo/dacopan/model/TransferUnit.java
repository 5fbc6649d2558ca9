/*
 * Models one transferred unit between a source and a destination host. It is either a leaf with a
 * single send and receive time, or a composite whose four timestamps are derived from its
 * children. Values are kept per variable name as a general value plus the last values recorded at
 * the source and at the destination host. Children get this unit as their parent and are sorted by
 * send start, then by receive end. getPayloadSize derives payload length from header fields for
 * tcp, udp and ipv4, and returns -1 otherwise.
 */
package fi.alrezo.dacopan.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransferUnit implements Comparable, Identifiable
{
	protected long id;

	protected TransferUnit parent;
	/**
	 * Never null after construction: leaves get an empty list, and composites keep the caller's
	 * list, which is sorted in place.
	 */
	protected List children;

    /**
     * Maps raw variable names to Value entries.
     */
    protected Map values = new HashMap();

	protected Protocol protocol;
	protected Flow flow;
	protected Host source;
	protected Host destination;

	protected float sendStart;
	protected float sendEnd;
	protected float receiveStart;
	protected float receiveEnd;

	protected boolean dropped;

    /**
     * Shared validation only, and flow may be null. It sets neither children nor times, so the
     * public constructors must do both.
     */
    protected TransferUnit(long id, Map values, Protocol protocol, Flow flow, Host src, Host dst, boolean dropped)
	{
		if (values == null || protocol == null || src == null || dst == null) {
			throw new IllegalArgumentException(
				"Values, protocol, source and destination must be non-null");
		}

		this.id = id;
		this.protocol = protocol;
		this.flow = flow;
		this.source = src;
		this.destination = dst;

		this.dropped = dropped;

        addInitialValues(values);
	}

	/**
	 * @throws IllegalArgumentException if receiveTime < sendTime
	 */
	public TransferUnit(long id, Map values, Protocol protocol, Flow flow, Host src, Host dst,
						float sendTime, float receiveTime, boolean dropped)
	{
		this(id, values, protocol, flow, src, dst, dropped);

		if (receiveTime < sendTime) {
			throw new IllegalArgumentException("Receive time can't be smaller than send time " +
				"for unit " + id);
		}

		// A leaf has zero-length send and receive windows, so isOneUnit is true for it.
		sendStart = sendTime;
		sendEnd = sendTime;
		receiveStart = receiveTime;
		receiveEnd = receiveTime;

		// children is still null here, so this only installs the empty list.
		assignChildren();
	}

	public TransferUnit(long id, Map values, Protocol protocol, Flow flow, Host src, Host dst,
						List transferUnits, boolean dropped)
	{
		this(id, values, protocol, flow, src, dst, dropped);

		if (transferUnits == null) {
			throw new IllegalArgumentException("Children can't be null when no timestamps specified");
		}

		this.children = transferUnits;
		assignChildren();

		// This must follow assignChildren, which sorts the list. An empty list leaves sendStart
		// and receiveStart at -1 and both end times at 0.
		calculateTimestamps();
	}

	public long getId()
	{
		return id;
	}

	public void addVariableValue(String variableName, Host eventHost, String value)
	{
		// Hosts are matched by identity. The new entry keeps the other host's earlier value. Adding
		// "5" at the source and then "6" at the destination leaves value 6, source 5, destination 6.
		Value old = (Value)this.values.get(variableName);
		Value entry = new Value(
			value,
			eventHost == source ? value : (old != null ? old.sourceValue : null),
			eventHost == destination ? value : (old != null ? old.destinationValue : null)
		);

		this.values.put(variableName, entry);
	}

	public void addVariableValue(VariableDefinition variable, Host eventHost, String value)
	{
		addVariableValue(variable.getRawName(), eventHost, value);
	}

    public String getValue(VariableDefinition variable)
    {
        return getValue(variable, null);
    }

    public String getValueSend(VariableDefinition variable)
    {
        return getValue(variable, source);
    }

    public String getValueReceive(VariableDefinition variable)
    {
        return getValue(variable, destination);
    }

    public String getValue(VariableDefinition variable, Host host)
    {
		// Only variables of this unit's protocol are answered; any other protocol, an unknown name
		// or a host that is neither endpoint yields null.
		if (variable.getProtocol().equals(this.protocol)) {
			Value entry = (Value)this.values.get(variable.getRawName());
			if (entry != null) {
				if (host == null) {
					return entry.value;
				} else if (host == source) {
					return entry.sourceValue;
				} else if (host == destination) {
					return entry.destinationValue;
				}
			}
		}

		return null;
	}

	public Protocol getProtocol()
	{
		return protocol;
	}

	public Flow getFlow()
	{
		return flow;
	}

	public Host getSource()
	{
		return source;
	}

	public Host getDestination()
	{
		return destination;
	}

	public List getChildren()
	{
		return children;
	}

	public float getSendStart()
	{
		return sendStart;
	}

	public float getReceiveEnd()
	{
		return receiveEnd;
	}

	public float getSendEnd()
	{
		return sendEnd;
	}

	public float getReceiveStart()
	{
		return receiveStart;
	}

    public TransferUnit getParent()
    {
		return parent;
	}

    /**
     * Follows parent links upward and returns this when the unit has no parent.
     */
    public TransferUnit getRoot()
    {
		TransferUnit parent = this;
		while (parent.getParent() != null) {
			parent = parent.getParent();
		}

		return parent;
	}

    public void setParent(TransferUnit parent)
    {
		this.parent = parent;
	}

	public int getPayloadSize()
	{
		String protocolName = getProtocol().getName();

		// For TCP the size sums the children's payload sizes and subtracts the data offset, which
		// counts 4-byte words. For example, children of 40 and 20 with data_offset 5 give 60 - 20
		// = 40. If data_offset is missing the result is -1, and a non-numeric value makes parseInt
		// throw.
		if (protocolName.equalsIgnoreCase("tcp")) {
			int size = 0;

			if (children != null) {
				for (Iterator i = children.iterator(); i.hasNext(); ) {
					TransferUnit child = (TransferUnit)i.next();
					size += child.getPayloadSize();
				}
			}

			Value entry = (Value)values.get("data_offset");
			return entry != null ? size - (Integer.parseInt(entry.value) * 4) : -1;
		} else if (protocolName.equalsIgnoreCase("udp")) {
			Value entry = (Value)values.get("len");
			// UDP subtracts the 8-byte header from len, so len 108 gives 100.
			return entry != null ? Integer.parseInt(entry.value) - 8 : -1;
		} else if (protocolName.equalsIgnoreCase("ipv4")) {
			// The IPv4 header length defaults to 5 words when ihl is absent, so tot_len 1500 gives
			// 1500 - 20 = 1480.
			int headerLength = 5;
			Value entry = (Value)values.get("ihl");
			if (entry != null) {
				headerLength = Integer.parseInt(entry.value);
			}

			entry = (Value)values.get("tot_len");
			return entry != null ? Integer.parseInt(entry.value) - (headerLength * 4) : -1;
		}

		return -1;
	}

	public boolean isDropped()
	{
		return dropped;
	}
	
	public boolean isOneUnit()
	{	
		return (sendStart == sendEnd) && (receiveStart == receiveEnd); 
	}

	public int compareTo(Object other)
	{
		TransferUnit otherUnit = (TransferUnit)other;
		// Units with the same send start and receive end compare as 0 even when their ids differ.
		int comparison = Float.compare(sendStart, otherUnit.sendStart);
		if (comparison == 0) {
			comparison = Float.compare(receiveEnd, otherUnit.receiveEnd);
		}

		return comparison;
	}

    public boolean equals(Object other)
    {
		if (this == other) {
			return true;
		}

        if (!(other instanceof TransferUnit)) {
            return false;
        }

        TransferUnit otherUnit = (TransferUnit)other;

        if (otherUnit.id != id) {
            return false;
        }

        // Value.equals checks only the general value, so per-host values do not affect equality;
        // parent and children are not compared either.
        if (!otherUnit.values.equals(this.values)) {
            return false;
        }

        if (!otherUnit.protocol.equals(this.protocol)) {
            return false;
        }

        if (flow != null ? !flow.equals(otherUnit.flow) : otherUnit.flow != null) {
            return false;
        }

        if (!otherUnit.source.equals(this.source)) {
            return false;
        }

        if (!otherUnit.destination.equals(this.destination)) {
            return false;
        }

        if (otherUnit.sendStart != this.sendStart) {
            return false;
        }

        if (otherUnit.sendEnd != this.sendEnd) {
            return false;
        }

        if (otherUnit.receiveStart != this.receiveStart) {
            return false;
        }

        if (otherUnit.receiveEnd != this.receiveEnd) {
            return false;
        }

        return true;
    }

	public String toString()
	{
		StringBuffer builder = new StringBuffer();
		builder.append("TransferUnit { ");
		builder.append('U').append(id).append('/').append(sendStart).append("-").append(receiveEnd);
		builder.append("/P").append(protocol.getId());
		builder.append("/H").append(source.getId()).append("->H").append(destination.getId());
		builder.append(flow != null ? ("/F" + flow.getId()) : "");
		builder.append(' ').append(values);
		builder.append(" }");
        return builder.toString();
	}

	protected void calculateTimestamps()
	{
		// -1 marks the minima as unset. The maxima start from their current fields, which are 0 on
		// a new composite. For example, children sending at 1.0–1.0 and 2.0–2.5 give sendStart 1.0
		// and sendEnd 2.5.
		this.sendStart = -1;
		this.receiveStart = -1;

        for (Iterator i = children.iterator(); i.hasNext(); ) {
			TransferUnit unit = (TransferUnit)i.next();

			if (this.sendStart == -1 || unit.getSendStart() < this.sendStart) {
				this.sendStart = unit.getSendStart();
			}

			if (unit.getSendEnd() > this.sendEnd) {
				this.sendEnd = unit.getSendEnd();
			}

			if (this.receiveStart == -1 || unit.getReceiveStart() < this.receiveStart) {
				this.receiveStart = unit.getReceiveStart();
			}

			if (unit.getReceiveEnd() > this.receiveEnd) {
				this.receiveEnd = unit.getReceiveEnd();
			}
		}
	}

	protected void assignChildren()
	{
        if (children == null) {
			this.children = Collections.EMPTY_LIST;
			return;
		}

		for (Iterator i = children.iterator(); i.hasNext(); ) {
			TransferUnit child = (TransferUnit)i.next();
			child.setParent(this);
		}

        // Sorts with compareTo, so the list must be mutable and hold only TransferUnits.
        Collections.sort(children);
	}

    protected void addInitialValues(Map values)
    {
        Iterator i = values.entrySet().iterator();

    	while (i.hasNext()) {
    		Map.Entry entry = (Map.Entry)i.next();
            // Initial entries carry no per-host values, so getValueSend and getValueReceive return
            // null until addVariableValue records one at that host.
            this.values.put((String)entry.getKey(), new Value((String)entry.getValue(), null, null));
		}
    }

    private static final class Value
	{
		private String value;
		private String sourceValue;
		private String destinationValue;

		private Value(String value, String sourceValue, String destinationValue)
		{
			this.value = value;
			this.sourceValue = sourceValue;
			this.destinationValue = destinationValue;
		}

		public boolean equals(Object other)
		{
			if (!(other instanceof Value)) {
				return false;
			}

			Value otherValue = (Value)other;

			// Only the general value takes part in equality; sourceValue and destinationValue are
			// ignored.
			return this.value != null ? this.value.equals(otherValue.value) : otherValue.value == null;
		}
		
	}
}
