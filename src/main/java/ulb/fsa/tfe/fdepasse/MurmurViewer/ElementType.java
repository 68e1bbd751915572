/*
 * A named element type holding its ordered list of LOD styles, which starts with one default LOD
 * from the settings covering scale 1 upward.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

import java.util.Vector;

public class ElementType {
	public String name;
	public Vector listeLOD;
	
	public ElementType(String type, Settings set){
		name = type;
		listeLOD = new Vector();
		String [] defaultstyle = set.getDPSArray();
		// Index 3 of the default style holds the opacity, and only "1.0" maps to visible.
		if(defaultstyle[3].compareTo("1.0") == 0)
			defaultstyle[3] = "visible";
		else
			defaultstyle[3] = "invisible";
		listeLOD.add(new LOD(defaultstyle[0],defaultstyle[1],defaultstyle[2],
				  			 defaultstyle[3],"1","end"));
	}
	public void addLOD(String stroke, String width, String fill, String visibility, String minscale, String maxscale){
		listeLOD.add(new LOD(stroke,width,fill,visibility,minscale,maxscale));
	}

	public void removeLOD(){
		listeLOD.remove(listeLOD.size()-1);
	}
	
	public Vector getFirstLOD(){
		return ((LOD)listeLOD.firstElement()).getLOD();
	}
	
	public String toString(){
		return name;
	}
}
