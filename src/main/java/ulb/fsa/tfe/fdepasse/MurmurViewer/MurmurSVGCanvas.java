package ulb.fsa.tfe.fdepasse.MurmurViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.batik.dom.svg.SVGOMPathElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.holongate.svg.DynamicSVGCanvas;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGElement;

/**
 * Shows the SVG document and turns clicks on path elements into selections. It also passes
 * selection, date and zoom-level changes on to the registered models, and applies legend and tree
 * events to the drawing. Changes to the drawing are queued on Batik's update runnable queue, so
 * they take effect later on the update thread.
 */
public class MurmurSVGCanvas extends DynamicSVGCanvas implements LegendEditorListener, TreeModelListener, SelectionListener {

	//**************************************************************************************
	// *************************************************************************************
	// Classe MurmurSVGCanvas
	// Classe destinée au rendu des transformations en interfaces graphiques
	// *************************************************************************************
	// *************************************************************************************
	//On sauvegarde un vecteur cotenant les modèles (simply donc l'arbre) ayant des vues de cette classe
	private Vector models;
	//On sauvegarde le niveau de zoom intelligent courant pour savoir si il est nécessaire de mettre à jour la vue
	private int currentLVL;
	//On sauvegarde la liste des élements séléctionnés
	private Vector selectedElt;
	//On sauvegarde la liste des dates
	private Hashtable dates;
	//On sauvegarde l'id de l'élement courant pour la navigation temporelle
	private String currentElt;
	//On sauvegarde les coordonnées de base du viewBox (0,0,width,height)
	private double [] startCoordinates;
	//On sauvegarde le niveau de zoom courant
	private double zoomLevel;

	/**
	 * Models are notified in the order they were added. Duplicates are not filtered, so a model
	 * added twice gets every notification twice.
	 */
	public void addModelListener(SVGCanvasListener model) {
		// Ajoute un modèle (= l'arbre des transformations) pour la réception d'informations concernant les élements
		// Le commentaire n'est pas vraiment correct puisque SVGCanvasListener = arbre étendu
		// aux autres éléments de l'IHM
		models.add(model);
	}
	
	/**
	 * Each model receives only the id and decides for itself what the change means.
	 */
	private void eltSelStateChanged(String id) {
		/*
		 * Quand l'état d'un élement change, on avertit ses observeurs.
		 * Envoie l'id de l'element en question a ceux-ci
		 */
		Iterator i = models.iterator();
		while (i.hasNext()) {
			SVGCanvasListener list = (SVGCanvasListener) i.next();
			list.elementSelectionStateChange(id);
		}
	}
	
	public MurmurSVGCanvas(Composite parent, String uri) {
		// H_SCROLL and V_SCROLL create the bars used below; without these bits SWT returns null
		// from getHorizontalBar and getVerticalBar.
		super(parent, SWT.NO_BACKGROUND | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL, uri);
		/*
		 * Construction, affichage d'un panneau SVG et écoute des évènements
		 * sur le panneau lui même et sur ses barres de scroll.
		 */
		startCoordinates = getCoordinates();
		zoomLevel = 1.0;
		getHorizontalBar().addSelectionListener(this);
		getVerticalBar().addSelectionListener(this);
		syncScrollBars();	
		addListener(svgDocument.getRootElement()); //Ajout des écouteurs
		// The model vector is created only here, so none of the steps above may notify models.
		models = new Vector();
		SVGCanvasListener treeModel = MurmurModelFactory.getInstance().getTreeModel();
		addModelListener(treeModel);
		selectedElt = new Vector();
		dates = new Hashtable();		
	}

	/**
	 * Shows another SVG document, with a click listener on each of its paths.
	 */
	public void loadSVGDocument(String uri) {
		super.loadSVGDocument(uri);
		addListener(svgDocument.getRootElement());
	}

