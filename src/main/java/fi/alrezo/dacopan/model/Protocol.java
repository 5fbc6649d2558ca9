package fi.alrezo.dacopan.model;

import fi.alrezo.dacopan.Localization;

import java.util.LinkedList;
import java.util.List;

/**
 * A protocol. A protocol has name, layer, a list of variables, and a list of
 * static variables.
 * 
 */
public class Protocol implements Identifiable
{

    /**
     * The id of the protocol.
     */
    protected long id;

    /**
     * the name of the protocol
     */
    protected String name;

    /**
     * the layer where this protocol resides
     */
    protected Layer layer;

    /**
     * the variables specific to this protocol
     */
    protected List variables = new LinkedList();

    /**
     * any static variables associated with this protocol
     */
    protected List staticVariables = new LinkedList();

    /**
     * @param id id of the protocol
     * @param n the name of the protocol
     * @param l the layer where this protocol resides
     */
    public Protocol(long id, String n, Layer l)
    {
        // Name and layer are required because equals dereferences both.
        if(n == null || l == null)
        	throw new IllegalArgumentException("Name and layer must be specified");

        this.id = id;

        this.name = n;
        this.layer = l;
    }

    public Protocol(long id, String n, Layer l, List variables, List staticVariables)
    {
    	// The setters apply the same null checks to both lists.
    	this(id, n, l);

    	setVariables(variables);
    	setStaticVariables(staticVariables);
    }

    public long getId()
    {
        return this.id;
    }

    /**
     * returns the layer this protocol resides
     * 
     * @return Layer where this protocol is resident in
     */
    public Layer getLayer()
    {
        return this.layer;
    }

    public String getName()
    {
    	// Returns localized text looked up by the raw name; toString and equals use the raw name.
    	return Localization.getString("model.protocol." + this.name);
    }

    public String getRawName()
    {
    	return this.name;
    }

    public List getVariables()
    {
        return this.variables;
    }

    public void setVariables(List variables)
    {
    	// Null is rejected so equals can compare the lists without a null check.
    	if(variables == null)
    		throw new IllegalArgumentException("Variables must be non-null");
    	this.variables = variables;
    }

    public List getStaticVariables()
    {
        return this.staticVariables;
    }

    public void setStaticVariables(List staticVariables)
    {
    	if(staticVariables == null)
    		throw new IllegalArgumentException("Static variables must be non-null");
    	this.staticVariables = staticVariables;
    }

    public boolean equals(Object other)
    {
        if(this == other)
        	return true;

        if(!(other instanceof Protocol))
        	return false;

        Protocol p = (Protocol) other;

        if(p.id != this.id)
        	return false;
        if(!p.name.equals(this.name))
        	return false;
        // Layer equality uses its id and raw name; the protocol's variable and static variable
        // contents also count.
        if(!p.layer.equals(this.layer))
        	return false;
        if(!p.variables.equals(this.variables))
        	return false;
        if(!p.staticVariables.equals(this.staticVariables))
        	return false;

        return true;
    }

    public String toString()
    {
        return new StringBuffer()
            .append("Protocol {").append(this.id)
            .append("/").append(this.name)
            .append("/").append(this.layer)
            .append("/").append(this.variables)
            .append("/").append(this.staticVariables).append("}").toString();
    }

}
