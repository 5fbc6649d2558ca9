/*
 * Describes a flow between two hosts, each with its own port. Both hosts are required, while the
 * ports are stored without any check. Equality compares the id, both hosts and both ports, but the
 * hash uses only the id, so equal flows always get equal hashes.
 */
package fi.alrezo.dacopan.model;

/**
 * An information flow between hosts.
 */
public class Flow implements Identifiable
{

	protected long				id;

	protected Host				first;

	protected int 				firstPort;
	
	protected Host				second;
	
	protected int				secondPort;

	/**
	 * @param e the first host
	 * @param e2 the second host
	 */
	public Flow(long id, Host e, int portE, Host e2, int portE2)
	{
		if (e == null || e2 == null)
		{
			throw new IllegalArgumentException("Both hosts must be specified");
		}

		this.id = id;
		this.first = e;
		this.firstPort = portE;

		this.second = e2;
		this.secondPort = portE2;
	}

	public Host getFirst()
	{
		return this.first;
	}
	
	public int getFirstPort()
	{
		return this.firstPort;
	}

	public long getId()
	{
		return this.id;
	}

	public Host getSecond()
	{
		return this.second;
	}
	
	public int getSecondPort()
	{
		return this.secondPort;
	}

	public boolean equals(Object other)
	{
		if(this == other)
			return true;
		if(!(other instanceof Flow))
			return false;
		Flow f = (Flow) other;
		
		if(f.id != this.id)
			return false;
		if(!f.first.equals(this.first))
			return false;
		if(f.firstPort != this.firstPort)
			return false;
		if(!f.second.equals(this.second))
			return false;
		if(f.secondPort != this.secondPort)
			return false;
		return true;
	}

	public int hashCode()
	{
		// Folds the 64-bit id into 32 bits by XORing its two halves; for example, id 2^32+1 gives
		// 1 ^ 1 = 0.
		return (int) (this.id ^ (this.id >>> 32));
	}
	
	public String toString()
	{
		// The ports are not printed, so flows that differ only in their ports give the same text.
		return new StringBuffer().append("Flow {").append(id).append("/")
				.append(first).append("/").append(second).append(" }")
				.toString();
	}
}
