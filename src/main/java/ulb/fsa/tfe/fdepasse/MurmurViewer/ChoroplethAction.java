/*
 * When the selected tree node is an attribute line, gathers that attribute's number from every
 * feature of the same type and passes the id-to-value table to the canvas as a choropleth. It
 * reads the tree GMLDocLoader builds, where attribute lines read "Attribute : name = X", value
 * lines read "Value : v", and feature ids read "type;n".
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

import ulb.fsa.tfe.fdepasse.MurmurViewer.views.DataTree;

public class ChoroplethAction extends Action {
	DataTree view;
	Hashtable choroplethModel;

	public ChoroplethAction(DataTree tree, String text, ImageDescriptor imgDesc) {
		super(text, imgDesc);
		view = tree;
		choroplethModel = new Hashtable();
	}

	public void run() {
		MurmurTreeNode node = view.getSelectedNode();
		if (node.toString().indexOf("Attribute : name = ") != -1) {
			// Splitting "Attribute : name = pop" on spaces gives five tokens, and index 4 is the
			// name, so a name containing a space is cut short.
			String attribute = node.toString().split(" ")[4];
			// Climbs to the enclosing featureMember node, so the selection must lie below one.
			while (node.toString().indexOf("featureMember") == -1)
				node = (MurmurTreeNode) node.getParent();
			String featureType = node.getID().split(";")[0];
			System.out.println("Affichage en carte choroplète de l'attribut "
					+ attribute + " du type d'élément " + featureType);

			// phase de remplissage de l'hashtable
			choroplethModel = new Hashtable();
			Enumeration nodes = node.getParent().children();
			while (nodes.hasMoreElements()) {
				MurmurTreeNode curr = (MurmurTreeNode) nodes.nextElement();
				String type = curr.getID().split(";")[0];
				String id = "";
				String value = "";
				if (type.compareTo(featureType) == 0)
					id = curr.getID();
				else
					continue;
				// Child 1 of each feature node of that type holds the attribute subtrees.
				curr = (MurmurTreeNode) curr.getChildAt(1);
				int childCount = curr.getChildCount();
				for (int j = 0; j < childCount; j++) {
					// If several children match, the last one wins; token 2 of "Value : 12.5" is
					// the number.
					if (curr
							.getChildAt(j).getChildAt(0).toString()
							.compareTo(
									"Attribute : name = " + attribute) == 0)
						value = curr.getChildAt(j).getChildAt(1).toString()
								.split(" ")[2];
				}
				// A feature without this attribute is left out of the table.
				if (id.compareTo("") != 0 && value.compareTo("") != 0) {
					choroplethModel.put(id, new Float(Float.parseFloat(value)));
				}
			}
			// affichage
			MurmurModelFactory.getInstance().getSVGCanvas().choropletAdded(
					choroplethModel);
		}
	}
}
