package fi.alrezo.dacopan.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The loaded protocol data: hosts, flows, links, layers, protocols and transfer units, each
 * findable by its id. Layers are kept sorted by their placement order.
 */
public class DataView
{
	protected List hosts = new ArrayList();
	protected List flows = new ArrayList();
	protected List links = new ArrayList();
	protected List layers = new ArrayList();
	protected List protocols = new ArrayList();
	protected List units = new ArrayList();

	protected Map hostsById = new HashMap();
	protected Map flowsById = new HashMap();
	protected Map linksById = new HashMap();
	protected Map layersById = new HashMap();
	protected Map protocolsById = new HashMap();
	protected Map unitsById = new HashMap();

	/**
	 * Sorted units per layer, filled on first use and emptied whenever a unit is added.
	 */
	protected Map unitsByLayer = new HashMap();

	public void addHost(Host host)
	{
		hosts.add(host);
		hostsById.put(new Long(host.getId()), host);
	}

	public void addFlow(Flow flow)
	{
		flows.add(flow);
		flowsById.put(new Long(flow.getId()), flow);
	}

	public void addLink(Link link)
	{
		links.add(link);
		linksById.put(new Long(link.getId()), link);
	}

	public void addLayer(Layer layer)
	{
		layers.add(layer);
		Collections.sort(layers);
		layersById.put(new Long(layer.getId()), layer);
	}

	public void addProtocol(Protocol protocol)
	{
		protocols.add(protocol);
		protocolsById.put(new Long(protocol.getId()), protocol);
	}

	/**
	 * @param addChildren whether the unit's children, and theirs, are added too
	 */
	public void addTransferUnit(TransferUnit unit, boolean addChildren)
	{
		units.add(unit);
		unitsById.put(new Long(unit.getId()), unit);
		unitsByLayer.clear();
		if (addChildren) {
			for (Iterator i = unit.getChildren().iterator(); i.hasNext(); ) {
				addTransferUnit((TransferUnit) i.next(), true);
			}
		}
	}

	public Host getHostById(long id)
	{
		return (Host) hostsById.get(new Long(id));
	}

	public Flow getFlowById(long id)
	{
		return (Flow) flowsById.get(new Long(id));
	}

	public Link getLinkById(long id)
	{
		return (Link) linksById.get(new Long(id));
	}

	public Layer getLayerById(long id)
	{
		return (Layer) layersById.get(new Long(id));
	}

	public Protocol getProtocolById(long id)
	{
		return (Protocol) protocolsById.get(new Long(id));
	}

	public TransferUnit getUnitById(long id)
	{
		return (TransferUnit) unitsById.get(new Long(id));
	}

	public List getHosts()
	{
		return hosts;
	}

	public List getFlows()
	{
		return flows;
	}

	public List getLayers()
	{
		return layers;
	}

	/**
	 * The units whose protocol is on the layer, in their natural order.
	 */
	public List getUnitsForLayer(Layer layer)
	{
		List result = (List) unitsByLayer.get(layer);
		if (result == null) {
			result = new ArrayList();
			for (Iterator i = units.iterator(); i.hasNext(); ) {
				TransferUnit unit = (TransferUnit) i.next();
				if (unit.getProtocol().getLayer().equals(layer)) {
					result.add(unit);
				}
			}
			Collections.sort(result);
			unitsByLayer.put(layer, result);
		}
		return result;
	}

	/**
	 * The variable definitions of the layer's protocols; none for a null layer.
	 */
	public List getAvailableVariables(Layer layer)
	{
		List result = new ArrayList();
		if (layer != null) {
			for (Iterator i = layer.getProtocols().iterator(); i.hasNext(); ) {
				result.addAll(((Protocol) i.next()).getVariables());
			}
		}
		return result;
	}

	public float getEndTime()
	{
		return getEndTime(units);
	}

	public float getEndTimeForLayer(Layer layer)
	{
		return getEndTime(getUnitsForLayer(layer));
	}

	/**
	 * Steps over 0, the distinct send and receive times of the layer's units and the layer's end
	 * time.
	 */
	public StepIterator getStepIterator(Layer layer)
	{
		TreeSet times = new TreeSet();
		times.add(new Float(0));
		for (Iterator i = getUnitsForLayer(layer).iterator(); i.hasNext(); ) {
			TransferUnit unit = (TransferUnit) i.next();
			times.add(new Float(unit.getSendStart()));
			times.add(new Float(unit.getSendEnd()));
			times.add(new Float(unit.getReceiveStart()));
			times.add(new Float(unit.getReceiveEnd()));
		}
		times.add(new Float(getEndTimeForLayer(layer)));
		return new TimeStepIterator(new ArrayList(times));
	}

	private static float getEndTime(List units)
	{
		float end = 0;
		for (Iterator i = units.iterator(); i.hasNext(); ) {
			end = Math.max(end, ((TransferUnit) i.next()).getReceiveEnd());
		}
		return end;
	}

	/**
	 * Steps over a sorted list of times. The time lookups move the position too, so next and
	 * previous go on from the time they returned.
	 */
	private static final class TimeStepIterator implements StepIterator
	{
		private final List times;
		private int index = 0;

		private TimeStepIterator(List times)
		{
			this.times = times;
		}

		public boolean hasNext()
		{
			return index < times.size() - 1;
		}

		public boolean hasPrevious()
		{
			return index > 0;
		}

		public float next()
		{
			return moveTo(Math.min(index + 1, times.size() - 1));
		}

		public float previous()
		{
			return moveTo(Math.max(index - 1, 0));
		}

		public float first()
		{
			return moveTo(0);
		}

		public float last()
		{
			return moveTo(times.size() - 1);
		}

		public float current()
		{
			return time(index);
		}

		/** The first time after the given one, or the last time when there is none. */
		public float getNextForTime(float time)
		{
			int i = 0;
			while (i < times.size() - 1 && time(i) <= time) {
				i++;
			}
			return moveTo(i);
		}

		/** The last time before the given one, or the first time when there is none. */
		public float getPreviousForTime(float time)
		{
			int i = times.size() - 1;
			while (i > 0 && time(i) >= time) {
				i--;
			}
			return moveTo(i);
		}

		private float moveTo(int newIndex)
		{
			index = newIndex;
			return time(index);
		}

		private float time(int i)
		{
			return ((Float) times.get(i)).floatValue();
		}
	}
}
