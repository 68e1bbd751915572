package ulb.fsa.tfe.fdepasse.MurmurViewer.views;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import ulb.fsa.tfe.fdepasse.MurmurViewer.ElementType;
import ulb.fsa.tfe.fdepasse.MurmurViewer.LOD;
import ulb.fsa.tfe.fdepasse.MurmurViewer.LegendEditorListener;
import ulb.fsa.tfe.fdepasse.MurmurViewer.LegendEditorModel;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurModelFactory;

/*
 * LegendEditor is the class used to edit the legend
 */
public class LegendEditor extends ViewPart {
	/**
	 * Column properties and cell-modifier lookups use these exact strings. Their order must match
	 * the editors array and the LOD value positions 0 to 5.
	 */
	TableViewer viewer;
	private Action addLODAction;
	private Action removeLODAction;
	private Hashtable actions;
	private Action doubleClickAction;
	ViewContentProvider contProv;
	String [] columnNames = new String[] { "Stroke", "Width", "Fill",
			"Opacity", "Min Scale", "Max Scale" };
	/**
	 * The stroke and fill combo editors exchange a position in this array, and modify stores the
	 * name at that position. Index 0 is also what getValue returns for a name not listed here.
	 */
	String [] colors={"none","white","yellow","pink","blue","red","green","black"};
	/**
	 * Choices for the "Opacity" column, exchanged as index 0 or 1.
	 */
	String [] visibility={"visible","invisible"};
	/*
	 * The ViewContentProvider serves as a content provider for the table
	 * viewer it retreives its data from the LegendEditorModel
	 */
	class ViewContentProvider implements IStructuredContentProvider,
			LegendEditorListener {
		private LegendEditorModel legend = MurmurModelFactory.getInstance()
				.getLgdModel();

		/**
		 * Registers for legend events and starts a fresh menu-action table. It is built in
		 * createPartControl before setFocus or any action can use it.
		 */
		public ViewContentProvider() {
			legend.addModelListener(this);
			actions = new Hashtable();
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
			legend.removeModelListener(this);
		}

		/**
		 * With no element type, one "Empty" row is shown. The label provider keys on that string,
		 * and a single row is never passed to the sorter.
		 */
		public Object[] getElements(Object parent) {
			if (legend.getETCount() < 1) {
				return new String[] { "Empty" };
			} else
				return legend.getCurrentET().listeLOD.toArray();
		}

		public void removeLOD() {
			legend.removeLastLOD();
			viewer.refresh();
		}

		public void addLOD() {
			legend.addNewLOD();
			viewer.refresh();
		}

		public Vector getET() {
			return legend.getET();
		}

		public void changeET(String i) {
			legend.changeElementType(i);
			viewer.refresh();
		}

		/**
		 * Actions are keyed by type name, so each type gets at most one menu item. setFocus clears
		 * the table first, so the menu can be rebuilt.
		 */
		public void eltTypeAdded(ElementType ET) {
			// First we check is the menu item for the new element type is not
			// already created
			if (!actions.containsKey(ET.name)) {

				// if not we dynamically add a menu item to the menu toolbar
				IMenuManager mngr = getViewSite().getActionBars()
						.getMenuManager();
				Action action = new Action() {
					// The action's text is the type name, so the item switches to its own type.
					public void run() {
						contProv.changeET(getText());
					}
				};
				action.setText(ET.name);
				action.setToolTipText(ET.name);
				actions.put(ET.name, action);
				mngr.add(action);
			}
		}

		public void styleChanged(String elementType, String style) {
		}
	}

	// label provider
	static class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		final LegendEditor editor;

		ViewLabelProvider(LegendEditor editor) {
			this.editor = editor;
		}

		/**
		 * The "Empty" placeholder shows its text in the first column and a space in the others.
		 */
		public String getColumnText(Object obj, int index) {

			// if the view can't find the element type in the legend we just
			// print empty
			if (getText(obj) == "Empty") {
				if (index == 0)
					return getText(obj);
				else
					return " ";
			}

			// otherwise we extract the informations and put them in the good
			// columns
			else {
				// Value positions follow columnNames: stroke, width, fill, opacity, min scale, max
				// scale.
				Vector valeur = ((LOD) obj).getLOD();
				switch (index) {
				case 0:
					return (String) valeur.get(0);
				case 1:
					return (String) valeur.get(1);
				case 2:
					return (String) valeur.get(2);
				case 3:
					return (String) valeur.get(3);
				case 4:
					return (String) valeur.get(4);
				case 5:
					return (String) valeur.get(5);
				default:
					return "";//$NON-NLS-1$    
				}
			}

		}

