/*
 * One level-of-detail entry: path style strings plus a scale range from minscale to maxscale,
 * open-ended when maxscale is "end".
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

import java.util.Vector;

public class LOD {
	String stroke, fill, width;
	String visibility, minscale, maxscale;
	
	public LOD(String stroke, String width, String fill, String visibility, String minscale, String maxscale){
		this.stroke = stroke;
		this.fill = fill;
		this.width = width;
		this.visibility = visibility;
		this.minscale = minscale;
		this.maxscale = maxscale;
	}
	
	/**
	 * Builds a CSS-like style: stroke red, width 2, fill none and visible give
	 * "stroke:red;fill:none;stroke-width:2;opacity:1.0". Any visibility other than visible or
	 * invisible leaves the opacity empty.
	 */
	public String getStyle(){
		String style = "stroke:" + this.stroke + ";fill:" + this.fill +
			  ";stroke-width:" + this.width;
		style += ";opacity:";
		if(this.visibility.compareTo("visible") == 0)
			style +=  "1.0";
		else if(this.visibility.compareTo("invisible") == 0)
			style += "0.0";
		return style; 
	}
	
	/**
	 * Returns a new vector in constructor argument order; LegendEditorModel reads index 4 as
	 * minscale, so this order must stay.
	 */
	public Vector getLOD(){
		Vector lod = new Vector();
		lod.add(stroke);
		lod.add(width);
		lod.add(fill);
		lod.add(visibility);
		lod.add(minscale);
		lod.add(maxscale);
		return lod;
	}
	
	//Getter and Setter
	public String getFill() {
		return fill;
	}
	public void setFill(String fill) {
		this.fill = fill;
	}
	public String getMaxscale() {
		return maxscale;
	}
	public void setMaxscale(String maxscale) {
		this.maxscale = maxscale;
	}
	public String getMinscale() {
		return minscale;
	}
	public void setMinscale(String minscale) {
		this.minscale = minscale;
	}
	public String getStroke() {
		return stroke;
	}
	public void setStroke(String stroke) {
		this.stroke = stroke;
	}
	public String getVisibility() {
		return visibility;
	}
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
}
