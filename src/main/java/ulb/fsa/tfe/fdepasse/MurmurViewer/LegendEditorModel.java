/*
 * Keeps the legend: each element type with its LOD scale ranges, the type being edited and the
 * canvas zoom level. Types arrive from the tree model and zoom changes from the canvas. Registered
 * listeners hear only when a type's style at the current level actually changes.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class LegendEditorModel implements SVGCanvasListener, TreeModelListener{
	
	private Vector listeElementType;
	private ElementType currentET;
	private int currentLVL;
	private Vector models = new Vector();
	
	public void addModelListener(LegendEditorListener model){
		models.add(model);
	}

	public void removeModelListener(LegendEditorListener model){
		models.remove(model);
	}

	
	public LegendEditorModel(){
		currentLVL = 1;
		listeElementType = new Vector();
		// Subscribes to the shared tree model, which the factory creates if needed.
		MurmurModelFactory.getInstance().getTreeModel().addModelListener(this);
	}
	
	public void reset(){
		listeElementType = new Vector();
	}
	
	public void addNewLOD(){
		String style = getStyle(currentET.name, currentLVL);
		LOD lod = (LOD)currentET.listeLOD.get(currentET.listeLOD.size()-1);
		Vector vlod = lod.getLOD();
		// Closes the open last range at minscale plus one and adds a copy starting there: a last
		// LOD of 3..end becomes 3..4, and a new 4..end is added. Only lod.maxscale changes the
		// stored entry, because vlod is a local copy.
		String tmp = "" + (Integer.parseInt(((String)vlod.get(4)))+1);
		lod.maxscale = tmp;
		vlod.remove(5);
		vlod.remove(4);
		vlod.add(4,tmp);
		vlod.add(5,"end");
		
		currentET.addLOD((String)vlod.get(0), (String)vlod.get(1),
				(String)vlod.get(2), (String)vlod.get(3),
				tmp,
				"end");
		if(getStyle(currentET.name, currentLVL).compareTo(style) != 0)
			eltTypeStyleChanged(currentET.name, getStyle(currentET.name, currentLVL));
	}
	
	public void removeLastLOD(){
		String style = getStyle(currentET.name, currentLVL);
		currentET.listeLOD.removeElementAt(currentET.listeLOD.size()-1);
		((LOD)currentET.listeLOD.get(currentET.listeLOD.size()-1)).maxscale = "end";
		if(getStyle(currentET.name, currentLVL).compareTo(style) != 0)
			eltTypeStyleChanged(currentET.name, getStyle(currentET.name, currentLVL));
	}
	
	public void addElementType(String name){
		ElementType et = new ElementType(name, new Settings());
		listeElementType.add(et);
		// The first type added becomes the current one.
		if(listeElementType.size() == 1) currentET = et;
		
		Iterator i = models.iterator();
		while(i.hasNext()){
			LegendEditorListener list = (LegendEditorListener) i.next();
			list.eltTypeAdded(et);
		}
	}

	public String getStyle(String elementType, int level){
		ElementType et = null;
		for(int i  = 0; et == null && i < listeElementType.size(); i++) 
			if(((ElementType)listeElementType.get(i)).name.compareTo(elementType) == 0)
				et = ((ElementType)listeElementType.get(i));
		// The type must already be registered, or et stays null. The first LOD whose maxscale is
		// "end" or above the level wins: with ranges 1..3 and 3..end, level 2 picks the first and
		// level 3 the second.
		for(int j = 0; j < et.listeLOD.size(); j++){
			String scale = ((LOD)et.listeLOD.get(j)).maxscale;
			if(scale.compareTo("end") == 0 || 
					Integer.parseInt(scale) > level)
				return ((LOD)et.listeLOD.get(j)).getStyle();
		}
		return "error";
	}

	public void changeElementType(String name){
		if(!listeElementType.isEmpty()){
			int index = 0;
			Iterator i = listeElementType.iterator();
			while(i.hasNext()){
				ElementType curr = (ElementType)i.next();
				if(name.compareTo(curr.name) == 0)
					index = listeElementType.indexOf(curr);
			}
			currentET = (ElementType)listeElementType.elementAt(index);
		}
	}
	public ElementType getCurrentET(){
		return currentET;
	}
	
	public int getETCount(){
		return listeElementType.size();
	}
	
	public Vector getET(){
		return listeElementType;
	}
	
	public int getLVL(){
		return currentLVL;
	}

	//Modèle
	public void canvasLVLChanged(int lvl) {
		Iterator i = listeElementType.iterator();
		while(i.hasNext()){ // ordre n² mais tant pis
			ElementType eltType = (ElementType)i.next();
			String style = getStyle(eltType.name, lvl);
			if(style.compareTo(getStyle(eltType.name, currentLVL)) != 0)
				eltTypeStyleChanged(eltType.name, style);
		}
		// The level is updated only after the loop, because each comparison needs the old level.
		currentLVL = lvl;
	}
	
	//Modèle
	public void elementSelectionStateChange(String id) {	
	}
	
	//Modèle
	public void eltTypeAdded(String type){
		addElementType(type);
	}
	
	//Modèle
	public void dateAdded(Date date, int index, String id){
	}
	
	//Contrôleur
	public void eltTypeStyleChanged(String eltType, String style){
		Iterator i = models.iterator();
		while(i.hasNext()){
			LegendEditorListener list = (LegendEditorListener) i.next();
			list.styleChanged(eltType, style);
		}
	}
}
