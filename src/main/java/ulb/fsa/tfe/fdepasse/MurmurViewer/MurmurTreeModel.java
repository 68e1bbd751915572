package ulb.fsa.tfe.fdepasse.MurmurViewer;

import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

/**
 * Tree model that is also a canvas listener. It flips a node's state on selection, and it passes
 * new element types and dates on to its own TreeModelListeners.
 */
public class MurmurTreeModel extends DefaultTreeModel implements SVGCanvasListener{
	/*
	 * Modèle d'arbre
	 */
	//Booleen définissant si les dates sont entrées
	private boolean datePresent;
	//Liste des types d'éléments
	private Vector types;
	//Vectuer contenant les observers
	private Vector models;
	
	public MurmurTreeModel(MurmurTreeNode root) {
		super(root);
		datePresent = false;
		types = new Vector();
		models = new Vector();
	}
	
	/**
	 * A new root starts a new document, whose types are announced again.
	 */
	public void setRoot(javax.swing.tree.TreeNode root) {
		super.setRoot(root);
		types = new Vector();
	}

	public void addModelListener(TreeModelListener model){
		models.add(model);
	}

	public void removeModelListener(TreeModelListener model){
		models.remove(model);
	}
	
	private void eltTypeAdded(String id)
	{
		Iterator i = models.iterator();
		while (i.hasNext()) {
			TreeModelListener list = (TreeModelListener)i.next();
			list.eltTypeAdded(id);
		}
	}
	
	public  void setDatePresent(boolean b) {
		datePresent = b;
	}
	
	/**
	 * The type is the id up to its first ';', and an id without ';' registers no type. Each type
	 * is announced once. Without dates every node is inserted at index 0. dateAdded is sent before
	 * the node is inserted, unless the node still has its default date.
	 */
	public void insertNodeInto(MurmurTreeNode child, MurmurTreeNode parent){
		int index = 0;
		/*
		 * Si le type de l'élément n'est pas encore comptabilisé dans la liste à éditer,
		 * on l'ajoute et on informer les abonnés
		 */
		String type = child.getID();
		if (type.indexOf(";")!=-1)
			{
			type = type.split(";")[0]; //On prétend que le premier paramètre est celui à retenir
			if (!types.contains(type)) {
				types.add(type);
				eltTypeAdded(type);
				}
			}
		/*
		 * Si on a déclaré la présence de dates, on cherche l'index d'insertion
		 */
		if (datePresent) {
			    index = findIndexFor(child,parent);
		}
		/*
		 * On informe les abonnés de l'ajout de la date, si ce n'est pas la date par défaut
		 */
	    if (!child.getDate().equals(new GregorianCalendar(1,1,1))) {
	        Iterator i = models.iterator();
	        while (i.hasNext()) {
	            TreeModelListener list = (TreeModelListener)i.next();
	            list.dateAdded(child.getDate().getTime(),index,child.getID());
	        }
	    }
	    super.insertNodeInto(child,parent,index);
	}
	
	
	/**
	 * Binary search that requires the children to be sorted by date already. Equal dates go after
	 * the existing ones. For example, children [1,3,5] with a new 3 give index 2.
	 */
	private int findIndexFor(MurmurTreeNode child, MurmurTreeNode parent) {
		int cc = parent.getChildCount();
		if (cc==0){
			return 0;
		}
		if (cc==1){
			if (child.getDate().before(((MurmurTreeNode) parent.getChildAt(0)).getDate())) return 0;
			return 1;
		}
		return findIndexFor(child,parent, 0, cc-1);
	}
	
	private int findIndexFor(MurmurTreeNode child, MurmurTreeNode parent, int low, int high) {
		if (low==high) {
		    if (child.getDate().before(((MurmurTreeNode) parent.getChildAt(low)).getDate()))
		        return low;
		    return low+1;
		}
	    int half = (low+high)/2;
	    if (child.getDate().before(((MurmurTreeNode) parent.getChildAt(half)).getDate()))
	        return findIndexFor(child,parent,low,half);
	    else
	        return findIndexFor(child,parent,half+1,high);
	}
	
	
	/**
	 * Returns null when no node has the id, so the id passed to elementSelectionStateChange must
	 * be in the tree.
	 */
	private MurmurTreeNode findID(String id) {
		/*
		 * Permet de retrouver l'id dans l'arbre
		 */
		if (((MurmurTreeNode)root).getID().compareTo(id)!=0) {
			return recursiveFindID((MurmurTreeNode)root,id);
			}
		return (MurmurTreeNode)root;
	}
	
	/**
	 * Depth-first search that returns the first match.
	 */
	private MurmurTreeNode recursiveFindID(MurmurTreeNode node, String id) {
		/*
		 * Permet de retrouver l'id dans un sous arbre
		 */
		for (int i=0; i<node.getChildCount(); i++) {
			MurmurTreeNode tn = (MurmurTreeNode) node.getChildAt(i);
			if (tn.getID().compareTo(id)==0) return tn;
			tn = recursiveFindID(tn,id);
			if (tn != null) return tn;
		}
		return null;
	}
	
	public void elementSelectionStateChange(String id){
		MurmurTreeNode noeud = findID(id);
		noeud.changeState();
		nodeChanged(noeud);
	}

	public void canvasLVLChanged(int lvl) {
		
	}
}
