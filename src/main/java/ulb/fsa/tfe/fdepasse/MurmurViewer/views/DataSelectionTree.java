package ulb.fsa.tfe.fdepasse.MurmurViewer.views;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;

import ulb.fsa.tfe.fdepasse.MurmurViewer.GMLDocLoader;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurModelFactory;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurTreeModel;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurTreeNode;
import ulb.fsa.tfe.fdepasse.MurmurViewer.Settings;

/**
 * Tree view of the model that hides featureMember nodes unless they are selected.
 */
public class DataSelectionTree extends ViewPart {
	TreeViewer viewer;
	private DrillDownAdapter drillDownAdapter;
	private Action openAction;
	private Action action2;
	GMLDocLoader currentDoc;
	MurmurSelContentProvider contentProv;
 
	// TreeModel content provider
	class MurmurSelContentProvider implements IStructuredContentProvider, 
												ITreeContentProvider, TreeModelListener {
		/**
		 * Stays null until the viewer first asks for the root elements.
		 */
		private MurmurTreeModel treeModel;
		/**
		 * Called to notify the model provider that the input to the viewer has been changed. 
		 * Generally speaking, input changes will happen upon creation of the viewer 
		 * (when inputChanged is called directly) and upon certain user actions; 
		 * e.g. selecting a menu action that changes the whole input document.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	   
		}
	    
		/**
		 * Disposes of this content provider. This is called by viewers when they are disposed.
		 */    
		public void dispose() {
	        
		}
		/**
		 * Returns the elements to display in the viewer when its input is set to the given element.
		 */    
		public Object[] getElements(Object parent) {
	        
		    // The view site is the input set in createPartControl, so it marks a request for the
		    // top level. The model is fetched lazily on that first request.
		    if(parent.equals(getViewSite())) {
		        if(treeModel==null) 
		            initialize(); 
		        // The root node itself is never shown; its children form the top level.
		        return getChildren(treeModel.getRoot());
		    }
		    return getChildren(parent);
		}
		/**
		 * Returns the parent of the given element in the tree of this content provider. 
		 * This is used by the viewer to implement the getParent method of ITreeContentProvider
		 */    
		public Object getParent(Object child) {
	        if (child instanceof MurmurTreeNode) {
	            return ((MurmurTreeNode)child).getParent();
	        }
	        return null;
		}    
		/**
		 * Returns the children of child in the tree of this content provider. 
		 * This is used by the viewer to implement both getChildren and hasChildren of ITreeContentProvider
		 */
		public Object[] getChildren(Object parent) {
		    if (parent instanceof MurmurTreeNode) {
		    	Vector children = new Vector();
		    	Enumeration child = ((MurmurTreeNode)parent).children();
		    	while (child.hasMoreElements()) {
		    		MurmurTreeNode mtn = (MurmurTreeNode) child.nextElement();
		    		// Matching is a substring test on the trimmed label, so any node whose label
		    		// contains featureMember is shown only while selected. All other nodes are
		    		// always shown.
		    		if ((mtn.toString().trim().indexOf("featureMember") != -1) && (mtn.isSelected())) {
		    			children.add(mtn);
		    		}
		    		else if (mtn.toString().trim().indexOf("featureMember") == -1)
		    			children.add(mtn);
		    	}
		        return  children.toArray();
		    }
		    return new Object[0];
		}    
		/**
		 * Returns whether the given element has children in the tree of this content provider. 
		 * This is used by the viewer to implement both getChildren and hasChildren of ITreeContentProvider.
		 */
		public boolean hasChildren(Object parent) {
		    if (parent instanceof MurmurTreeNode) {
		    	// This counts all children, including hidden featureMember nodes, so a node can
		    	// offer expansion and then show no children.
		    	if(((MurmurTreeNode)parent).getChildCount()!=0) {        
		    		return true;
		    	}
		    	return false;
		    }
		    return false;
		}
		
		/**
		 * Load the treemodel on command
		 */
		private void initialize() {
		    treeModel = MurmurModelFactory.getInstance().getTreeModel(); 
		    treeModel.addTreeModelListener(this);
		}
		
		public MurmurTreeModel getTree() {
			return treeModel;
		}

		/**
		 * Implement TreeModelListener interface to listen for externals modifications on the tree
		 */
		public void treeNodesChanged(TreeModelEvent e) {
			// A selection change can alter which featureMember nodes are visible, so changes
			// refresh the whole viewer.
			viewer.refresh();
		}
		
		public void treeNodesInserted(TreeModelEvent e) {
	        viewer.refresh();
	    }
		
		public void treeNodesRemoved(TreeModelEvent e) {
			
		}
		
		public void treeStructureChanged(TreeModelEvent e) {
			
		}	
	}

	/**
	 * The label provider for the MurmurTreeModel tree viewer.
	 * An icon is provided and displayed along with the label.
	 */
	static class ViewLabelProvider extends LabelProvider {
		final DataSelectionTree tree;  
		/**
		 * @param tree - a reference to the view this provider will provide.
		 */
	    ViewLabelProvider(DataSelectionTree tree) {
			this.tree = tree;
		}
	    
	    /**
	     * Returns the text that will be displayed at the node.
	     */
		public String getText(Object obj) {
			return obj.toString();
		}
		
		/**
		 * Returns the icon that will be displayed for the node.
		 */
		public Image getImage(Object obj) {
			String  imageKey = ISharedImages.IMG_OBJ_ELEMENT;
			return PlatformUI.getWorkbench().getSharedImages().getImage(imageKey);
		}

	}
	
	/**
	 * Basic sorter class for the MurmurTreeModel.
	 */
	static class NameSorter extends ViewerSorter {
		final DataSelectionTree tree;
		/**
		 * todo: add functionality to Sorter.
		 * 
		 * @param tree - not used.
		 */
		NameSorter(DataSelectionTree tree) {
			this.tree = tree;
		}
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// MULTI allows several nodes to be selected at once.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		drillDownAdapter = new DrillDownAdapter(viewer);
		contentProv = new MurmurSelContentProvider();
		viewer.setContentProvider(contentProv);
		viewer.setLabelProvider(new ViewLabelProvider(this));
		viewer.setSorter(new NameSorter(this));
		// The view site is the input that getElements recognises as the top level.
		viewer.setInput(getViewSite());
		makeActions();
		contributeToActionBars();
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}
	
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(openAction);
		manager.add(new Separator());
		drillDownAdapter.addNavigationActions(manager);
	}

	private void makeActions() {
		openAction = new Action() {
			public void run() {
				FileDialog file = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				if (file != null) {
					// open returns null when the dialog is cancelled, and nothing changes then.
					String name = file.open();
					if (name!=null) {
						File input = new File(name);
						contentProv = new MurmurSelContentProvider();
						// Setting the provider while input is set makes the viewer refresh and
						// call getElements, which initializes the model. getTree below relies on
						// that and would return null if called first.
						viewer.setContentProvider(contentProv);
						// Settings are read afresh from the file on every open.
						try {
							currentDoc = new GMLDocLoader(input, new Settings(), contentProv.getTree());
						} catch (RuntimeException e) {
							showMessage("Could not open " + name + ": " + e.getMessage());
						}
					}
				}
			}
		};
		openAction.setText("Open");
		openAction.setToolTipText("Open a GML file");
		openAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER));
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(viewer.getControl().getShell(), "Data Tree", message);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

}
