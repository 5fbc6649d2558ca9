package fi.alrezo.dacopan.model;

import fi.alrezo.dacopan.Localization;

import java.util.LinkedList;
import java.util.List;

/**
 * A protocol layer. A layer has a name and a list of protocols. Lower is
 * the layer, lower is the integer returned from compareTo.
 * 
 */
public class Layer implements Comparable, Identifiable
{
    /**
     * The id of the layer.
     */
    protected long id;

    /**
     *  placement order of this layer
     */
    protected int order;

    /**
     * the name of the layer
     */
    protected String name;

    /**
     * the protocols supported by this layer
     */
    protected List protocols = new LinkedList();

    /**
     * A name is required because getName, equals and hashCode all use it.
     */
    public Layer(long id, String name, int order)
    {
        if(name == null)
        	throw new IllegalArgumentException("Layer must have a name");

        this.id = id;
        this.name = name;
        this.order = order;
    }

    public Layer(long id, String name, int order, List protocols)
    {
    	this (id, name, order);

    	setProtocols(protocols);
    }

    public long getId()
    {
        return this.id;
    }

    public String getName()
    {
    	// Returns localized text looked up by the raw name; toString uses the raw name.
    	return Localization.getString("model.layer." + this.name);
    }

    public List getProtocols()
    {
        return this.protocols;
    }

    public void setProtocols(List protocols)
    {
    	if(protocols == null)
    		throw new IllegalArgumentException("Protocols can't be null");

    	this.protocols = protocols;
    }

	public int compareTo(Object other)
	{
		// Orders by placement order only. Example: order 1 against order 3 gives -2, so the first
		// sorts lower.
		return (this.order - ((Layer) other).order);
	}

    public boolean equals(Object other)
    {
        if(this == other)
        	return true;
        if(!(other instanceof Layer))
        	return false;

        Layer n = (Layer) other;

        // Equality uses id and raw name only, matching hashCode; order and protocols are ignored.
        if(n.id != this.id)
        	return false;
        if(!n.name.equals(this.name))
        	return false;

        return true;
    }

	public int hashCode()
	{
		int result = 0;
		result = 29 * result + (int) (this.id ^ (this.id >>> 32));
		result = 29 * result + this.name.hashCode();
		return result;
	}

    public String toString()
    {
        return new StringBuffer()
            .append(this.name).append(" layer").toString();
    }

}
