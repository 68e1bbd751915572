package ulb.fsa.tfe.fdepasse.MurmurViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.jdom.Attribute;
import org.jdom.DocType;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;

public class GMLDocLoader {

	private File file; // file to parse
	private String viewbox; // taille du canvas
	private Settings settings; // garde en memoire les settings
	private int currentID;
	private int nbrDate;
	private Vector types;

	/**
	 * The order matters. filltree writes the "id" attributes into the JDOM document, and toSVG
	 * then reads them back through getFirstID. The canvas is redrawn last so that it shows the new
	 * SVG file.
	 */
	public GMLDocLoader(File file, Settings settings, MurmurTreeModel tree) {
		this.file = file;
		this.settings = settings;

		types = new Vector();
		nbrDate = 0;
		// This default is kept unless a Box coordinates element replaces it during toSVG.
		viewbox = "0 0 1000 1000";

		// parsing xml into mvc-model
		DOMParser parser = new DOMParser();
		try {
			// pas de résolution des entités externes
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(file.getPath());
			Document parseddoc = parser.getDocument();
			DOMBuilder builder = new DOMBuilder();
			org.jdom.Document inputdoc = builder.build(parseddoc);

			// remplissage de l'arbre
			filltree(tree, inputdoc);

			// conversion en SVG
			toSVG(settings.getTempSVGFile(), inputdoc,
					settings.getDefaultPathStyle());

			// reaffichage du canvas; a closed canvas view reads the new file when it opens again
			if (!MurmurModelFactory.getInstance().getSVGCanvas().isDisposed())
				MurmurModelFactory.getInstance().getSVGCanvas().loadSVGDocument(
						new File(settings.getTempSVGFile()).toURI().toString());

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void filltree(MurmurTreeModel tree, org.jdom.Document inputdoc) {
		// notification de l'arbre et le setdatePresent se fait dans le
		// recursiveFill
		Element root = inputdoc.getRootElement();
		MurmurTreeNode rootnode = new MurmurTreeNode("Empty", "0", true);
		tree.setRoot(rootnode);
		rootnode.setUserObject(root);

		// reseter le LegendEditorModel..
		MurmurModelFactory.getInstance().getLgdModel().reset();

		// Feature numbering restarts at 1 for every loaded document.
		currentID = 0;
		recursiveFill(tree, rootnode, root, 0);
		root.setAttribute("id", "" + 0);
	}

	private void recursiveFill(MurmurTreeModel tree, MurmurTreeNode treenode,
			Element docnode, int parentID) {
		// note: l'ID notifié au modèle sera utilisé pour repérer l'élément SVG
		// à surligner.

		tree.setDatePresent(true);

		// creation des enfants
		List children = docnode.getChildren();
		// Attribute and value nodes take the parent's ID. A featureMember switches id to "type;n"
		// below.
		String id = "";
		id += parentID;
		MurmurTreeNode current = treenode;

		// les attributs
		List attributes = docnode.getAttributes();
		if (!attributes.isEmpty()) {
			for (int j = 0; j < attributes.size(); j++) {
				String attribute = "Attribute : "
						+ ((Attribute) attributes.get(j)).getName();
				attribute += " = "
						+ ((Attribute) attributes.get(j)).getValue();
				treenode.add(new MurmurTreeNode(attribute, id));
			}
		}

		// la valeur associée
		String value = docnode.getTextNormalize();
		if (value.compareTo("") != 0)
			treenode.add(new MurmurTreeNode("Value : " + value, id));

		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			String text = child.getName();
			id = "" + parentID;
			// Geometry elements are left out of the tree, but they still receive an id attribute
			// at the end of the loop.
			if (text.indexOf("GEOMETRY") == -1
					&& text.compareTo("polygonProperty") != 0
					&& text.compareTo("LineString") != 0) {
				String date = null;
				if (text.compareTo("featureMember") == 0) {
					// A featureMember must carry a type attribute. Each distinct type is recorded
					// once.
					String type = (child.getAttribute("type")).getValue();
					if (!typePresent(type))
						types.add(type);
					date = findDate(child);
					if (date != null) {
						// The date becomes part of the label, e.g. "featureMember: <date>".
						// nbrDate counts the dated features.
						text += ": " + date;
						nbrDate++;
					}
					currentID++;
					id = type + ";" + currentID;
				}
				// le noeud
				current = new MurmurTreeNode(text, id);
				current.setDate(date);
				tree.insertNodeInto(current, treenode);

				// recursion
				recursiveFill(tree, current, child, currentID);
			}
			// This is written after the recursion, so each featureMember ends up holding its own
			// "type;n" for getFirstID.
			child.setAttribute("id", id);
		}
	}

	/**
	 * Linear search that keeps the types list free of duplicates.
	 */
	private boolean typePresent(String text) {
		for (int i = 0; i < types.size(); i++) {
			if (((String) types.get(i)).compareTo(text) == 0)
				return true;
		}
		return false;
	}

	public void toSVG(String filename, org.jdom.Document inputdoc, String style) {
		DocType doctype = new DocType("svg");
		doctype.setPublicID("-//W3C//DTD SVG 1.0//EN");
		doctype
				.setSystemID("http://www.w3.org/TR/2000/03/WD-SVG-20000303/DTD/svg-20000303-stylable.dtd");

		Element root = new Element("svg");
		org.jdom.Document outputdoc = new org.jdom.Document(root);
		outputdoc.setDocType(doctype);

		// rajout d'un noeud group<g> pour le reflet vertical
		Element group = new Element("g");
		// GML y values grow upward and SVG y values grow downward, so the whole drawing is
		// mirrored vertically.
		group.setAttribute("transform", "scale(1,-1)");
		root.addContent(group);

		// on décortique le fichier GML
		recursiveToSVG(inputdoc.getRootElement(), group, style);

		// rajout du noeud contenant la viewbox-size
		// exemple : 23252.4,62324.1 82228.1,82982.1
		// le transform change le -1 de la vertical en 1
		root.setAttribute("viewBox", viewbox);
		root.setAttribute("width", "1000");
		root.setAttribute("height", "500");

		// ecriture dans un fichier
		XMLOutputter outputter = new XMLOutputter();
		try (FileOutputStream output = new FileOutputStream(filename)) {
			outputter.output(outputdoc, output);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void recursiveToSVG(Element inputNode, Element outputNode,
			String style) {
		// copie arbre gml -> arbre svg en extrayant que les informations
		// relatives au path

		List children = inputNode.getChildren();

		// creation des différents enfants
		for (int i = 0; i < children.size(); i++) {
			// Pour chaque NODE de l'arbre d'entrée
			Element child = (Element) children.get(i);
			if (child.getName().compareTo("coordinates") == 0) {
				if (child.getParent().getName().compareTo("LinearRing") == 0) {
					// <LinearRing><coordinates>

					String pathd = getSVGPath(child.getText());
					// The "z" closes the ring path.
					pathd = pathd + "z";
					if (pathd.length() > 0) {
						Element newNode = new Element("path");
						newNode.setAttribute("d", pathd);
						newNode.setAttribute("style", style);
						newNode.setAttribute("id", getFirstID(child));

						// on rajoute le noeud au document de sortie
						outputNode.addContent(newNode);
					}
				}
				// This is a separate if, so a LinearRing parent also falls through to the Box test
				// below.
				if (child.getParent().getName().compareTo("LineString") == 0) {
					// <LineString><coordinates>
					String pathd = getSVGPath(child.getText());
					if (pathd.length() > 0) {
						Element newNode = new Element("path");
						newNode.setAttribute("d", pathd);
						// LineStrings always get this fixed style instead of the style parameter.
						newNode.setAttribute("style",
								"stroke:red;fill:none;stroke-width:500");
						newNode.setAttribute("id", getFirstID(child));

						// on rajoute le noeud au document de sortie
						outputNode.addContent(newNode);
					}
				} else if (child.getParent().getName().compareTo("Box") == 0) {
					// <Box><coordinates>
					viewbox = child.getText();

					// Attention le -1 pour le reflet vertical a deja était rajouté!
					// ici on applique le translation qui implique le reflet
					String temp = viewbox.substring(viewbox.indexOf(",") + 1,
							viewbox.indexOf(' '));
					double translation = Double.parseDouble(temp);
					temp = viewbox.substring(viewbox.lastIndexOf(',') + 1);
					translation += Double.parseDouble(temp);
					
					temp = viewbox.substring(0, viewbox.indexOf(',')) + ","
							+ (translation * -1) + " ";
					temp += viewbox.substring(viewbox.indexOf(' ') + 1);
					viewbox = temp.replace(',', ' ');
				}
			}
			// The recursion goes into every child, including coordinates elements.
			recursiveToSVG(child, outputNode, style);
		}
	}

	/**
	 * "1,2 3,4 5,6" becomes "M1,2L3,4 5,6". The pairs after L are implicit line-tos. The input
	 * needs at least one space, or substring throws.
	 */
	private String getSVGPath(String gmlPath) {
		String svgPath = "M";

		// premier point en M, les suivants en L
		int pos = gmlPath.indexOf(" ");
		svgPath += gmlPath.substring(0, pos) + "L" + gmlPath.substring(pos + 1);

		return svgPath;
	}

	/**
	 * Returns the id of the nearest featureMember ancestor, or "" when there is none.
	 */
	private String getFirstID(Element node) {
		String id = "";
		while (node != null
				&& node.getName().compareTo("featureMember") != 0)
			node = node.getParent();
		if (node != null)
			id = node.getAttributeValue("id");
		return id;
	}

	/**
	 * A depth-first search returns the first TR_DATE text found and skips geometry subtrees. It
	 * returns null when no date exists.
	 */
	private String findDate(Element node) {
		String date = null;
		List children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			if (child.getName().compareTo("TR_DATE") == 0) {
				return child.getTextNormalize();
			} else if (child.getName().indexOf("GEOMETRY") != -1
					|| child.getName().compareTo("polygonProperty") == 0) {
				// faut pas chercher a voir le contenu puisqu'il
				// n'y a pas de date
			} else {
				date = findDate(child);
				if (date != null)
					return date;
			}
		}
		return null;
	}
}