		public Image getColumnImage(Object obj, int index) {
			return null;
		}

		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(
					ISharedImages.IMG_OBJ_ELEMENT);
		}
	}

	// a very simple sorter sorting the LOD in ascending order
	static class NameSorter extends ViewerSorter {

		final LegendEditor editor;

		NameSorter(LegendEditor editor) {
			this.editor = editor;
		}

		/**
		 * Orders by min scale (position 4) as an integer, so "2" sorts before "10". A non-numeric
		 * value throws NumberFormatException.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			LOD lod1 = (LOD) e1;
			LOD lod2 = (LOD) e2;
			Integer int1 = new Integer((String) lod1.getLOD().get(4));
			Integer int2 = new Integer((String) lod2.getLOD().get(4));
			if (int1 < int2)
				return -1;
			if (int1 > int2)
				return 1;
			return 0;
		}
	}

	/*
	 * The ViewCellModifier class is used to select the suited modifier
	 * (checkbox,slide,name..) for each column
	 */
	public class ViewCellModifier implements ICellModifier {

		/**
		 * The first LOD's min scale "1" and the last LOD's max scale "end" stay read-only, so the
		 * levels always span from 1 to the end. The "Empty" placeholder is not editable.
		 */
		public boolean canModify(Object element, String property) {
			// the "Empty" placeholder row is not a LOD and cannot be edited
			if (!(element instanceof LOD))
				return false;

			// the minimum scale of the first LOD and the maximum scale of the
			// last LOD are fixed
			if (property == "Min Scale" && ((LOD) element).getMinscale() == "1"
					|| property == "Max Scale"
					&& ((LOD) element).getMaxscale() == "end")
				return false;
			return true;
		}

		/*
		 * Simple data modelling transforms model strings into the values
		 * used by the cell editors
		 */
		public Object getValue(Object element, String property) {
			int columnIndex;
			for (columnIndex = 0; columnNames[columnIndex] != property; columnIndex++)
				;
			Object result = null;
			LOD lvl = (LOD) element;
			switch (columnIndex) {
			case 0: {
				String stringValue = lvl.getStroke();
				String[] choices = colors;
				int i;
				for (i=choices.length-1;!stringValue.equals(choices[i])&& i>0;i--);
				result=new Integer(i);
				break;
			}
			case 1:
				result = lvl.getWidth();
				break;
			case 2: {
				String stringValue = lvl.getFill();
				String[] choices = colors;
				int i;
				for (i=choices.length-1;!stringValue.equals(choices[i])&& i>0;i--);
				result=new Integer(i);
				break;
			}
			case 3: {
				String stringValue = lvl.getVisibility();
				String[] choices = visibility;
				int i;
				for (i=choices.length-1;!stringValue.equals(choices[i])&& i>0;i--);
				result=new Integer(i);
				break;
			}
			case 4:
				result = lvl.getMinscale();
				break;
			case 5:
				result = lvl.getMaxscale();
				break;
			default:
				result = ""; //$NON-NLS-1$
				break;
			}
			return result;
		}

		/**
		 * Here the element is the TableItem, not the LOD, so the LOD comes from getData(). An
		 * emptied min or max scale keeps its old value.
		 */
		public void modify(Object element, String property, Object value) {
			int columnIndex = 0;
			LegendEditorModel legend = MurmurModelFactory.getInstance()
					.getLgdModel();
			// The current style is captured before the edit so a change can be detected
			// afterwards.
			String style = legend.getStyle(legend.getCurrentET().name,
					legend.getLVL());
			for (; columnNames[columnIndex] != property; columnIndex++)
				;
			TableItem item = (TableItem) element;
			LOD lvl = (LOD) item.getData();
			// a combo cell gives -1 for text that is not in its list: the value is kept
			if (value instanceof Integer && ((Integer) value).intValue() < 0)
				return;
			switch (columnIndex) {
			case 0:
				String valueString = colors[((Integer) value).intValue()]
						.trim();
				if (!lvl.getStroke().equals(valueString))
					lvl.setStroke(valueString);
				break;
			case 1:
				valueString = ((String) value).trim();
				lvl.setWidth(valueString);
				break;
			case 2:
				valueString = colors[((Integer) value).intValue()].trim();
				if (!lvl.getFill().equals(valueString))
					lvl.setFill(valueString);
				break;
			case 3:
				valueString = visibility[((Integer) value).intValue()].trim();
				if (!lvl.getVisibility().equals(valueString))
					lvl.setVisibility(valueString);
				break;
			case 4:
				valueString = ((String) value).trim();
				if (valueString.length() > 0)
					lvl.setMinscale(valueString);
				break;
			case 5:
				valueString = ((String) value).trim();
				if (valueString.length() > 0)
					lvl.setMaxscale(valueString);
				break;
			}
			int max;
			// "end" counts as one above the current level, so an open-ended LOD covers every level
			// from its min scale up.
			if (lvl.getMaxscale() == "end")
				max = legend.getLVL() + 1;
			else
				max = Integer.parseInt(lvl.getMaxscale());
			// The model is notified only when the edited LOD covers the current level and its
			// style really changed. For example, level 5 lies within a LOD with min 3 and max 8.
			if (legend.getLVL() <= max
					&& legend.getLVL() >= Integer.parseInt(lvl.getMinscale())
					&& lvl.getStyle().compareTo(style) != 0)
				legend.eltTypeStyleChanged(legend.getCurrentET().name,
						lvl.getStyle());
			viewer.refresh();
		}

	}
	
	
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION);

		// initialization
		viewer.setUseHashlookup(true);
		// These strings are what the cell modifier receives as the property.
		viewer.setColumnProperties(columnNames);


		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		int[] columnWidths = { 100, 100, 100, 100, 100, 100 };
		int[] columnAlign = { SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT,
				SWT.LEFT };
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn tableColumn = new TableColumn(table, columnAlign[i]);
			tableColumn.setText(columnNames[i]);
			tableColumn.setWidth(columnWidths[i]);
		}

		TextCellEditor textEditor = new TextCellEditor(table);
		CellEditor[] editors = new CellEditor[columnNames.length];
		editors[0] = new ComboBoxCellEditor(table, colors);
			
			// make sure that width accepts only digits
		    textEditor = new TextCellEditor(table);
		    ((Text) textEditor.getControl()).addVerifyListener(new VerifyListener(){
		      public void verifyText(VerifyEvent e) {
		        // The edit is allowed only if its text is a contiguous run of "0123456789". This
		        // covers a single typed digit and deletions, which have empty text.
		        e.doit = "0123456789".indexOf(e.text) >= 0; //$NON-NLS-1$
		      }
		    });
		    editors[1] = textEditor;
		editors[2] = new ComboBoxCellEditor(table, colors);
		editors[3] = new ComboBoxCellEditor(table, visibility);
		
		// make sure that those cells accept only digits
		  textEditor = new TextCellEditor(table);
	    ((Text) textEditor.getControl()).addVerifyListener(new VerifyListener(){
	      public void verifyText(VerifyEvent e) {
	        e.doit = "0123456789".indexOf(e.text) >= 0; //$NON-NLS-1$
	      }
	    });
	    editors[4] = textEditor;
	    textEditor = new TextCellEditor(table);
	    ((Text) textEditor.getControl()).addVerifyListener(new VerifyListener(){
	      public void verifyText(VerifyEvent e) {
	        e.doit = "0123456789".indexOf(e.text) >= 0; //$NON-NLS-1$
	      }
	    });
	    editors[5] = textEditor;
	
		viewer.setCellEditors(editors);
		viewer.setCellModifier(new ViewCellModifier());
		contProv = new ViewContentProvider();
		viewer.setContentProvider(contProv);
		viewer.setLabelProvider(new ViewLabelProvider(this));
		viewer.setSorter(new NameSorter(this));
		// setInput triggers getElements, which ignores the input and reads the legend model.
		viewer.setInput(getViewSite());
		// Must come before hookContextMenu and contributeToActionBars, because both add addLODAction
		// and removeLODAction.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu can add the items again
		// without duplicates.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(addLODAction);
		manager.add(removeLODAction);
		manager.add(new Separator());
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(addLODAction);
		manager.add(removeLODAction);
		// Other plug-ins can contribute there actions here
		manager.add(new Separator("additions"));
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(addLODAction);
		manager.add(removeLODAction);
	}

	/*
	 * All the actions relative to the LegendEditor (add or remove level of
	 * detail,..)
	 */
	private void makeActions() {
		addLODAction = new Action() {
			public void run() {
				contProv.addLOD();
			}
		};
		addLODAction.setText("Add a Level Of Detail");
		addLODAction.setToolTipText("Add LOD");
		addLODAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD));
		removeLODAction = new Action() {
			public void run() {
				Table table = viewer.getTable();
				// Keeps at least one row. The "Empty" placeholder also counts as a row.
				if (table.getItemCount() > 1)
					contProv.removeLOD();
			}
		};
		removeLODAction.setText("Remove last Level Of Detail");
		removeLODAction.setToolTipText("Remove LOD");
		removeLODAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

	}

	/**
	 * Clears the view menu and the actions table together so eltTypeAdded's duplicate check does
	 * not skip any type. Then it adds the level of detail actions and one item per element type.
	 */
	public void setFocus() {

		// rebuild the menu with one item per element type
		IMenuManager mngr = getViewSite().getActionBars().getMenuManager();
		mngr.removeAll();
		fillLocalPullDown(mngr);
		actions = new Hashtable();
		Vector ET = contProv.getET();
		for (int i = 0; i < ET.size(); i++) {
			contProv.eltTypeAdded((ElementType) ET.elementAt(i));

		}
		viewer.getControl().setFocus();
	}
}
