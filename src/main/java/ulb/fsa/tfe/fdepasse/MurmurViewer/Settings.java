package ulb.fsa.tfe.fdepasse.MurmurViewer;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;

/**
 * Settings file reader.
 */
public class Settings {
	/** Path to the default directory. */ 
	private String defaultDirectory;
	/** Path and filename of the temporary svg file. */
	private String tempSVGFile;
	/** Default Path Style */
	private String dpsStroke;
	private String dpsFill;
	private String dpsWidth;
	private String dpsOpacity;
	/** Default Selected Path Style */
	private String dspsStroke;
	private String dspsFill;
	private String dspsWidth;
	private String dspsOpacity;
	/** List of known languages and associated helpfile */
	private String[] languages;
	private String[] languagefiles;
	/** 
	 * Builds up the Settings file reader.
	 */
	public Settings () {
		// Every setting is read here once. Any exception, such as a missing file, element or
		// language attribute, is swallowed, so fields assigned before the failure keep their
		// values and the rest stay null.
		DOMParser parser = new DOMParser();
		try {
			// Do not resolve external entities from the settings file
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The entity features above only apply to the parse if they are set before this call.
			parser.parse("settings.xml");
			
			Document parseddoc = parser.getDocument();
			DOMBuilder builder = new DOMBuilder();
			// The DOM tree is converted to JDOM so elements can be looked up by name with getChild
			// and getText.
			org.jdom.Document doc = builder.build(parseddoc);
			
			// getChild returns null for a missing element, so getText then throws and the read
			// stops here.
			defaultDirectory = doc.getRootElement().getChild("defaultdir").getText(); 
			tempSVGFile = doc.getRootElement().getChild("tempsvgfile").getText();
			
			Element dps = doc.getRootElement().getChild("defaultpathstyle");
			dpsStroke = dps.getChild("stroke").getText();
			dpsFill = dps.getChild("fill").getText();
			dpsWidth = dps.getChild("stroke-width").getText();
			dpsOpacity = dps.getChild("opacity").getText();
			
			Element dsps = doc.getRootElement().getChild("defaultselectedpathstyle");
			dspsStroke = dsps.getChild("stroke").getText();
			dspsFill = dsps.getChild("fill").getText();
			dspsWidth = dsps.getChild("stroke-width").getText();
			dspsOpacity = dsps.getChild("opacity").getText();
			
			// Each helpfile element adds two entries to tmp, its language attribute and then its
			// text, so tmp always has an even size.
			List children = doc.getRootElement().getChildren("helpfile");
			Vector tmp = new Vector();
			for (int i=0; i <children.size(); i++) {
				Element child = (Element) children.get(i);
				tmp.add(child.getAttribute("language").getValue());
				tmp.add(child.getText());
			}
			// For example, three helpfile elements give six entries and two arrays of length
			// three. No helpfile elements give two empty arrays.
			languages = new String[tmp.size()/2];
			languagefiles = new String[tmp.size()/2];
			int j=0;
			// Pairs are taken from the front, so languages[j] and languagefiles[j] come from the
			// same element, in document order.
			while (!tmp.isEmpty()) {
				languages[j] = (String) tmp.firstElement();
				tmp.remove(0);
				languagefiles[j] = (String) tmp.firstElement();
				tmp.remove(0);
				j++;
			}
			
		}
		catch (Exception e) {
		} 
	}
	
