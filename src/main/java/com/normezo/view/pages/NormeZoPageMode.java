package com.normezo.view.pages;

/**
 * The different modes that the dialog can be in
 */
public enum NormeZoPageMode {

	/**
	 * The main screen
	 */
	FIRST_PHASE(1),

	/**
	 * The secondary screen
	 */
	SECOND_PHASE(2);
	
	private int id;

	private NormeZoPageMode(final int id) {
		this.id = id;
	}

	/**
	 * @return the id of the mode
	 */
	public final int getId() {
		return id;
	}
	
	/**
	 * Returns NormeZoPageMode base on id that was given
	 * 
	 * @param id The id to search
	 * 
	 * @return NormeZoPageMode, or null if no mode has this id
	 */
	public static NormeZoPageMode getById(int id) {
		// Only ids 1 and 2 map to a mode. Any other id returns null, so callers must check before
		// use.
		NormeZoPageMode type = null;
		if (FIRST_PHASE.getId() == id) {
			type = FIRST_PHASE;
		} else if (SECOND_PHASE.getId() == id) {
			type = SECOND_PHASE;
		} 
		return type;
	}
}
