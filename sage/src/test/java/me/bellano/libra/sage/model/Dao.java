package me.bellano.libra.sage.model;

/**
 * Takes the call SQL of a procedure and a function through its setters.
 */
public class Dao {
	private String addScore;
	private String total;

	public String getAddScore() {
		return addScore;
	}

	public void setAddScore(String addScore) {
		this.addScore = addScore;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