	/**
	 * Save the current settings to the xml file.
	 */
	public void saveSettings() {
		// Element names match those the constructor looks up. Child order differs from the reading
		// order, but lookup is by name, so it does not matter.
		Element root = new Element("settings");
		org.jdom.Document doc = new org.jdom.Document(root);
		Element current = new Element("defaultdir");
		current.setText(defaultDirectory);
		root.addContent(current);
		current = new Element("tempsvgfile");
		current.setText(tempSVGFile);
		root.addContent(current);
		
		current = new Element("defaultpathstyle");
		root.addContent(current);
		Element child = new Element("stroke");
		child.setText(dpsStroke);
		current.addContent(child);
		child = new Element("stroke-width");
		child.setText(dpsWidth);
		current.addContent(child);
		child = new Element("fill");
		child.setText(dpsFill);
		current.addContent(child);
		child = new Element("opacity");
		child.setText(dpsOpacity);
		current.addContent(child);
		
		current = new Element("defaultselectedpathstyle");
		root.addContent(current);
		child = new Element("stroke");
		child.setText(dspsStroke);
		current.addContent(child);
		child = new Element("stroke-width");
		child.setText(dspsWidth);
		current.addContent(child);
		child = new Element("fill");
		child.setText(dspsFill);
		current.addContent(child);
		child = new Element("opacity");
		child.setText(dspsOpacity);
		current.addContent(child);
			
		// languages and languagefiles are null, and no helpfile is written, when the constructor
		// did not read the whole file.
		for (int i=0; languages != null && i<languages.length; i++) {	
			current = new Element("helpfile");
			current.setText(languagefiles[i]);
			current.setAttribute("language", languages[i]);
			root.addContent(current);
		}
		
		// Indents with two spaces and puts newlines between elements.
		XMLOutputter outputter = new XMLOutputter("  ", true);	
		// This is a relative name, resolved against the working directory.
		try (FileOutputStream output = new FileOutputStream("settings.xml")) {
			outputter.output(doc, output);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/** Returns the current default directory. */
	public String getDefaultDirectory () {
		return defaultDirectory;
	}
	
	/** Returns the current temp svg file path and filename. */
	public String getTempSVGFile () {
		return tempSVGFile;
	}
	
	/** Returns the default path style */
	public String getDefaultPathStyle () {
		// With stroke black, fill none, width 1 and opacity 0.5 this gives
		// "stroke:black;fill:none;stroke-width:1;opacity:0.5". A null field is appended as "null".
		String defaultPathStyle = new StringBuffer("stroke:").append(dpsStroke).append(";fill:").append(dpsFill).append(";stroke-width:").append(dpsWidth).toString();
		defaultPathStyle = new StringBuffer(defaultPathStyle).append(";opacity:").append(dpsOpacity).toString();
		return defaultPathStyle;
	}
	
	/** Returns the default selected path style */
	public String getDefaultSelectedPathStyle () {
		String defaultSelectedPathStyle = new StringBuffer("stroke:").append(dspsStroke).append(";fill:").append(dspsFill).append(";stroke-width:").append(dspsWidth).toString();
		defaultSelectedPathStyle = new StringBuffer(defaultSelectedPathStyle).append(";opacity:").append(dspsOpacity).toString();
		return defaultSelectedPathStyle;
	}
	
	/** Returns the default path style as stroke, width, fill, opacity */
	public String [] getDPSArray () {
		// The order is stroke, width, fill, opacity, matching the setDPS parameters rather than
		// the style string.
		return new String [] {dpsStroke, dpsWidth, dpsFill, dpsOpacity};
	}
	
	/** Returns the default selected path style as stroke, width, fill, opacity */
	public String [] getDSPSArray () {
		return new String [] {dspsStroke, dspsWidth, dspsFill, dspsOpacity};
	}
	
	/** Sets the current default selected path style to style */
	public void setDSPS (String stroke, String width, String fill, String opacity) {
		dspsStroke = stroke;
		dspsWidth = width;
		dspsFill = fill;
		dspsOpacity = opacity;
	}
	
	/** Sets the default path style to style */
	public void setDPS (String stroke, String width, String fill, String opacity) {
		dpsStroke = stroke;
		dpsWidth = width;
		dpsFill = fill;
		dpsOpacity = opacity;
	}
	
	/** Sets the new default directory and the temp svg file path and filename. */
	public void setPaths (String defaultdir, String svgfile) {
		defaultDirectory = defaultdir;
		tempSVGFile = svgfile;
	}
	
	/** Returns the list of known languages. */
	public String [] getLanguages () {
		// The array itself is returned, so changes made by the caller are also written out by
		// saveSettings.
		return languages;
	}
	
	/** Returns the list of known languages help files paths and filenames. */
	public String [] getLanguageFiles () {
		return languagefiles;
	}
}
