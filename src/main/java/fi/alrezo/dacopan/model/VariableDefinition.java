/*
 * Describes a variable belonging to a protocol, in one of three scopes: unit, unit field or flow.
 * Display names come from localization keys built from the protocol's name and the raw variable
 * name. Scope instances register themselves by name, so forName can map a name string back to one
 * of the constants. Equality uses name, scope and protocol id, while hashCode uses only name and
 * scope.
 */
package fi.alrezo.dacopan.model;

import fi.alrezo.dacopan.Localization;

import java.util.HashMap;
import java.util.Map;

public class VariableDefinition
{
    /**
     * Each constant registers itself in Scope's registry when it is built. forName therefore
     * returns these instances and returns null for any other name.
     */
    public static final Scope UNIT = new Scope("unit");
    public static final Scope UNIT_FIELD = new Scope("unit-field");
    public static final Scope FLOW = new Scope("flow");

	protected String name;
	protected Scope scope;
	protected Protocol protocol;

    public VariableDefinition(String name, Scope scope, Protocol protocol)
    {
    	if (name == null || scope == null || protocol == null) {
    		throw new IllegalArgumentException("Name, scope and protocol required");
		}

		this.name = name;
		this.scope = scope;
		this.protocol = protocol;
	}

    public String getRawName()
    {
        return name;
    }

	public String getName()
	{
		return Localization.getString("model.variable." + protocol.name + "." + this.name + ".abbr");
    }
	
	public String getFullName()
	{
        return Localization.getString("model.variable." + protocol.name + "." + name + ".full");
	}

	public Scope getScope()
	{
		return scope;
	}

    public Protocol getProtocol()
    {
		return protocol;
	}

	public boolean isUnitVariable()
	{
		return scope.equals(UNIT);
	}

	public boolean isFlowVariable()
	{
		return scope.equals(FLOW);
	}

	public boolean isProtocolField()
	{
		return scope.equals(UNIT_FIELD);
	}

	public boolean equals(Object other)
	{
		if (this == other) {
			return true;
		}

		if (!(other instanceof VariableDefinition)) {
			return false;
		}

		VariableDefinition otherVar = (VariableDefinition)other;
		if (!otherVar.name.equals(this.name)) {
			return false;
		}

		if (!otherVar.scope.equals(this.scope)) {
			return false;
		}

		// Protocols are matched by their id field, not by Protocol.equals.
		if (otherVar.protocol.id != this.protocol.id) {
			return false;
		}

		return true;
	}

	public int hashCode()
	{
		// Leaving out the protocol keeps this consistent with equals, since equal definitions
		// always share name and scope.
		return (29 * name.hashCode() + scope.hashCode());
	}

	public String toString()
	{
		return "{" + name + "/" + scope + "}";
	}

    public static final class Scope
	{
		private static Map registry = new HashMap();

		public static final Scope forName(String name)
		{
			return (Scope)registry.get(name);
		}

		private String name;

		private Scope(String name)
		{
			this.name = name;
			// The constructor is private and called only for the three constants, so each name
			// maps to exactly one instance.
			registry.put(name, this);
		}

		public String getName()
		{
			return name;
		}

		public String toString()
		{
			return name;
		}

		public boolean equals(Object other)
		{
			// Scopes are compared by name rather than by identity.
			return other instanceof Scope && ((Scope)other).name.equals(name);
		}

		public int hashCode()
		{
			return name.hashCode();
		}
	}
}