	/**
	 * Only nodes whose class is exactly SVGOMPathElement get a click listener, and their children
	 * are not visited. Any other child is cast to SVGElement. A text node fails that cast, the
	 * exception is swallowed, and that child is skipped.
	 */
	private void addListener(SVGElement node) {
		/*
		 * Méthode récursive, parcourt l'arbre SVG et crée un écouteur d'évent
		 * par élement graphique, ainsi que l'observeur associé.
		 */
		
		NodeList children = node.getChildNodes(); //On récupere les noeuds enfants
		for (int i = 0; i < children.getLength(); i++) {
			Object object = children.item(i);
			if (object.getClass().getName().compareTo(
					"org.apache.batik.dom.svg.SVGOMPathElement") == 0) { //S'ils sont de type path alors
																		//On crée l'observer
				SVGElement element = (SVGElement) object;
				ElementMouseListener ml = new ElementMouseListener(element,
						this);
				((SVGOMPathElement) element).addEventListener("click", ml,
						false);
			} else {
				try {
					addListener((SVGElement) object);
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	/**
	 * The level is forwarded to every model even when it equals the current one.
	 */
	public void changeSmartZoomLevel(int level) {
		/*
		 * Quand le niveau de zoom sémantique change, change currentLVL et 
		 * envoie cette information aux abonnés.
		 */
		currentLVL = level;
		
		System.out.println("Niveau de zoom intelligent modifi\u00e9. Nouvelle valeur : "+ currentLVL);
		Iterator i = models.iterator();
		while (i.hasNext()) {
			SVGCanvasListener list = (SVGCanvasListener) i.next();
			list.canvasLVLChanged(level);
		}
	}
	
	/**
	 * Parameters are final for the anonymous Runnable. The attribute is set only when the queued
	 * task runs, not by the time this returns.
	 */
	public void changeStyle(final SVGElement e, final String style) {
		/*
		 * Changement effectif de style. Utilisation de la classe 
		 * synchronized de batik.
		 */
		bridgeContext
				.getUpdateManager()
				.getUpdateRunnableQueue()
				.invokeLater(new Runnable() {

					public void run() {
						e.setAttribute("style", style);
					}
				});
	}
	
	public void elementClicked(final SVGElement e, boolean select) {
		/*
		 * Lorsqu'un élement est séléctionné. On change son style pour indiquer
		 * sa séléction. Puis, on l'ajoute ou retire de la liste des éléments
		 * séléctionnés. Et on avertit les observeurs de l'état.
		 */
		// The style must hold at least four ';'-separated parts, with "fill:colour" in the second.
		// For example, "a;fill:blue;b;c" becomes "a;fill:yellow;b;c". Named colours swap in pairs
		// and rgb is inverted per channel, so a second click restores the first fill. Any other
		// fill is kept. Parts after the fourth are dropped.
		bridgeContext
				.getUpdateManager()
				.getUpdateRunnableQueue()
				.invokeLater(new Runnable() {
					public void run() {
						String style = e.getAttribute("style");
						String fill = style.split(";")[1].split(":")[1];
						if (fill.compareTo("white") == 0) {
							fill = "black";
						} else if (fill.compareTo("black") == 0) {
							fill = "white";
						} else if (fill.compareTo("blue") == 0) {
							fill = "yellow";
						} else if (fill.compareTo("yellow") == 0) {
							fill = "blue";
						} else if (fill.compareTo("green") == 0) {
							fill = "red";
						} else if (fill.compareTo("red") == 0) {
							fill = "green";
						} else if (fill.compareTo("pink") == 0) {
							fill = "dimgray";
						} else if (fill.compareTo("dimgray") == 0) {
							fill = "pink";
						} else if (fill.indexOf("rgb") != -1) {
							// Cuts the first four characters and the last one, so the fill must
							// read exactly "rgb(r,g,b)". For example, rgb(10,200,255) becomes
							// rgb(245,55,0).
							String newRGB = fill.substring(4, fill.length() - 1);
							System.out.println(newRGB);
							int r = Integer.parseInt(newRGB.split(",")[0]);
							int g = Integer.parseInt(newRGB.split(",")[1]);
							int b = Integer.parseInt(newRGB.split(",")[2]);
							r = 255 - r;
							g = 255 - g;
							b = 255 - b;
							fill = "rgb(" + r + "," + g + "," + b + ")";
						}
						style = style.split(";")[0] + ";fill:" + fill + ";"
								+ style.split(";")[2] + ";" + style.split(";")[3];
						e.setAttribute("style", style);
					}
				});
		// The id is toggled and models are notified right away, before the queued style change has
		// run. selectedElt holds each id at most once.
		String id = e.getAttribute("id");
		eltSelStateChanged(id);
		if (selectedElt.contains(id)) {
			selectedElt.remove(id);
		} else {
			selectedElt.add(id);
		}		
	}
	
	/**
	 * Scans only the direct children of the root's first child. A path's type is its first
	 * attribute's value up to the first ';', and a value without ';' throws. Paths of that type
	 * that are not selected get the style as given. Selected ones get it with fill swapped by the
	 * same pairs as elementClicked, so they stay marked. rgb fills are not inverted here.
	 */
	public void styleChanged(final String elementType, final String style) {
		/*
		 * Lorsqu'un nouveau style est disponible pour un certain type d'élement.
		 * Vérifie s'il existe un élement portant ce nom suit et lui donne ce style,
		 * tout en l'annulant le cas échéant.
		 */
		final NodeList nl = svgDocument.getRootElement().getChildNodes().item(0)
				.getChildNodes();
		// The task runs later on the update thread, so this catch only covers queueing and not
		// errors inside run().
		try {
			bridgeContext.getUpdateManager().getUpdateRunnableQueue()
					.invokeLater(new Runnable() {

						public void run() {

							for (int i = 0; i < nl.getLength(); i++) {
								if (nl.item(i).getNodeName().compareTo("path") == 0) {
									String eltID = ((SVGElement) nl.item(i))
											.getAttribute("id");
									String fill = style.split(";")[1]
											.split(":")[1];
									if (fill.compareTo("white") == 0) {
										fill = "black";
									} else if (fill.compareTo("black") == 0) {
										fill = "white";
									} else if (fill.compareTo("blue") == 0) {
										fill = "yellow";
									} else if (fill.compareTo("yellow") == 0) {
										fill = "blue";
									} else if (fill.compareTo("green") == 0) {
										fill = "red";
									} else if (fill.compareTo("red") == 0) {
										fill = "green";
									} else if (fill.compareTo("pink") == 0) {
										fill = "dimgray";
									} else if (fill.compareTo("dimgray") == 0) {
										fill = "pink";
									}
									String selStyle = style.split(";")[0]
											+ ";fill:" + fill + ";"
											+ style.split(";")[2] + ";"
											+ style.split(";")[3];
									String type = nl.item(i).getAttributes()
											.item(0).getNodeValue();
									type = type.substring(0, type.indexOf(";"));
									if (type.compareTo(elementType) == 0
											&& !selectedElt.contains(eltID)) {
										((SVGElement) nl.item(i)).setAttribute("style",style);
									} else if (type.compareTo(elementType) == 0
											&& selectedElt.contains(eltID)) {
										((SVGElement) nl.item(i)).setAttribute("style",selStyle);
									}
								}
							}
						}
					});
		} catch (Exception e) {
			
		}
	}

	public void eltTypeAdded(ElementType elementType) {

	}
	
	public void eltTypeAdded(String type) {
		
	}
	
	/**
	 * Keyed by date, so a second node with the same date replaces the first node's id.
	 */
	public void dateAdded(Date date, int index, String id) {
		dates.put(date, id);	
	}
	
	/**
	 * Models are told to flip the previous element back and flip the new one. The date must have
	 * been registered through dateAdded. Only the matching path stays at opacity 1.0, and every
	 * other path gets opacity 0.0. The first three style parts are kept, and anything after them
	 * is replaced.
	 */
	public void dateChanged(Date date) {
		if (currentElt!=null) eltSelStateChanged(currentElt);
		currentElt = (String) dates.get(date);
		eltSelStateChanged(currentElt);
		
		final NodeList nl = svgDocument.getRootElement().getChildNodes().item(0)
		.getChildNodes();
		try {
			bridgeContext.getUpdateManager().getUpdateRunnableQueue()
					.invokeLater(new Runnable() {

						public void run() {
							for (int i = 0; i < nl.getLength(); i++) {
								if (nl.item(i).getNodeName().compareTo("path") ==0 )
								{

									SVGElement current = (SVGElement) nl.item(i);
									String style = current.getAttribute("style");
									// currentElt is read when the task runs, so a later
									// dateChanged queued before it wins.
									if (current.getAttribute("id").compareTo(currentElt)==0)
									{
										style = style.split(";")[0] + ";"
										+ style.split(";")[1] + ";"
										+  style.split(";")[2] + ";opacity:1.0";
									}
									else
									{
										style = style.split(";")[0] + ";"
										+ style.split(";")[1] + ";"
										+  style.split(";")[2] + ";opacity:0.0";
									}
									current.setAttribute("style",style);
								}
							}
						}
					});
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Maps path id to a Number. Values are scaled over [min, max] to lightness running from 0.9
	 * down to 0.4. Both bounds start at 0, so the range always includes 0. For values {0, 5, 10},
	 * 5 scales to 0.5 and gives lightness 0.9 - 0.5*0.5 = 0.65. If every value is 0, the range is
	 * 0 and the division gives NaN rather than an exception.
	 */
	public void choropletAdded(final Map valeurs)
	{
		//initialisations
		float hue = 0.3f;
		float saturation = 0.5f;
		float maxLightness = 0.4f;
		float minLightness = 0.9f;

		// Récupération des clés + valeurs
        final NodeList nl = svgDocument.getRootElement().getChildNodes().item(0)
		.getChildNodes();

  	    try {
			bridgeContext.getUpdateManager().getUpdateRunnableQueue()
					.invokeLater(new Runnable() {
						
						public void run() {

						    float maxValue=0;
						    float minValue=0;
							float curValue=0;
							Iterator iter = valeurs.values().iterator();
							while (iter.hasNext())
							{
								curValue = ((Number)iter.next()).floatValue();
								if (curValue>maxValue)maxValue=curValue;
								if (curValue<minValue)minValue=curValue;
							}
							iter = valeurs.entrySet().iterator();
							while (iter.hasNext())
							{
								Map.Entry mapEntry = (Map.Entry)iter.next();
								String id = (String)mapEntry.getKey();
								curValue = ((Number)mapEntry.getValue()).floatValue();
								float normCurValue = (curValue-minValue)/(maxValue-minValue);
								float lightness = minLightness + (-(minLightness-maxLightness)*(normCurValue)); 
					            Color color = Color.getHSBColor(hue,saturation,lightness);
								// Each entry scans every path to find the one with the matching
								// id.
								for (int i = 0; i < nl.getLength(); i++) {
										if (nl.item(i).getNodeName().compareTo("path") == 0)
											{
												SVGElement current = (SVGElement) nl.item(i);
												String eltID = current.getAttribute("id");
										       if ( eltID.compareTo(id) ==0)
											      {
											    	String style = current.getAttribute("style");
												    if (selectedElt.contains(eltID)){
												    	// Selected paths get the inverted colour, the same
												    	// rule elementClicked applies to rgb fills, so a
												    	// click restores the plain shade.
												    	color = new Color (255-color.getRed(),255-color.getGreen(),255-color.getBlue()); }
												    style = style.split(";")[0] + ";fill:rgb(" + color.getRed() + "," + color.getGreen() + "," +color.getBlue() +");"+style.split(";")[2]+";"+style.split(";")[3];
												    current.setAttribute("style",style);
											      }
											}
									}
							}		
						}
					});
		} catch (Exception e) {
			 System.out.println("Error in MurmurSVGCanvas.java:choroplet()");
			 e.printStackTrace();	
		}
	}

	/**
	 * Scales the root width and height and truncates them to int. For example, 500x300 becomes
	 * 700x420 at 1.4 and 350x210 at 0.7. Each zoom call works from the attributes as they are read
	 * when it runs.
	 */
	public void zoom(float factor) {
		getCoordinates();
		
		Dimension oldDim = getViewportSize();
		final Dimension d = new Dimension((int)((double)oldDim.width*factor), (int)((double)oldDim.height*factor));
		try {
			bridgeContext.getUpdateManager().getUpdateRunnableQueue().invokeLater(new Runnable(){ 
				public void run(){ 
					String s_width = String.valueOf(d.width);
					String s_height = String.valueOf(d.height);
					SVGElement svgNode = svgDocument.getRootElement();
					svgNode.setAttribute("width", s_width);
					svgNode.setAttribute("height", s_height);
				}});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs at once, before the queued resize.
		syncScrollBars();
	}
	
	/**
	 * Reads the width and height attributes. Both must be plain integers, so "500px" or "500.5"
	 * throws.
	 */
	private Dimension getViewportSize() {
		SVGElement svgNode = svgDocument.getRootElement();
		String s_width = svgNode.getAttribute("width");
		String s_height = svgNode.getAttribute("height");
		int width = Integer.parseInt(s_width);
		int height = Integer.parseInt(s_height);
		return new Dimension(width, height);
	}

	/**
	 * Splits the viewBox on single spaces and needs exactly four numbers, such as "0 0 800 600".
	 */
	private double [] getCoordinates() {
		double [] rep = new double[4];
		SVGElement svgNode = svgDocument.getRootElement();	
		String [] s_rep = svgNode.getAttribute("viewBox").split(" ");
		my_print(s_rep);
		if (s_rep.length != 4)
			throw new RuntimeException("Invalid ViewBox");
		for (int i = 0; i < 4; i++)
			rep[i] = Double.parseDouble(s_rep[i]);
		my_print(rep);
		return rep;
	}
	
	/**
	 * Writes the values back as doubles, such as "0.0 0.0 800.0 600.0", which getCoordinates can
	 * parse again.
	 */
	private void setCoordinates(double [] coords) {
		if (coords.length != 4)
			throw new RuntimeException("Invalid ViewBox");
		StringBuffer buf = new StringBuffer(String.valueOf(coords[0]));

		for (int i = 1; i < coords.length; i++) {
			buf.append(" ");
			buf.append(String.valueOf(coords[i]));
		}
		final String viewBox = buf.toString();
		try {
			bridgeContext.getUpdateManager().getUpdateRunnableQueue().invokeLater(new Runnable(){ 
				public void run(){ 
					SVGElement svgNode = svgDocument.getRootElement();
					svgNode.setAttribute("viewBox", viewBox);
				}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setViewportSize(Dimension d) {
		String s_width = String.valueOf(d.width);
		String s_height = String.valueOf(d.height);
		SVGElement svgNode = svgDocument.getRootElement();
		svgNode.setAttribute("width", s_width);
		svgNode.setAttribute("height", s_height);
		redraw();
	}
	
	private int step = 0;
	/**
	 * Reached through Shift-click. Each call shifts the view by 100 in x and y.
	 */
	public void test() {
		System.out.println("Step " + String.valueOf(step));
		getPaintableManager().translate(100, 100);
	}
	
	private void translate(int x, int y) {
		getPaintableManager().translate(x, y);
	}
	
	/**
	 * Each event moves the view by a fixed 100 whatever the drag distance. Only the side of 50
	 * matters: above 50 moves by -100, otherwise by +100.
	 */
	public void widgetSelected(SelectionEvent e) {
		final int increment = 100;
		if (e.getSource() == getHorizontalBar()) {
			if (getHorizontalBar().getSelection() > 50)
				translate(-increment, 0);
			else
				translate(increment, 0);
		} else {
			if (getVerticalBar().getSelection() > 50)
				translate(0, -increment);
			else
				translate(0, increment);
		}
		syncScrollBars();
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
	
	private void syncScrollBars() {
		// Les barres sont remises au milieu après chaque déplacement
		ScrollBar hori = getHorizontalBar();
		ScrollBar verti = getVerticalBar();
		// Arguments are selection 50, minimum 1, maximum 100, thumb 20, increment 20 and page 20.
		// The selection can reach 1 to 80 (maximum minus thumb), so 50 leaves room to move either
		// way.
		hori.setValues(50, 1, 100, 20, 20, 20);
		verti.setValues(50, 1, 100, 20, 20, 20);
	}

	private void my_print(String [] array) {
		for (int i = 0; i < array.length; i++)
			System.out.print(String.valueOf(array[i]) + " ");
		System.out.println();
	}
	
	private void my_print(double [] array) {
		for (int i = 0; i < array.length; i++)
			System.out.print(String.valueOf(array[i]) + " ");
		System.out.println();
	}

}
