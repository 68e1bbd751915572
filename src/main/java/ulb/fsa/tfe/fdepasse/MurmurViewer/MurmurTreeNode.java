package ulb.fsa.tfe.fdepasse.MurmurViewer;

import java.util.GregorianCalendar;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node holding an id, a date and a selection state. The constructors set the default date and
 * the unselected state.
 */
public class MurmurTreeNode  extends DefaultMutableTreeNode {
	/*
	 * Noeud de base de l'arbre.
	 * Contient l'id de l'objet associé au noeud
	 * Contient une date
	 * Contient son propre état
	 */
	private String id;
	//default value : new GregorianCalendar(1,1,1)
	private GregorianCalendar date;
	//default state : unselected
	private Etat state;
	
	public MurmurTreeNode(String text, String id) {
		super(text);
		state = new Unselected();
		date = new GregorianCalendar(1,1,1);
		this.id = id;
	}
	
	public MurmurTreeNode(String text, String id, boolean allowsChildren) {
		super(text,allowsChildren);
		state = new Unselected();
		date = new GregorianCalendar(1,1,1);
		this.id = id;
	}
	
	public String getID(){
		return id;
	}
	
	public GregorianCalendar getDate() {
		return date;
	}
	
	/**
	 * Expects "month/day/year" followed by a space and more text. A missing '/' or space throws.
	 * The 1-based month is shifted to Calendar's 0-based index, so input 1 becomes 0. null keeps
	 * the default date.
	 */
	public void setDate(String sdate) {
		if (sdate != null){
		int pos = sdate.indexOf('/');
		String s = sdate.substring(0, pos); 
		sdate = sdate.substring(pos+1); //On coupe month/day/year
		int month = Integer.parseInt(s);
		month--;
		pos = sdate.indexOf('/');
		s = sdate.substring(0, pos); 
		sdate = sdate.substring(pos+1); //On coupe month/day/year
		int day = Integer.parseInt(s);
		pos = sdate.indexOf(' ');
		s = sdate.substring(0, pos);
		sdate = sdate.substring(pos+1); //On coupe month/day/year
		int year = Integer.parseInt(s);
		date.set(year, month, day);
		}
	}
	
	/**
	 * Uses the old Date getters; getYear counts from 1900, so 1900 is added back.
	 */
	public String getDateAsString() {
		return date.getTime().getDate() + " / " + (date.getTime().getMonth()+1) + " / " + (date.getTime().getYear() + 1900);
	}
	
	public boolean isSelected() {
		return state.isSelected();
	}
	
	/**
	 * Each call flips the state by replacing the state object.
	 */
	public void changeState() {
		if (state instanceof Selected)
			state = new Unselected();
		else
			state = new Selected();
		System.out.println("Etat de s\u00e9l\u00e9ction du noeud " + id + " chang\u00e9.");
	}
}
