/*
 * Builds the encapsulation view of one selected transfer unit. The constructor first sorts the
 * whole tree under the unit's root into per-layer lists (layeredEncTree) by a depth-first walk,
 * and findTreeToDraw then reads those lists to build one DrawableEncLayer per layer. The drawn
 * part is a window of at most three units from layer list 0, taken around the leftmost leaf under
 * the selected unit, together with every ancestor of those units. Each drawn layer also carries
 * flags that tell the renderer undrawn units lie to either side. Both arrays use the same index
 * order as the DataView's layer list.
 */
package fi.alrezo.dacopan.model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ENCTreeModel
{
	private TransferUnit	selectedUnit;

	private TransferUnit	rootUnit;

	/**
	 * One list per DataView layer, at the same index, holding that layer's units in depth-first
	 * order with no repeats.
	 */
	private List[]				layeredEncTree;

	private DrawableEncLayer[]	layeredEncTreeToDraw;

	private List				layers;

	/**
	 * Size of the window in layer list 0: the chosen unit plus up to two neighbours.
	 */
	private static final int AMOUNT_TO_SHOW = 3;

	public ENCTreeModel(TransferUnit selectedUnit, DataView view)
	{
		this.layers = view.getLayers();

		this.selectedUnit = selectedUnit;
		// The root, not the selected unit, is walked, so the lists always cover the selected
		// unit's whole tree.
		this.rootUnit = selectedUnit.getRoot();

		this.layeredEncTree = new List[this.layers.size()];
		for (int i = 0; i < this.layers.size(); i++)
		{
			this.layeredEncTree[i] = new LinkedList();
		}

		this.layeredEncTreeToDraw = new DrawableEncLayer[this.layers.size()];

		// it really is important that the parse and find calls be done in this
		// order!
		this.addSubTreeToListArray(this.layeredEncTree, this.rootUnit);
		this.layeredEncTreeToDraw = this.findTreeToDraw(this.layeredEncTree, this.selectedUnit);
	}

	/**
	 * Adds given unit to its own layer's DrawableTransferUnit list and does NOT
	 * recurse further.
	 * 
	 * @param layers
	 * @param unit
	 */
	private void addUnitToItsOwnDrawableLayerList(DrawableEncLayer[] layers, TransferUnit unit) throws IllegalStateException
	{
		// indexOf relies on Layer.equals, which compares id and name; -1 means the unit's protocol
		// layer is not in the DataView.
		if (this.layers.indexOf(unit.getProtocol().getLayer()) == -1)
		{
			throw new IllegalStateException("Holy layer, Batman. TransferUnit's layer doesn't match any known layer in DataView. How did that happen?");
		}
		DrawableTransferUnit drawableUnit = new DrawableTransferUnit(unit);
		// contains uses DrawableTransferUnit.equals, which compares only the wrapped units, so an
		// ancestor shared by several drawn units is added once, at the place where it was first
		// reached.
		if (!layers[this.layers.indexOf(unit.getProtocol().getLayer())].getDrawableUnits().contains(drawableUnit))
		{
			layers[this.layers.indexOf(unit.getProtocol().getLayer())].getDrawableUnits().add(drawableUnit);
		}
	}

	/**
	 * Adds given unit to its own layer's TransferUnit list and does NOT recurse
	 * further.
	 * 
	 * @param lists
	 * @param unit
	 */
	private void addUnitToItsOwnLayerList(List[] lists, TransferUnit unit) throws IllegalStateException
	{
		if (this.layers.indexOf(unit.getProtocol().getLayer()) == -1)
		{
			throw new IllegalStateException("Holy layer, Batman. TransferUnit's layer doesn't match any known layer in DataView. How did that happen?");
		}
		// Keeps each unit at most once per layer, in the order it was first visited.
		if (!lists[this.layers.indexOf(unit.getProtocol().getLayer())].contains(unit))
		{
			lists[this.layers.indexOf(unit.getProtocol().getLayer())].add(unit);
		}
	}

	/**
	 * Recursively adds all children of the given TransferUnit to the list
	 * matching their protocol's layer, preserving order. Also adds the unit
	 * itself.
	 * 
	 * @param lists
	 *            the array of lists to be filled with TransferUnits
	 * @param unit
	 *            the root of the subtree to be added
	 */
	private void addSubTreeToListArray(List[] lists, TransferUnit unit)
	{

		this.addUnitToItsOwnLayerList(lists, unit);

		// A null child list is treated the same as having no children.
		if (unit.getChildren() != null)
		{
			for (Iterator iter = unit.getChildren().iterator(); iter.hasNext();)
			{
				TransferUnit child = (TransferUnit) iter.next();
				// Each parent is added before its children, and the children are taken left to
				// right, so every layer list ends up in the tree's left-to-right order.
				this.addSubTreeToListArray(lists, child);
			}
		}
	}

	private DrawableEncLayer[] findTreeToDraw(List[] lists, TransferUnit unit)
	{
		int i, j, k, l;

		DrawableEncLayer[] layers;

		layers = new DrawableEncLayer[lists.length];
		for (i = 0; i < layers.length; i++)
		{
			layers[i] = new DrawableEncLayer();
		}

		/*
		 * to the bottom-most layer and choose the leftmost unit to center the
		 * tree around
		 */
		while (!unit.getChildren().isEmpty())
		{
			// Always follows the first child, so this ends at the leftmost leaf under the selected
			// unit, or at the selected unit itself if it has no children.
			unit = (TransferUnit) unit.getChildren().get(0);
		}

		LinkedList unitsToDraw = new LinkedList();
		unitsToDraw.add(unit);

		i = 1;
		j = 1;
		boolean loop = true;
		while (i < ENCTreeModel.AMOUNT_TO_SHOW && loop)
		{
			// The window grows outward by j on each side per step; k and l are the right and left
			// candidates in list 0.
			k = lists[0].indexOf(unit) + j;
			l = lists[0].indexOf(unit) - j;
			// The loop stops once both sides are out of range; when k equals the size, the stop
			// happens on the next step.
			if (k > lists[0].size() && l < 0)
			{
				loop = false;
			}
			// The right neighbour is tried before the left one. For example, with list 0 [a,b,c,d]
			// and unit b, j=1 adds c and then a, giving [a,b,c]; with unit d, j=1 adds only c and
			// j=2 adds b, giving [b,c,d].
			if (k < lists[0].size() && i < ENCTreeModel.AMOUNT_TO_SHOW)
			{
				i++;
				unitsToDraw.addLast((TransferUnit) lists[0].get(k));
			}
			if (l >= 0 && i < ENCTreeModel.AMOUNT_TO_SHOW)
			{
				i++;
				unitsToDraw.addFirst((TransferUnit) lists[0].get(l));
			}
			j++;
		}

		// so the unitsToDraw are included in the tree
		/*
		 * the units and all their ancestors are added first; only after that
		 * the siblings and "more to the side" arrows are added
		 */

		TransferUnit parent;
		i = 0;
		// Each window unit is added together with all its ancestors up to the root. Taking the
		// units left to right keeps each drawn layer in left-to-right order.
		for (Iterator iter = unitsToDraw.iterator(); iter.hasNext();)
		{
			parent = (TransferUnit) iter.next();

			do
			{
				this.addUnitToItsOwnDrawableLayerList(layers, parent);
				parent = parent.getParent();
			}
			while (parent != null);
		}

		unit = null;
		TransferUnit tempUnit;
		j = 0;
		k = -1;
		DrawableTransferUnit first, last;
		l = -1;
		for (i = 0; i < layers.length; i++)
		{
			if (!layers[i].getDrawableUnits().isEmpty())
			{
				// j is the index of the last unit in the layer's full list.
				j = lists[i].size() - 1;
				first = layers[i].getFirstUnit();
				last = layers[i].getLastUnit();

				// The flag is set when the drawn units do not start at the layer's first unit; the
				// check on the right side works the same way.
				if (!first.getTransferUnit().equals(lists[i].get(0)))
				{
					layers[i].setSiblingsToTheLeft(true);
				}
				if (!last.getTransferUnit().equals(lists[i].get(j)))
				{
					layers[i].setSiblingsToTheRight(true);
				}

				// Layer 0 has no layer below it, so it is skipped for the child checks.
				if (i > 0)
				{

					// If the first child of the leftmost drawn unit is not drawn in layer i-1,
					// that unit is marked as having more to the left.
					if (first.getTransferUnit().getChildren().size() > 0)
					{
						tempUnit = (TransferUnit) first.getTransferUnit().getChildren().get(0);
						first = new DrawableTransferUnit(tempUnit);

						if (!layers[i - 1].getDrawableUnits().contains(first))
						{
							// first was replaced by a fresh wrapper used only for the lookup, so
							// the drawn instance is fetched again before it is flagged.
							first = layers[i].getFirstUnit();
							first.setMoreToTheLeft(true);
						}
					}

					if (last.getTransferUnit().getChildren().size() > 0)
					{
						tempUnit = (TransferUnit) last.getTransferUnit().getChildren().get(last.getTransferUnit().getChildren().size() - 1);
						last = new DrawableTransferUnit(tempUnit);

						if (!layers[i - 1].getDrawableUnits().contains(last))
						{
							last = layers[i].getLastUnit();
							last.setMoreToTheRight(true);
						}
					}

					// For every drawn unit, records as Long objects the ids of those children that
					// are drawn in layer i-1, in child order.
					for (Iterator iter = layers[i].getDrawableUnits().iterator(); iter.hasNext();)
					{
						DrawableTransferUnit drawable = (DrawableTransferUnit) iter.next();

						unit = null;
						j = 0;
						for (Iterator iterChildren = drawable.getTransferUnit().getChildren().iterator(); iterChildren.hasNext();)
						{
							tempUnit = (TransferUnit) iterChildren.next();
							if (layers[i - 1].getDrawableUnits().contains(new DrawableTransferUnit(tempUnit)))
							{
								drawable.getVisibleChildIds().add(new Long(tempUnit.getId()));
							}
						}
					}
				}
			}
		}

		return layers;
	}

	public List[] getLayeredEncTree()
	{
		return this.layeredEncTree;
	}

	public DrawableEncLayer[] getLayeredEncTreeToDraw()
	{
		return this.layeredEncTreeToDraw;
	}

	public TransferUnit getSelectedUnit()
	{
		return this.selectedUnit;
	}

	public TransferUnit getRootUnit()
	{
		return this.rootUnit;
	}

	/**
	 * Wraps one transfer unit with side flags and a list of visible child ids. Because equality
	 * compares only the wrapped unit, a new wrapper can be used to look up a drawn one with
	 * contains.
	 */
	public static class DrawableTransferUnit
	{
		private TransferUnit transferUnit;

		private boolean moreToTheLeft;

		private boolean moreToTheRight;

		private List visibleChildIds;

		public DrawableTransferUnit(TransferUnit transferUnit)
		{
			this.transferUnit = transferUnit;

			this.moreToTheLeft = false;
			this.moreToTheRight = false;

			this.visibleChildIds = new LinkedList();
		}

		public boolean hasMoreToTheLeft()
		{
			return this.moreToTheLeft;
		}

		public void setMoreToTheLeft(boolean moreToTheLeft)
		{
			this.moreToTheLeft = moreToTheLeft;
		}

		public boolean hasMoreToTheRight()
		{
			return this.moreToTheRight;
		}

		public void setMoreToTheRight(boolean moreToTheRight)
		{
			this.moreToTheRight = moreToTheRight;
		}

		public TransferUnit getTransferUnit()
		{
			return this.transferUnit;
		}

		public List getVisibleChildIds()
		{
			return this.visibleChildIds;
		}

		public void setVisibleChildIds(List visibleChildIds)
		{
			this.visibleChildIds = visibleChildIds;
		}

		public boolean equals(Object o)
		{
			if (o instanceof DrawableTransferUnit)
			{
				return ((DrawableTransferUnit) o).transferUnit.equals(this.transferUnit);
			}
			return false;
		}
	}

	/**
	 * The drawn units of one layer, in order, together with flags for undrawn siblings on either
	 * side.
	 */
	public static class DrawableEncLayer
	{
		private List drawableUnits;

		private boolean siblingsToTheLeft;

		private boolean siblingsToTheRight;

		public DrawableEncLayer()
		{
			this.siblingsToTheLeft = false;
			this.siblingsToTheRight = false;

			this.drawableUnits = new LinkedList();
		}

		/**
		 * Wraps each TransferUnit in the given list, in list order, with all flags false.
		 */
		public DrawableEncLayer(List units)
		{
			this();

			for (Iterator iter = units.iterator(); iter.hasNext();)
			{
				this.drawableUnits.add(new DrawableTransferUnit((TransferUnit) iter.next()));
			}
		}

		public boolean hasSiblingsToTheLeft()
		{
			return this.siblingsToTheLeft;
		}

		public void setSiblingsToTheLeft(boolean siblingsToTheLeft)
		{
			this.siblingsToTheLeft = siblingsToTheLeft;
		}

		public boolean hasSiblingsToTheRight()
		{
			return this.siblingsToTheRight;
		}

		public void setSiblingsToTheRight(boolean siblingsToTheRight)
		{
			this.siblingsToTheRight = siblingsToTheRight;
		}

		public List getDrawableUnits()
		{
			return this.drawableUnits;
		}

		/**
		 * Returns null when the layer is empty; findTreeToDraw calls this and getLastUnit only on
		 * non-empty layers.
		 */
		public DrawableTransferUnit getFirstUnit()
		{
			if (this.drawableUnits.size() > 0)
			{
				return (DrawableTransferUnit) this.drawableUnits.get(0);
			}
			return null;
		}

		public DrawableTransferUnit getLastUnit()
		{
			if (this.drawableUnits.size() > 0)
			{
				return (DrawableTransferUnit) this.drawableUnits.get(this.drawableUnits.size() - 1);
			}
			return null;
		}
	}
}
