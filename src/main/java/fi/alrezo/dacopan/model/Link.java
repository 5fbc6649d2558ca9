package fi.alrezo.dacopan.model;

import java.util.LinkedList;
import java.util.List;

/**
 * A physical/logical link between two hosts. A link has two hosts, referenced
 * as first and second, and a list of static variables.
 */
public class Link implements Identifiable
{

    /**
     * id of the link.
     */
    protected long id;

    /**
     * the first host
     */
    protected Host first;

    /**
     * the second host
     */
    protected Host second;

    /**
     * the static variables in the link
     */
    protected List staticVariables = new LinkedList();

    /**
     * @param id id of the link
     * @param a the first host
     * @param b the second host
     */
    public Link(long id, Host a, Host b)
    {
        // Both hosts are required because equals dereferences them.
        if(a == null || b == null)
        	throw new IllegalArgumentException("Both hosts must be non-null");

        this.id = id;

        this.first = a;
        this.second = b;
    }

    public Link(long id, Host a, Host b, List staticVariables)
    {
    	this(id, a, b);

    	setStaticVariables(staticVariables);
    }

    public long getId()
    {
        return this.id;
    }

    public Host getFirst()
    {
        return this.first;
    }

    public Host getSecond()
    {
        return this.second;
    }

    public List getStaticVariables()
    {
        return this.staticVariables;
    }

    /**
     * Null is rejected so equals can compare the lists without a null check.
     */
    public void setStaticVariables(List staticVariables)
    {
    	if(staticVariables == null)
    		throw new IllegalArgumentException("Static variables must be non-null");

    	this.staticVariables = staticVariables;
    }

    /**
     * Equality covers the id, both hosts in order and the static variable contents, so a link with
     * its hosts swapped is not equal.
     */
    public boolean equals(Object other)
    {
        if(this == other)
        	return true;
        if(!(other instanceof Link))
        	return false;
        Link l = (Link) other;

        if(l.id != this.id)
        	return false;
        if(!l.first.equals(this.first))
        	return false;
        if(!l.second.equals(this.second))
        	return false;
        if(!l.staticVariables.equals(this.staticVariables))
        	return false;

        return true;
    }

    public String toString()
    {
        return new StringBuffer()
            .append("Link {").append(this.id)
            .append("/F:").append(this.first)
            .append("/S:").append(this.second)
            .append("/").append(this.staticVariables).append("}").toString();
    }
}
