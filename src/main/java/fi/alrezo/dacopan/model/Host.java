/*
 * Holds a host's id, IP address, hostname and a list of static variables. The IP is required, and
 * a null hostname falls back to the IP text. The four-argument constructor replaces the default
 * empty list through setStaticVariables, which rejects null. equals and hashCode both cover all
 * four fields, and the list is compared through its own equals.
 */
package fi.alrezo.dacopan.model;

import java.util.LinkedList;
import java.util.List;

/**
 * A host. A host has a hostname, an IP address, and a list of static
 * variables.
 */
public class Host implements Identifiable
{

	/**
	 * The ID of the host.
	 */
	protected long	id;

	/**
	 * the IP address of the host
	 */
	protected String	ip;

	/**
	 * the hostname of the host
	 */
	protected String	hostname;

	/**
	 * any static variables
	 */
	protected List		staticVariables	= new LinkedList();

	public Host(long id, String ip, String hostname)
	{
		if (ip == null)
		{
			throw new IllegalArgumentException("Ip must be non-null");
		}

		this.id = id;

		this.ip = ip;

		// Because of this fallback, hosts built by these constructors never have a null hostname.
		if (hostname == null)
		{
			this.hostname = ip;
		}
		else
		{
			this.hostname = hostname;
		}
	}

	public Host(long id, String ip, String hostname, List staticVariables)
	{
		this(id, ip, hostname);

		setStaticVariables(staticVariables);
	}

	public long getId()
	{
		return this.id;
	}

	public String getHostname()
	{
		return this.hostname;
	}

	public String getIp()
	{
		return this.ip;
	}

	public List getStaticVariables()
	{
		return this.staticVariables;
	}

	public void setStaticVariables(List staticVariables)
	{
		if (staticVariables == null)
		{
			throw new IllegalArgumentException("Static variables must be non-null");
		}

		// Stores the caller's list itself, so later changes to that list show up here and change
		// the results of equals and hashCode.
		this.staticVariables = staticVariables;
	}

	public boolean equals(Object other)
	{

		if (this == other)
		{
			return true;
		}
		if (!(other instanceof Host))
		{
			return false;
		}
		Host h = (Host) other;

		if (h.id != this.id)
		{
			return false;
		}
		if (!h.ip.equals(this.ip))
		{
			return false;
		}
		if (this.hostname != null ? !this.hostname.equals(h.hostname) : h.hostname != null)
		{
			return false;
		}
		if (!h.staticVariables.equals(this.staticVariables))
		{
			return false;
		}

		return true;
	}

	public int hashCode()
	{
		int result = 0;
		// Each field is mixed in by multiplying the running result by 29 and adding the field's
		// hash; for id 5 this step gives 5, and the next step gives 5*29 plus the IP's hash.
		result = 29 * result + (int) (this.id ^ (this.id >>> 32));
		result = 29 * result + this.ip.hashCode();
		result = 29 * result + (this.hostname != null ? this.hostname.hashCode() : 0);
		result = 29 * result + this.staticVariables.hashCode();
		return result;
	}

	public String toString()
	{
		return new StringBuffer().append("Host {").append(this.id).append("/").append(this.ip).append("/").append(this.hostname).append("/").append(this.staticVariables).append("}").toString();
	}
}
