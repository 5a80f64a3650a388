class tweet {
	String name;
	String text;
	long date;
	
	public tweet(String name, String text) {
		this.name = name;
		this.text = text;
		this.date = System.currentTimeMillis();
	}
	
	/**
	 * Reuses the object and resets date to the current time.
	 */
	public void refresh(String name, String text) {
		this.name = name;
		this.text = text;
		this.date = System.currentTimeMillis();
	}
}
