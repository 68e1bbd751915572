package ulb.fsa.tfe.fdepasse.MurmurViewer.views;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;

import ulb.fsa.tfe.fdepasse.MurmurViewer.ChoroplethAction;
import ulb.fsa.tfe.fdepasse.MurmurViewer.GMLDocLoader;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurModelFactory;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurTreeModel;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurTreeNode;
import ulb.fsa.tfe.fdepasse.MurmurViewer.Settings;

/**
 * Tree view of the model showing every node, with a context menu offering the choropleth action on
 * a selected node.
 */
public class DataTree extends ViewPart {
	TreeViewer viewer;
	private DrillDownAdapter drillDownAdapter;
	private Action openAction;
	private Action action2;
	GMLDocLoader currentDoc;
	MurmurContentProvider contentProv;
	private ChoroplethAction choropleth;
 
	// TreeModel content provider
	class MurmurContentProvider implements IStructuredContentProvider, 
												ITreeContentProvider, TreeModelListener {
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
		    		// Unlike DataSelectionTree, no children are filtered out here.
		    		children.add(mtn);
		    	}
		        return  children.toArray();
		    }
		    // This is reached for any parent that is not a MurmurTreeNode, which then has no
		    // children.
		    System.out.println("tutu");
		    return new Object[0];
		}    
		/**
		 * Returns whether the given element has children in the tree of this content provider. 
		 * This is used by the viewer to implement both getChildren and hasChildren of ITreeContentProvider.
		 */
		public boolean hasChildren(Object parent) {
		    if (parent instanceof MurmurTreeNode) {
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
			
		}
		
		/**
		 * Only insertions refresh this view. Node changes, removals and structure changes leave it
		 * as it is.
		 */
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
		final DataTree tree;  
		/**
		 * @param tree - a reference to the view this provider will provide.
		 */
	    ViewLabelProvider(DataTree tree) {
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
		final DataTree tree;
		/**
		 * todo: add functionality to Sorter.
		 * 
		 * @param tree - not used.
		 */
		NameSorter(DataTree tree) {
			this.tree = tree;
		}
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		drillDownAdapter = new DrillDownAdapter(viewer);
		contentProv = new MurmurContentProvider();
		viewer.setContentProvider(contentProv);
		viewer.setLabelProvider(new ViewLabelProvider(this));
		viewer.setSorter(new NameSorter(this));
		viewer.setInput(getViewSite());
		makeActions();
		contributeToActionBars();
		// The menu listener uses choropleth, which makeActions creates, so the action must exist
		// before the menu is first shown.
		createContextMenu();
	}

	/**
	 * This is invoked from createPartControl(Composite).
	 * 
	 * It fills the local tool bar of this view.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void createContextMenu() {
		// Create menu manager.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing and refilled by the listener, so the action's
		// enabled state follows the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				fillContextMenu(m);
			}
		});

		// Create menu.
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

		// Register menu for extension.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	public MurmurTreeNode getSelectedNode() {
		// The cast holds because the content provider only returns MurmurTreeNode elements.
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        // With several nodes selected, only the first is returned. With none, the result is null.
        return (MurmurTreeNode) selection.getFirstElement();
	}

	private void fillContextMenu(IMenuManager m) {
		boolean isEmpty = viewer.getSelection().isEmpty();
		// The action is enabled only while something is selected.
		choropleth.setEnabled(!isEmpty);
		m.add(choropleth);
		// The additions group is the standard slot for menu items contributed through the
		// registration in createContextMenu.
		m.add(new Separator("additions"));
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
					String name = file.open();
					if (name!=null) {
						File input = new File(name);
						contentProv = new MurmurContentProvider();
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
		
		ImageDescriptor choroplethImage = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD);
		ImageDescriptor choroplethImageHover = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD_HOVER);
		// The action is given this view, which exposes getSelectedNode.
		choropleth = new ChoroplethAction(this, "Choropleth this attribute", choroplethImage);
		choropleth.setHoverImageDescriptor(choroplethImageHover);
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
