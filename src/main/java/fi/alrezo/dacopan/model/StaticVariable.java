/*
 * Holds a named value attached to at least one of a host, a link or a protocol. The constructor
 * rejects a missing name or value and rejects all three owners being null. Display names come from
 * localization keys built from the raw name. Equality compares only name and value, so the same
 * pair bound to different owners counts as equal.
 */
package fi.alrezo.dacopan.model;

import fi.alrezo.dacopan.Localization;

/**
 * A named constant value bound to a host, link or protocol.
 *
 */
public class StaticVariable
{
	protected String name;
	protected String value;

	protected Host host;
	protected Link link;
	protected Protocol protocol;

    public StaticVariable(String name, String value, Host host, Link link, Protocol protocol)
    {
    	if (name == null || value == null) {
    		throw new IllegalArgumentException("Name and value are required");
		}

    	if (host == null && link == null && protocol == null) {
    		throw new IllegalArgumentException("Host, link and protocol can't all be null");
		}

    	this.name = name;
    	this.value = value;
    	this.host = host;
    	this.link = link;
		this.protocol = protocol;
	}

	public String getName()
	{
        // Returns the localized abbreviation keyed by the raw name, not the raw name itself; only
        // toString shows the raw name.
        return Localization.getString("model.constant." + name + ".abbr");
    }
	
	public String getFullName()
	{
        return Localization.getString("model.constant." + name + ".full");
	}

    public String getValue()
    {
		return value;
	}

    public Host getHost()
    {
		return host;
	}

    public Link getLink()
    {
		return link;
	}

    public Protocol getProtocol()
    {
		return protocol;
	}

    public boolean equals(Object other)
    {
    	if (this == other) {
    		return true;
		}

    	if (!(other instanceof StaticVariable)) {
    		return false;
		}

    	StaticVariable otherVar = (StaticVariable)other;

    	// The host, link and protocol fields are not compared. name and value are never null here
    	// because the constructor rejects null.
    	if (!otherVar.name.equals(this.name)) {
    		return false;
		}

    	if (!otherVar.value.equals(this.value)) {
    		return false;
		}

    	return true;
    }

	public String toString()
	{
		return "{" + name + "=" + value + "}";
	}
}
